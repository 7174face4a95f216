/*
 * Turns a broadcast carrying unread forum and system counts into fetched messages and a throttled
 * notification. onReceive parses the counts, adds the positive ones to totle and starts request
 * type 0 (forum) and/or 1 (system) through BraroZaModel, then adds totle to the static num.
 * Replies reach onGetDataListener, where isBbsMsgOk and isSysMsgOk record which side has finished,
 * so the second reply clears both. sendBrodCarsdReceiver limits notifications with the static time
 * and the "noticeFrequency" setting.
 */
package com.braroza.ui;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.dao.impl.DaoFactory;
import com.braroza.dao.impl.SystemMessageDaoImpl;
import com.braroza.service.MainTaskService;
import com.braroza.universal.data.BbsMessage;
import com.braroza.universal.data.BbsMessageWaper;
import com.braroza.universal.utils.SystemUtils;
import com.braroza.utils.net.BraroZaModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgReceiver extends BroadcastReceiver{
	/**
	 * Stored as a decimal string and shared by all instances; it supplies the count in the default
	 * text, and equality with "1" selects a message title as the content.
	 */
	public static String num="0";
	/**
	 * When false, sendBrodCarsdReceiver posts nothing and leaves time unchanged.
	 */
	public static boolean isNotifily=true;
	/**
	 * Time of the last posted notification in milliseconds; at 0 the first call passes any nonzero
	 * interval.
	 */
	private static long time=0;
	private Context context;
	private int totle=0;
	private boolean isBbsMsgOk=false;
	private boolean isSysMsgOk=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		System.out.println("SysMsgReceiver 收到了");
		String bbsNum = null;
		String sysNum = null;
		if (intent.hasExtra("data")) {
			// For example, "3_0" gives bbsNum "3" and sysNum "0". Input without "_" throws on
			// datas[1], and a non-numeric part throws NumberFormatException below.
			String[] datas = intent.getStringExtra("data").split("_");
			bbsNum = datas[0];
			sysNum = datas[1];
			System.out.println("论坛消息数：" + bbsNum + " 系统消息数：" + sysNum);
		}
		if (!TextUtils.isEmpty(bbsNum)) {
			int bbsCount = Integer.valueOf(bbsNum);
			// A zero count marks that side finished at once, so only the other side's reply
			// decides whether to notify.
			if (bbsCount > 0) {
			    totle += bbsCount;
			    getMsgFromNet(bbsNum);
			} else {
				isBbsMsgOk = true;
			}
		}

		if (!TextUtils.isEmpty(sysNum)) {
			int sysCount = Integer.valueOf(sysNum);
			if (sysCount > 0) {
			    totle += sysCount;
			    getSysMsgFromNet();
			} else {
				isSysMsgOk = true;
			}
		}
		// When both counts are zero no reply will come, so both flags are cleared here.
		if(isBbsMsgOk&&isSysMsgOk){
			isBbsMsgOk = false;
			isSysMsgOk = false;
		}
		// For example, num "2" with totle 3 becomes "5".
		num=(Integer.valueOf(num)+totle)+"";
	}
	private void getMsgFromNet(String num) {
		String Url ="http://bbs.api.app.example/forum/getMessages";
		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("count",num);
		// The appId parameter is sent only when m_appId is not 10000.
		if (10000 != GlobalData.m_appId) {
			sparams.put("appId", GlobalData.m_appId + "");
		}
		sparams.put("lastMsgId", "0");

		BraroZaModel.getInstance().executeTask(0,onGetDataListener,
				Url, sparams);
	}
	private void getSysMsgFromNet() {
		String url = "http://user.api.app.example/message/getPushMessage";
		HashMap<String, String> sparams = new HashMap<String, String>();
		sparams.put("uuid", GlobalData.uuid);
		BraroZaModel.getInstance().getBbsNotificationContents(
				1, onGetDataListener, url,sparams);
	}
	private BraroZaModel.OnGetDataListener onGetDataListener = new BraroZaModel.OnGetDataListener() {
		@Override
		public void onGetDataSucceed(int requestType, String result) {
			System.out.println("msgLayer result="+result);
			switch (requestType) {
			case 0:
				BbsMessageWaper bmw = null;
				try {
					JSONObject bjson = new JSONObject(result);
					bmw = new BbsMessageWaper(bjson);
				} catch (JSONException e4) {
					e4.printStackTrace();
				}
				// Whichever reply comes second resets both flags and notifies, except an empty
				// system list, which resets them without notifying. The first reply only marks its
				// own side done.
				if(isSysMsgOk){
					isBbsMsgOk = false;
					isSysMsgOk = false;
					// The setting defaults to 1 when unset; only 1 lets a second-arriving forum
					// reply post a notification.
					int isRemind = MainTaskService.getBrarozaConfig().getInt("is_bbs_notificationed", 1);
					if(isRemind==1){
						// With exactly one pending message, the first forum title becomes the
						// content; a parse failure leaves bmw null and falls back to the default
						// text.
						if(num.equals("1")){
							if(bmw != null) {
								sendBrodCarsdReceiver("考拉游戏世界",bmw.getBbsMessages().get(0).getMsgTitle());
							}else{
								sendBrodCarsdReceiver(null,null);
							}
						}else{
							sendBrodCarsdReceiver(null,null);
						}
					}
				}else{
					
					isBbsMsgOk = true;
				}
				break;
			case 1:
				BbsMessageWaper smw = null;
				try {
					JSONObject json = new JSONObject(result);
					smw = new BbsMessageWaper(json,1);
					// The list is stored before handleUpdateMessage removes "upgrade" entries from
					// it, so the title used below never comes from an upgrade message.
					SystemMessageDaoImpl smd = (SystemMessageDaoImpl) DaoFactory.createDaoImpl("system_msg_dao_impl");
					smd.insert(smw.getBbsMessages());
					handleUpdateMessage(smw.getBbsMessages());
					// An empty list marks the system side done here and returns without
					// notifying.
					if (smw.getBbsMessages().size() == 0) {
						// no new system message
						if(isBbsMsgOk){
							isBbsMsgOk = false;
							isSysMsgOk = false;
						}else{
							isSysMsgOk = true;
						}
						return;
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// The forum side finished first, so this reply clears both flags and notifies
				// without checking is_bbs_notificationed.
				if(isBbsMsgOk){
				    isBbsMsgOk = false;
					isSysMsgOk = false;
					if(num.equals("1")){
						if(smw!=null){
							sendBrodCarsdReceiver(null,smw.getBbsMessages().get(0).getMsgTitle());
						}else{
							sendBrodCarsdReceiver(null,null);
						}
					}else{
						sendBrodCarsdReceiver(null,null);
					}
				}else{
					// When this system reply arrives first, it notifies at once only if the
					// setting is 0; otherwise notification waits for the forum reply.
					isSysMsgOk = true;
					int isRemind = MainTaskService.getBrarozaConfig().getInt("is_bbs_notificationed", 1);  
					if(isRemind==0){
						if(num.equals("1") && smw!=null){
							sendBrodCarsdReceiver(null,smw.getBbsMessages().get(0).getMsgTitle());
						}else{
							
							sendBrodCarsdReceiver(null,null);
						}
					}
				}
				break;
			}
		}

		// Removal goes through the iterator so the list can be changed while walking it;
		// sendUpdateBroadcast is called once per removed entry.
		private void handleUpdateMessage(List<BbsMessage> bbsMessages) {
			Iterator<BbsMessage> iter = bbsMessages.iterator();
			while (iter.hasNext()) {
				BbsMessage bbsMessage = iter.next();
				if ("upgrade".equals(bbsMessage.getSubType())) {
					iter.remove();
					sendUpdateBroadcast();
				}
			}
			
		}
		private void sendUpdateBroadcast() {
			
		}

		// 从网络获取消息失败
		@Override
		public void onGetDataFail(int requestType, String failInfo) {
			// A failure counts as completion for its side, so the other reply can still clear the
			// flags; no notification is posted here.
			switch (requestType) {
			case 0:
				if(isSysMsgOk){
					isBbsMsgOk = false;
					isSysMsgOk = false;
				}else{
					isBbsMsgOk = true;
				}
				break;
			case 1:
				if(isBbsMsgOk){
					isBbsMsgOk = false;
					isSysMsgOk = false;
				}else{

					isSysMsgOk = true;
				}
				break;
			}
		}
	};
	private void sendBrodCarsdReceiver(String name,String content) {
		if(isNotifily){
			long currentTime=System.currentTimeMillis();
			// The setting is in seconds with a default of 30, so with 30 a post needs at least
			// 30000 ms since time. A value of 0 only updates time and never posts.
			long rate=MainTaskService.getBrarozaConfig().getInt("noticeFrequency", 30);
			System.out.println("发通知了 :"+rate);
			if(rate==0){
				time=currentTime;
			}else if((currentTime-time)>=rate*1000){
				
				// Empty arguments fall back to a fixed title and to a text built from num.
				name=TextUtils.isEmpty(name)?"考拉游戏世界":name;
				content=TextUtils.isEmpty(content)?"您有"+num+"条新消息，点开看看！":content;
				Intent intent = new Intent(context, NotificationActivity.class);
				intent.putExtra("notification", true);
				Notification notification = MainTaskService.sKalaNotificationService
						.getNotification("", name, content,
								intent);
				MainTaskService.sKalaNotificationService
						.sendNotification(1000, notification);
				time=currentTime;
				SystemUtils.reportAction(1,
						SysMsgReceiver.class.getSimpleName(),"发送通知",1,"");
			}
			
		}
		
	}
}
