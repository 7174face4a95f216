package com.braroza.universal.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.braroza.KalaContext;

/**
 * Chat notifications: the intent that ExternNotificationManager builds carries the ticker
 * ("extra_ticker_text"), the body ("extra_body_text") and the count ("extra_messsage_count");
 * tapping the notification starts that intent.
 */
public class NotificationUtil {

	private static NotificationManager getManager() {
		Context ctx = KalaContext.getContext();
		return ctx == null ? null : (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void cancelNotification(int id) {
		NotificationManager nm = getManager();
		if (nm != null) {
			nm.cancel(id);
		}
	}

	@SuppressWarnings("deprecation")
	public static void notifyNewMessage(Intent intent, int id) {
		NotificationManager nm = getManager();
		if (nm == null) {
			return;
		}
		Context ctx = KalaContext.getContext();
		String ticker = intent.getStringExtra("extra_ticker_text");
		int count = intent.getIntExtra("extra_messsage_count", 1);
		PendingIntent pi = PendingIntent.getActivity(ctx, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(ctx)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setTicker(ticker).setContentTitle(ticker)
				.setContentText(intent.getStringExtra("extra_body_text"))
				.setNumber(count).setContentIntent(pi).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).build();
		nm.notify(id, n);
	}
}
