/*
 * Lists incoming friend requests under the fixed target "uid_request", with the chat keyboard
 * turned off and items stacked from the top. Each item's command accepts a request: it shows a
 * non-cancellable progress dialog, sends the accept through mCenter and arms sHandler to dismiss
 * the dialog 20 seconds later. A status change or an error dismisses the dialog earlier. A status
 * change also copies the new accept type onto every request from that uid.
 */
package com.braroza.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braroza.ui.command.AcceptRequestCommand;
import com.braroza.ui.command.Command;
import com.braroza.ui.command.CommandFactory;
import com.braroza.ui.command.CommandInterfaces;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatRequestList extends BaseMessageList {

    /**
     * Static so AcceptRequestImpl can post the timeout. Each onCreate replaces it with a handler
     * for the newest instance, and its WeakReference lets a closed activity be collected.
     */
    private static Handler sHandler;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sHandler = new ActivityHandler(new WeakReference<ChatRequestList>(this));
        mDialog = new ProgressDialog(this);

        mTtitle.setText("好友请求");

        mListView.setStackFromBottom(false);
    }

    @Override
    public void onNewMessage(final ChatMessage msg) {
        if (msg != null) {
            // only friend requests belong here
            if (msg.getContentType() != 4) {
                return;
            }
            LogUtil.d("chat", "receive new message  content :  " + msg.getMsgText());
            change2Readed();
            if (null != mAdapter) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.add(msg);
                        // Unlike ChatMessageList, this scrolls to the newly added last item for
                        // every request.
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                });
            }

        }
    }

    @Override
    public void onMessageStatusChange(final ChatMessage msg) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (null != mAdapter) {
            // One uid can have several request items, and all of them get the same accept type.
            List<ChatMessage> chatList = mAdapter.getChatMessageByUid(msg.getUid());
            if (null != chatList) {
                for (ChatMessage chat : chatList) {
                    chat.setAcceptType(msg.getAcceptType());
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onError(final ChatMessage msg, final String cause) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        showToast(cause);
    }


    private static class ActivityHandler extends Handler {
        final WeakReference<ChatRequestList> mContext;

        public ActivityHandler(WeakReference<ChatRequestList> context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing happens if the activity is gone or the dialog was already dismissed by a
            // status change or error.
            if (mContext.get() != null) {
                Dialog dialog = mContext.get().mDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    @Override
    protected List<ChatMessage> loadChatHistory() {
        // The first page starts at timestamp 0 and holds at most 20 requests.
        return mCenter.getRequestMsgHistory(0, 20);
    }

    @Override
    protected String getTarget() {
        return "uid_request";
    }

    @Override
    protected CommandFactory getCommandFactory() {
        return new BubbleCommandFactory();
    }

    @Override
    protected boolean enableChatKeyboard() {
        return false;
    }


    @Override
    protected List<ChatMessage> loadChatHistory(long timeStamp, int maxResults) {
        return mCenter.getRequestMsgHistory(timeStamp, maxResults);
    }

    @Override
    protected int getChangeReadedType() {
        return 2;
    }

    private class AcceptRequestImpl implements CommandInterfaces.AcceptRequest {

        public void acceptRequest(ChatMessage msg) {
            mDialog.setTitle("请稍等");
            mDialog.setCancelable(false);
            mDialog.show();
            // dismiss the progress dialog if no answer arrives in time
            sHandler.sendEmptyMessageDelayed(0, 20000);
            mCenter.acceptRequest(msg);
        }

    }

    public class BubbleCommandFactory extends CommandFactory {


        /**
         * Every command name yields an accept command; commandName is not examined.
         */
        public Command obtainCommand(String commandName) {
            return new AcceptRequestCommand(new AcceptRequestImpl());
        }

    }
}
