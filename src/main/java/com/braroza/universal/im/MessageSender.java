/*
 * Queues chat-message operations (send, sync and accept) and runs them one at a time on a single
 * daemon worker thread that blocks on the queue. Callers on any thread add SendOpt entries, and
 * the worker builds a SendLogic for each entry, executes it and reports the outcome through the
 * one registered OnSendMessageListener. Some failed sends also produce a local notice message that
 * is handed to MessageCenter. The worker starts in the private constructor, so it is running from
 * the first getInstance call onward.
 */
package com.braroza.universal.im;

import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.KalaContext;
import com.braroza.R;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.logic.SendLogic;
import com.braroza.universal.logic.response.Response;
import com.braroza.universal.logic.response.SendResponse;
import com.braroza.universal.utils.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageSender {

    /**
     * Created lazily by getInstance; the synchronized getter keeps two concurrent first calls from
     * each starting a worker thread.
     */
    private static MessageSender sMessageSender = null;
    private static final String TAG = MessageSender.class.getSimpleName();

    /**
     * Unbounded queue shared by callers and the worker: offer never blocks, and take on the worker
     * waits while the queue is empty.
     */
    private LinkedBlockingQueue<SendOpt> mSendQueue = new LinkedBlockingQueue<SendOpt>();

    private MessageSendThread mSendThread = new MessageSendThread();

    /**
     * Single listener, replaced by every setResultListener call and read on the worker thread;
     * while it is null, send results do not even update the message status.
     */
    private OnSendMessageListener mSendMessageListener;

    private MessageSender() {
        // Daemon, so a waiting worker does not keep the process alive.
        mSendThread.setDaemon(true);
        mSendThread.start();
    }

    public synchronized static MessageSender getInstance() {
        if (null == sMessageSender){
            sMessageSender = new MessageSender();
        }
        return sMessageSender;
    }

    public void setResultListener (OnSendMessageListener sendMessageListener) {
        mSendMessageListener = sendMessageListener;
    }

    /**
     * Null messages are ignored, and there is no duplicate check here, so the same message sent
     * twice executes twice.
     */
    public void sendMessage(ChatMessage msg) {
        if (msg != null) {
            SendOpt opt = new SendOpt(msg,  SendOpt.OPT_SEND);
            mSendQueue.offer(opt);
        }
    }

    /**
     * Enqueues only when no equal SendOpt is still waiting; equality compares the operation type
     * and getMsgID, so a second sync for a queued message is dropped. An entry the worker has
     * already taken is no longer in the queue and does not block a new one.
     */
    public void sendSync(ChatMessage msg) {
        SendOpt opt = new SendOpt(msg, SendOpt.OPT_SYNC);
        if(!mSendQueue.contains(opt)) {
            mSendQueue.offer(opt);
        }
    }

    public void acceptRequest(ChatMessage msg) {
        SendOpt opt = new SendOpt(msg, SendOpt.OPT_ACCEPT);
        if(!mSendQueue.contains(opt)) {
            mSendQueue.offer(opt);
        }
    }

    /**
     * Checks only entries still waiting, using ChatMessage.equals rather than the message ID, so
     * the message the worker is executing right now yields false.
     */
    public boolean isSending(ChatMessage msg) {
        for (SendOpt opt : mSendQueue) {
            if (opt.msg != null && opt.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private class MessageSendThread extends Thread {
        @Override
        public void run() {
            try {
                // The loop exits only on interrupt, which take reports by throwing
                // InterruptedException.
                while (!isInterrupted()) {
                    SendOpt opt = mSendQueue.take();
                    SendLogic logic = getLogic(opt);

                    // SYNC results are executed but never reported to the listener.
                    SendResponse resp = logic.extcute();
                    if (opt.opt == SendOpt.OPT_SEND) {
                        handleSendResult(resp, opt.msg);
                    }

                    if (opt.opt == SendOpt.OPT_ACCEPT) {
                        // An errorCode of 1 means success here, the same rule handleSendResult
                        // uses.
                        if(resp != null && resp.getSendMessageResult().errorCode == 1) {
                            if(mSendMessageListener != null){
                                mSendMessageListener.onSendResult(opt.msg);
                            }
                        } else {
                            if (mSendMessageListener != null) {
                                Response.ResponseMessage rm = resp != null ? resp.getSendMessageResult() : null;
                                String cause = rm != null && rm.cause != null ? rm.cause : null;
                                // A fixed fallback text is used when the response or its cause is
                                // missing.
                                if (cause == null) {
                                    cause = "未知原因的错误";
                                }
                                mSendMessageListener.onError(opt.msg, cause);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                LogUtil.d(TAG, "Message send Thread Interrupted...");
            }
            LogUtil.d(TAG, "Handle Thread stop....");
        }

        /**
         * Picks the SendLogic constructor by operation type. SYNC passes the server id narrowed to
         * int, and ACCEPT maps acceptType 1 to ACCEPT and any other value, for example 2, to
         * ACCEPT_AND_ADD.
         */
        private SendLogic getLogic(SendOpt opt) {

            SendLogic logic = null;
            if(opt.opt == SendOpt.OPT_SEND) {
                LogUtil.d(TAG, "send  message logic...");
                logic = new SendLogic(opt.msg);
            } else if (opt.opt == SendOpt.OPT_SYNC){
                LogUtil.d(TAG, "sync  message logic...");
                logic = new SendLogic((int)opt.msg.getServerId());
            } else if (opt.opt == SendOpt.OPT_ACCEPT) {
                LogUtil.d(TAG, "accept  logic...");
                SendLogic.AcceptType type = opt.msg.getAcceptType() == 1 ? SendLogic.AcceptType.ACCEPT : SendLogic.AcceptType.ACCEPT_AND_ADD;
                logic = new SendLogic(opt.msg.getUid(), opt.msg.getServerId(), type);
            }

            return logic;
        }

        /**
         * Builds a local message already marked read (content type 3, status 1, flag 2), with
         * server id and create time taken from the current time, and delivers it through
         * MessageCenter as if it had been received.
         */
        private void genNotifyMessage(String uid, String body, int notifyType) {
            ChatMessage msg = new ChatMessage();
            msg.setContentType(3);
            msg.setStatus(1);
            msg.setCreateTime(System.currentTimeMillis());
            msg.setMsgText(body);
            //notify messages are always marked as read
            msg.setIsReaded(1);
            msg.setUid(uid);
            msg.setNotifyType(notifyType);
            msg.setServerId(System.currentTimeMillis());
            msg.setFlag(2);

            MessageCenter.getInstance().onReceiveMessage(msg);
        }

        private void handleSendResult(SendResponse resp, ChatMessage msg) {
            if (MessageSender.this.mSendMessageListener != null && resp != null) {
                Response.ResponseMessage rm = resp.getSendMessageResult();

                // Return codes -7106 and -7104 add a notice (the server cause followed by the
                // send_verify string, notifyType 1); processing then continues to the normal
                // status update.
                switch (rm.ret) {
                    case -7106:
                    case -7104:
                        String cause = rm.cause + GlobalData.sApplication.getString(R.string.send_verify);
                        genNotifyMessage(msg.getUid(), cause, 1);
                        break;
                }

                boolean isSuccess = rm.errorCode == 1;
                LogUtil.d(TAG, "send finished .. success = " + isSuccess + " code = " + rm.ret + " cause : " + rm.cause);
                // Status 1 means sent and 2 means failed. On failure onError fires first and
                // onSendResult still follows, so the listener gets two calls.
                msg.setStatus(isSuccess ? 1 : 2);
                if (!isSuccess) {
                    mSendMessageListener.onError(msg, rm.cause);
                }

                mSendMessageListener.onSendResult(msg);
            }

        }

        /**
         * Formats the accept_friend string with the nickname, or with a fixed fallback when the
         * nickname is empty, posts it as a notice with notifyType 0, then reports the message.
         */
        private void handleAcceptResult(ChatMessage msg) {
            // 自动生成提示消息
            String verify = KalaContext.getContext().getString(R.string.accept_friend);
            String s = TextUtils.isEmpty(msg.getNickName()) ? "对方" : msg.getNickName();
            genNotifyMessage(msg.getUid(), String.format(verify, s), 0);
            if(mSendMessageListener != null){
                mSendMessageListener.onSendResult(msg);
            }
        }
    }

    /**
     * One queued operation: a message paired with one of the OPT_ constants.
     */
    public class SendOpt {
        public final static int OPT_SEND = 1;
        public final static int OPT_SYNC = 2;
        public final static int OPT_ACCEPT = 3;
        private ChatMessage msg;
        private int opt;

        public SendOpt(ChatMessage msg, int opt) {
            this.msg = msg;
            this.opt = opt;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((msg == null) ? 0 : msg.hashCode());
            result = prime * result + opt;
            return result;
        }

        /**
         * Equal when both belong to the same sender, have the same type, and either both messages
         * are null or both share the same getMsgID; contains relies on this in sendSync and
         * acceptRequest.
         */
        @Override
        public boolean equals(Object obj) {
            boolean flag = true;
            if (this == obj) {
            } else if (obj == null) {
                flag = false;
            } else if (getClass() != obj.getClass()) {
                flag = false;
            } else {
                SendOpt other = (SendOpt) obj;
                if (!getOuterType().equals(other.getOuterType())) {
                    flag = false;
                }
                else if (msg == null && other.msg != null) {
                    flag = false;
                }
                else if (opt != other.opt || (msg != null && (other.msg == null || msg.getMsgID() != other.msg.getMsgID()))) {
                    flag = false;
                }
            }
            return flag;
        }

        /**
         * Including the outer instance means operations from different senders never compare
         * equal.
         */
        private MessageSender getOuterType() {
            return MessageSender.this;
        }
    }

    /**
     * Both callbacks run on the worker thread, not on the caller's thread.
     */
    public interface OnSendMessageListener {
        public void onSendResult(ChatMessage msg);

        public void onError (ChatMessage msg, String cause);
    }

}
