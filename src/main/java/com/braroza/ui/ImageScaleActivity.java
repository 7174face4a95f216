package com.braroza.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.component.OnViewChangeListener;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.braroza.universal.utils.ImageRequest;
import com.braroza.universal.utils.MD5;
import com.braroza.utils.ui.MyScrollLayout;
import com.braroza.utils.ui.ScaleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/*
 * 大图查看界面
 */	
public class ImageScaleActivity extends KalaActivity  {

	private static final String TAG = "ImageScalActivity";
	public static final String KEY_TAG_IMAGE = "target";
	public static final String KEY_IMAGE_URLS = "imgs";
	public static final String KEY_IMAGE_PATH = "image_path";
	public static final String KEY_IMAGE_DIRECTION = "direction";
	public static final String KEY_BRAROZA_TAG = "tag";
	public static final int BRAROZA_WODA = 0;
	public static final int BRAROZA_HUNTER = 1;
	/**
	 * Thumbnails decoded from the disk cache, kept so onDestroy can recycle them; cache misses are
	 * skipped, so this list may be shorter than the image count and its indices need not match
	 * page indices.
	 */
	private List<Bitmap> mBitmaps;
	/**
	 * Last bitmap decoded by the download listener; only this latest one is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private int mTarget = 0;			//target图片
	/**
	 * Index of the page whose dot is currently disabled; -1 until setCurPoint first runs.
	 */
	private int mCurSel = -1;			
	private MyScrollLayout mMsl;
	private LinearLayout mPointLayout;	
	private int mPointPadding = 5;
	private ImageLoader IL;
	private DisplayImageOptions otp;	
	private String[] mThumbImgs;		//需要展示的组图
	private String[] mImgs; 			//详细图URL
	/**
	 * Entry 1 means that index's full image has already been requested, so swiping back to it does
	 * not load it again.
	 */
	private int[] mImgsHistory;			//是否已经解析过
	private View mLlMeun;				//操作区域
	private ImageButton mIbRotate;		//旋转
	private ImageButton mIbSmall;		//缩小
	private ImageButton mIbBig;			//放大
	private View mLlBack;				//未使用
	private ImageButton mBack;			//后退
	private ImageButton backToGame;
	private String mImagePath;
	private int mDirection = 0;
	/**
	 * Selects the loading UI: BRAROZA_HUNTER uses a KalaImageLoadDialog with a percentage, and any
	 * other value uses the BaseUi loading indicator.
	 */
	private int mTag = 0;
	private View mTopBar;
	/**
	 * Dialog for the current network load in hunter mode; loadingImage resets it to null first, so
	 * in other modes it stays null.
	 */
	private KalaImageLoadDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.braroza_image_scale);
		initView();
		// Must run after initView, because it adds pages to mMsl, and before initThumbImgs, which
		// casts mMsl's children to ScaleView by index.
		parseIntentData();
		initThumbImgs();
		initData();
	}

	private void initView() {
		mMsl = (MyScrollLayout) findViewById(R.id.ml_ScrollLayout);
		mPointLayout = (LinearLayout) findViewById(R.id.ll_point_layout);
		mLlMeun = findViewById(R.id.braroza_id_ll_image_scale_menu);
		mTopBar = findViewById(R.id.braroza_id_in_top_bar);
		mBack = (ImageButton) mTopBar.findViewById(R.id.back_btn);
		if(GlobalData.needStatusBar) {
			findViewById(R.id.braroza_id_status_bar).setVisibility(View.VISIBLE);
			backToGame = (ImageButton) mTopBar.findViewById(R.id.braroza_id_status_xBtn);
			backToGame.setOnClickListener(mClickListener);
		}
		
		TextView title = (TextView) mTopBar.findViewById(R.id.bar_title);
		title.setText("查看大图");
		mTopBar.setVisibility(View.GONE);
		
		mIbRotate = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_rotate);
		mIbSmall = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_small);
		mIbBig = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_big);

		mLlMeun.setVisibility(View.GONE);
		
		mMsl.SetOnViewChangeListener(viewChangeListener);
		mIbRotate.setOnClickListener(mClickListener);
		mIbSmall.setOnClickListener(mClickListener);
		mIbBig.setOnClickListener(mClickListener);
		mBack.setOnClickListener(mClickListener);
	}
	


	private void initData() {
		//首次加载
		if (mTarget == 0) {
			loadingImage(mImgs, mTarget, mMsl.getChildAt(mTarget));
			mImgsHistory[mTarget]=1;
		}
		
		if(mMsl != null) {
			mMsl.snapToTargetScreen(mTarget,mCurSel);
		}
		
	}

	
	/*
	 * 解析Intent传递过来的参数
	 */
	private void parseIntentData() {
		Intent intent = getIntent();	
		if (intent.hasExtra(KEY_IMAGE_URLS)) {
			mThumbImgs = intent.getStringArrayExtra(KEY_IMAGE_URLS);
			mImgs = new String[mThumbImgs.length];
			mImgsHistory = new int[mThumbImgs.length];
			mBitmaps = new ArrayList<Bitmap>(mThumbImgs.length);
			if (mThumbImgs != null) {
				for (int i = 0; i < mThumbImgs.length; i++) {
					Log.i(TAG, "mThumbImgs:"+mThumbImgs[i]);
					// replaceAll treats "thumb" as a regex, but it has no special characters, so
					// every occurrence is swapped; for example a/thumb/x.jpg becomes
					// a/normal/x.jpg.
					mImgs[i] = mThumbImgs[i].replaceAll("thumb",
							"normal");				//获取普通像素的图片URL
				}
			}
			Log.i(TAG, "urls:"+mImgs.toString());
		}
		
		if (intent.hasExtra(KEY_TAG_IMAGE)) {
			mTarget = intent.getIntExtra(KEY_TAG_IMAGE, 0);
			Log.i(TAG, "tags:"+mTarget);
		}
		
		if(intent.hasExtra(KEY_IMAGE_DIRECTION)) {
			mDirection = intent.getIntExtra(KEY_IMAGE_DIRECTION, 0);
		}
		
		if(intent.hasExtra(KEY_BRAROZA_TAG)) {
			mTag = intent.getIntExtra(KEY_BRAROZA_TAG, 0);
		}
		
		if(intent.hasExtra(KEY_IMAGE_PATH)) {
			mImagePath = intent.getStringExtra(KEY_IMAGE_PATH);
		} else {
			// Without the extra, the global image directory is used.
			mImagePath = GlobalData.getImgDir();
		}
		Log.i(TAG,"image saved path:"+mImagePath);
		
		
		// One ScaleView page and one dot are added per full-size URL, so page i, dot i and
		// mImgs[i] share an index; page ids are i + 10000.
		if (mImgs != null) {
			for (int i = 0; i < mImgs.length; i++) {
				ScaleView sv = new ScaleView(this);
				sv.setId(i+10000);
				mMsl.addView(sv);
				//初始化当前展示图片位置
				ImageView piont = new ImageView(this);
				piont.setImageResource(R.drawable.braroza_piont_status);
				piont.setPadding(mPointPadding, 0, mPointPadding, 0);
				mPointLayout.addView(piont);
			}
		}
	}
	
	private void initThumbImgs() {
		IL = ImageLoaderFactory.getInstance().createImageLoader(this);
		otp = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.showImageForEmptyUri(R.drawable.braroza_default_portrait)
			.build();
		if(mThumbImgs != null && mBitmaps != null) {
			for(int i = 0; i < mThumbImgs.length; i++) {
				// Only thumbnails already in the ImageLoader disk cache are shown; nothing is
				// downloaded here, and a missing or undecodable entry leaves that page without a
				// thumbnail.
				File cached = DiskCacheUtils.findInCache(mThumbImgs[i], IL.getDiskCache());
				Bitmap bmp = cached == null ? null : BitmapFactory.decodeFile(cached.getPath());
				if(bmp != null) {
					((ScaleView)mMsl.getChildAt(i)).setThumbBitmap(bmp);
					mBitmaps.add(bmp);
				}
			}
		}
	 }
	
	private View.OnClickListener sClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.ml_ScrollLayout) {
				if(mLlMeun.getVisibility() == View.GONE) {
					mLlMeun.setVisibility(View.VISIBLE);
					mPointLayout.setVisibility(View.GONE);
					mTopBar.setVisibility(View.VISIBLE);
					mLlMeun.requestFocus();
				} else {
					mLlMeun.setVisibility(View.GONE);
					mTopBar.setVisibility(View.GONE);
					mPointLayout.setVisibility(View.VISIBLE);
					mMsl.requestFocus();
				}
			}
		}
	};
		
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rotate and zoom are delegated to MyScrollLayout.
			if (v == mIbRotate) {
				mMsl.rotate();			
			} else if (v == mIbBig) {
				mMsl.scaleBig();
			} else if (v == mIbSmall) {
				mMsl.scaleSmall();
			} else if(v == mBack) {
				finish();
			} else if(v == backToGame) {
				sendBroadcast(new Intent("action_braroza_back_to_game"));
			}
		}
	};

	 //滑动图片监听器
	 //切换视图时按需加载大图，并更新点位状态
	 private OnViewChangeListener viewChangeListener = new OnViewChangeListener() {
			@Override
			public void OnViewChange(boolean isShort,View view,int Sel) {
					//判断此目标图片是否已经解析过，没有则解析，有则不处理
				if(mImgsHistory != null && mImgsHistory[Sel] != 1) {
					loadingImage(mImgs, Sel, view);
					mImgsHistory[Sel] = 1;
				}
				setCurPoint(Sel);
			}
		 };
		 
	private ImageRequest.DownloadResultListener mListener = new ImageRequest.DownloadResultListener() {

		@Override
		public void onSuccess(String url, View view, Dialog dialog) {
			// Reads the downloaded file named by the MD5 of the URL in the global image directory.
			bitmap  = BitmapFactory.decodeFile(GlobalData
					.getImgDir()
					+ MD5.toMd5(url));
			if (bitmap == null) {
				Toast.makeText(ImageScaleActivity.this.getApplicationContext(),
						"图片下载失败", Toast.LENGTH_LONG).show();
				// The undecodable file is deleted so it does not stay in the image directory.
				File file = new File(GlobalData.getImgDir(),
						MD5.toMd5(url));
				if (file.exists()) {
					file.delete();
				}
			} else {
				((ScaleView) view).setBitmap(bitmap);
			}
			// A non-null dialog means hunter mode opened one in loadingImage; otherwise the BaseUi
			// indicator shown there is hidden.
			if (dialog != null) {
				dialog.dismiss();
			}else {
				BaseUi baseUi = BaseUi.getInstance(ImageScaleActivity.this);
				baseUi.hideLoading();
			}

		}

		@Override
		public void onProgressUpdate(int progress, Dialog dialog) {
			if (dialog != null) {
				// In hunter mode the bar counts down from the 100 set in loadingImage: progress 30
				// gives bar 70 and text "30%", and at 100 the text resets to "0%".
				if (mTag == BRAROZA_HUNTER) {
					((KalaImageLoadDialog) dialog).setProgress(100 - progress);
					((KalaImageLoadDialog) dialog).setMessage(progress + "%");
				}
				if (progress == 100 && mTag == BRAROZA_HUNTER) {
					((KalaImageLoadDialog) dialog).setMessage("0%");
				}
			}
		}

		

		@Override
		public void onError(String url) {
			// Uses the mDialog field, the dialog most recently created by loadingImage, or null in
			// non-hunter mode.
			if(mDialog != null) {
				mDialog.dismiss();
			}else {
				BaseUi baseUi = BaseUi.getInstance(ImageScaleActivity.this);
				baseUi.hideLoading();
			}
		}
	};
	
	
	/*
	 * 装载高清大图
	 */
	private void loadingImage(String[] urls,int index,View view) {
		// Cleared on every call, so non-hunter loads pass a null dialog to ImageRequest and its
		// callbacks fall back to BaseUi.
		mDialog = null;
		// A null array or an out-of-range index is ignored without any message.
		if(urls != null && index >= 0 && index < urls.length ) {
			if (urls[index].startsWith("file://")) {
				// 加载本地图片
				String fileName = urls[index].replace("file://", "");
				try {
					File file = new File(fileName);
					if (file.exists()) {
						FileInputStream localStream = new FileInputStream(file);
						Bitmap bitmap = BitmapFactory.decodeStream(localStream);
						((ScaleView)view).setBitmap(bitmap);
					} else {
						Toast.makeText(getApplicationContext(),
								"图片加载失败", Toast.LENGTH_LONG).show();
						if (file.exists()) {
							file.delete();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {			//加载网络下载
				ImageRequest ir = new ImageRequest();
				ir.setNeedProgress(true);
				// The bar starts full at 100, and onProgressUpdate counts it down.
				if (mTag == BRAROZA_HUNTER) {// create new dialog if is
					mDialog = new KalaImageLoadDialog(this); // hunter
					((KalaImageLoadDialog) mDialog).setProgress(100);
					mDialog.show();
				}else {
					BaseUi baseUi = BaseUi.getInstance(this);
					baseUi.showLoading();
				}
				ir.loadImage(urls[index], view, mDialog, mListener);
			}
		}
	}
	
	//展示载入Loading界面
	private void showKalaDialog() {
		if(this.isFinishing() == false) {
			if(mDialog == null) {
				mDialog = new KalaImageLoadDialog(this);
				mDialog.show();
			}else {
				mDialog.show();
			}
		}
	}	
	
	//隐藏载入Loading界面
	private void hideKalaDialog() {
		if(this.isFinishing() == false) {
			if(mDialog == null) {
				
			}else {
				if(mDialog.isShowing()) {
					mDialog.hide();
					mDialog.setProgress(0);
				}
			}
		}
	}
	
	//设置当前展示的点
	private void setCurPoint(int index) {
		// Ignores indices outside the image list and repeats of the current page.
		if (index < 0 || index > mImgs.length - 1 || mCurSel == index) {
			return;
		}
		// On the first call mCurSel is -1, so the initial target's dot is re-enabled instead, if
		// that dot exists.
		if(mCurSel != -1) {
			mPointLayout.getChildAt(mCurSel).setEnabled(true);
		}else {
			if(mTarget >= 0 && mTarget < mPointLayout.getChildCount()) {
				mPointLayout.getChildAt(mTarget).setEnabled(true);							//设置当前图片的点位
			}
		}
		// The disabled dot marks the current page.
		mPointLayout.getChildAt(index).setEnabled(false);	
		mCurSel = index;
	}
	
	@Override
	protected void onDestroy() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
		// Only cached thumbnails and the last downloaded bitmap are recycled here; bitmaps decoded
		// from local files are not tracked.
		if(mBitmaps != null) {
			for(int i = 0; i < mBitmaps.size(); i++) {
				if(mBitmaps.get(i) != null) {
					mBitmaps.get(i).recycle();
				}
			}
			mBitmaps = null;
		}
		if(this.bitmap != null) {
			bitmap.recycle();
		}
		mMsl.onDestroy();
		super.onDestroy();
	}
	
}
