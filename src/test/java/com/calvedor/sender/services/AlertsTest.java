/*
 * Tests the app's three alert paths: a push handled by NewOrderPushService, the repeating reminder
 * of PushAgainService, and NotifyService's polls that open AcceptOrderActivity. Timed polls are
 * reached by advancing the main looper's clock. Results are read from shadows of the notification
 * manager, the vibrator, started activities and the SoundPool that PlaySoundTool keeps in a static
 * field. setUp clears that field before each test, so each test starts with no pool.
 */
package com.calvedor.sender.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.AcceptOrderActivity;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.util.PlaySoundTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertsTest extends AppTest {
    /**
     * A notification push whose extra carries msgType 1; the title and text in its body are what
     * the shown notification must carry.
     */
    private static final String PUSH = "{\"msg_id\":\"m1\",\"display_type\":\"notification\","
            + "\"body\":{\"ticker\":\"新订单\",\"title\":\"新订单\",\"text\":\"有新订单待接\"},\"extra\":{\"msgType\":\"1\"}}";
    /**
     * The same push with no extra object, which must raise no notification.
     */
    private static final String PUSH_WITHOUT_EXTRA = "{\"msg_id\":\"m2\",\"display_type\":\"notification\","
            + "\"body\":{\"ticker\":\"新订单\",\"title\":\"新订单\",\"text\":\"有新订单待接\"}}";

    private Context app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the static pool cleared, notiPlayed reports false until this test plays a sound,
        // and released() sees only pools made here.
        soundPoolField().set(null, null);
    }

    private static Field soundPoolField() throws Exception {
        Field field = PlaySoundTool.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return field;
    }

    /** Whether PlaySoundTool has played raw/noti since the last check. */
    private static boolean notiPlayed() throws Exception {
        SoundPool pool = (SoundPool) soundPoolField().get(null);
        if (pool == null) {
            return false;
        }
        // Marks raw/noti as loaded in the shadow pool before asking whether it was played.
        shadowOf(pool).notifyResourceLoaded(R.raw.noti, true);
        boolean played = shadowOf(pool).wasResourcePlayed(R.raw.noti);
        shadowOf(pool).clearPlayed();
        return played;
    }

    private static Intent push(String body) {
        // The JSON travels in the body extra of an intent addressed to the push service.
        return new Intent(RuntimeEnvironment.getApplication(), NewOrderPushService.class).putExtra("body", body);
    }

    private List<Notification> waitForNotifications(final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least count notifications, then returns all of them, which may be
                // more.
                return shadowOf(notifications).getAllNotifications().size() >= count;
            }
        });
        return shadowOf(notifications).getAllNotifications();
    }

    private static ComponentName target(Notification notification) {
        // The tap target is read from the Intent saved in the notification's content
        // PendingIntent.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent();
    }

    private static int waitingOrders(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_pre_order);
        // Counts only order rows, subtracting header and footer views; a list with no adapter yet
        // counts 0.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void pushRefreshesWaitingOrdersPlaysTheSoundAndOpensMain() throws Exception {
        final MainActivity main = logIn();
        // The waiting list starts with two orders; copying 1001 gives the backend a third that
        // only a refresh can show.
        assertEquals(2, waitingOrders(main));
        backend.copyOrder("1001", 1);
        Robolectric.buildService(NewOrderPushService.class, push(PUSH)).create().startCommand(0, 1);
        List<Notification> shown = waitForNotifications(1);
        // While logged in, the notification opens MainActivity with the push body's title and
        // text; the sound plays and the list refreshes to 3.
        assertEquals(MainActivity.class.getName(), target(shown.get(0)).getClassName());
        assertEquals("新订单", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("有新订单待接", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue(notiPlayed());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return waitingOrders(main) == 3;
            }
        });
    }

    @Test
    public void pushIsThrottledNeedsExtraAndOpensLoginWhenLoggedOut() throws Exception {
        // With no login, one instance gets the push twice in a row through onMessage; only one
        // notification results, and it opens LoginActivity.
        NewOrderPushService service = Robolectric.buildService(NewOrderPushService.class).create().get();
        service.onMessage(service, push(PUSH));
        service.onMessage(service, push(PUSH));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(LoginActivity.class.getName(), target(shown.get(0)).getClassName());

        // A new instance given the push without extra adds nothing, so the count stays at 1.
        NewOrderPushService fresh = Robolectric.buildService(NewOrderPushService.class).create().get();
        fresh.onMessage(fresh, push(PUSH_WITHOUT_EXTRA));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void waitingOrdersReminderPollsAtOnceAndEveryTenMinutes() throws Exception {
        logInIntent(USER, PASSWORD);
        // The reminder polls as soon as the service is created; that first poll shows only as the
        // sound.
        Robolectric.buildService(PushAgainService.class).create();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return notiPlayed();
            }
        });
        // In the foreground only the sound plays.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        SoundPool first = (SoundPool) soundPoolField().get(null);

        // Making another app's activity the top task puts the app in the background. Ten minutes
        // of looper time then reach the next poll, which now also posts a notification opening
        // MainActivity.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        List<Notification> shown = waitForNotifications(1);
        assertEquals(MainActivity.class.getName(), target(shown.get(0)).getClassName());
        assertTrue(notiPlayed());
        // Each sound releases the pool of the one before.
        assertTrue(released(first));
        // A direct play through PlaySoundTool releases the pool the reminder used.
        SoundPool second = (SoundPool) soundPoolField().get(null);
        PlaySoundTool.play(app, R.raw.noti);
        assertTrue(released(second));
    }

    private static boolean released(SoundPool pool) {
        // PlayerBase.mState is AudioPlaybackConfiguration.PLAYER_STATE_RELEASED (0) once released.
        return ReflectionHelpers.<Integer>getField(pool, "mState") == 0;
    }

    @Test
    public void noticePollingOpensTheAlertThatLeadsToThePickUpTab() {
        logInIntent(USER, PASSWORD);
        Robolectric.buildService(NotifyService.class).create();
        // Five minutes of looper time reach a poll that starts AcceptOrderActivity with type 1 and
        // vibrates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcceptOrderActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(1, alert.getIntExtra("type", 0));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Type 1 shows notice_pre_order; its go button opens MainActivity with operation 1 and
        // finishes the alert.
        AcceptOrderActivity shown = Robolectric.buildActivity(AcceptOrderActivity.class, alert).setup().get();
        assertEquals(app.getString(R.string.notice_pre_order),
                ((TextView) shown.findViewById(R.id.tv_accept_prompt)).getText().toString());
        shown.findViewById(R.id.btn_accept_go).performClick();
        Intent main = shadowOf(shown).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("operation", 0));
        assertTrue(shown.isFinishing());

        // Type 2 shows notice_fetch_order; its close button finishes the alert without starting
        // anything.
        AcceptOrderActivity closed = Robolectric.buildActivity(AcceptOrderActivity.class,
                new Intent(app, AcceptOrderActivity.class).putExtra("type", 2)).setup().get();
        assertEquals(app.getString(R.string.notice_fetch_order),
                ((TextView) closed.findViewById(R.id.tv_accept_prompt)).getText().toString());
        closed.findViewById(R.id.btn_accept_close).performClick();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertTrue(closed.isFinishing());

        // A server that knows no such session refuses the half-hourly fetch poll: no alert, no crash.
        forgetSessions();
        // Added to the five minutes already passed, 25 more reach the 30-minute mark of the fetch
        // poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
