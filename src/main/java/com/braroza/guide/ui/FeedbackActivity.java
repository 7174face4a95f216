/*
 * Lets the user write a new question or a reply to an existing question and posts it to a forum
 * endpoint. onCreate reads the submit type and question id from the launching Intent, and
 * initWidgets restores the draft saved for that type and adjusts the labels. A button click checks
 * the text, shows a progress dialog and posts the request. The network callback passes the outcome
 * through the static CallbackHandler to submitSuccess or submitFailed. onDestroy saves whatever
 * text remains as the draft for that submit type.
 */
package com.braroza.guide.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.braroza.guide.R;
import com.braroza.guide.utils.BbsHelper;
import com.braroza.guide.utils.SingleVersionHelper;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.HttpRequestExt;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FeedbackActivity  extends SherlockFragmentActivity implements View.OnClickListener{
	
	/**
	 * getHttpRequest picks one of these two endpoints by submitType, and both requests carry the
	 * same "type" value.
	 */
	private static final String SUBMIT_URL_CREATE_QUESTION = "http://bbs.api.guide-service.example/question/createQuestion";
	private static final String SUBMIT_URL_REPLY = "http://bbs.api.guide-service.example/question/replyQuestion";
	/**
	 * These two values are the ones callers put under EXTRA_SUBMIT_TYPE. Every branch in this
	 * class tests for one of them, and initWidgets calls equals on the extra directly, so it must
	 * be present.
	 */
	public static String SUBMIT_TYPE_QUESTION = "SUBMIT_TYP_question";
	public static String SUBMIT_TYPE_REPLY = "SUBMIT_TYP_reply";
	public static String EXTRA_SUBMIT_TYPE = "extra_submit_type";
	public static String EXTRA_QUEST_ID = "extra_quest_id";
	
	private EditText editText;
	private Button bottomBtn;
	private TextView bottomText,topText;
	
	private ProgressDialog mProgressDialog;
	
	private String submitType,questId;
	private static final String SP_NAME_USER_QUESTION = "user_question";
	private static final String SP_KEY_CONTENT_QUESTION = "user_question_content";
	private static final String SP_KEY_CONTENT_REPLY = "user_reply_content";
	/**
	 * Static and replaced on each onCreate, so results go to the most recently created screen. It
	 * holds only a weak reference, so a pending request does not keep a finished activity alive.
	 */
	private static CallbackHandler sHandler;
	private static final int SUCCESS = 1;
	/**
	 * FAILED is 0 and SUCCESS is 1. CallbackHandler maps msg.what back to these two outcomes.
	 */
	private static final int FAILED = SUCCESS - 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("问题描述");
		bar.setDisplayShowHomeEnabled(false);
		// Created before any submit can start, because QuestionCallback posts its result through
		// sHandler.
		sHandler = new CallbackHandler(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("提交中");
		// Not cancelable, so the user cannot edit or resubmit while a request is pending. Only
		// submitSuccess and submitFailed dismiss it.
		mProgressDialog.setCancelable(false);
		
		// Must be read before initWidgets, because the restored draft and the label choices both
		// depend on submitType.
		submitType = getIntent().getStringExtra(EXTRA_SUBMIT_TYPE);
		questId = getIntent().getStringExtra(EXTRA_QUEST_ID);
		initWidgets();
	}
	
	private void initWidgets(){
		editText = (EditText) findViewById(R.id.feedback_edit);
		bottomBtn = (Button) findViewById(R.id.feedback_confirm_btn);
		bottomText = (TextView) findViewById(R.id.bottom_text);
		topText = (TextView) findViewById(R.id.feedback_top_text);
		bottomBtn.setOnClickListener(this);
		
		//加载上次未提交的内容到编辑框
		editText.setText(getLastContent());
		editText.requestFocus();
		
		//设置底部文字的可点击部分
		steupBottomText();
		
		// For a reply, both explanatory texts are hidden and the button gets the reply label. For
		// a question, they are shown and the button gets the submit label.
		int textRes = 0, vis = 0;
		boolean isReply = submitType.equals(FeedbackActivity.SUBMIT_TYPE_REPLY);
		vis = isReply? View.GONE : View.VISIBLE;
		textRes = isReply? R.string.reply : R.string.submit;
			
		bottomText.setVisibility(vis);
		topText.setVisibility(vis);
		bottomBtn.setText(textRes);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		if(v==bottomBtn){
			prepareSubmitToServer();
		}
	}
	
	/**
	 * The check uses the trimmed text. For example, "  abcd  " trims to 4 characters and is
	 * rejected, while "abcde" passes.
	 */
	private void prepareSubmitToServer(){
		final String content = editText.getEditableText().toString().trim();
		if(TextUtils.isEmpty(content)){
			notifyUser("请输入内容");
		}else if(content.length()<5){
			notifyUser("请输入5个字以上的内容");
		}else{
			submitToServer();
		}
	}
	private void submitToServer(){
		mProgressDialog.show();
		HttpRequestExt http = getHttpRequest();
		http.post(new QuestionCallback());
	}
	
	/**
	 * Both requests send the untrimmed editor text and type "3", and a reply also sends the
	 * questionId taken from the Intent.
	 */
	private HttpRequestExt getHttpRequest(){
		HttpRequestExt http = null;
		if(SUBMIT_TYPE_QUESTION.equals(submitType)){
			http = new HttpRequestExt(SUBMIT_URL_CREATE_QUESTION);
			//创建提问
			http.setParam("content", editText.getText().toString());
			http.setParam("type", "3");
			
		}else if(SUBMIT_TYPE_REPLY.equals(submitType)){
			http = new HttpRequestExt(SUBMIT_URL_REPLY);
			//回复提问
			http.setParam("content", editText.getText().toString());
			http.setParam("questionId", questId);
			http.setParam("type", "3");
		}
		
		return http;
	}
	
	
	/**
	 * Clearing the editor means onDestroy saves an empty draft. The broadcast asks the web page to
	 * run pullToRefresh, targeting the FAQ list after a question or the FAQ content after a reply.
	 */
	private void submitSuccess(){
		mProgressDialog.dismiss();
		editText.getEditableText().clear();
		
		Intent intent = new Intent();
	  	intent.setAction("action_braroza_web");
	  	
	  	if(SUBMIT_TYPE_QUESTION.equals(submitType)){
	  		intent.putExtra("page", "game-faq_list");
	  	}else if(SUBMIT_TYPE_REPLY.equals(submitType)){
	  		intent.putExtra("page", "game-faq_content");
	  	}
	  	intent.putExtra("method", "pullToRefresh");
	  	intent.putExtra("param", "");
	  	sendBroadcast(intent);
	  	
	  	//提交成功之后,用提交成功更新界面
	  	Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
	  	finish();
	}
	private void submitFailed(){
		mProgressDialog.dismiss();
		Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Both callbacks ignore the request id and response body and only post a result code. This way
	 * the activity methods run on the thread whose looper the handler was created with in
	 * onCreate.
	 */
	private class QuestionCallback extends AbsResponseListener {
		
		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			sHandler.sendEmptyMessage(SUCCESS);
		}
		@Override
		public void onError(int requestId, int errorCode, String message,
				JSONObject objResult) {
			sHandler.sendEmptyMessage(FAILED);
		}
	}
	private void notifyUser(String content){
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whatever text remains is saved under the key for the current submit type and restored
		// the next time this type is opened.
		saveLastContent(editText.getEditableText().toString());
	}
	/**
	 * If the activity has been garbage-collected, the message is dropped and nothing is shown.
	 */
	private static class CallbackHandler extends Handler{
		private WeakReference<FeedbackActivity> ref;
		public CallbackHandler(FeedbackActivity act){
			ref = new WeakReference<FeedbackActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			if(ref.get()==null){
				return;
			}
		
			if(msg.what == SUCCESS){
				ref.get().submitSuccess();
			}else if(msg.what == FAILED){
				ref.get().submitFailed();
			}
		}
	}
	
	/**
	 * commit writes synchronously, so the draft is stored before onDestroy returns.
	 */
	private void saveLastContent(String content){
		SharedPreferences sp = getSharedPreferences(SP_NAME_USER_QUESTION, Context.MODE_PRIVATE);
		sp.edit().putString(getKey(), content).commit();
	}
	
	private String getLastContent(){
		SharedPreferences sp = getSharedPreferences(SP_NAME_USER_QUESTION, Context.MODE_PRIVATE);
		return sp.getString(getKey(), "");
	}
	
	/**
	 * Question and reply drafts use separate keys, so editing one never overwrites the other.
	 */
	private String getKey(){
		return SUBMIT_TYPE_QUESTION.equals(submitType)? SP_KEY_CONTENT_QUESTION
				: SUBMIT_TYPE_REPLY.equals(submitType)? SP_KEY_CONTENT_REPLY : "";
		
	}
	
	/**
	 * The bottom text resource is a format string whose placeholder is filled with the community
	 * label. In single-version builds that label is prefixed with the app name and a dash. The
	 * label's position in the result gives the span bounds: if it starts at index 10 and is 4
	 * characters long, the clickable range is 10 to 14.
	 */
	private void steupBottomText(){

		//底部文字增加点击我打社区进入我打社区（统一）入口
		String bottom = bottomText.getText().toString();
		String MAGIC = "我打社区";
		if(SingleVersionHelper.isSingleVersion(this)){
			MAGIC = getString(R.string.app_name)+"-"+MAGIC;
			bottom = String.format(bottom, MAGIC);
		}else{
			bottom = String.format(bottom, MAGIC);
		}
		bottomText.setText(bottom);
		int start = bottom.indexOf(MAGIC);
		int end = start + MAGIC.length();
		steupSpan(bottomText, start, end);
	}
	
	/**
	 * clearSpans removes any existing styling from the copied text before the single clickable
	 * span is added. A tap on it opens the forum through BbsHelper.
	 */
	public  void steupSpan(TextView tv ,int start, int end){
        // 这句话是必要的，否则点击事件不会生效。  
		tv.setMovementMethod(LinkMovementMethod.getInstance());   
        SpannableStringBuilder style=new SpannableStringBuilder(tv.getText());
        style.clearSpans();  
            style.setSpan(new ClickableSpan() {  
                @Override  
                public void onClick(View widget) {  
                	new BbsHelper(FeedbackActivity.this).gotoBbs(true);  
                }
            },  
            start,end,  
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
       tv.setText(style);  
    }  

}
