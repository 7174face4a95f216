package com.braroza.floatwindows;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * A Service that keeps overlay windows, each under an id, in the window manager. Windows are
 * shown, hidden, closed and sent data through intents to the subclass, so the calls keep their
 * order.
 */
public abstract class FloatWindowService extends Service {

	private static final String ACTION_SHOW = "SHOW";
	private static final String ACTION_HIDE = "HIDE";
	private static final String ACTION_CLOSE = "CLOSE";
	private static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
	private static final String ACTION_SEND_DATA = "SEND_DATA";

	/** Running window services by class, so one window can ask after another class's windows. */
	private static final HashMap<Class<?>, FloatWindowService> sServices = new HashMap<Class<?>, FloatWindowService>();

	private final SparseArray<WindowLayout> mWindows = new SparseArray<WindowLayout>();
	private WindowManager mWindowManager;

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Inflates the window's content into frame. */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract FloatWindowLayoutParams getParams(int id, WindowLayout window);

	/** Data sent to window id with sendData. */
	public void onReceiveData(int id, int requestCode, Bundle data, Class<? extends FloatWindowService> fromCls, int fromId) {
	}

	/** Returns true when the key event is consumed. */
	public boolean onKeyEvent(int id, WindowLayout window, KeyEvent event) {
		return false;
	}

	/** Returns true to keep the window where it is instead of raising it above the others. */
	public boolean onBringToFront(int id, WindowLayout window) {
		return false;
	}

	/** The home key was pressed while this service had windows. */
	public void onHomeEvent() {
	}

	public static void show(Context context, Class<? extends FloatWindowService> cls, int id) {
		context.startService(intent(context, cls, ACTION_SHOW, id));
	}

	public static void hide(Context context, Class<? extends FloatWindowService> cls, int id) {
		context.startService(intent(context, cls, ACTION_HIDE, id));
	}

	public static void close(Context context, Class<? extends FloatWindowService> cls, int id) {
		context.startService(intent(context, cls, ACTION_CLOSE, id));
	}

	public static void closeAll(Context context, Class<? extends FloatWindowService> cls) {
		context.startService(intent(context, cls, ACTION_CLOSE_ALL, 0));
	}

	public static void sendData(Context context, Class<? extends FloatWindowService> toCls, int toId, int requestCode,
			Bundle data, Class<? extends FloatWindowService> fromCls, int fromId) {
		Intent i = intent(context, toCls, ACTION_SEND_DATA, toId);
		i.putExtra("requestCode", requestCode);
		i.putExtra("data", data);
		i.putExtra("fromCls", fromCls);
		i.putExtra("fromId", fromId);
		context.startService(i);
	}

	private static Intent intent(Context context, Class<? extends FloatWindowService> cls, String action, int id) {
		return new Intent(context, cls).setAction(action).putExtra("id", id);
	}

	private final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("homekey".equals(intent.getStringExtra("reason"))) {
				onHomeEvent();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		sServices.put(getClass(), this);
		registerReceiver(mHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public void onDestroy() {
		for (int i = mWindows.size() - 1; i >= 0; i--) {
			detach(mWindows.valueAt(i));
		}
		mWindows.clear();
		unregisterReceiver(mHomeReceiver);
		sServices.remove(getClass());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getAction() == null) {
			return START_NOT_STICKY;
		}
		String action = intent.getAction();
		int id = intent.getIntExtra("id", 0);
		if (ACTION_SHOW.equals(action)) {
			showWindow(id);
		} else if (ACTION_HIDE.equals(action)) {
			WindowLayout window = mWindows.get(id);
			if (window != null) {
				detach(window);
			}
		} else if (ACTION_CLOSE.equals(action)) {
			close(id);
		} else if (ACTION_CLOSE_ALL.equals(action)) {
			closeAll();
		} else if (ACTION_SEND_DATA.equals(action)) {
			if (mWindows.get(id) != null) {
				onReceiveData(id, intent.getIntExtra("requestCode", 0), intent.getBundleExtra("data"),
						(Class<? extends FloatWindowService>) intent.getSerializableExtra("fromCls"),
						intent.getIntExtra("fromId", 0));
			}
		}
		return START_NOT_STICKY;
	}

	private void showWindow(int id) {
		WindowLayout window = mWindows.get(id);
		if (window == null) {
			window = new WindowLayout(this, id);
			mWindows.put(id, window);
			createAndAttachView(id, window);
			window.params = getParams(id, window);
		}
		if (window.getParent() == null) {
			mWindowManager.addView(window, window.params);
		} else {
			focus(id);
		}
	}

	private void detach(WindowLayout window) {
		if (window.getParent() != null) {
			mWindowManager.removeView(window);
		}
	}

	public boolean isExistingId(int id) {
		return mWindows.get(id) != null;
	}

	public boolean isExistingId(int id, Class<? extends FloatWindowService> cls) {
		FloatWindowService service = sServices.get(cls);
		return service != null && service.isExistingId(id);
	}

	/** Raises a shown window above the others and gives it the keys. */
	public boolean focus(int id) {
		WindowLayout window = mWindows.get(id);
		if (window == null || window.getParent() == null) {
			return false;
		}
		if (!onBringToFront(id, window)) {
			mWindowManager.removeView(window);
			mWindowManager.addView(window, window.params);
		}
		return window.requestFocus();
	}

	public boolean focus(int id, Class<? extends FloatWindowService> cls) {
		FloatWindowService service = sServices.get(cls);
		return service != null && service.focus(id);
	}

	/** Closes window id; the service stops with its last window. */
	public void close(int id) {
		WindowLayout window = mWindows.get(id);
		if (window == null) {
			return;
		}
		detach(window);
		mWindows.remove(id);
		if (mWindows.size() == 0) {
			stopSelf();
		}
	}

	public void closeAll() {
		for (int i = mWindows.size() - 1; i >= 0; i--) {
			close(mWindows.keyAt(i));
		}
		stopSelf();
	}

	/** Overlay parameters of one window; x or y Integer.MIN_VALUE centres it on that axis. */
	public class FloatWindowLayoutParams extends WindowManager.LayoutParams {
		public FloatWindowLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, TYPE_PHONE, FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			x = xpos == Integer.MIN_VALUE ? (screenWidth - w) / 2 : xpos;
			y = ypos == Integer.MIN_VALUE ? (screenHeight - h) / 2 : ypos;
			setTitle(getAppName() + " " + id);
		}
	}
}
