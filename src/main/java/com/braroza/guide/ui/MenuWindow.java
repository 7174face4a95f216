package com.braroza.guide.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.floatwindows.FloatWindowService;
import com.braroza.floatwindows.WindowLayout;
import com.braroza.guide.R;
import com.braroza.guide.data.SearchData;
import com.braroza.service.GameProcessMonitorTask;

/**
 * The float button's menu over a game: the game's strategy or the speed choices. Closing it
 * brings the float button back.
 */
public class MenuWindow extends FloatWindowService implements View.OnClickListener {

	private Bundle mInfo = new Bundle();

	private TextView mTitleView;

	private View mSpeedBtn;

	@Override
	public String getAppName() {
		return "MenuWindow";
	}

	@Override
	public int getAppIcon() {
		return R.drawable.icon;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		View view = LayoutInflater.from(this).inflate(R.layout.menu_window_layout, frame, true);
		mTitleView = (TextView) view.findViewById(R.id.menu_window_title);
		mSpeedBtn = view.findViewById(R.id.menu_window_speed);
		view.findViewById(R.id.menu_window_strategy).setOnClickListener(this);
		mSpeedBtn.setOnClickListener(this);
		view.findViewById(R.id.menu_window_close).setOnClickListener(this);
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
		mInfo = data;
		mTitleView.setText(data.getString("title"));
		// A game on the speed black list, or speed turned off by the online config, gets no speed choice.
		boolean canSpeed = data.getBoolean("canSpeed") && !data.getBoolean("isBlack");
		mSpeedBtn.setVisibility(canSpeed ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_window_strategy) {
			if (mInfo.getBoolean("hasStrategy")) {
				FloatWindowService.show(this, GameTabWindow.class, GameProcessMonitorTask.GameTabWindow_ID);
				FloatWindowService.sendData(this, GameTabWindow.class, GameProcessMonitorTask.GameTabWindow_ID, 0,
						mInfo, MenuWindow.class, GameProcessMonitorTask.MENU_WINDOW_ID);
			} else {
				SearchData.addUserNeed(mInfo.getString("gameId"), getApplicationContext());
			}
			closeMenu();
		} else if (id == R.id.menu_window_speed) {
			FloatWindowService.show(this, SpeedCheatWindow.class, GameProcessMonitorTask.SPEED_WINDOW_ID);
			FloatWindowService.sendData(this, SpeedCheatWindow.class, GameProcessMonitorTask.SPEED_WINDOW_ID, 0,
					mInfo, MenuWindow.class, GameProcessMonitorTask.MENU_WINDOW_ID);
			closeMenu();
		} else if (id == R.id.menu_window_close) {
			closeMenu();
		}
	}

	@Override
	public boolean onKeyEvent(int id, WindowLayout window, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeMenu();
			return true;
		}
		return false;
	}

	private void closeMenu() {
		close(GameProcessMonitorTask.MENU_WINDOW_ID);
		Intent i = new Intent(GameProcessMonitorTask.ACTION_SHOW_FLOAT_VIEW);
		i.setPackage(getPackageName());
		sendBroadcast(i);
	}
}
