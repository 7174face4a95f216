package com.braroza.webview.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.component.Tool;
import com.braroza.service.OnSecurityClickListener;
import com.braroza.service.SecurityDialog;
import com.braroza.ui.BaseUi;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.Connector;
import com.braroza.webview.KLWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraroZa extends KLPlugin {
	private final static long OUTDATE_MILLIS = 2*24*60*60*1000;
	
	private final static String SERVER_ADDR = "10690000000000";
	
	private BaseUi m_baseUi = BaseUi.getInstance(null);

	public BraroZa(KLWebView webview){
		super(webview); 
	};
	/**
	 * 显示loading效果
	 */
	public void showLoading(String loadingText) {
		if(m_baseUi != null){
			m_baseUi.showLoading(loadingText);
		}
	}
	
	/**
	 * 隐藏loading效果
	 */
	public void hideLoading() {
		if(m_baseUi != null){
			m_baseUi.hideLoading();
		}
	}
	
	/**
	 * 显示小贴士
	 * msg
	 */
	public void showTip(String msg) {
		if(m_baseUi != null){
			m_baseUi.showTip(msg);
		}
	}
	
	/**
	 * 显示小贴士
	 * msg   要显示的小贴士
	 * timeout  显示的时间
	 */
	public void showTip(String msg, String timeout) {
		if(m_baseUi != null){
			m_baseUi.showTip(msg, Integer.parseInt(timeout));
		}
	}
	
	
	/**
	 * 发送网页事件广播
	 */
	public void sendBroadcast(String page, String method, String param) {
		Intent intent = new Intent();
        intent.setAction("action_braroza_web");
        intent.putExtra("page", page);
        intent.putExtra("method", method);
        intent.putExtra("param", param);
        mContext.sendBroadcast(intent);
	}
	
	/**
	 * 关闭webview
	 */
	public void closeWebview() {
		if(null != this.mActivity){
			this.mActivity.setResult(2);
			this.mActivity.finish();
		}
	}
	
	
	public final void setMediumZoom(){
	}
	
	public final void setFarZoom(){
	}
	
	/**
	 * 隐藏loading并显示webview，然后回调webview的onPageReady接口
	 */
	public void loadPageReady() {
		hideLoading();
		this.mWebview.setVisibility(View.VISIBLE);
		if(this.mWebview.mOnPageReadyListener != null){
			this.mWebview.mOnPageReadyListener.onPageReady(this.mWebview, this.mWebview.getUrl());
		}
	}
	
	
	/**
	 * @function 获取手机号码
	 * */
	public void getTelNum() {
		TelephonyManager tel =  (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String telephoneNum = tel.getLine1Number();
		
		if(null != telephoneNum) {
			int len = telephoneNum.length();
			if (telephoneNum.length() > 11) {
				telephoneNum = telephoneNum.substring(len - 11);
			}
			String js =  String.format("javascript:gc.getTelNum('%s')",telephoneNum);
			mWebview.loadUrl(js);
		}
	}
	
	
	private static final String ACTION_SMS_SEND = "lab.demo.sms.send";
	private static final String ACTION_SMS_DELIVERY = "lab.demo.sms.delivery";
	private SmsReceiver sendReceiver;
	private SmsReceiver deliveryReceiver;
	
	public void sendSms(String reciver, String msg) {
		try {
			TelephonyManager telManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telManager.getSimState();
			if(simState != TelephonyManager.SIM_STATE_READY){
				mWebview.loadUrl("javascript:gc.sendSms({'result':0, 'msg':'发送短信失败，没检测到手机卡，请检查！'})");
			}else{
				Intent sendIntent =new Intent(ACTION_SMS_SEND);
				PendingIntent sendPI = PendingIntent.getBroadcast(
						mContext, 0, sendIntent, 0);

				Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
				PendingIntent deliveryPI = PendingIntent.getBroadcast(mContext, 0, deliveryIntent, 0);

				SmsManager smsMag = SmsManager.getDefault();
				smsMag.sendTextMessage(reciver, null, msg, sendPI, deliveryPI);

				// 注册广播接收者
				if (sendReceiver == null) {
					sendReceiver = new SmsReceiver();

					IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
					mContext.registerReceiver(sendReceiver, sendFilter);

					deliveryReceiver = new SmsReceiver();

					IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
					mContext.registerReceiver(deliveryReceiver, deliveryFilter);
				}
			}
		} catch (SecurityException e) {
			mWebview.loadUrl("javascript:gc.sendSms({'result':0, 'msg':'没权限发送短信，请重试！'})");
		}
	}

	private class SmsReceiver extends BroadcastReceiver {

		private void sendSms(int result, String msg) {
			String js = String.format("javascript:gc.sendSms && gc.sendSms({'result':%s, 'msg' : '%s'})", result, msg);
			mWebview.loadUrl(js);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 得到短信发送是否成功的结果
			int resultCode = this.getResultCode();
			
			SystemUtils.d("GameCenter", "action:" + action + ", resultCode:" + resultCode, new Object[0]);

			// 短信发送结果包括Activity.RESULT_OK, RESULT_ERROR_GENERIC_FAILURE,
			// RESULT_ERROR_RADIO_OFF, RESULT_ERROR_NULL_PDU
			if (action.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {
				case Activity.RESULT_OK: // -1
					this.sendSms(1, "");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 1
					this.sendSms(0, "发送失败，系统繁忙，请重试！");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF: // 2
					this.sendSms(0, "发送失败，没有开运营商，请重试！");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU: // 3
					this.sendSms(0, "发送失败，没有提供协议数据单元，请重试！");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: // 4
					this.sendSms(0, "发送失败，没信号，请重试！");
					break;
				}
			} else if (action.equals(ACTION_SMS_DELIVERY)) {
				switch (resultCode) {
				case Activity.RESULT_OK: // -1
					this.sendSms(1, "");
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 1
					this.sendSms(0, "服务中心服务繁忙，接受失败，请稍后重试！");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF: // 2
					this.sendSms(0, "服务中心接受失败，没有开运营商，请稍后重试！");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU: // 3
					this.sendSms(0, "服务中心接受失败，没有提供协议数据单元，请稍后重试！");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: // 4
					this.sendSms(0, "服务中心接受失败，没信号，请稍后重试！");
					break;
				}
			}
		}
	}
	
	// 从收件箱读取最近的验证码短信，并把6位验证码回传给网页
	public void checkSmsInbox() {
	      Uri uri = Uri.parse("content://sms/inbox");
	      if (contentResolver == null) {
	    	  contentResolver = mContext.getContentResolver();
	      }
	      Cursor cursor = contentResolver.query(uri,
	                           new String[] { "_id", "address", "body", "date" }, " address like ?",
	                           new String[] { "%"+SERVER_ADDR+"%" }, "date desc");
	      if (cursor != null && cursor.getCount() > 0) {
	    	  cursor.moveToFirst();
	    	  String msgBody = cursor.getString(cursor.getColumnIndex("body"));
	    	  long date = cursor.getLong(cursor.getColumnIndex("date"));
	    	  long cur = System.currentTimeMillis();
	    	  if( cur - date < OUTDATE_MILLIS){
	    		  cursor.close();	//不再需要读取sms数据表，则关闭数据库
		          final String regex = "\\d{6}";
		          Pattern p = Pattern.compile(regex);
		          Matcher m = p.matcher(msgBody);
		          if(m.find()){
		        	  String vCode = m.group();
		        	  String js = String.format("javascript:gc.checkRegister('%s')", vCode);
		        	  SystemUtils.d("GameCenter",js );
		        	  mWebview.loadUrl(js);
		          }
	    	  }
	      }
	}
	
	
	public void session(String uid, String token, String openId,
			String openToken) {
		GlobalData.setOpenId(openId);
		GlobalData.setOpenToken(openToken);
		GlobalData.setUid(uid);
		GlobalData.setToken(token);
		
		Intent intent = new Intent();
		intent.putExtra("event", "session");
		intent.putExtra("openId", openId);
		intent.putExtra("openToken", openToken);
		intent.setAction("action_braroza_login");
		mContext.sendBroadcast(intent);
	}

	public void onPaySuccess(String clientParam) {
		SystemUtils.d("GameCenter", "onPaySuccess clientParam:" + clientParam, new Object[0]);
	}

	public void onPayFail(String code, String msg) {
	}

	public void onChargeSuccess() {
		SystemUtils.d("GameCenter", "onChargeSuccess!", new Object[0]);
	}

	public void requestTimeout() {
	}

	public void logout() {
		Intent intent = new Intent();
		intent.putExtra("event", "logout");
		intent.setAction("action_braroza_logout");
		mContext.sendBroadcast(intent);
	}

	public void openUrl(String url) {
	}

	@Override
	public void onDestroy() {
		if(sendReceiver != null) {
			mContext.unregisterReceiver(sendReceiver);
			mContext.unregisterReceiver(deliveryReceiver);
		}
	}
	
	public void score(){
		Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}
	
	private static ContentResolver contentResolver;
	
	public void createPost(final String jsonString) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString);
		} catch (JSONException e1) {
			SystemUtils.v("GameCenter", "CreatPost JsonString Error!", new Object[0]);
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("appId", jsonObj.optString("appId"));
		params.put("uid", jsonObj.optString("uid"));
		params.put("token", jsonObj.optString("token"));
		try {
			params.put("subject", new String(jsonObj.optString("subject").getBytes("UTF-8")));
			params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
		} catch (UnsupportedEncodingException encodeException) {
			encodeException.printStackTrace();
		}
		params.put("imgVcode", jsonObj.optString("imgVcode"));
		
		SystemUtils.v("GameCenter", "params: " + params.keySet(), new Object[0]);
		
		JSONArray jsonArray = jsonObj.optJSONArray("images");
		final int len = null == jsonArray ? 0 : jsonArray.length();
		final String[] imagePaths = new String[len]; 
		for (int i = 0; i < len; i++) {
			Uri uri = Uri.parse(jsonArray.optString(i));
			imagePaths[i] = getPicPathByUri(mActivity, uri);	
		}
		
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params2) {
				String response = Connector.doMultipartPost("http://bbs.api.gamehub.example/forum/createPost", params, imagePaths,false);
				SystemUtils.v("GameCenter", "Response: " + response, new Object[0]);
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				JSONObject object = null;
				try {
					object = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (object.optInt("ret", 0) == -6001) { // 验证码错误
					new SecurityDialog(new OnSecurityClickListener() {
						
						@Override
						public void onSecurityClick(DialogInterface dialog, int taskId,
								String securityCode) {
							dialog.dismiss();
							GlobalData.vCode = securityCode;
							try {
								JSONObject objParam = new JSONObject(jsonString);
								objParam.put("imgVcode", securityCode);
								createPost(objParam.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onCancel(DialogInterface dialog, int taskId) {
							String js = "javascript:gc.msgCallback({result:0})";
							if (null != mWebview) {
								mWebview.loadUrl(js);
							}
						}
					}).show();
				} else {
					String js = String.format("javascript:gc.msgCallback(%s)", response);
					if (null != mWebview) {
						mWebview.loadUrl(js);
					}
				}
			}
			
		}.execute();
		
	}

	public void createReply(final String jsonString) {
		SystemUtils.v("GameCenter", "createReply jsString received", new Object[0]);
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString);
		} catch (JSONException e1) {
			SystemUtils.v("GameCenter", "CreatPost JsonString Error!", new Object[0]);
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("appId", jsonObj.optString("appId"));
		params.put("uid", jsonObj.optString("uid"));
		params.put("token", jsonObj.optString("token"));
		params.put("postId", jsonObj.optString("postId"));
		params.put("boardId", jsonObj.optString("boardId"));
		try {
			params.put("content", new String(jsonObj.optString("content").getBytes("UTF-8")));
		} catch (UnsupportedEncodingException encodeException) {
			encodeException.printStackTrace();
		}
		params.put("imgVcode", jsonObj.optString("imgVcode"));
        
		SystemUtils.v("GameCenter", "params: " + params.keySet(), new Object[0]);
        
        JSONArray jsonArray = jsonObj.optJSONArray("images");
        final int len = null == jsonArray ? 0 : jsonArray.length();
        final String[] imagePaths = new String[len];
        for (int i = 0; i < len; i++) {
        	Uri uri = Uri.parse(jsonArray.optString(i));
			imagePaths[i] = getPicPathByUri(mActivity, uri);
		}
		
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params2) {
				String response = Connector.doMultipartPost("http://bbs.api.gamehub.example/forum/replyPost", params, imagePaths,false);
				SystemUtils.v("GameCenter", "Response: " + response, new Object[0]);
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				JSONObject object = null;
				try {
					object = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (object.optInt("ret", 0) == -6001) { // 验证码错误
					new SecurityDialog(new OnSecurityClickListener() {
						
						@Override
						public void onSecurityClick(DialogInterface dialog, int taskId,
								String securityCode) {
							dialog.dismiss();
							GlobalData.vCode = securityCode;
							try {
								JSONObject objParam = new JSONObject(jsonString);
								objParam.put("imgVcode", securityCode);
								createReply(objParam.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onCancel(DialogInterface dialog, int taskId) {
							String js = "javascript:gc.msgCallback({result:0})";
							if (null != mWebview) {
								mWebview.loadUrl(js);
							}
						}
					}).show();
				} else {
					String js = String.format("javascript:gc.msgCallback(%s)", response);
					if (null != mWebview) {
						mWebview.loadUrl(js);
					}
				}
			}
			
		}.execute();		
	
	}

	public void getPicture(String onSuccess, String onFail, final String needCrop) {
		SharedPreferences preferences = mActivity.getSharedPreferences("select_image", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString("onSuccess", onSuccess);
		edit.putString("onFail", onFail);
		edit.commit();
		
		if (needCrop.equalsIgnoreCase("true")) {
			String[] text = {"相册", "拍照"};
			new AlertDialog.Builder(mActivity)
			.setTitle("设置头像")
			.setItems(text, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch( which ) {
					case 0:
						dialog.dismiss();
						Tool.openPhotoAlbum(mActivity, needCrop);
						break;
					case 1:
						dialog.dismiss();
						Tool.openCamera(mActivity);
						break;
					}
				}
			})
			.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		} else if (needCrop.equalsIgnoreCase("false")) {
			Tool.openPhotoAlbum(mActivity, needCrop);
		}
	}

	public void uploadAvatar(String jsonString) {
		SystemUtils.v("GameCenter", "uploadAvatar jsString received", new Object[0]);
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonString);
		} catch (JSONException e1) {
			SystemUtils.v("GameCenter", "CreatPost JsonString Error!", new Object[0]);
			return;
		}
		final String imagePath = jsonObj.optString("image");
		final String imgVcode = jsonObj.optString("imgVcode");
        final String[] imagePaths = new String[] { imagePath };
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", jsonObj.optString("uid"));
		params.put("token", jsonObj.optString("token"));
        params.put("openId", jsonObj.optString("openId"));
        params.put("openToken", jsonObj.optString("openToken"));
        params.put("index", jsonObj.optString("index"));
        if (!TextUtils.isEmpty(imgVcode)) {
        	params.put("imgVcode", imgVcode);
        }
        new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params2) {
				String response = Connector.doMultipartPost("http://user.api.gamehub.example/detail/uploadIcon", params, imagePaths,true);
				SystemUtils.v("GameCenter", "Response: " + response, new Object[0]);
				return  String.format("javascript:gc.msgCallback(%s)", response);
			}
			
			@Override
			protected void onPostExecute(String js) {
				mWebview.loadUrl(js);
			}
		}.execute();
	}
	
	public static String getPicPathByUri(Context context, Uri uri) {
		String path = null;
		
		if (uri != null) {
			if (uri.toString().startsWith("file")) {
				path = uri.toString().substring(7);
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				
				if (cursor.moveToFirst())
					path = cursor.getString(column_index);
			}
		}
		return path;
	}
}
