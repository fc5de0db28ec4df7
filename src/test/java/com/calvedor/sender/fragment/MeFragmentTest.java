/*
 * Robolectric tests of the Me tab and the screens its buttons start, each test logging in afresh
 * and selecting the tab through openMeTab. openMeTab stores the resulting MainActivity in the main
 * field, which tap, choose, startedForResult and shownHead then read, so it must run first in
 * every test. A started screen is built with open from the intent the tap returned, after its
 * target class is checked. Work that finishes later, such as server replies, toasts and list rows,
 * is waited for with waitFor, waitForShown or waitForToast before anything is asserted.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TabWidget;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.HistoryActivity;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.activity.ModifyPassword;
import com.calvedor.sender.activity.MyQRCode;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.activity.PersonalInformation;
import com.calvedor.sender.activity.ServerSwitchActivity;
import com.calvedor.sender.activity.TodayFetchedActivity;
import com.calvedor.sender.activity.TodaySentActivity;
import com.calvedor.sender.adapter.TodayFetchedAdapter;
import com.calvedor.sender.adapter.TodaySentAdapter;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.OrderWashDetailView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the screens it opens, each started from the app's start (login). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest extends AppTest {

    /**
     * Replaced each time openMeTab runs; newHeadPortraitIsCroppedUploadedSavedAndShown opens the
     * tab twice and uses the second activity after the second call.
     */
    private MainActivity main;

    private void openMeTab() {
        openMeTab(USER, PASSWORD);
    }

    private void openMeTab(String user, String password) {
        main = logIn(user, password);
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // The Me tab is the last one, so taking the tab count minus one selects it whatever number
        // of tabs there is.
        tabs.getChildTabViewAt(tabs.getTabCount() - 1).performClick();
        settle();
        // The fragment is looked up by the tag equal to the string R.string.mine, the same lookup
        // cropHelperTakesOnlyPickedPictures uses to call it directly.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.mine)) instanceof MeFragment);
    }

    /** Taps a view of the Me tab and returns the intent it starts. */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each call yields
        // the next intent, or null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The intent the Me tab started for a result, taken off both queues of started intents. */
    private Intent startedForResult() {
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A start for a result is also recorded as a plain start, and this call removes that copy
        // so a later tap cannot pick it up; filterEquals compares action, data, type, class and
        // categories, not extras.
        assertTrue(intent.filterEquals(shadowOf(main).getNextStartedActivity()));
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the target class first makes a wrong intent fail here with both class names.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void waitForShown(final Activity activity, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTexts(activity).contains(text);
            }
        });
    }

    /**
     * Formats the date offset days from today as yyyy-MM-dd; for example, -1 gives yesterday. This
     * matches the text the history screen shows and the "day" extra it passes on.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void tabShowsTheProfileSummary() {
        openMeTab();
        List<String> texts = shownTexts(main);
        // Passing the full list as the message shows every text on screen when one is missing.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "我的", "张三", "op1", "13800000001", "上地店", "1.0")));
    }

    @Test
    public void myQrCodeEncodesTheOperatorIdWithTheLogoInTheCentre() throws Exception {
        openMeTab();
        MyQRCode qr = open(MyQRCode.class, tap(R.id.btn_right));
        assertTrue(shownTexts(qr).containsAll(java.util.Arrays.asList("我的二维码", "张三", "op1")));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_my_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // A stride equal to the width fills pixels row by row, the layout RGBLuminanceSource
        // reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // decode throws if no code is found, so the test fails there rather than at the text
        // comparison.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("op1", text);
        // A centre pixel that is neither black nor white shows a coloured logo over the middle of
        // a code that still decodes.
        int centre = code.getPixel(code.getWidth() / 2, code.getHeight() / 2);
        assertTrue(centre != Color.BLACK && centre != Color.WHITE);
    }

    @Test
    public void personalInformationShowsTheStoredOperator() {
        openMeTab();
        PersonalInformation info = open(PersonalInformation.class, tap(R.id.layout_personal_information));
        assertTrue(shownTexts(info).containsAll(java.util.Arrays.asList("个人信息", "张三", "op1",
                "13800000001", "上地店", "北京市海淀区上地十街1号")));
    }

    /** Opens the head chooser from the given view and picks album or camera; returns the intent started. */
    private Intent choose(int from, int button) {
        main.findViewById(from).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(button).performClick();
        // Picking a source closes the chooser before anything is started.
        assertFalse(choose.isShowing());
        return startedForResult();
    }

    /** Picks the album and answers with a red 400x200 picture. */
    private void changeHeadFromAlbum() {
        Intent album = choose(R.id.img_head_portrait, R.id.btn_album);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A 400x200 picture is not square, so the 320x320 head asserted later shows it was cropped
        // and scaled.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        final byte[] bytes = png.toByteArray();
        // The supplier builds a new stream on each call, so the picture can be read more than
        // once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                return new ByteArrayInputStream(bytes);
            }
        });
        // Delivers the album result with the registered uri as data, as if the user had picked
        // that picture.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private Bitmap shownHead() {
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.img_head_portrait)).getDrawable()).getBitmap();
    }

    @Test
    public void newHeadPortraitIsCroppedUploadedSavedAndShown() throws Exception {
        openMeTab();
        changeHeadFromAlbum();
        waitForToast("头像修改成功");
        String url = UserInfosPref.getInstance(main).getUser().getHeadImgUrl();
        // The saved url lies under the backend's /pic path and carries the operator id op1.
        assertTrue(url, url.startsWith(backend.baseUrl() + "/pic/head_op1_"));
        assertEquals(320, shownHead().getWidth());
        assertEquals(320, shownHead().getHeight());
        // Fetching the saved url checks that the upload reached the backend and is served as a
        // JPEG.
        HttpURLConnection stored = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertEquals("image/jpeg", stored.getContentType());

        // A new session gets the head from operators/profile.
        openMeTab();
        // The new session loads the head later, so the test waits until the image view holds a
        // bitmap.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) main.findViewById(R.id.img_head_portrait)).getDrawable() instanceof BitmapDrawable;
            }
        });
        int pixel = shownHead().getPixel(10, 10);
        // Thresholds rather than exact red, since the head is stored as a JPEG.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    @Test
    public void cropHelperTakesOnlyPickedPictures() {
        openMeTab();
        // Cancelled, empty and foreign results start nothing.
        Intent camera = choose(R.id.ll_modify_head_portrait, R.id.btn_camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled result and an OK result without data are both delivered here; the call below
        // adds an unknown request code 1234 that does carry a bitmap.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(main).receiveResult(choose(R.id.ll_modify_head_portrait, R.id.btn_camera), Activity.RESULT_OK, null);
        main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.mine))
                .onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("data",
                        Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
        settle();
        // No toast and no saved head url show that none of the three started an upload.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(UserInfosPref.getInstance(main).getUser().getHeadImgUrl());

        // The camera's picture is taken.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        shadowOf(main).receiveResult(choose(R.id.ll_modify_head_portrait, R.id.btn_camera),
                Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitForToast("头像修改成功");
        // The 120x160 photo is shown as the 320x320 head, and its centre pixel at 160,160 is still
        // exactly green.
        assertEquals(Color.GREEN, shownHead().getPixel(160, 160));
    }

    @Test
    public void todaysPickUpsListTheirBagsAndOpenTheOrder() {
        openMeTab();
        TodayFetchedActivity list = open(TodayFetchedActivity.class, tap(R.id.layout_today_taken_list));
        waitForShown(list, "LD1011");
        List<String> texts = shownTexts(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("今日取件", "LD1010", "未延误",
                "LD1011", "已延误", "B10101", "B10111", "贵重物品", "待转运")));
        ListView rows = (ListView) list.findViewById(R.id.lv_today_fetched);
        // Skipping the header views gives the first order row.
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        row.findViewById(R.id.layout_today_fetched_order).performClick();
        assertOpensDetail(list, "LD1010");
    }

    @Test
    public void todaysSendBacksListTheirClothesAndOpenTheOrder() {
        openMeTab();
        TodaySentActivity list = open(TodaySentActivity.class, tap(R.id.layout_today_sent_list));
        waitForShown(list, "LD1017");
        List<String> texts = shownTexts(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("今日送返", "1017-1", "1017-2")));
        assertFalse(texts.contains("LD1018"));
        // A row shown again for a cloth past 40 keeps no status of the cloth before.
        Order order = JsonParser.jsonToObject("{\"clothes\":[{\"status\":10},{\"status\":50}]}", Order.class);
        OrderWashDetailView.OrderWashDetailAdapter clothes = new OrderWashDetailView.OrderWashDetailAdapter(list, order);
        View cloth = clothes.getView(0, null, null);
        // The row built for the first cloth is passed back as the convert view for the second, so
        // a status left from the first would remain unless the adapter clears it.
        clothes.getView(1, cloth, null);
        assertEquals("", ((TextView) cloth.findViewById(R.id.tv_order_wash_detail_status)).getText().toString());
        ListView rows = (ListView) list.findViewById(R.id.lv_today_fetched);
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.layout_today_sent_order).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the order as the serializable extra "order", and its id is
        // 1017.
        assertEquals("1017", ((Order) detail.getSerializableExtra("order")).getId());
    }

    @Test
    public void todaysListsAreReadyAgainAfterTheServerRefusesAPage() {
        // Eleven extra copies in each list put more orders on each screen than the ten rows waited
        // for below.
        backend.copyOrder("1010", 11);
        backend.copyOrder("1017", 11);
        openMeTab();
        Activity[] screens = {open(TodayFetchedActivity.class, tap(R.id.layout_today_taken_list)),
                open(TodaySentActivity.class, tap(R.id.layout_today_sent_list))};
        for (Activity screen : screens) {
            waitFor(PickUpTabTest.sizeIs((ListView) screen.findViewById(R.id.lv_today_fetched), 10));
        }
        forgetSessions();
        for (Activity screen : screens) {
            ListView rows = (ListView) screen.findViewById(R.id.lv_today_fetched);
            // Cleared for each screen so a toast from the previous screen does not count for this
            // one.
            ShadowToast.reset();
            PickUpTabTest.assertReadyAfterARefusedPage(rows);
        }
    }

    /** Deletes the list's first row as its adapter does; the order after it must still show. */
    private static void deleteFirstRow(ListView rows, int noId, String next) {
        View first = rows.getChildAt(rows.getHeaderViewsCount());
        ListAdapter adapter = PickUpTabTest.orders(rows);
        // The two adapters are separate types, so deleteCell is called through a cast to each.
        if (adapter instanceof TodayFetchedAdapter) {
            ((TodayFetchedAdapter) adapter).deleteCell(first, 0);
        } else {
            ((TodaySentAdapter) adapter).deleteCell(first, 0);
        }
        // Runs main-looper tasks posted for up to one second after the delete, before the new
        // first row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals(next, ((TextView) row.findViewById(noId)).getText().toString());
        // The new first row shows the next order and is visible, so the view hidden by the delete
        // was not reused for it.
        assertTrue(row.isShown());
    }

    @Test
    public void aDeletedRowOfTodaysListsIsNotReusedForTheNextOrder() {
        backend.copyOrder("1017", 1);
        openMeTab();
        TodayFetchedActivity fetched = open(TodayFetchedActivity.class, tap(R.id.layout_today_taken_list));
        waitForShown(fetched, "LD1011");
        deleteFirstRow((ListView) fetched.findViewById(R.id.lv_today_fetched), R.id.tv_today_fetched_order_id, "LD1011");
        TodaySentActivity sent = open(TodaySentActivity.class, tap(R.id.layout_today_sent_list));
        waitForShown(sent, "LD1020");
        deleteFirstRow((ListView) sent.findViewById(R.id.lv_today_fetched), R.id.tv_today_sent_order_id, "LD1020");
    }

    /** Picks the day offset days from today in the history screen and queries it. */
    private void query(HistoryActivity history, int offset) {
        Calendar c = Calendar.getInstance();
        // Uses the same offset arithmetic as day, so the date picked matches the strings the tests
        // expect.
        c.add(Calendar.DAY_OF_MONTH, offset);
        ((DatePicker) history.findViewById(R.id.dp_history_day)).updateDate(
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        history.findViewById(R.id.btn_history_query).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the most recent dialog has closed, then settles before the results
                // are read.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        settle();
    }

    @Test
    public void historyCountsADaysWorkAndOpensItsLists() {
        openMeTab();
        HistoryActivity history = open(HistoryActivity.class, tap(R.id.layout_history_list));
        query(history, -4);
        // Four days ago has one pick-up and no send-backs.
        assertTrue(shownTexts(history).containsAll(java.util.Arrays.asList(day(-4), "该日已取衣1单", "该日已送返0单")));
        history.findViewById(R.id.ll_fetch).performClick();
        TodayFetchedActivity list = open(TodayFetchedActivity.class, shadowOf(history).getNextStartedActivity());
        waitForShown(list, "LD1018");
        // The list opened from the history count names the day in its title, as the date followed
        // by 取件记录.
        assertTrue(shownTexts(list).contains(day(-4) + " 取件记录"));
    }

    @Test
    public void historyDayRules() {
        openMeTab();
        HistoryActivity history = open(HistoryActivity.class, tap(R.id.layout_history_list));
        // The result area stays hidden until a day is queried.
        assertEquals(View.GONE, history.findViewById(R.id.view_history_result).getVisibility());
        // The send-back count opens that day's send-back list.
        query(history, -1);
        history.findViewById(R.id.ll_sendback).performClick();
        Intent sent = shadowOf(history).getNextStartedActivity();
        assertEquals(TodaySentActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(day(-1), sent.getStringExtra("day"));
    }

    @Test
    public void upgradeCheckByHand() {
        openMeTab();
        main.findViewById(R.id.layout_version_info).performClick();
        waitForToast("已经是最新版本");
        // The first tap finds no newer version; once the backend offers 1.1, a second tap shows a
        // dialog naming that version.
        backend.setLatestVersion("2", "1.1", null, "修复问题", false);
        main.findViewById(R.id.layout_version_info).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("版本号1.1");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void fill(ModifyPassword screen, String now, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.et_password_now)).setText(now);
        ((EditText) screen.findViewById(R.id.et_password_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.et_password_confirm)).setText(confirm);
        // Fills all three fields, then submits with the modify button.
        screen.findViewById(R.id.btn_password_modify).performClick();
    }

    @Test
    public void passwordChangeIsCheckedByTheServerAndThenLogsIn() {
        openMeTab();
        ModifyPassword screen = open(ModifyPassword.class, tap(R.id.ll_password_modify));
        fill(screen, "000000", "abcdef", "abcdef");
        waitForToast("原密码错误");
        // The server refuses a wrong current password, and the screen stays open for another try.
        assertFalse(screen.isFinishing());
        fill(screen, PASSWORD, "abcdef", "abcdef");
        waitForToast("修改成功");
        assertTrue(screen.isFinishing());
        // Logging in with the new password reaches MainActivity, so the change was stored by the
        // server.
        assertEquals(MainActivity.class.getName(), logInIntent(USER, "abcdef").getComponent().getClassName());
    }

    @Test
    public void passwordInputChecks() {
        openMeTab();
        ModifyPassword screen = open(ModifyPassword.class, tap(R.id.ll_password_modify));
        // Each case gives current, new and confirm passwords and the toast expected. " abcde " is
        // seven characters with its spaces and five without, yet gets the same length message as
        // an empty password.
        String[][] cases = {
                {"", "abcdef", "abcdef", "请输入当前密码"},
                {PASSWORD, "", "", "请输入6~20位新密码"},
                {PASSWORD, " abcde ", " abcde ", "请输入6~20位新密码"},
                {PASSWORD, "abcdef", "", "请再次确认新密码"},
                {PASSWORD, "abcdef", "abcdeg", "新密码和确认密码不一致"},
        };
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertFalse(screen.isFinishing());
        // After every case is refused locally, the old password still logs in.
        assertEquals(MainActivity.class.getName(), logInIntent(USER, PASSWORD).getComponent().getClassName());
    }

    @Test
    public void serverSwitchSetsTheChosenServerAndReturnsToLogin() {
        // Shown only to the listed testers.
        openMeTab("13900000002", "654321");
        // This second operator does not see the server switch at all.
        assertEquals(View.GONE, main.findViewById(R.id.ll_server_switch).getVisibility());

        openMeTab();
        assertTrue(shownTexts(main).contains(backend.baseUrl() + "/ldj-clerk"));
        main.findViewById(R.id.ll_server_switch).performClick();
        Intent intent = startedForResult();
        ServerSwitchActivity servers = open(ServerSwitchActivity.class, intent);
        RadioGroup group = (RadioGroup) servers.findViewById(R.id.rg_servers);
        // Three servers are listed; the third, chosen below, is the test server.
        assertEquals(3, group.getChildCount());
        assertTrue(shownTexts(servers).contains("测试环境\n" + Const.Request.WXTEST_SERVER));
        group.getChildAt(2).performClick();
        // Const.Request.SERVER is static and shared by later tests, so finally restores it to the
        // backend's address even if an assertion fails.
        try {
            assertEquals(Const.Request.WXTEST_SERVER + "/ldj-clerk", Const.Request.SERVER);
            assertEquals(Const.Request.WXTEST_SERVER + "/ldj-clerk/operators/login", Const.Request.login);
            assertTrue(servers.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(servers).getResultCode());

            // The main activity receives the switch screen's OK result, finishes, and starts the
            // login screen in a new task.
            shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
            assertTrue(main.isFinishing());
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            Const.Request.setServer(backend.baseUrl());
        }
    }

    @Test
    public void logoutAsksFirstThenClearsTheUser() {
        openMeTab();
        main.findViewById(R.id.btn_mine_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(confirm.getWindow().getDecorView()).contains("确定退出登录吗？"));
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertNotNull(UserInfosPref.getInstance(main).getUser());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.btn_mine_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Read through the application context, since main is finishing.
        assertNull(UserInfosPref.getInstance(RuntimeEnvironment.getApplication()).getUser());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
