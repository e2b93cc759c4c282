/*
 * Turns a JSON payload into a system notification. The payload is parsed into a NotiMessage, and
 * for server pushes the badge is updated and broadcast. Tapping the notification opens
 * NotiLauncherActivity carrying that message. sendMobileDownloadNotification builds a local
 * payload that takes the same path.
 */
package com.ixrilin.wishbeen.common.common.notification;

import androidx.core.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.launcher.noti.NotiLauncherActivity;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

public class NotificationHandler {
	private static final int NOTI_LARGE_ICON_IN_DP = 64;

	public static void sendMobileDownloadNotification(Context context,
			String linkKey, String planName) {
		Resources res = context.getResources();

		String msg = res
				.getString(R.string.message_042).replace("#planName", planName);

		ObjectNode root = new ObjectMapper().createObjectNode();
		// Type 999 marks this local message so sendNotification skips the badge update. Absent
		// pushImage and badge parse as empty and 0.
		root.put("type", 999);
		root.put("linkKey", linkKey);
		root.put("text", msg);

		sendNotification(context, root.toString());

	}

	public static void sendNotification(Context context, String jsonString) {

		Resources res = context.getResources();

		String contentTitle = res.getString(R.string.app_name);
		NotiMessage notiMessage = new NotiMessage(jsonString);
		int type = notiMessage.getType();

		// Types 0 and 999 leave the badge alone. Any other type takes the count from the payload,
		// which is 0 when the badge key is absent.
		if (!(type == 0 || type == 999)) {
			int badgeCnt = notiMessage.getBadgeCnt();
			Utils.updateIconBadge(context, badgeCnt);
			BroadcastHandler.sendNotification(context, badgeCnt);
		}

		// Removes a tagged span, across newlines too. For example, "Hi <b>x</b> there" becomes "Hi
		// there".
		String text = notiMessage.getText().replaceAll(
				"(?i)(?s)<.+>.*?</.+>", "");
		String s_imgUrl = notiMessage.getPushImage();
		Bitmap imgBmp = null;
		// The large icon is only fetched for types 2, 3 and 9. A failure in download, crop or
		// resize is logged, and the notification is posted without the icon.
		if (s_imgUrl != null
				&& (type == 2 || type == 3 || type == 9)) {
			try {
				imgBmp = ImageUtils.getBitmapFromURL(s_imgUrl);
				imgBmp = ImageUtils.getBitmapCroppedCenter(imgBmp);
				imgBmp = ImageUtils.getResizedBitmap(imgBmp,
						Utils.getPixelFormDp(context, NOTI_LARGE_ICON_IN_DP));
			} catch (Exception e) {
				Log.w(context.getClass().getName(), e);
			}
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		mBuilder.setSmallIcon(R.drawable.ic_notibar);

		if (imgBmp != null) {
			mBuilder.setLargeIcon(imgBmp);
		}

		mBuilder.setContentTitle(contentTitle);
		mBuilder.setContentText(text);
		mBuilder.setTicker(text);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);


		mBuilder.setAutoCancel(true);
		// The id doubles as the PendingIntent request code, so separate notifications keep
		// separate intents and FLAG_UPDATE_CURRENT only replaces extras for the same id.
		int notificationId = Utils.getAutomicInt(1, 10000);

		Intent resultIntent = new Intent(context, NotiLauncherActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		resultIntent.putExtra("notiMessage", notiMessage);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notificationManager.notify(notificationId, notification);

		LockWaker.acquireCpuWakeLock(BaseWishBeenApplication.context);

		LockWaker.releaseCpuLock();

	}
}
