/*
 * Hosts the app's tabs after sign-in and runs work tied to that session. onCreate starts two
 * services, enables push, clears the exit flag, loads price data, registers refreshReceiver for
 * count broadcasts and schedules two daily timers that show the handover dialog; onDestroy undoes
 * these, stopping the services, setting the exit flag and cancelling the timers and dialog.
 * refreshReceiver turns a "count" extra into a badge on the first or second tab, with each badge
 * created on first use. initTabHost builds one tab per MyTab value, and onNewIntent with operation
 * 1 jumps back to the first tab.
 */
package com.calvedor.sender.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.SenderApplication;
import com.calvedor.sender.dialog.HandoverPromptDialog;
import com.calvedor.sender.helper.ApkUpdateHelper2;
import com.calvedor.sender.helper.GlobalManager;
import com.calvedor.sender.model.MyTab;
import com.calvedor.sender.services.NotifyService;
import com.calvedor.sender.services.PushAgainService;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.view.BadgeView;
import com.calvedor.sender.view.MyTabHost;
import com.umeng.message.PushAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main tab screen. While it exists it keeps PushAgainService and NotifyService running and holds
 * the exit flag at false. It also shows badge counts from broadcasts and raises the handover prompt twice a day.
 */
public class MainActivity extends InitActivity implements View.OnLayoutChangeListener {

    /**
     * BadgeView name:
     * 取件与送件的tab角标
     */
    private BadgeView fetchingBadge, sendingBadge, mapBadge;

    private View activityRootView;

    ApkUpdateHelper2 updateHelper;
    SenderApplication senderApplication;
    PushAgent mPushAgent;

    MyTabHost mTabHost;

    //早上交接提示时间
    Calendar morningHandoverCanlendar;
    //下午交接提示时间
    Calendar afternoonHandoverCanlendar;
    //早上交接提示计时器
    Timer morningTimer;
    //下午交接提示计时器
    Timer afternoonTimer;
    //交接提示dialog
    HandoverPromptDialog handoverPromptDialog;
    //一天的毫秒数
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    View rootView;

    /**
     * Reads the int extra "count", which defaults to 0 when absent, so a broadcast without it
     * hides the matching badge.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Const.Filter.REFRESH_ORDER_FETCHING_COUNT) {
                int count = intent.getIntExtra("count", 0);
                setFetchingBadage(count);
            }

            if (intent.getAction() == Const.Filter.REFRESH_ORDER_SENDING_COUNT) {
                int count = intent.getIntExtra("count", 0);

                setSendingBadage(count);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        rootView = findViewById(R.id.main_root);
        // Stopped again in onDestroy, so the services live only as long as this activity.
        startService(new Intent(this, PushAgainService.class));
        startService(new Intent(this, NotifyService.class));
        // keyHeight is a third of the screen height; for example a 1920 px tall display gives 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = screenHeight / 3;
        if (UserInfosPref.getInstance(this).isUpdateCheck()) {
            updateHelper = new ApkUpdateHelper2(this);
            updateHelper.check(true);
        }
        senderApplication = (SenderApplication) getApplication();
        mPushAgent = senderApplication.getPushAgent();
        // The exit flag is false while this activity lives and set back to true in onDestroy.
        mPushAgent.enable();
        UserInfosPref.getInstance(this).setExit(false);

        // Both calendars keep today's date and change only hour, minute and second; milliseconds
        // stay as they were when Calendar.getInstance was called.
        morningHandoverCanlendar = Calendar.getInstance();
        morningHandoverCanlendar.set(Calendar.HOUR_OF_DAY, 9);
        morningHandoverCanlendar.set(Calendar.MINUTE, 30);
        morningHandoverCanlendar.set(Calendar.SECOND, 0);

        afternoonHandoverCanlendar = Calendar.getInstance();
        afternoonHandoverCanlendar.set(Calendar.HOUR_OF_DAY, 16);
        afternoonHandoverCanlendar.set(Calendar.MINUTE, 30);
        afternoonHandoverCanlendar.set(Calendar.SECOND, 0);

        GlobalManager.getInstance().initPriceData(this);

        registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_FETCHING_COUNT));
        registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_SENDING_COUNT));
        registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_MAP_COUNT));

        // One dialog is shared by both timers; each sets its own text just before showing it.
        handoverPromptDialog = new HandoverPromptDialog(MainActivity.this).builder();

        morningTimer = new Timer();
        afternoonTimer = new Timer();
        // Starts at today's 09:30 moved one day on by addDay, then repeats every ONE_DAY; opened
        // at 08:00, the first morning prompt still comes tomorrow. The task runs on the Timer's
        // own thread, so it posts to handler for the dialog, and isFinishing keeps it from showing
        // while the activity closes.
        morningTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            handoverPromptDialog.setContentText(R.string.morning_handover);
                            handoverPromptDialog.show();
                        }
                    }
                });
            }
        }, addDay(morningHandoverCanlendar.getTime(), 1), ONE_DAY);
        // Same scheme at 16:30: first run tomorrow afternoon, then every 24 hours, with the
        // afternoon text.
        afternoonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            handoverPromptDialog.setContentText(R.string.afternoon_handover);
                            handoverPromptDialog.show();
                        }
                    }
                });
            }
        }, addDay(afternoonHandoverCanlendar.getTime(), 1), ONE_DAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added on every resume, and onLayoutChange has an empty body.
        rootView.addOnLayoutChangeListener(this);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Empty body, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver, services and timers set up in onCreate are released here, so they last
        // only as long as this activity.
        unregisterReceiver(refreshReceiver);
        stopService(new Intent(this, PushAgainService.class));
        stopService(new Intent(this, NotifyService.class));
        UserInfosPref.getInstance(this).setExit(true);
        morningTimer.cancel();
        afternoonTimer.cancel();
        if (handoverPromptDialog != null) {
            handoverPromptDialog.cancel();
        }

    }

    private void setFetchingBadage(int num) {

        // Created on the first call and bound to tab index 0 of the tab widget; later calls reuse
        // it. A count of 3 shows "3", while 0 or a negative count hides the badge.
        if (fetchingBadge == null) {
            fetchingBadge = new BadgeView(this, mTabHost.getTabWidget(), 0);
            fetchingBadge.setBadgePosition(BadgeView.POSITION_CENTER);
            fetchingBadge.setBadgeMargin(12, -12);
            fetchingBadge.setText("" + num);
        }
        if (num > 0) {
            fetchingBadge.setText("" + num);
            fetchingBadge.show();
        } else {
            fetchingBadge.hide();
        }
    }

    private void setSendingBadage(int num) {

        // Same as the fetching badge but bound to tab index 1.
        if (sendingBadge == null) {
            sendingBadge = new BadgeView(this, mTabHost.getTabWidget(), 1);
            sendingBadge.setBadgePosition(BadgeView.POSITION_CENTER);
            sendingBadge.setBadgeMargin(12, -12);
            sendingBadge.setText("" + num);
        }
        if (num > 0) {
            sendingBadge.setText("" + num);
            sendingBadge.show();
        } else {
            sendingBadge.hide();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        initTabHost();
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * Initialize the tabHost
     */
    private void initTabHost() {
        mTabHost = (MyTabHost) findViewById(R.id.tab_host);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.real_content_frame);

        // LinearLayout.setShowDividers exists only from API 11, so dividers are removed only above
        // GINGERBREAD_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        MyTab[] tabs = MyTab.values();
        final int size = tabs.length;
        // Tabs are added in MyTab declaration order, which is what the indexes 0 and 1 used by the
        // badges and onNewIntent refer to.
        for (int i = 0; i < size; ++i) {
            MyTab mainTab = tabs[i];

            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));

            View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
            TextView title = (TextView) indicator.findViewById(R.id.tab_title);
            Drawable drawable = this.getResources().getDrawable(mainTab.getResIcon());
            title.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            title.setText(getString(mainTab.getResName()));

            tab.setIndicator(indicator);
            mTabHost.addTab(tab, mainTab.getClz(), null);

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The extra defaults to 0; only the value 1 switches tabs, and only when another tab is
        // showing.
        int operation = intent.getIntExtra("operation", 0);
        if (operation == 1) {
            if (mTabHost.getCurrentTab() != 0) {
                mTabHost.setCurrentTab(0);
            }
        }
    }

    /**
     * Calendar.add with DAY_OF_MONTH rolls over month and year ends; 31 December plus one day
     * gives 1 January of the next year.
     */
    private Date addDay(Date date, int amount) {
        Calendar startDT = Calendar.getInstance();
        startDT.setTime(date);
        startDT.add(Calendar.DAY_OF_MONTH, amount);
        return startDT.getTime();
    }

    private int screenHeight = 0;
    private int keyHeight = 0;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
