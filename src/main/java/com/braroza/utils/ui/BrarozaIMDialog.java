/*
 * A dialog with a title, a text field and cancel and OK buttons, shown as a system alert window
 * and cancelled by a touch outside it. Both buttons report to one OnImDialogClickListener, which
 * receives the dialog, type 0 for cancel or 1 for OK, and the current text.
 */
package com.braroza.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braroza.R;

public class BrarozaIMDialog extends Dialog{

	private TextView mTitle;
	private EditText mContent;
	private Button mCancl;
	private Button mOk;
	public BrarozaIMDialog(Context context) {
		super(context,R.style.gc_kala_dialog);
		this.setContentView(R.layout.braroza_im_dialog);
		initView();
		this.setCanceledOnTouchOutside(true);
		// TYPE_SYSTEM_ALERT puts the dialog above other windows, which needs the system alert
		// window permission.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.braroza_id_tv_imd_title);
		mContent = (EditText) findViewById(R.id.braroza_id_et_imd_content);
		mContent.requestFocus();
		mCancl = (Button) findViewById(R.id.braroza_id_btn_imd_cancle);
		mOk = (Button) findViewById(R.id.braroza_id_btn_imd_ok);
		
		mCancl.setOnClickListener(onClickListener);
		mOk.setOnClickListener(onClickListener);
	}
	
	public String getContent(){
		return mContent.getText().toString();
	}
	
	public void setOnClickListener(OnImDialogClickListener clickListener){
		// Only one listener is kept; without one, button taps do nothing.
		this.clickListener = clickListener;
	}
	
	/**
	 * Neither button dismisses the dialog; the listener must do that through the DialogInterface
	 * it receives.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(clickListener!=null){
				if(v == mCancl){
					clickListener.onClick(BrarozaIMDialog.this, 0, mContent.getText().toString());
				}else if(v == mOk){
					clickListener.onClick(BrarozaIMDialog.this, 1, mContent.getText().toString());
				}
			}
		}
	};
	
	private OnImDialogClickListener clickListener;
	
	public interface OnImDialogClickListener{
		public void onClick(DialogInterface dialog,int type,String name);
	}
}
