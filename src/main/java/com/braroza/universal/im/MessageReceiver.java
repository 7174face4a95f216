/*
 * Receives push broadcasts carrying chat messages. On the matching action it hands the list to a
 * background thread. That thread converts each PushMessage to a ChatMessage, queues it in
 * MessageCenter, raises one notification for the batch, and broadcasts ON_NEW_MESSAGE_RECEIVER
 * within the app's own package.
 */
package com.braroza.universal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.push.PushMessage;
import com.braroza.universal.utils.ExternNotificationManager;
import com.braroza.universal.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MessageReceiver extends BroadcastReceiver
{
  private static final String TAG = MessageReceiver.class.getSimpleName();

  /**
   * Static single-thread executor shared by all receiver instances, so batches are handled one at
   * a time in arrival order.
   */
  private static ScheduledExecutorService es = Executors.newSingleThreadScheduledExecutor();
  private Context context;

  public static final String ON_NEW_MESSAGE_RECEIVER = "action_on_new_message_receiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Kept in a field because the runnable uses it after onReceive returns; a later broadcast
    // overwrites it.
    this.context = context;
    String action = intent.getAction();

    if ("com.braroza.wan.push.action.ON_NEW_MESSAGE".equals(action))
    {
      LogUtil.d(TAG, "receive on new message");
      
      // Unchecked cast of the extra. When the extra is missing the list is null and the broadcast
      // is ignored.
      List<PushMessage> messages = (List<PushMessage>)intent.getSerializableExtra("EXTRA_MESSAGE");
      
      System.out.println("收到聊天入库消息");
      
      if(messages != null)
      es.execute(new ParseMessageThread(messages));
    }
  }
  
  /**
   * Returns null for null input. Messages are marked incoming (flag 1) and unread, and the server
   * id is kept for MessageCenter's duplicate check.
   */
  private ChatMessage parseMessage(PushMessage message){
  	ChatMessage msg = null;
  	if(message == null){
  		return msg;
  	}
  	
  	msg = new ChatMessage();
  	msg.setMsgText(message.body);
  	msg.setUid(message.uid);
  	msg.setContentType(message.type);
  	msg.setOriginalTime(message.time);
  	msg.setCreateTime(System.currentTimeMillis());
  	// incoming, unread
  	msg.setIsReaded(0);
  	msg.setFlag(1);
  	msg.setServerId(message.serverId);
  	
  	msg.setIcon(message.icon);
  	msg.setNickName(message.nickName);
  	
  	return msg;
  }

  private class ParseMessageThread implements Runnable
  {
  	private List<PushMessage> messages; 
  	
  	public ParseMessageThread(List<PushMessage> messages){
  		this.messages = messages;
  	}
  	
  	@Override
  	public void run()
		{
  		System.out.println("准备插入数据库……");
  		if(messages != null && messages.size() != 0){
  			ArrayList <ChatMessage> messageList = new ArrayList<ChatMessage>();
  			for (PushMessage msg : messages) {
	  			ChatMessage chat = parseMessage(msg);
	  			messageList.add(chat);
	  			MessageCenter.getInstance().onReceiveMessage(chat);
	  			}
  			// onReceiveMessage only queues the messages, so this notification and the broadcast
  			// below can come before the handler thread has stored them.
  			ExternNotificationManager.getInstance().newMessageCome(messageList.toArray(new ChatMessage[messageList.size()]));
  			// setPackage limits delivery of the broadcast to receivers in this app.
  			context.sendBroadcast(new Intent(ON_NEW_MESSAGE_RECEIVER).setPackage(context.getPackageName()));
  		}
		}
  }
}
