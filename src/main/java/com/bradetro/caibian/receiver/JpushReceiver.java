/*
 * Routes JPush broadcast actions by their action string: registration and custom-message
 * broadcasts do nothing, a received notification has its title, alert and extras read from the
 * bundle, and an opened notification starts MytaskActivity. The NotificationManager is looked up
 * on the first broadcast and kept in a field for later ones.
 */
package com.bradetro.caibian.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradetro.caibian.activity.MytaskActivity;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			// 收到通知时
			receivingNotification(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			// 当被点击时
			openNotification(context, bundle);
		}
	}

	// 收到推送消息的处理
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
		String message = bundle.getString("cn.jpush.android.ALERT");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
	}

	// 打开通知的处理
	private void openNotification(Context context, Bundle bundle) {
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		String myKey = "";
		try {
			// If the extras string is null or not a JSON object, the constructor throws and the
			// method returns early, so tapping such a notification opens nothing.
			JSONObject extrasJson = new JSONObject(extras);
			myKey = extrasJson.optString("myKey");
		} catch (Exception e) {
			return;
		}
		//打开任务页面
		Intent jpushIntent = new Intent(context, MytaskActivity.class);
		// The full push bundle is forwarded, so MytaskActivity can read the same JPush keys.
		jpushIntent.putExtras(bundle);
		// A receiver's Context is not an Activity, so the new-task flag is needed to start an
		// activity from it.
		jpushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(jpushIntent);
	}

}
