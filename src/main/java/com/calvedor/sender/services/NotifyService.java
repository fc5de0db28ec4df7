/*
 * Runs two polling loops on one Handler that ask the notice endpoint whether orders need attention
 * and, on a positive count, open AcceptOrderActivity and vibrate. One loop repeats every 5
 * minutes, the other every 30; each re-posts its own message after sending its request. onCreate
 * posts the first of each with that same delay, so nothing is polled at start. Separate MyVolley
 * instances give each reply a distinct success code so the handler can tell them apart.
 */
package com.calvedor.sender.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.calvedor.sender.Const;
import com.calvedor.sender.activity.AcceptOrderActivity;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.NoticeResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;

public class NotifyService extends Service {
    AlarmManager alarmMgr;
    PendingIntent promptIntent;
    private final int MSG_PRE_ORDER_NOTIFY = 1000;
    private final int MSG_PRE_ORDER_NOTIFY_SUCC = 1001;
    private final int MSG_PRE_ORDER_NOTIFY_FAIL = 1002;
    private final int MSG_FETCH_ORDER_NOTIFY_SUCC = 1003;
    private final int MSG_FETCH_ORDER_NOTIFY_FAIL = 1004;
    private final int MSG_FETCH_ORDER_NOTIFY = 1005;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private final int HALF_HOUR_INTERVAL = 30 * 60 * 1000;
    MyVolley acceptNotifyVolley;
    MyVolley fetchNotifyVolley;
    Handler notifyHandler;
    UserInfosPref userInfos;
    private Vibrator vibrator;
    /**
     * Alternating off/on durations in ms, starting with a 200 ms wait; played once because vibrate
     * gets repeat index -1.
     */
    long pattern[] = {200, 2000, 2000, 200, 200, 200};

    public NotifyService() {


    }

    private void notifyAccept() {
        // The access token is read from stored user info at each poll, so a user must be stored
        // whenever the poll fires.
        acceptNotifyVolley._requestGet(Const.Request.notice, notifyHandler, userInfos.getUser().getAccessToken());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userInfos = UserInfosPref.getInstance(this);
        acceptNotifyVolley = new MyVolley(this, MSG_PRE_ORDER_NOTIFY_SUCC, MSG_PRE_ORDER_NOTIFY_FAIL);
        fetchNotifyVolley = new MyVolley(this, MSG_FETCH_ORDER_NOTIFY_SUCC, MSG_FETCH_ORDER_NOTIFY_FAIL);
        // A fixed ordered parameter, 1 for the 5-minute poll and 2 for the 30-minute one, is added
        // once and sent on every request.
        acceptNotifyVolley.addOrderedParams("1");
        fetchNotifyVolley.addOrderedParams("2");
        vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
        // Bound to the looper of the thread running onCreate, so polls and replies are handled on
        // that thread.
        notifyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                NoticeResp noticeResp;
                Intent intent;
                // No case handles the failure codes, so a failed poll is simply passed over until
                // the next one.
                switch (msg.what) {
                    case MSG_PRE_ORDER_NOTIFY:
                        notifyAccept();
                        // 5 × 60 × 1000 = 300,000 ms until the next poll.
                        sendEmptyMessageDelayed(MSG_PRE_ORDER_NOTIFY, 5 * 60 * 1000);
                        break;
                    case MSG_PRE_ORDER_NOTIFY_SUCC:
                        // Results are acted on only when arg1 is 0.
                        if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                            // The reply object is turned to a string and parsed; type 1 marks a
                            // result from the 5-minute poll.
                            noticeResp = JsonParser.jsonToObject("" + msg.obj, NoticeResp.class);
                            if (noticeResp.getData().getCount() > 0) {
                                intent = new Intent(NotifyService.this, AcceptOrderActivity.class);
                                intent.putExtra("type", 1);
                                // NEW_TASK is required because the activity is started from a
                                // Service context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                vibrator.vibrate(pattern, -1);
                            }
                        }
                        break;
                    case MSG_FETCH_ORDER_NOTIFY_SUCC:
                        if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                            noticeResp = JsonParser.jsonToObject("" + msg.obj, NoticeResp.class);
                            if (noticeResp.getData().getCount() > 0) {
                                intent = new Intent(NotifyService.this, AcceptOrderActivity.class);
                                // Type 2 marks a result from the 30-minute poll; otherwise this
                                // branch matches the one above.
                                intent.putExtra("type", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                vibrator.vibrate(pattern, -1);
                            }
                        }

                        break;
                    case MSG_FETCH_ORDER_NOTIFY:
                        fetchNotifyVolley._requestGet(Const.Request.notice, notifyHandler, userInfos.getUser().getAccessToken());
                        sendEmptyMessageDelayed(MSG_FETCH_ORDER_NOTIFY, HALF_HOUR_INTERVAL);
                        break;
                }

            }
        };
        notifyHandler.sendEmptyMessageDelayed(MSG_PRE_ORDER_NOTIFY, 5 * 60 * 1000);
        notifyHandler.sendEmptyMessageDelayed(MSG_FETCH_ORDER_NOTIFY, HALF_HOUR_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the scheduling messages stops both loops from re-posting.
        notifyHandler.removeMessages(MSG_PRE_ORDER_NOTIFY);
        notifyHandler.removeMessages(MSG_FETCH_ORDER_NOTIFY);
    }

}
