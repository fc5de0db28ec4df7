/*
 * Checks the login screen against the backend. A good login opens MainActivity and stores the
 * user, and bad input is refused either on the screen or by the server. The remember box decides
 * whether the next screen fills in the password. The update check stays silent, offers a newer
 * version, installs it, or is switched off by Cancel. tryLogin builds a fresh LoginActivity for
 * each try, so each screen starts from whatever the preferences already hold.
 */
package com.calvedor.sender.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.services.PushAgainService;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private LoginActivity tryLogin(String user, String password) {
        // setup() creates and resumes the screen before the fields are overwritten, so anything it
        // fills in from the preferences is replaced by the given name and password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void rightNameAndPasswordOpenMainAndStoreTheUser() {
        Intent next = logInIntent(USER, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        UserInfosPref prefs = UserInfosPref.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(USER, prefs.getUserName());
        // the remember box was left unchecked
        assertEquals("", prefs.getPwd());
        assertNotNull(prefs.getUser().getAccessToken());
        assertEquals("op1", prefs.getOperId());
    }

    @Test
    public void loginInputIsCheckedBeforeAndByTheServer() {
        final LoginActivity login = tryLogin(USER, "wrong");
        // The server's refusal arrives later, so the test waits for any toast before reading it;
        // the failed login starts nothing and stores no user.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserInfosPref.getInstance(login).getUser());

        // A name of only spaces is refused like an empty one; these toasts are read right after
        // the click with no wait, so the checks run on the screen itself.
        tryLogin("  ", PASSWORD);
        assertEquals(login.getString(R.string.edit_username), ShadowToast.getTextOfLatestToast());
        tryLogin(USER, "");
        assertEquals(login.getString(R.string.edit_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberBoxDecidesWhetherThePasswordIsFilledIn() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clicking the ll_save_login row, not the box itself, checks cb_save_login; it is the only
        // remember step before logging in.
        first.findViewById(R.id.ll_save_login).performClick();
        assertTrue(((CheckBox) first.findViewById(R.id.cb_save_login)).isChecked());
        logInIntent(USER, PASSWORD);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(USER, ((EditText) next.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.et_login_pwd)).getText().toString());

        // Clicking the row again unchecks the box, and that alone makes the next screen keep the
        // name but leave the password empty.
        next.findViewById(R.id.ll_save_login).performClick();
        LoginActivity last = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(USER, ((EditText) last.findViewById(R.id.et_login_username)).getText().toString());
        assertEquals("", ((EditText) last.findViewById(R.id.et_login_pwd)).getText().toString());
    }

    @Test
    public void silentUpgradeCheckShowsANewerVersionOkInstallsItAndCancelStopsLaterChecks() throws Exception {
        // Volley calls the listener once the app has handled a reply.
        final AtomicInteger versionReplies = new AtomicInteger();
        // A MyVolley is constructed before its private queue is read; get(null) works because the
        // field is static.
        new MyVolley(RuntimeEnvironment.getApplication(), 0, 0);
        Field queue = MyVolley.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(null)).addRequestFinishedListener(request -> {
            // Only requests to the update URL are counted, so other requests the screen sends do
            // not move the counter.
            if (request.getUrl().startsWith(Const.Request.checkUpdate)) {
                versionReplies.incrementAndGet();
            }
        });
        Robolectric.buildActivity(LoginActivity.class).setup();
        // With the backend's default version exactly one check reply arrives and no upgrade dialog
        // shows.
        waitFor(() -> versionReplies.get() == 1);
        assertFalse(upgradeDialogShowing());

        // Version 99 makes the next check offer an update, and external storage is reported
        // mounted for the download.
        backend.setLatestVersion("99", "2.0", "", "修复问题", false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upgradeDialogShowing();
            }
        });
        final Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(offer.getWindow().getDecorView()).contains("版本号2.0"));
        assertTrue(shownTexts(offer.getWindow().getDecorView()).contains("修复问题"));
        // OK downloads the package into the app's own folder and hands that file to the installer.
        offer.findViewById(R.id.btn_upgrade_ok).performClick();
        // The installer intent's data is the downloaded file, which must exist and lie inside
        // getExternalFilesDir, the app's own folder.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        File apk = new File(shadowOf(login).getNextStartedActivity().getData().getPath());
        assertTrue(apk.isFile());
        assertTrue(apk.getPath(), apk.getPath().startsWith(login.getExternalFilesDir(null).getPath()));

        // A later screen offers the update again, and its Cancel button turns the check off in the
        // preferences.
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> upgradeDialogShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_upgrade_cancel).performClick();
        assertFalse(UserInfosPref.getInstance(RuntimeEnvironment.getApplication()).isUpdateCheck());

        // With the check off, a new screen creates no updateHelper at all.
        assertNull(Robolectric.buildActivity(LoginActivity.class).setup().get().updateHelper);
    }

    /**
     * The newest dialog counts as the upgrade offer only while it is showing and holds
     * btn_upgrade_ok, so other dialogs are ignored.
     */
    private static boolean upgradeDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_upgrade_ok) != null;
    }
}
