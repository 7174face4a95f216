/*
 * Shows a dialog with a verification-code image fetched over HTTP for a token and a text field for
 * the user's answer. The picture loads in an AsyncTask when the dialog is built and again each
 * time the image is tapped. OK passes the typed code and the task id to the listener, while the
 * cancel button or any other cancel goes to the listener's onCancel.
 */
package com.braroza.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.braroza.GlobalData;
import com.braroza.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class SecurityDialog extends Dialog {

    private ImageView mIvImage;
    private EditText mEtCode;
    private String mToken = "YOUR_TOKEN";
    private OnSecurityClickListener clickListener;
    /**
     * Passed back to both listener callbacks, and it is 0 when the dialog is created with a token.
     */
    private int mTaskId;
    private Button ok;
    private Button cancle;
    private Random mRandom;

    public SecurityDialog(OnSecurityClickListener clickListener) {
        this(GlobalData.sApplication, GlobalData.getToken(), clickListener);
        
        // A dialog built on the application context has no activity window, so it is given the
        // system alert window type to be shown.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public SecurityDialog(Context context, int task, OnSecurityClickListener clickListener) {
        super(context, R.style.gc_kala_dialog);
        mTaskId = task;
        // The token set here is replaced by the token constructor right after this call returns.
        mToken = MainTaskService.getToken();
        this.clickListener = clickListener;
        initView();
        DownloadImagTask dit = new DownloadImagTask();
        dit.execute();
    }

    public SecurityDialog(Context context, String token, OnSecurityClickListener clickListener) {
        this(context, 0, clickListener);
        mToken = token;
    }
    private void initView(){
    	// Gives the random value for the rd query parameter, so each image request URL differs.
    	mRandom = new Random();
        setContentView(R.layout.braroza_security_code);
        mIvImage = (ImageView)findViewById(R.id.braroza_id_iv_security_code_img);
        mEtCode  = (EditText)findViewById(R.id.braroza_id_iv_security_code_edit);
        ok       = (Button)findViewById(R.id.braroza_id_btn_security_code_ok);
        cancle   = (Button)findViewById(R.id.braroza_id_btn_security_code_cancle);
        ok.setOnClickListener(onClickListener);
        cancle.setOnClickListener(onClickListener);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	clickListener.onCancel(SecurityDialog.this, mTaskId);
            }
        });
        // Tapping the image starts a new download, and a new code image replaces the old one when
        // the fetch succeeds.
        mIvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadImagTask dit = new DownloadImagTask();
                dit.execute();
            }
        });
    }
    private class DownloadImagTask extends AsyncTask<Object, Void, Bitmap>{

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadImages();
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null from loadImages leaves the current image in place.
            if (result != null) {
                mIvImage.setImageBitmap(result);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    
    View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v.equals(ok)){
                // The code is passed exactly as typed, with no trimming or empty check.
                if(clickListener != null)
                    clickListener.onSecurityClick(SecurityDialog.this, mTaskId, mEtCode.getText().toString());
            }else if(v.equals(cancle)){
                cancel();
            }
        }
    };

    /**
     * Runs on the AsyncTask background thread and returns null when the fetch runs out of memory
     * or fails with an IOException.
     */
    public Bitmap loadImages() {
        try {
            String imgUrl = "http://user.api.sample.example/vcode.php?" + "rd="+mRandom.nextDouble()+"&token=" + mToken;
            URL url = new URL(imgUrl);
            InputStream is = url.openStream();
            return new BitmapDrawable(is).getBitmap();
        } 
        catch (OutOfMemoryError e) {
            System.out.println("内存不足");
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
