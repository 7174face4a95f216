/*
 * Abstract base for all chat bubbles. It holds an image loader, the current message and the
 * command invoker. render() shows an optional time header, then calls renderChild. Messages from
 * today show hour and minute, and older ones show month and day. Layouts without time views skip
 * the header entirely.
 */
package com.braroza.universal.view.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.ui.command.BubbleCommandInkover;
import com.braroza.universal.data.ChatMessage;
import com.braroza.universal.utils.ImageLoaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 气泡抽象类
 * 
 */
public abstract class BubbleView extends RelativeLayout {

	/**
	 * Obtained from ImageLoaderFactory once per view, in the constructor.
	 */
	protected ImageLoader mLoader;
	private TextView mTime;
	private View mTimeView;
	protected ChatMessage mMessage;
	protected BubbleCommandInkover mInkover;

	public BubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoader = ImageLoaderFactory.getInstance().createImageLoader(getContext());

	}

	/**
	 * Final so the time header and mMessage are always set up before a subclass's renderChild
	 * runs.
	 */
	public final void render(ChatMessage msg) {
		mMessage = msg;
		if (mTime != null) {
			if (msg.isEnableTime()) {
				long time = msg.getCreateTime();
				// Gives local midnight of today. A stamp after it shows as hour:minute; older
				// stamps, or one exactly at midnight, use the month-day format.
				long zero = getZero(System.currentTimeMillis());
				String timeStr;
				// Example: if a message was sent at 09:05 today, its stamp is after midnight and
				// shows "09:05", while one sent at 23:50 yesterday falls to the month-day format.
				if (time > zero) {// 今天
					timeStr = formatTime2Hour(time);

				} else {
					timeStr = formatTime2Month(time);

				}
				mTime.setText(timeStr);
				mTimeView.setVisibility(View.VISIBLE);
			} else {
				mTimeView.setVisibility(View.GONE);
			}
		} else if (mTimeView != null) {
			mTimeView.setVisibility(View.GONE);
		}
		renderChild(msg);
	}

	public void setInkover(BubbleCommandInkover inkover) {
		mInkover = inkover;
	}

	@Override
	protected void onFinishInflate() {
		mTime = (TextView) findViewById(R.id.braroza_chat_msg_time);
		mTimeView = findViewById(R.id.braroza_chat_msg_time_layout);
	}

	/**
	 * Keeps the date of the given instant in the default time zone and zeroes the hour, minute,
	 * second and millisecond.
	 */
	private long getZero(long time) {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Static patterns shared by all bubbles: a 24-hour time, and a month-day pattern with Chinese
	 * unit characters.
	 */
	private static SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日", Locale.getDefault());

	private String formatTime2Hour(long time) {

		return sdf1.format(new Date(time));
	}

	private String formatTime2Month(long time) {

		return sdf2.format(new Date(time));
	}

	/**
	 * Called last by render(), after mMessage is stored, to fill in the type-specific content.
	 */
	protected abstract void renderChild(ChatMessage msg);

}
