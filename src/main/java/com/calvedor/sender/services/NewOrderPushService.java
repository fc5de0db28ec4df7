/*
 * Turns each incoming push message into a new-order alert. onMessage parses the JSON body and
 * skips pushes that arrive too soon after the last one. Otherwise it broadcasts a pre-order
 * refresh, plays a sound on the main thread and posts a notification whose tap opens the login or
 * main screen. oldTime is the only state kept between messages.
 */
package com.calvedor.sender.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.PlaySoundTool;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewOrderPushService extends UmengBaseIntentService {

    private static final String TAG = NewOrderPushService.class.getName();
    NotificationManager mNotiManager;
    UserInfosPref userInfos;
    String accessToken;
    Notification notification;
    /**
     * Time in ms of the last handled push; starting at 0 means the first push always passes the
     * throttle.
     */
    long oldTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager and the stored user are looked up once at creation and reused for every
        // message.
        mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        userInfos = UserInfosPref.getInstance(this);
        if (userInfos.getUser() == null) {
            accessToken = null;
        } else {
            accessToken = userInfos.getUser().getAccessToken();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String message = intent.getStringExtra("body");
            // The body extra holds the raw push JSON; a missing or malformed body throws into the
            // catch below.
            UMessage msg = new UMessage(new JSONObject(message));
            Log.e(TAG, "message=" + message);
            Log.e(TAG, "custom=" + msg.custom);// 自定义消息的内容
            Log.e(TAG, "title=" + msg.title);// 通知标题
            Log.e(TAG, "text=" + msg.text);// 通知内容
            String s = msg.extra.get("msgType");
            // Ignore pushes arriving within 2 seconds of the previous one
            if (System.currentTimeMillis() - oldTime < 2000) {
                return;
            }
            notification = new Notification(R.mipmap.logo, null, System.currentTimeMillis());
            notification.icon = R.mipmap.logo;
            notification.tickerText = msg.ticker;
            // Lets any receiver registered for this action reload its pre-order list.
            sendBroadcast(new Intent(Const.Filter.REFRESH_PRE_ORDER));
            // Posted to the main looper so the sound starts on the main thread rather than on the
            // thread calling onMessage.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PlaySoundTool.play(NewOrderPushService.this);
                }
            });
            String title = msg.title;
            String text = msg.text;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            Intent launchIntent = new Intent();
            // Chosen when the push arrives: with no stored user the tap opens LoginActivity,
            // otherwise MainActivity.
            if (userInfos.getUser() == null) {
                launchIntent.setComponent(new ComponentName(this, LoginActivity.class));
            } else {
                launchIntent.setComponent(new ComponentName(this, MainActivity.class));
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
            notification.setLatestEventInfo(this, title, text, contentIntent);

            // Casting the current ms to int keeps the low 32 bits, so pushes handled at different
            // ms get different ids and stack.
            mNotiManager.notify((int) new Date().getTime(), notification);
            oldTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
			// Setting oldTime here too means a push that failed still holds back pushes for the
			// next 2 seconds.
			oldTime = System.currentTimeMillis();
        }

    }

    /**
     * True only when the most recent task's top activity belongs to another package; an empty task
     * list or this app on top gives false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
