/*
 * Checks what MainActivity sets up after logIn: one tab per MyTab value, the PushAgainService and
 * NotifyService it starts, two handover timers, badge counts driven by broadcasts, and the return
 * to the first tab on an operation intent. The timer checks read each Timer's private queue by
 * reflection to find the scheduled task. They check its time, run it on the spot and answer the
 * dialog it raises.
 */
package com.calvedor.sender.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.MyTab;
import com.calvedor.sender.services.NotifyService;
import com.calvedor.sender.services.PushAgainService;
import com.calvedor.sender.view.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void mainScreenSetsUpTabsTimersAndTheReminderService() {
        MainActivity main = logIn();
        assertEquals(MyTab.values().length, main.mTabHost.getTabWidget().getTabCount());
        List<String> started = new ArrayList<String>();
        // getNextStartedService takes one started service off the shadow's list per call and
        // returns null when none are left, which ends the loop.
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(PushAgainService.class.getName()));
        assertTrue(started.contains(NotifyService.class.getName()));
    }

    /** The tasks a timer holds, read from its queue (java.util is opened to the tests). */
    private static List<TimerTask> tasks(Timer timer) throws Exception {
        // Two reflective steps: the Timer's queue field, then that queue's own array field, also
        // named queue; null slots of the array are skipped so only tasks are returned.
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Field arrayField = queue.getClass().getDeclaredField("queue");
        arrayField.setAccessible(true);
        Object array = arrayField.get(queue);
        List<TimerTask> tasks = new ArrayList<TimerTask>();
        for (int i = 0; i < Array.getLength(array); i++) {
            if (Array.get(array, i) != null) {
                tasks.add((TimerTask) Array.get(array, i));
            }
        }
        return tasks;
    }

    private static void assertPrompt(MainActivity main, Timer timer, int hour, int text) throws Exception {
        // The first task found is taken as the prompt task; expected is tomorrow at hour:30:00,
        // for example 09:30:00 for hour 9.
        TimerTask task = tasks(timer).get(0);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        // Both sides are cut to whole seconds, and one day (86400 s) is added to
        // scheduledExecutionTime, so the check holds when that value lies exactly one day before
        // tomorrow's half hour.
        assertEquals(expected.getTimeInMillis() / 1000, task.scheduledExecutionTime() / 1000 + 86400);
        // Running the task and then settle() makes the prompt appear without waiting for the
        // clock; the dialog must show the given string and is closed with btn_ok before the next
        // check.
        task.run();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains(main.getString(text)));
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void handoverPromptsAreScheduledForHalfPastNineAndHalfPastFour() throws Exception {
        MainActivity main = logIn();
        assertPrompt(main, main.morningTimer, 9, R.string.morning_handover);
        assertPrompt(main, main.afternoonTimer, 16, R.string.afternoon_handover);
    }

    /**
     * Depth-first search of a tab view for its first BadgeView; returns null when the tab holds
     * none.
     */
    private static BadgeView badge(View tab) {
        if (tab instanceof BadgeView) {
            return (BadgeView) tab;
        }
        if (tab instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tab).getChildCount(); i++) {
                BadgeView found = badge(((ViewGroup) tab).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabBadgesShowTheBroadcastCountsAndZeroHidesThem() {
        final MainActivity main = logIn();
        final TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // The waiting-orders list broadcasts its count when it loads.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tab 0's badge must be shown and read 2 once the list has reported its count.
                BadgeView fetching = badge(tabs.getChildTabViewAt(0));
                return fetching != null && fetching.isShown() && fetching.getText().toString().equals("2");
            }
        });
        // A sending count of 3 shows on tab 1, and a fetching count of 0 hides tab 0's badge
        // instead of showing 0.
        main.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING_COUNT).putExtra("count", 3));
        settle();
        assertTrue(badge(tabs.getChildTabViewAt(1)).isShown());
        assertEquals("3", badge(tabs.getChildTabViewAt(1)).getText().toString());
        main.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING_COUNT).putExtra("count", 0));
        settle();
        assertFalse(badge(tabs.getChildTabViewAt(0)).isShown());
    }

    @Test
    public void operationOneReturnsToThePickUpTab() {
        MainActivity main = logIn();
        // An intent without operation leaves the last tab selected; operation 1 switches back to
        // tab 0.
        main.mTabHost.setCurrentTab(MyTab.values().length - 1);
        main.onNewIntent(new Intent(main, MainActivity.class));
        assertEquals(MyTab.values().length - 1, main.mTabHost.getCurrentTab());
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("operation", 1));
        assertEquals(0, main.mTabHost.getCurrentTab());
    }
}
