/*
 * Posts and cancels a system notification built with NotificationCompat from fields the caller
 * sets beforehand. Style, custom RemoteViews, target intent, defaults and priority are read at
 * each doSimpleNotify call; defaults start as lights plus vibration at default priority. doNotify
 * records the id so cancelNotify removes that notification, and the NotificationManager is looked
 * up once and cached. Any exception while building or posting is logged instead of thrown.
 */
package com.dralatro.oneononetutor.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.github.gallerio.log4android.LogManager;
import com.cyvabex.cloud.juscall.R;

public class SimpleNotify {
	/**
	 * 预约答案通知id
	 */
	public static final int RESERVATION_ANSWER_ID = 0x11;
	/**
	 * 预约通知id
	 */
	public static final int RESERVATION_ID = 0x12;
	public static final int RESERVATION_NOTIFY_ID = 0x10;
	RemoteViews remoteViews;
	NotificationCompat.Style style;
	int defaults;
	int priority;
	int id;
	Intent intent;
	Context context;
	NotificationManager mNotificationManager;

	{
		defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
		priority = Notification.PRIORITY_DEFAULT;
	}

	public SimpleNotify(Context context) {
		this.context = context;
	}

	public void doNotify(String tickerText, String contentTitle, String content, int id) {
		this.id = id;
		doSimpleNotify(tickerText, contentTitle, content, id);
	}

	public void cancelNotify() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
		}
		// Cancels by the id of the last doNotify call; doSimpleNotify alone does not update it,
		// and before any doNotify it is 0.
		mNotificationManager.cancel(this.id);
	}

	@SuppressWarnings("deprecation")
	public void doSimpleNotify(String tickerText, String contentTitle, String content, int id) {
		try {
			// The launcher icon is centre-cropped and scaled to icon_width by icon_height pixels
			// for the large icon, and the cast needs that drawable to be a bitmap.
			BitmapDrawable icon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher));
			Bitmap bitmap = icon.getBitmap();
			Bitmap resizeBmp = ThumbnailUtils.extractThumbnail(bitmap,
					context.getResources().getDimensionPixelSize(com.dralatro.justalkstudent.R.dimen.icon_width),
					context.getResources().getDimensionPixelSize(com.dralatro.justalkstudent.R.dimen.icon_height));
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setOnlyAlertOnce(false).setTicker(tickerText).setLargeIcon(resizeBmp)
					.setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
					.setContentTitle(contentTitle).setContentText(content).setAutoCancel(true)
					.setDefaults(defaults).setPriority(priority)
					.setStyle(style);
			// Custom views are set on the builder and again on the built notification's
			// contentView below.
			if(remoteViews != null){
				mBuilder.setContent(remoteViews);
			}
			// The notification id is also the request code, so notifications with different ids
			// get separate PendingIntents; FLAG_ONE_SHOT lets each fire once, and
			// FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
					intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			// Only high priority attaches the full-screen intent, and any other priority clears
			// it.
			if (priority == NotificationCompat.PRIORITY_HIGH) {
				mBuilder.setFullScreenIntent(pendingIntent, true);
			} else {
				mBuilder.setFullScreenIntent(null, false);
			}
			mBuilder.setContentIntent(pendingIntent);
			Notification mNotification = mBuilder.build();
			if (remoteViews != null) {
				mNotification.contentView = remoteViews;
			}

			mNotification.when = System.currentTimeMillis();

			if (mNotificationManager == null) {
				mNotificationManager = (NotificationManager) context.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
			}

			mNotificationManager.notify(id, mNotification);

		} catch (Exception e) {
			LogManager.e("addNotify", e);
		}

	}

	public void setRemoteViews(RemoteViews remoteViews) {
		this.remoteViews = remoteViews;
	}

	public void setStyle(NotificationCompat.Style style) {
		this.style = style;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setDefaults(int defaults) {
		this.defaults = defaults;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
