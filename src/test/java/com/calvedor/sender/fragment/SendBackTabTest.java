/*
 * Robolectric tests drive the send-back tab of MainActivity against the backend: they log in, open
 * tab 1, and wait for its list of washed orders (left) or orders being sent back (right). They
 * then press row buttons and check both the rows on screen and the backend's stored order records.
 * Static helpers at the top open the tab, find rows by order number and open the rewash screen;
 * most list helpers come from PickUpTabTest. The last group checks the adapters' colour and
 * view-type rules directly, with no screen.
 */
package com.calvedor.sender.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.calvedor.backend.BackendServer;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.activity.RewashActivity;
import com.calvedor.sender.adapter.SendingOrderListAdapter;
import com.calvedor.sender.adapter.SendingOrderListAdapter2;
import com.calvedor.sender.adapter.ToSendOrderListAdapter;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.util.MyLocation;
import com.calvedor.sender.view.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static com.calvedor.sender.fragment.PickUpTabTest.assertReadyAfterRefusals;
import static com.calvedor.sender.fragment.PickUpTabTest.broadcasts;
import static com.calvedor.sender.fragment.PickUpTabTest.clickOk;
import static com.calvedor.sender.fragment.PickUpTabTest.list;
import static com.calvedor.sender.fragment.PickUpTabTest.orderNos;
import static com.calvedor.sender.fragment.PickUpTabTest.orders;
import static com.calvedor.sender.fragment.PickUpTabTest.reasonFooter;
import static com.calvedor.sender.fragment.PickUpTabTest.reasonList;
import static com.calvedor.sender.fragment.PickUpTabTest.sizeIs;
import static com.calvedor.sender.fragment.PickUpTabTest.waitForOrders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The send-back tab (tab 1), from the app's start. */
@Config(qualifiers = "w400dp-h1600dp")
public class SendBackTabTest extends AppTest {

    /**
     * Hour-count colours compared with getCurrentTextColor; the rules test pins GREEN up to 48
     * hours, AMBER from 49 to 60 and RED from 61.
     */
    static final int GREEN = Color.rgb(119, 199, 64);
    static final int AMBER = Color.rgb(248, 182, 45);
    static final int RED = Color.rgb(250, 36, 36);

    /**
     * Runs before and after each test: MyLocation.cLoc is static, so a location set by one test
     * would otherwise carry into the next and change the distance rows show.
     */
    @Before
    @After
    public void forgetLocation() {
        MyLocation.cLoc = null;
    }

    // ---- helpers --------------------------------------------------------------------------------

    static SendFragment openSendTab(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // settle lets the tab switch finish before the fragment is looked up by its tag, the
        // tab_send string.
        settle();
        return (SendFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_send));
    }

    /** Opens the tab and waits for the washed orders list. */
    static XListView toSend(MainActivity main) {
        // The left child fragment holds the washed orders; the wait is for LD1013 and LD1012,
        // listed in that order.
        XListView list = list(openSendTab(main).orderLeftFragment);
        waitForOrders(list, "LD1013", "LD1012");
        return list;
    }

    /** Opens the tab, switches to the orders being sent back and waits for them. */
    static XListView sending(MainActivity main, String... nos) {
        SendFragment tab = openSendTab(main);
        // Clicking title_order_right switches the tab to its right-hand list of orders being sent
        // back.
        main.findViewById(R.id.title_order_right).performClick();
        settle();
        XListView list = list(tab.orderRightFragment);
        // With no numbers passed, the three seeded sending orders are expected; callers that
        // change the list pass the numbers they expect instead.
        waitForOrders(list, nos.length > 0 ? nos : new String[]{"LD1014", "LD1015", "LD1016"});
        return list;
    }

    /** The row on screen that shows the order. */
    static View row(ListView list, String orderNo) {
        return PickUpTabTest.row(list, R.id.tv_order_no, orderNo);
    }

    /** The count line above the list. */
    static String prompt(ListView list) {
        // The count line is not inside the list: it is found in the list's grandparent view.
        return ((TextView) ((View) list.getParent().getParent()).findViewById(R.id.tv_home_prompt)).getText().toString();
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    int status(String id) {
        // Reads the numeric status from the backend's record, so a test checks what the server
        // stored rather than what a row shows.
        return backend.order(id).get("status").getAsInt();
    }

    /**
     * Cuts a backend timestamp to the HH:mm shown on rows, e.g. a value ending 14:05:30 gives
     * 14:05; a value that does not parse throws and fails the test.
     */
    static String hhmm(JsonObject order, String key) throws Exception {
        return new SimpleDateFormat("HH:mm").format(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.get(key).getAsString()));
    }

    /** Opens the rewash screen from the order's row as the row starts it. */
    static RewashActivity openRewash(MainActivity main, ListView list, String orderNo) {
        // The rewash link starts RewashActivity rather than opening it in place. The started
        // Intent is taken from the shadow and checked for its serialized Order. The activity is
        // then built from that same Intent, so it receives the same extras.
        row(list, orderNo).findViewById(R.id.tv_rewash).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RewashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderNo, ((Order) next.getSerializableExtra("order")).getOrderNo());
        return Robolectric.buildActivity(RewashActivity.class, next).setup().get();
    }

    /** Ticks the piece in the rewash list's row (after the header) and types its reason. */
    static void tick(RewashActivity rewash, int piece, String reason) {
        ListView pieces = (ListView) rewash.findViewById(R.id.view_rewash_select);
        // getChildAt indexes visible children while piece counts data rows after the header at
        // position 0; e.g. piece 1 with first visible position 0 is child 2.
        View row = pieces.getChildAt(piece + 1 - pieces.getFirstVisiblePosition());
        ((CheckBox) row.findViewById(R.id.rb_rewash)).setChecked(true);
        ((EditText) row.findViewById(R.id.tv_memo)).setText(reason);
    }

    static void addTag(RewashActivity rewash, String code) {
        ((EditText) rewash.findViewById(R.id.et_tagno)).setText(code);
        rewash.findViewById(R.id.btn_add_tag).performClick();
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void washedOrdersShowTheirTimesHoursDistanceAndCountOnTheTab() throws Exception {
        // A fixed location makes the distance on the LD1012 row predictable, 0.48km.
        MyLocation.cLoc = new LatLng(40.0512, 116.3005);
        MainActivity main = logIn();
        XListView list = toSend(main);
        View row = row(list, "LD1012");
        // Wash and fetch times come from the order's washDoneDate and unpackDate, cut to HH:mm.
        assertEquals(hhmm(backend.order("1012"), "washDoneDate"), text(row, R.id.tv_order_wash_time).getText());
        assertEquals(hhmm(backend.order("1012"), "unpackDate"), text(row, R.id.tv_order_fetch_time).getText());
        // 30 hours since pickup is within 48, so the hours show GREEN.
        assertEquals("30", text(row, R.id.tv_order_usedtime).getText());
        assertEquals(GREEN, text(row, R.id.tv_order_usedtime).getCurrentTextColor());
        assertEquals("0.48km", text(row, R.id.tv_order_distance).getText());
        assertEquals("杨先生", text(row, R.id.tv_name).getText());
        assertEquals("52", text(row(list, "LD1013"), R.id.tv_order_usedtime).getText());
        // The count line and the send tab's own label both show the two washed orders.
        assertEquals("今日共2单待送返", prompt(list));
        View sendTab = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1);
        assertTrue(shownTexts(sendTab).contains("2"));

        // A second account with no washed orders gets the tab's empty view with the
        // no_sending_order text.
        MainActivity other = logIn("13900000002", "654321");
        final OrderToSendFragment none = openSendTab(other).orderLeftFragment;
        waitFor(() -> none.noDataParent.isShown());
        assertTrue(shownTexts(none.getView()).contains(other.getString(R.string.no_sending_order)));
    }

    @Test
    public void takenOrderMovesToTheOrdersBeingSentBack() {
        MainActivity main = logIn();
        XListView list = toSend(main);
        // button_sendback on a washed row takes the order: the backend records the logged-in
        // operator op1 as returnOperaterId, and the row leaves the washed list.
        row(list, "LD1012").findViewById(R.id.button_sendback).performClick();
        waitForToast("操作成功");
        assertEquals("op1", backend.order("1012").get("returnOperaterId").getAsString());
        waitForOrders(list, "LD1013");
        row(list, "LD1013").findViewById(R.id.button_sendback).performClick();
        // Once both washed orders are taken the count reaches 0, and the sending list holds them
        // among the seeded ones: LD1013 second, LD1012 last.
        waitFor(() -> prompt(list).equals("今日共0单待送返"));
        sending(main, "LD1014", "LD1013", "LD1015", "LD1016", "LD1012");
    }

    @Test
    public void ordersBeingSentBackShowHandoverAndSendingRowsAndOpenTheirDetail() {
        MainActivity main = logIn();
        XListView list = sending(main);
        // LD1014 and LD1015 are handover rows: they show a delay-reason field and have no rewash
        // link at all, since findViewById returns null.
        for (String no : new String[]{"LD1014", "LD1015"}) {
            assertTrue(row(list, no).findViewById(R.id.tv_reason).isShown());
            assertNull(row(list, no).findViewById(R.id.tv_rewash));
        }
        // LD1016 is a sending row, the reverse layout: a rewash link and no reason field.
        assertTrue(row(list, "LD1016").findViewById(R.id.tv_rewash).isShown());
        assertNull(row(list, "LD1016").findViewById(R.id.tv_reason));
        // RED means LD1014's hours since pickup are above 60.
        assertEquals(RED, text(row(list, "LD1014"), R.id.tv_order_usedtime).getCurrentTextColor());
        // Only the one sending row, LD1016, counts as not yet finished.
        assertEquals("今日共1单未送返完成", prompt(list));

        View row = row(list, "LD1016");
        // Clicking the row itself, not a button, opens the order's detail.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertOpensDetail(main, "LD1016");
    }

    @Test
    public void departingTurnsAHandoverRowIntoASendingRow() {
        MainActivity main = logIn();
        XListView list = sending(main);
        // On a handover row the button departs: the status becomes 400 and the row is redrawn as a
        // sending row with a rewash link.
        row(list, "LD1014").findViewById(R.id.button_sendback).performClick();
        waitForToast("操作成功");
        assertEquals(400, status("1014"));
        waitFor(() -> row(list, "LD1014").findViewById(R.id.tv_rewash) != null);
    }

    @Test
    public void finishingAsksFirstThenEndsTheSendBack() {
        MainActivity main = logIn();
        XListView list = sending(main);
        // On a sending row the same button first asks in a dialog; Cancel closes it and leaves the
        // status at 400.
        row(list, "LD1016").findViewById(R.id.button_sendback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("确认送返?", "确认送返完成", "取消", "确定"), shownTexts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        settle();
        assertEquals(400, status("1016"));

        row(list, "LD1016").findViewById(R.id.button_sendback).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Confirming sets status 800, which drops LD1016 and leaves the two handover rows.
        clickOk(dialog);
        assertFalse(dialog.isShowing());
        waitForToast("操作成功");
        assertEquals(800, status("1016"));
        waitForOrders(list, "LD1014", "LD1015");
    }

    @Test
    public void rewashMakesANewOrderForTheTickedPiecesAndNewBags() {
        MainActivity main = logIn();
        XListView list = sending(main);
        RewashActivity rewash = openRewash(main, list, "LD1016");
        assertTrue(shownTexts(rewash).containsAll(Arrays.asList("返洗", "订单号：LD1016", "羽绒服", "西裤", "T恤")));
        // The reason is padded with spaces; the backend must receive it trimmed.
        tick(rewash, 1, " 裤脚仍有污渍 ");
        addTag(rewash, "R1");
        // The repeated R1 is refused with a toast, so only R1 and R2 are sent.
        addTag(rewash, "R1");
        assertTrue(ShadowToast.showedToast("袋号已添加：R1"));
        addTag(rewash, "R2");
        rewash.findViewById(R.id.btn_commit).performClick();
        waitForToast("操作成功");
        // A successful commit closes the screen and sends exactly one REFRESH_ORDER_SENDING
        // broadcast.
        assertTrue(rewash.isFinishing());
        assertEquals(1, broadcasts(Const.Filter.REFRESH_ORDER_SENDING));

        // The rewash becomes new order 1020 with parent 1016, holding only the ticked piece
        // (washCode 1016-2), the trimmed reason and both bags, R1 first.
        JsonObject made = backend.order("1020");
        assertEquals("1016", made.get("parentOrderId").getAsString());
        assertEquals(1, made.getAsJsonArray("clothes").size());
        assertEquals("1016-2", made.getAsJsonArray("clothes").get(0).getAsJsonObject().get("washCode").getAsString());
        assertEquals("裤脚仍有污渍", made.get("reason").getAsString());
        assertEquals(2, made.getAsJsonArray("bags").size());
        assertEquals("R1", made.getAsJsonArray("bags").get(0).getAsJsonObject().get("bagCode").getAsString());
    }

    @Test
    public void delayReasonIsReportedForAHandoverRow() {
        MainActivity main = logIn();
        XListView list = sending(main);
        // Tapping the reason opens a popup list; item 1 is chosen and the footer's
        // button_customercenter confirms it and closes the popup.
        row(list, "LD1015").findViewById(R.id.tv_reason).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView reasons = reasonList(popup);
        assertEquals("客户电话无法接通", reasons.getAdapter().getItem(1));
        reasons.performItemClick(null, 1, 1);
        reasonFooter(reasons).findViewById(R.id.button_customercenter).performClick();
        assertFalse(popup.isShowing());
        // The row shows the reason at once, while senderMemo reaches the backend by a request, so
        // that part is waited for.
        assertEquals("客户电话无法接通", text(row(list, "LD1015"), R.id.tv_reason).getText());
        waitFor(() -> backend.order("1015").has("senderMemo"));
        assertEquals("客户电话无法接通", backend.order("1015").get("senderMemo").getAsString());

        // An order taken next has no memo: its row shows the prompt, not the reason just chosen.
        main.findViewById(R.id.title_orider_left).performClick();
        row(toSend(main), "LD1013").findViewById(R.id.button_sendback).performClick();
        waitForToast("操作成功");
        XListView again = sending(main, "LD1014", "LD1013", "LD1015", "LD1016");
        assertEquals(main.getString(R.string.label_select_reason), text(row(again, "LD1013"), R.id.tv_reason).getText());
    }

    @Test
    public void recycledAndDeletedRowsShowOnlyTheirOwnOrder() {
        // Copying 1016 once adds a fourth sending order, LD1020.
        backend.copyOrder("1016", 1);
        MainActivity main = logIn();
        XListView list = sending(main, "LD1014", "LD1015", "LD1016", "LD1020");
        SendingOrderListAdapter2 adapter = (SendingOrderListAdapter2) orders(list);
        // Rendering the order at position 1, now without a pick contact, into LD1014's row must
        // give an empty name, not the name left in the reused view.
        adapter.getOrders().get(1).setPickContact(null);
        assertEquals("", text(adapter.getView(1, row(list, "LD1014"), list), R.id.tv_name).getText().toString());

        // The deleted row's collapsed view is not reused for the sending order after it.
        adapter.deleteCell(row(list, "LD1016"), 2);
        // Idling a second lets the deleted row's collapse finish before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("LD1014", "LD1015", "LD1020"), orderNos(list));
        assertTrue(row(list, "LD1020").isShown());

        // The other adapter needs the current time and a copy of the remaining orders before it
        // makes views. A view it deletes at position 2 and then gets back as convertView for
        // position 1 must return a full row with tv_rewash.
        SendingOrderListAdapter earlier = new SendingOrderListAdapter(main);
        earlier.setNow(new Date());
        earlier.setOrders(new ArrayList<Order>(adapter.getOrders()));
        View gone = earlier.getView(2, null, list);
        earlier.deleteCell(gone, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(earlier.getView(1, gone, list).findViewById(R.id.tv_rewash) != null);
    }

    @Test
    public void washedListIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        // Eleven copies push the washed list past one page: 10 show after the first load. A
        // further page is left for assertReadyAfterRefusals to request once forgetSessions makes
        // the server refuse the session.
        backend.copyOrder("1012", 11);
        XListView list = list(openSendTab(logIn()).orderLeftFragment);
        waitFor(sizeIs(list, 10));
        forgetSessions();
        assertReadyAfterRefusals(list);
    }

    @Test
    public void sendingListIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        // Same check for the sending list, opened by hand rather than through sending() and its
        // wait for order numbers.
        backend.copyOrder("1014", 11);
        MainActivity main = logIn();
        SendFragment tab = openSendTab(main);
        main.findViewById(R.id.title_order_right).performClick();
        settle();
        XListView list = list(tab.orderRightFragment);
        waitFor(sizeIs(list, 10));
        forgetSessions();
        assertReadyAfterRefusals(list);
    }

    @Test
    public void eachTabsListsLeaveWithTheTabWhenTheHostRemovesIt() {
        MainActivity main = logIn();
        FetchFragment2 fetch = PickUpTabTest.fetchTab(main);
        SendFragment tab = openSendTab(main);
        assertTrue(fetch.orderLeftFragment.isAdded() && tab.orderLeftFragment.isAdded());
        // Removing only the two host fragments must also detach each one's child list fragment.
        main.getSupportFragmentManager().beginTransaction().remove(fetch).remove(tab).commit();
        settle();
        assertFalse(fetch.orderLeftFragment.isAdded() || tab.orderLeftFragment.isAdded());
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void hoursSincePickUpAreGreenToFortyEightAmberToSixtyRedAbove() {
        Date now = new Date();
        // Each case pairs hours since pickup with the expected colour; 48 and 60 are the last
        // hours of green and amber.
        int[][] cases = {{48, GREEN}, {49, AMBER}, {60, AMBER}, {61, RED}};
        for (int[] c : cases) {
            Order order = new Order();
            // The pick date is set c[0] hours before now, e.g. 48 hours is 172,800,000 ms,
            // computed as a long by the L suffix.
            order.setPickDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now.getTime() - c[0] * 3600000L)));
            assertEquals(String.valueOf(c[0]), ToSendOrderListAdapter.getTotalHour(order, now));
            assertEquals(c[1], ToSendOrderListAdapter.getTotalHourColor(order, now));
            // Both adapters must colour the same hours alike.
            assertEquals(c[1], SendingOrderListAdapter2.getTotalHourColor(order, now));
        }
        // An order with no pick date falls back to GREEN.
        assertEquals(GREEN, ToSendOrderListAdapter.getTotalHourColor(new Order(), now));
    }

    @Test
    public void onlyStatus360And380AreHandoverRows() {
        // Orders are added straight to the adapter's list, with no screen: 360 and 380 give view
        // type 360, and the other statuses give 1000.
        SendingOrderListAdapter2 adapter = new SendingOrderListAdapter2(RuntimeEnvironment.getApplication());
        int[] statuses = {360, 380, 400, 800};
        for (int s : statuses) {
            Order order = new Order();
            order.setStatus(s);
            adapter.getOrders().add(order);
        }
        assertEquals(360, adapter.getItemViewType(0));
        assertEquals(360, adapter.getItemViewType(1));
        assertEquals(1000, adapter.getItemViewType(2));
        assertEquals(1000, adapter.getItemViewType(3));
    }

    @Test
    public void rewashWithNothingTickedIsRefusedAndAFailedRequestKeepsTheScreen() {
        MainActivity main = logIn();
        RewashActivity rewash = openRewash(main, sending(main), "LD1016");
        // With nothing ticked, commit is refused by a toast: no order 1020 appears and the screen
        // stays open.
        rewash.findViewById(R.id.btn_commit).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("请勾选需要返洗的衣物"));
        assertNull(backend.order("1020"));
        assertFalse(rewash.isFinishing());

        // With a piece ticked but the server unreachable, the failure toast shows and the screen
        // still stays open.
        tick(rewash, 0, "");
        goOffline();
        rewash.findViewById(R.id.btn_commit).performClick();
        waitForToast(main.getString(R.string.request_fail));
        assertFalse(rewash.isFinishing());
    }

    @Test
    public void takingAnOrderTwiceShowsTheRefusalAndNoNetworkSaysSo() {
        MainActivity main = logIn();
        XListView list = toSend(main);
        View take = row(list, "LD1012").findViewById(R.id.button_sendback);
        // Two quick clicks send the take twice; the backend refuses the second, its message shows
        // as a toast, and the order still leaves the list.
        take.performClick();
        take.performClick();
        waitForToast("该订单已被领取或状态已变更");
        waitForOrders(list, "LD1013");

        goOffline();
        row(list, "LD1013").findViewById(R.id.button_sendback).performClick();
        waitForToast(main.getString(R.string.request_fail));
    }

    /**
     * Starts a backend server, stops it at once and points requests at its base URL, so they reach
     * an address nothing answers and fail. The server address stays changed for the rest of the
     * test.
     */
    static void goOffline() {
        BackendServer down = BackendServer.start(0);
        down.stop();
        Const.Request.setServer(down.baseUrl());
    }
}
