package com.calvedor.sender;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvedor.backend.BackendServer;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.model.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh in-process backend stand-in that the app is pointed at through
 * Const.Request.setServer, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String USER = "13800000001";
    public static final String PASSWORD = "123456";

    protected BackendServer backend;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        Const.Request.setServer(backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Swaps in a new backend that knows no session, so it refuses each request the app makes. */
    protected void forgetSessions() {
        backend.stop();
        backend = BackendServer.start(0);
        Const.Request.setServer(backend.baseUrl());
    }

    /** Runs the main looper until the condition holds, as replies arrive from Volley's threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** How many of the orders the backend expects today. */
    protected int dueToday(String... ids) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int n = 0;
        for (String id : ids) {
            n += backend.order(id).get("expectDateB").getAsString().startsWith(today) ? 1 : 0;
        }
        return n;
    }

    /** Checks that the screen started OrderDetailActivity for the order with this number. */
    public static void assertOpensDetail(Activity from, String orderNo) {
        Intent detail = shadowOf(from).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderNo, ((Order) detail.getSerializableExtra("order")).getOrderNo());
    }

    /** Lets replies already on their way arrive. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts at LoginActivity, logs in with the given input and returns the intent it starts. */
    public static Intent logInIntent(String user, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in from LoginActivity and opens the main screen it starts. */
    public static MainActivity logIn(String user, String password) {
        Intent next = logInIntent(user, password);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    public static MainActivity logIn() {
        return logIn(USER, PASSWORD);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && ((TextView) view).getHint() != null) {
                text = ((TextView) view).getHint();
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }
}
