/*
 * Opens the system dialer, SMS and email screens with prefilled data, and builds a short device
 * description. Dial and SMS go through start, so they work from any Context; sendEmail needs an
 * Activity.
 */
package com.fenlezo.android.tuan800.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * 打电话、发短信、发邮件
 */
public class PhoneUtils {

	private static void start(Context context, Intent intent) {
		// An activity started from a non-Activity context has no task to join, so it needs
		// NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开拨号界面
	 */
	public static void phoneCall(Context context, String number) {
		// ACTION_DIAL only fills in the number and the user still presses call, so no call
		// permission is needed.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	/**
	 * 打开短信界面，text 为短信内容
	 */
	public static void sendSms(Context context, String text) {
		// An empty smsto: URI opens a new message with no recipient, and sms_body prefills its
		// text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		start(context, intent);
	}

	public static void sendEmail(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type offers the intent to email apps, and the chooser, titled with
		// the subject, lets the user pick one.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	/**
	 * 机型和系统版本，随反馈一起提交
	 */
	public static String getPhoneInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}
}
