/*
 * Polls the server's waiting-order list every 10 minutes and, when it holds any orders, plays a
 * sound and, if another app is in front, posts a notification. onCreate sets fixed paging
 * parameters once and posts the first poll message at once. The Handler then re-posts that message
 * after each request, and replies return to the same Handler under the success code given to
 * MyVolley. onDestroy removes the pending poll message to end the loop.
 */
package com.calvedor.sender.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.PlaySoundTool;

import java.util.Date;
import java.util.List;

public class PushAgainService extends Service {
	/**
	 * 10 × 60 × 1000 = 600,000 ms between polls.
	 */
	private final int TEN_MINUTE_INTERVAL = 10 * 60 * 1000;
	private final int MSG_PRE_ORDER_NOTIFY = 1000;
	Handler notifyHandler;
	UserInfosPref userInfos;
	MyVolley preOrderVolley;
	private Vibrator vibrator;
	NotificationManager mNotiManager;
    Notification notification;
	public PushAgainService() {
	}

	private void requestNewOrder() {
		Log.e("PushAgainService","request new order");
		// The access token is read from stored user info at each poll, so a stored user must exist
		// when the message fires.
		preOrderVolley.requestGet(Const.Request.wait, notifyHandler, userInfos
				.getUser().getAccessToken());
	}

	private void notifyAccept(List<Order> orders) {

		// Any non-empty result gives the same sound and notification, whatever the orders hold.
		PlaySoundTool.play(this);
		sendNotification();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userInfos = UserInfosPref.getInstance(this);
		// The handler has no case for the failure code, so failures are dropped.
		preOrderVolley = new MyVolley(this, Const.Message.MSG_GET_ACCEPT_ORDER_LIST_SUCC, Const.Message.MSG_GET_ACCEPT_ORDER_LIST_FAIL);
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Page 1 with Const.PAGE_SIZE is sent with every poll, so only the first page is checked.
		preOrderVolley.addParams("pageNo", 1);
		preOrderVolley.addParams("pageSize", Const.PAGE_SIZE);
		vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
		notifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_PRE_ORDER_NOTIFY:
					requestNewOrder();
					sendEmptyMessageDelayed(MSG_PRE_ORDER_NOTIFY,
							TEN_MINUTE_INTERVAL);
					break;
				case Const.Message.MSG_GET_ACCEPT_ORDER_LIST_SUCC:
					OrderForAcceptResp initResp = JsonParser
							.jsonToObject("" + msg.obj,
									OrderForAcceptResp.class);
					// Each level of the parsed reply is null-checked, so a failed parse or an
					// empty list skips the alert.
					if (initResp != null && initResp.getData() != null
							&& initResp.getData().getOrders() != null
							&& initResp.getData().getOrders().getResults() != null
							&& initResp.getData().getOrders().getResults()
									.size() > 0) {
						List<Order> initOrders = initResp.getData().getOrders()
								.getResults();
						notifyAccept(initOrders);
					}
					break;
				}

			}
		};
		// Sent without delay, so the first check happens as soon as the service is created.
		notifyHandler.sendEmptyMessage(MSG_PRE_ORDER_NOTIFY);
	}
	private void sendNotification() {
		// Posts only when isBackground reports another app's activity on top; with this app in
		// front only the sound plays.
		if (isBackground(PushAgainService.this)) {
	        notification = new Notification(R.mipmap.logo, null, System.currentTimeMillis());
	        notification.icon = R.mipmap.logo;
	        notification.tickerText = getString(R.string.app_name);
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        Intent launchIntent = new Intent();
	        // Decided when the notification is built: LoginActivity without a stored user,
	        // otherwise MainActivity.
	        if (userInfos.getUser() == null) {
	        	launchIntent.setComponent(new ComponentName(this, LoginActivity.class));
			} else {
				launchIntent.setComponent(new ComponentName(this, MainActivity.class));
			}
	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                launchIntent, 0);
	        notification.setLatestEventInfo(this, getString(R.string.app_name),
					getString(R.string.new_order_prompt), contentIntent);

	        // Casting the current ms to int keeps the low 32 bits, giving a fresh id so each alert
	        // is added rather than replacing the last.
	        mNotiManager.notify((int) new Date().getTime(), notification);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * True only when the most recent task's top activity is from another package; an empty list or
	 * this app on top gives false.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		notifyHandler.removeMessages(MSG_PRE_ORDER_NOTIFY);
	}
	
}
