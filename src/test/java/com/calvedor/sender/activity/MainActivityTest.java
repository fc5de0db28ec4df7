package com.calvedor.sender.activity;

import android.app.Dialog;
import android.content.Intent;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.R;
import com.calvedor.sender.model.MyTab;
import com.calvedor.sender.services.PushAgainService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void mainScreenSetsUpTabsTimersAndTheReminderService() {
        MainActivity main = logIn();
        assertEquals(MyTab.values().length, main.mTabHost.getTabWidget().getTabCount());
        boolean started = false;
        for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; ) {
            started |= service.getComponent().getClassName().equals(PushAgainService.class.getName());
        }
        assertTrue(started);
    }

    /** The tasks a timer holds, read from its queue (java.util is opened to the tests). */
    private static List<TimerTask> tasks(Timer timer) throws Exception {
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
        TimerTask task = tasks(timer).get(0);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, hour);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        assertEquals(expected.getTimeInMillis() / 1000, task.scheduledExecutionTime() / 1000 + 86400);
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
}
