package com.ixrilin.wishbeen.common.common.notification;

import a.g.b.f_2;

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

	/**
	 * Wraps the plan message as a type 999 payload. sendNotification then posts it without
	 * touching the icon badge.
	 */
	public static void sendMobileDownloadNotification(Context context,
			String linkKey, String planName) {
		Resources res = context.getResources();

		String msg = res
				.getString(R.string.message_042).replace("#planName", planName);

		ObjectNode root = new ObjectMapper().createObjectNode();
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

		// Types 0 and 999 leave the badge and the broadcast untouched. A payload without "badge"
		// sets the badge count to 0.
		if (!(type == 0 || type == 999)) {
			int badgeCnt = notiMessage.getBadgeCnt();
			Utils.updateIconBadge(context, badgeCnt);
			BroadcastHandler.sendNotification(context, badgeCnt);
		}

		// With (?s), a tag span can cross newlines. Because the first "<.+>" is greedy, the
		// removal runs from the first opening tag to the last closing tag. For example, "Hi
		// <b>x</b> there <i>y</i>" becomes "Hi ".
		String text = notiMessage.getText().replaceAll(
				"(?i)(?s)<.+>.*?</.+>", "");
		String s_imgUrl = notiMessage.getPushImage();
		Bitmap imgBmp = null;
		// Only types 2, 3 and 9 get a large icon. If fetching, cropping or resizing throws, the
		// error is logged, imgBmp stays null and the notification posts without an image.
		if (s_imgUrl != null
				&& (type == 2 || type == 3 || type == 9)) {
			try {
				imgBmp = ImageUtils.getBitmapFromURL(s_imgUrl);
				imgBmp = ImageUtils.getBitmapCroppedCenter(imgBmp);
				// The centre-cropped square is scaled to 64 dp in pixels.
				imgBmp = ImageUtils.getResizedBitmap(imgBmp,
						Utils.getPixelFormDp(context, NOTI_LARGE_ICON_IN_DP));
			} catch (Exception e) {
				Log.w(context.getClass().getName(), e);
			}
		}

		f_2 mBuilder = new f_2(
				context);
		mBuilder.o.icon = R.drawable.ic_notibar;

		if (imgBmp != null) {
			// resize the bitmap to fit the large icon bounds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
				Resources resources = mBuilder.a_4.getResources();
				int maxWidth = resources
						.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
				int maxHeight = resources
						.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
				if (imgBmp.getWidth() > maxWidth || imgBmp.getHeight() > maxHeight) {
					// Scales by the tighter of the two limits. For example, 200x100 against
					// 128x128 gives ratio 0.64 and a 128x64 result. Math.max(1, ...) keeps a zero
					// dimension from dividing by zero.
					double ratio = Math.min((double) maxWidth / Math.max(1, imgBmp.getWidth()),
							(double) maxHeight / Math.max(1, imgBmp.getHeight()));
					imgBmp = Bitmap.createScaledBitmap(imgBmp, (int) Math.ceil((double) imgBmp.getWidth()
							* ratio), (int) Math.ceil((double) imgBmp.getHeight() * ratio), true);
				}
			}

			mBuilder.g = imgBmp;
		}

		mBuilder.e(contentTitle);
		mBuilder.d(text);
		mBuilder.o.tickerText = f_2.b(text);
		mBuilder.o.defaults = Notification.DEFAULT_ALL;

		mBuilder.o.flags |= Notification.FLAG_SHOW_LIGHTS;

		mBuilder.c(true);
		// This id serves both as the notification id and as the PendingIntent request code. A
		// repeated id replaces the shown notification, and FLAG_UPDATE_CURRENT replaces its
		// extras.
		int notificationId = Utils.getAutomicInt(1, 10000);

		Intent resultIntent = new Intent(context, NotiLauncherActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The parsed message, not just its text, reaches NotiLauncherActivity.
		resultIntent.putExtra("notiMessage", notiMessage);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.f = resultPendingIntent;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(notificationId, mBuilder.a());

		LockWaker.acquireCpuWakeLock(BaseWishBeenApplication.context);

		LockWaker.releaseCpuLock();

	}
}
