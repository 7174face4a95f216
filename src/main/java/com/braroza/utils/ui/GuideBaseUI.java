/*
 * Supplies the BaseUi loading and confirmation dialogs. Loading reuses one ProgressDialog held in
 * mDialog, and it can hide itself after a delay through the inherited mTimer. A confirm dialog
 * inflates a two-button layout and sends each button press, as well as the Back key, to one
 * DialogInterface.OnClickListener with a BUTTON_POSITIVE or BUTTON_NEGATIVE code.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.braroza.guide.R;
import com.braroza.ui.BaseUi;

import java.util.Timer;
import java.util.TimerTask;

public class GuideBaseUI extends BaseUi {

    private ProgressDialog mDialog;

    public GuideBaseUI(Context context) {
        super(context);
    }

    

    @Override
    public void showLoading() {
        this.showLoading("");
    }

    @Override
    public synchronized void showLoading(String msg) {
        // Returns without showing when the host activity is finishing; an empty message gets a
        // default loading text.
        if(m_ac.isFinishing())
            return;
        if (msg.length() == 0) {
            msg = "正在加载中...";
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(m_ac);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    @Override
    public synchronized void showLoading(String msg, int delayTime) {
        // Any earlier timer is cancelled so that only the latest delay hides the dialog;
        // hideLoading then runs on the Timer's thread.
        this.showLoading(msg);
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                GuideBaseUI.this.hideLoading();
            }
        }, delayTime);
    }

    @Override
    public synchronized void hideLoading() {

        // Dropping the dialog means the next showLoading creates a new one; the pending auto-hide
        // is cancelled as well.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    @Override
    public void showConfirm(String title, String info, DialogInterface.OnClickListener okListenner) {
        // Default button labels come from string resources.
        String strOk = mContext.getResources().getString(
                R.string.braroza_woda_string_confirm);
        String strCancel = mContext.getResources().getString(
                R.string.braroza_woda_string_cancel);
        showConfirm(title, info, strOk, strCancel, okListenner);
    }

    @Override
    public void showConfirm(final String title, final String info, final String ok,
            final String cancel, final DialogInterface.OnClickListener listener) {
        final Dialog d = new Dialog(mContext, R.style.gc_kala_dialog);
        // Without an Activity context the dialog gets a system alert window type so it can still
        // be shown.
        if (!(mContext instanceof Activity))
            d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.setContentView(R.layout.braroza_woda_download_dialog);
    	initDialogWidget(d, title, info, ok, cancel, new DialogInterface.OnClickListener() {
    		@Override
            public void onClick(DialogInterface dialog, int which) {
    			// Positive presses are only forwarded; negative presses are forwarded and the
    			// dialog is cancelled. DialogClickListener then dismisses the dialog in both
    			// cases.
    			if(which == DialogInterface.BUTTON_POSITIVE){
	    			listener.onClick(dialog,which);
				}else{
					listener.onClick(dialog,which);
					dialog.cancel();
				}
    		}
    	});
		// Back is reported once, when the key comes up, as BUTTON_NEGATIVE, and both key events are
		// consumed. The dialog is not closed here, so it closes only if the listener closes it.
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP)
						listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					ret = true;
				}

				return ret;
			}
		});

        d.show();
    }

	private class DialogClickListener implements View.OnClickListener {
		private android.content.DialogInterface.OnClickListener listener;
		private Dialog dialog;

		public DialogClickListener(DialogInterface.OnClickListener listener, Dialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// btn_1 is the cancel button and btn_2 the OK button, matching how initDialogWidget
			// labels them.
			if (v.getId() == R.id.braroza_woda_dialog_btn_1) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				dialog.dismiss();
			} else if (v.getId() == R.id.braroza_woda_dialog_btn_2) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		}
	}
	
	private void initDialogWidget(Dialog d, String title,
			String info, String ok, String cancel,
			android.content.DialogInterface.OnClickListener listener) {

		Button btnCancel = (Button) d.findViewById(R.id.braroza_woda_dialog_btn_1);
		Button btnOk = (Button) d.findViewById(R.id.braroza_woda_dialog_btn_2);
		TextView textTitle = (TextView) d.findViewById(R.id.braroza_woda_dialog_title);
		TextView textMsg = (TextView) d.findViewById(R.id.braroza_woda_dialog_message);
		// A null label hides that button, so a dialog can have a single button.
		if (ok != null) {
			btnOk.setText(ok);
		} else
			btnOk.setVisibility(View.GONE);
		
		if (cancel != null) {
			btnCancel.setText(cancel);
		} else
			btnCancel.setVisibility(View.GONE);
		

		// The message scrolls, so long text stays inside the dialog.
		textMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
		textTitle.setText(title);
		textMsg.setText(info);
		DialogClickListener dCListener = new DialogClickListener(listener,d);
		
		btnOk.setOnClickListener(dCListener);
		btnCancel.setOnClickListener(dCListener);
	}
}
