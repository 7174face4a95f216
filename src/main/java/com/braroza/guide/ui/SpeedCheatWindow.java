package com.braroza.guide.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.service.GameProcessMonitorTask;

/**
 * The speed choices for the game in front. The chosen speed is kept per game package.
 * A plain stand-in for the speed change itself: changing another app's speed needs the device's
 * root access into that game's process, which isn't rebuilt here, so no game runs faster.
 */
public class SpeedCheatWindow extends FloatWindowService implements RadioGroup.OnCheckedChangeListener {

	public static final String SP_NAME = "speed_cheat";

	private static final int[] SPEED_IDS = { R.id.speed_window_slow, R.id.speed_window_normal, R.id.speed_window_fast };

	private static final float[] SPEEDS = { 0.5f, 1f, 2f };

	private String mPackageName;

	private TextView mTitleView;

	private RadioGroup mSpeedGroup;

	@Override
	public String getAppName() {
		return "SpeedCheatWindow";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.icon;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View view = LayoutInflater.from(this).inflate(R.layout.speed_window_layout, frame, true);
		mTitleView = (TextView) view.findViewById(R.id.speed_window_title);
		mSpeedGroup = (RadioGroup) view.findViewById(R.id.speed_window_group);
		view.findViewById(R.id.speed_window_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(GameProcessMonitorTask.SPEED_WINDOW_ID);
			}
		});
	}

	@Override
	public FloatWindowLayoutParams getParams(int id, WindowLayout window) {
		int size = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels) * 2 / 3;
		return new FloatWindowLayoutParams(id, size, FloatWindowLayoutParams.WRAP_CONTENT,
				Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends FloatWindowService> fromCls, int fromId) {
		mPackageName = data.getString("packageName");
		mTitleView.setText(data.getString("title"));
		float speed = getSharedPreferences(SP_NAME, MODE_PRIVATE).getFloat(mPackageName, 1f);
		mSpeedGroup.setOnCheckedChangeListener(null);
		for (int i = 0; i < SPEEDS.length; i++) {
			if (SPEEDS[i] == speed) {
				mSpeedGroup.check(SPEED_IDS[i]);
			}
		}
		mSpeedGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < SPEED_IDS.length; i++) {
			if (SPEED_IDS[i] == checkedId) {
				getSharedPreferences(SP_NAME, MODE_PRIVATE).edit().putFloat(mPackageName, SPEEDS[i]).commit();
			}
		}
	}

	@Override
	public boolean onKeyEvent(int id, WindowLayout window, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close(GameProcessMonitorTask.SPEED_WINDOW_ID);
			return true;
		}
		return false;
	}
}
