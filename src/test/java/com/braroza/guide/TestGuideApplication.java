package com.braroza.guide;

import android.provider.Settings;

/**
 * The app as Robolectric hosts it: Robolectric picks this class for GuideApplication by its name.
 * A device has an Android id, which the app sends as its uuid; Robolectric's has none, so the
 * host gives it one before the app starts.
 */
public class TestGuideApplication extends GuideApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		super.onCreate();
	}
}
