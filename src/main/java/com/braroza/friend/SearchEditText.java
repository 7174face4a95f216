package com.braroza.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class SearchEditText extends EditText implements TextWatcher, Handler.Callback,
        View.OnClickListener {

    private static final String TAG = SearchEditText.class.getSimpleName();

    public static interface SearchRequest {
        public void onSearchRequest(String key);
    }

    private View clearBtn;

    private static final int DELAY_MAX_INTERVAL = 1000;

    private boolean inputChange;

    private Handler handler = new Handler(this);

    private SearchRequest request;

    private DelaySearch searchThread;

    private String originalKey = "";

    public SearchEditText(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(this);
    }

    public void addClearContentBtn(View btn) {
        clearBtn = btn;
        if (clearBtn != null)
            clearBtn.setOnClickListener(this);
    }

    public void setSearchRequest(SearchRequest request) {
        this.request = request;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (inputChange) {
            String key = s.toString().trim().replaceAll("/n", "")
                    .replaceAll("/t", "");
            if (!key.equals(originalKey)) {
                if (searchThread != null) {
                    handler.removeCallbacks(searchThread);
                }
                Message msg = handler.obtainMessage();
                msg.obj = key;
                searchThread = new DelaySearch(msg);
                handler.postDelayed(searchThread, DELAY_MAX_INTERVAL);
            }
        } else {
            Log.d(TAG, "alway input  blank character");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String key = s.toString().trim();
        if (TextUtils.isEmpty(key)
                || getEditableText().toString().trim().length() <= 0) {
            if (clearBtn != null)
                clearBtn.setVisibility(View.GONE);
        } else {
            inputChange = true;
            if (clearBtn != null)
                clearBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null)
            return false;
        if (msg.obj instanceof String) {
            String key = (String) msg.obj;
            if (request != null) {
                if (key.trim().length() == 1
                        && getEditableText().toString().trim().length() == 0) {
                    key = "";
                }
                request.onSearchRequest(key);
            }

            int length = getEditableText().toString().trim().length();
            if (inputChange && length == 0) {
                inputChange = false;
            }

            originalKey = key;
            return true;
        }
        return false;
    }

    private class DelaySearch implements Runnable {

        private Message msg;

        public DelaySearch(Message msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            if (msg != null)
                msg.sendToTarget();

        }

    }

    public void clearSearchContent() {
    }

    @Override
    public void onClick(View v) {
        if (v == clearBtn) {
            getEditableText().clear();
            clearBtn.setVisibility(View.GONE);

            if (request != null) {
                request.onSearchRequest("");
            }

        }
    }

}
