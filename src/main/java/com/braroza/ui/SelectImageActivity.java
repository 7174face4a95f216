/*
 * Lets the user crop an image in a CropView and returns the cropped JPEG's path to the caller.
 * onCreate loads the image from a camera file or a gallery Uri, chosen by the "action" extra, and
 * sets flag to remember the source. One click listener dispatches on view id. The back key reopens
 * the same picker, and onActivityResult either reloads the view or finishes. Confirming writes the
 * crop to filePath, sets RESULT_OK with "image_path" and finishes.
 */
package com.braroza.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.BitmapTool;
import com.braroza.component.Tool;
import com.braroza.utils.ui.CropView;

import java.io.File;

public class SelectImageActivity extends KalaActivity {
	
	private ImageButton backToGame;
	private ImageButton rotate;
	private ImageButton checkBox;
	
	/**
	 * Only back() reads this, to pick which picker to reopen; onActivityResult does not change it.
	 */
	private int flag = 0;//标识：0相册，1拍摄
	public final static int CAMERA = 1;
	public final static int ALBUM = 2;
	private CropView cv;
	private boolean isChecked=false;
	/**
	 * Fixed name in the download directory, so each confirmed crop overwrites the previous file.
	 */
	private String filePath;//裁剪本地存储路径
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.braroza_select_image);
		TextView textView = (TextView) findViewById(R.id.bar_title);
		if(textView != null) {
			textView.setText("裁剪头像");
		}
		Button editBtn = (Button) findViewById(R.id.edit_btn); 
		editBtn.setOnClickListener(onClickListener);	
		editBtn.setVisibility(View.VISIBLE);
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(onClickListener);
		if(GlobalData.needStatusBar){
			View statueBar=findViewById(R.id.braroza_id_status_bar);
			statueBar.setVisibility(View.VISIBLE);
			backToGame=(ImageButton) findViewById(R.id.braroza_id_status_xBtn);
			backToGame.setOnClickListener(onClickListener);
		}
		
		cv=(CropView)findViewById(R.id.cv_test);
		rotate=(ImageButton)findViewById(R.id.btn_rotate);
		ImageButton bigScale=(ImageButton)findViewById(R.id.btn_big);
		ImageButton scaleSmall=(ImageButton)findViewById(R.id.btn_small);
		checkBox=(ImageButton)findViewById(R.id.ib_free_rotate);
		checkBox.setOnClickListener(onClickListener);
		rotate.setOnClickListener(onClickListener);
		scaleSmall.setOnClickListener(onClickListener);
		bigScale.setOnClickListener(onClickListener);
		filePath=GlobalData.getDownloadDir()+"avatar.jpg";
		Intent intent=getIntent();
		// A missing extra defaults to ALBUM; any value other than 1 or 2 matches no case, leaving
		// flag 0 and the view without an image.
		int action=intent.getIntExtra("action",ALBUM);//1拍摄，2相册
		switch(action){
		case CAMERA:
			flag=1;
			// The camera case ignores intent data and reads a fixed file in the download
			// directory; onActivityResult reloads the same path after a retake.
			cv.setImageURI(Uri.fromFile(new File(GlobalData.getDownloadDir() + "tmep.jpg")));
			break;
		case ALBUM:
			flag=0;
			Uri data=intent.getData();
			cv.setImageURI(data);
			break;
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.edit_btn) {
				// A null crop saves nothing and leaves the activity open, so the user can try
				// again.
				Bitmap bitmap=cv.getCropBitmap(SelectImageActivity.this);
				if(bitmap!=null){
					BitmapTool.creatJPGFromBitmap(bitmap, filePath);
					// The bitmap is recycled after the JPEG is written because the caller gets
					// only the file path, not the bitmap.
					if(!bitmap.isRecycled()){
						bitmap.recycle();
					}
					Intent data = new Intent();
					data.putExtra("image_path", filePath);
					setResult(RESULT_OK, data);
		            finish();
				}
			} else if(id == R.id.braroza_id_status_xBtn) {
				// The status-bar button only broadcasts and leaves this activity open.
				sendBroadcast(new Intent("action_braroza_back_to_game"));
			} else if(id == R.id.btn_rotate) {
				cv.rotate();
			} else if(id == R.id.btn_big) {
				//放大
				cv.setScaleBig();
			} else if(id == R.id.btn_small) {
				//缩小
				cv.setScaleSmall();
			} else if(id == R.id.back_btn) {
				showAlertDialog();
			} else if (id == R.id.ib_free_rotate) {
				// Both button backgrounds swap together and the new state then goes to the crop
				// view, so the icons always match cv's free-rotate mode.
				if (isChecked) {
					checkBox.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_off);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_90_status);
					isChecked = false;
				} else {
					checkBox.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_on);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_status);
					isChecked = true;
				}
				cv.setFreeRotateEnable(isChecked);
			} 
		}
	};
	
	/**
	 * 返回事件
	 */
	private void back(){
		switch(flag){
		case 0:
			Tool.openPhotoAlbum(this, "true");
			break;
		case 1:
			Tool.openCamera(this);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK with request code 10 or 11 finishes the screen; for
		// example, cancelling the picker that the back key reopened closes cropping too.
		if (resultCode == RESULT_OK && (requestCode == 10 || requestCode == 11 )) {
			if(requestCode == 10) {// 相册返回
				Uri uri = data.getData();
				cv.setImageURI(uri);
			}
			if (requestCode == 11) {// 相机返回
				cv.setImageURI(Uri.fromFile(new File(GlobalData.getDownloadDir() + "tmep.jpg")));
			}
		} else {
			finish();
		}
		// 请不要删掉super调用
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is handled; repeats go to super. Returning
		// true stops the default finish, so the activity stays beneath the reopened picker.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};


	/**
	 * Confirming finishes without calling setResult, so the caller receives the default canceled
	 * result and no path.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出上传头像吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onDestroy() {
		// The crop view is released before super so its cleanup runs while the activity is still
		// alive.
		cv.onDestroy();
		super.onDestroy();
	}
}
