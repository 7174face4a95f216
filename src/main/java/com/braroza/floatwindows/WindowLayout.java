package com.braroza.floatwindows;

import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The root view of one overlay window: holds the window's content and passes its keys to the
 * owning FloatWindowService.
 */
public class WindowLayout extends FrameLayout {

	public final int id;
	FloatWindowService.FloatWindowLayoutParams params;
	private final FloatWindowService mService;

	public WindowLayout(FloatWindowService service, int id) {
		super(service);
		this.mService = service;
		this.id = id;
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mService.onKeyEvent(id, this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
