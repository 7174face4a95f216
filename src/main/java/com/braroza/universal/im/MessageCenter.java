/*
 * Process-wide hub that ties the local message store (MessageService) to the network sender
 * (MessageSender). Outgoing text is built, stored, shown to the listener and only then sent;
 * SendResult writes the outcome back to the store and notifies again. Incoming messages are marked
 * with status 1 and queued. A daemon thread drains the queue, skips server ids already stored,
 * inserts the rest, and calls sendSync when a message already exists or the queue runs empty. Each
 * listener kind has a single slot, so registering replaces the previous listener.
 */
package com.braroza.universal.im;

import com.braroza.service.MainTaskService;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.data.ChatSession;
import com.braroza.universal.data.KalaAccount;
import com.braroza.universal.utils.LogUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MessageCenter {
	
	public static final String ACTION_ON_SEND_MESSAGE = "com.velberia.universal.im.action.ON_SEND_MESSAGE";
	
	private static final String TAG = MessageCenter.class.getSimpleName();
	
	private static MessageCenter S_CENTER;
	
	/**
	 * Created without a capacity, so the queue is effectively unbounded and offer does not reject
	 * messages for lack of room.
	 */
	private LinkedBlockingQueue<ChatMessage> mMessageTrigger = new LinkedBlockingQueue<ChatMessage>();
	
	private MessageListener  mListener;
	
	private OnNewSessionListener mNewSessionListener;
	
	private MessageSender mSender;
	
	private MessageService mService;
	
	private MessageHandleThread mHnadleThread;
	
	/**
	 * The handler thread starts here, so the first getInstance call begins consuming the queue. It
	 * is a daemon thread, so it does not keep the process alive.
	 */
	private MessageCenter(){
		mSender = MessageSender.getInstance();
		mService = new MessageService();
		mSender.setResultListener(new SendResult());
		mHnadleThread = new MessageHandleThread();
		mHnadleThread.setDaemon(true);
		mHnadleThread.start();
	}
	
	/**
	 * The status is set to 1 before queuing so the handler thread stores incoming messages with
	 * that status.
	 */
	void onReceiveMessage(ChatMessage message){
		LogUtil.d(TAG, "receive a new message prepare put queue");
		handleNewReceiveMessageStatus(message);
		mMessageTrigger.offer(message);
	}

	public void registerMessageListener (MessageListener listener){
		mListener = listener;
	}
	
	public void unRegisterMessageListener(){
		mListener = null;
	}
	
	public void registerOnNewSessionListener(OnNewSessionListener listener){
		mNewSessionListener = listener;
	}
	
	public void unRegisterOnNewSessionListener(){
		mNewSessionListener = null;
	}
	
	/**
	 * Creates the center lazily under the class lock. After shutdown clears S_CENTER, the next
	 * call builds a new center with a new thread.
	 */
	public static final MessageCenter getInstance(){
		if(S_CENTER == null){
			synchronized(MessageCenter.class){
				if(S_CENTER == null){
					S_CENTER = new MessageCenter();
				}
			}
		}
		return S_CENTER;
	}
	
	public void sendTextMessage (String uid, String text){
		// content type 1: text
		ChatMessage message = buildMessage(uid, 1);
		
		message.setMsgText(text);
		
		// The message is stored and shown first; it goes to the sender only if the local insert
		// succeeded.
		boolean isSend = preSend(message);
		if (isSend) {
			mSender.sendMessage(message);
		}
	}

	public void acceptRequest(ChatMessage message) {

		mSender.acceptRequest(message);
	}

	/**
	 * Status 0 is set before the insert. An id of -1 means the insert failed: the listener gets
	 * onError with a storage-error text and the caller skips sending.
	 */
	private boolean preSend(ChatMessage message){
		// first put the message to the local database
		message.setStatus(0);
		long messageID = syncMessage2LocalDB(message);
		boolean isSuccess = false;
		if(messageID != -1){
			message.setMsgID(messageID);
			notifyNewMessage(message);
			isSuccess = true;
		}else{
			if(mListener != null){
				mListener.onError(message, "数据存储异常");
			}
		}
		return isSuccess;
	}

	/**
	 * Reuses the existing row. The status goes back to 0, the row is updated by id, the listener
	 * is told, and the message is sent again without a new insert.
	 */
	public void reSendMessage(ChatMessage message){
		message.setStatus(0);
		updateMessage(message);
		notifyDataStatusChange(message);
		mSender.sendMessage(message);
	}
	
	/**
	 * The status 2 set here is overwritten with 0 by preSend before storing. Icon and nickname
	 * come from the current account and stay unset when there is none.
	 */
	private ChatMessage buildMessage (String uid,int type){
		ChatMessage message = new ChatMessage();
		message.setCreateTime(System.currentTimeMillis());
		// outgoing, already read
		message.setFlag(2);
		message.setIsReaded(1);
		message.setStatus(2);
		message.setUid(uid);
		message.setContentType(type);
		KalaAccount account = MainTaskService.getKalaAccount();
		if(account != null){
			message.setIcon(account.getPortrait());
			message.setNickName(account.getNickName());
		}
		return message;
	}
	
	private void handleNewReceiveMessageStatus(ChatMessage message) {
		if(message != null){
			message.setStatus(1);
		}
	}
	
	/**
	 * Synchronized so the handler thread and sending callers do not insert at the same time. The
	 * new-session listener is called after every successful insert with the session the service
	 * returns.
	 */
	private synchronized long syncMessage2LocalDB(ChatMessage message){
		long messageID = -1;
		if(message != null){
			MessageService.InsertResult result = mService.insertMessage(message);
			if(result.id != -1 && mNewSessionListener != null){
				mNewSessionListener.onNewSession(result.session);
			}
			messageID = result.id;
		}
		return messageID;
	}
	
	public void updateMessage(ChatMessage message){
		mService.updateMessageById(message);
	}
	
	public void updateAcceptType(ChatMessage message) {
		mService.updateRequestAcceptTypeByUid(message.getUid(), message.getAcceptType());
	}
	
	private void notifyDataStatusChange(ChatMessage message){
		if(mListener != null)
			mListener.onMessageStatusChange(message);
	}
	
	public boolean isExists(long time){
		return mService.isExists(time);
	}
	
	private void notifyNewMessage(ChatMessage message){
		if(mListener != null)
			mListener.onNewMessage(message);
	}
	
	public List<ChatMessage> getChatHistory(String uid ,long time,int count){
		return mService.getChatHistory(uid, time, count);
	} 
	
	public List<ChatMessage> getRequestMsgHistory(long time,int count){
		
		return mService.getRequestMsgHistory(time, count);
	}
	
	public long getUnreadMessageCount(){
		return mService.getUnreadMessageCount();
	}
	
	public void changeMessageToReaded(long id ){
		mService.changeMessageToReaded(id);
	}
	
	public boolean hasMoreMessage(long time){
		return mService.hasMoreMessage(time);
	}

	/**
	 * Interrupting makes the blocked take() throw, which ends the loop. Clearing S_CENTER drops
	 * this instance and its listeners for later getInstance calls.
	 */
	public void shutdown(){
		mHnadleThread.interrupt();
		mHnadleThread = null;
		S_CENTER = null;
	}

	public List<ChatSession> getAllSession() {
		return mService.getAllSession();
	}
	public List<ChatSession> getSessionByTime(long time) {
		return mService.getSessionByTime(time);
	}
	
	public boolean querySending(ChatMessage msg) {
		return mSender.isSending(msg);
	}

	public interface OnNewSessionListener{
		public void onNewSession(ChatSession session);
	}
	
	public interface MessageListener {
		
		public void onNewMessage(ChatMessage message);
		
		public void onMessageStatusChange (ChatMessage message);
		
		public void onError (ChatMessage message,String reason);
	}
	
	 private class SendResult implements MessageSender.OnSendMessageListener{

		@Override
		public void onSendResult(ChatMessage message) {
				// content type 4: request accept
				if(message.getContentType() == 4){
					updateAcceptType(message);
				}else{
					updateMessage(message);
				}
				notifyDataStatusChange(message);
		}

		@Override
		public void onError(ChatMessage message, String cause) {
			if(mListener != null){
				mListener.onError(message, cause);
			}
		}
	}
	 
	 private class MessageHandleThread extends Thread {
		
		@Override
		public void run() {
			try{
				LogUtil.d(TAG, "thread interrupted --->" + isInterrupted());
				while (!isInterrupted()) {
					//blocked
					ChatMessage message = mMessageTrigger.take();
					LogUtil.d(TAG, "handle new message");
					// Server ids already stored are not inserted again, but a sync is still sent
					// for them.
					boolean isExist = isExists(message.getServerId());
					if(isExist){
						LogUtil.d(TAG, "msg is exist sync this msg : " + message.getServerId());
						mSender.sendSync(message);
					}else{
						
						long messageID = syncMessage2LocalDB(message);
						if(messageID != -1){
							message.setMsgID(messageID);
							notifyNewMessage(message);
						}
					}
					// Checked after each message. If a batch of three is queued at once, only the
					// third triggers this sync; if offers arrive slower than processing, it can
					// fire once per message.
					if(mMessageTrigger.size() == 0){
						LogUtil.d(TAG, "queue is empty sync last message");
						mSender.sendSync(message);
					}
				}
			}catch(InterruptedException e){
				LogUtil.d(TAG, "Message Handle Thread Interrupted...");
			}
			LogUtil.d(TAG, "Handle Thread stop....");
		}
	}

	public void deleteSession(ChatSession session) {
		// The session row is deleted first. For a chat session (type 1) its messages go by uid;
		// any other type clears all request messages.
		mService.deleteSessionById(session.getMsgId());
		// session type 1: chat session
		if (session.getType() == 1) {
			mService.deleteChatMessagesByUid(session.getUid());
		} else {
			mService.deleteRequestMessage();
		}
	}

	public void deleteMessageById(long msgid) {
		mService.deleteMessageById(msgid);
	}

	public void deleteChatMessageByUid(String uid) {
		mService.deleteChatMessagesByUid(uid);
	}

	public void changeAllChatMessage2Readed(String chatId) {
		mService.changeChatMessage2Readed(chatId);
	}
	
	public void changeAllRequest2Readed() {
		mService.changeRequest2Readed();
	}

}
