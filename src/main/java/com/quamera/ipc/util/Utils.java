package com.quamera.ipc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.text.SimpleDateFormat;

public class Utils {
	/** The folder of downloaded recordings, ending with a separator. */
	public static String LOCAL_DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/Quamera/";
	public static final SimpleDateFormat mdSdf = new SimpleDateFormat("MM-dd HH:mm");
	/** Set by BaseActivity from the display. */
	public static int SCREEN_WIDTH;

	/** Posts a system notification with the device's id as its title and text as its body. */
	public static void MessageNotify(Context context, String devId, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("push", "Device push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(devId).setContentText(text).setAutoCancel(true);
		manager.notify(devId.hashCode(), builder.build());
	}
}
