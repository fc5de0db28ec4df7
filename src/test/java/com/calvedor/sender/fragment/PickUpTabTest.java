/*
 * Robolectric tests of the pick-up tab (tab index 0) and the order search screen, reached from a
 * logged-in MainActivity. The FetchFragment2 found by its tab title holds a waiting list
 * (orderLeftFragment) and a fetching fragment (orderRightFragment), whose current category is
 * picked by clicking a title. Helpers find a row by the text of its order-number view, click its
 * buttons, confirm the resulting dialog with its OK button, then wait for the list, toast or
 * backend record to change. Later tests cover failed and refused requests, paging through the
 * load-more footer, pull-down refresh and the exception-reason popup. Several static helpers are
 * also used by OrderMapTabTest.
 */
package com.calvedor.sender.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvedor.backend.BackendServer;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.activity.OrderSearchActivity;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pick-up tab (tab 0), from the app's start. */
@Config(qualifiers = "w400dp-h1600dp")
public class PickUpTabTest extends AppTest {

    // ---- helpers --------------------------------------------------------------------------------

    static FetchFragment2 fetchTab(MainActivity main) {
        // The tab's fragment is registered under its tab title string, so that string is the
        // lookup tag.
        return (FetchFragment2) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_fetch));
    }

    static XListView list(android.support.v4.app.Fragment fragment) {
        // Both the waiting list and each fetching category use the same list id, so this works for
        // either fragment type.
        return (XListView) fragment.getView().findViewById(R.id.lv_pre_order);
    }

    /**
     * XListView wraps its adapter with header and footer rows; unwrapping makes item 0 the first
     * Order rather than the header.
     */
    static ListAdapter orders(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The order numbers the list holds, in order (none before its first reply). */
    static List<String> orderNos(ListView list) {
        List<String> nos = new ArrayList<String>();
        // Before the first reply the list has no adapter, so the result is empty instead of a
        // NullPointerException.
        ListAdapter adapter = list.getAdapter() == null ? null : orders(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            nos.add(((Order) adapter.getItem(i)).getOrderNo());
        }
        return nos;
    }

    static void waitForOrders(final ListView list, final String... nos) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also requires the list to be shown, so a list hidden behind another category or
                // the error view does not satisfy the wait.
                return orderNos(list).equals(Arrays.asList(nos)) && list.isShown();
            }
        });
    }

    /** The row on screen that shows the order. */
    static View row(ListView list, String orderNo) {
        return row(list, R.id.tv_accept_order_no, orderNo);
    }

    /** The row on screen whose order-number view (noId) shows the order. */
    static View row(ListView list, int noId, String orderNo) {
        // Measures and lays out the list at its current size so its child rows exist; only rows
        // that layout produces are searched, so an order scrolled out of view is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView no = (TextView) list.getChildAt(i).findViewById(noId);
            // The order-number view must show the label prefix followed by the number exactly,
            // e.g. the prefix then "LD1002".
            if (no != null && no.getText().toString().equals("订单号：" + orderNo)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the numbers the adapter holds, which tells a missing order
        // from one that is just off screen.
        throw new AssertionError("no row for " + orderNo + " in " + orderNos(list));
    }

    static void clickOk(Dialog dialog) {
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    static CategoryOrderFragment showFetching(MainActivity main, int titleId) {
        // Opens the fetching side of the tab, then picks a category by its title view.
        main.findViewById(R.id.title_order_right).performClick();
        settle();
        main.findViewById(titleId).performClick();
        settle();
        // Returns whichever category fragment the fetching fragment now shows, cast without
        // checking.
        return (CategoryOrderFragment) fetchTab(main).orderRightFragment.currentFragment;
    }

    static void pullDown(View list) {
        // A drag from y=10 to y=200 over 20 ms, which the list treats as a pull-down refresh in
        // the tests below.
        long t = System.currentTimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200, 0));
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void waitingOrdersShowWithTheirCountOnTheTab() {
        MainActivity main = logIn();
        PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        // The prompt's count comes from dueToday over the two waiting orders, so the expected text
        // tracks the backend data.
        assertEquals("今日共" + dueToday("1001", "1002") + "单待接单",
                ((TextView) waiting.getView().findViewById(R.id.tv_home_prompt)).getText().toString());
        View row = row(list(waiting), "LD1002");
        assertEquals("北京市海淀区上地西里6号楼1201", ((TextView) row.findViewById(R.id.tv_accept_order_addr)).getText());
        assertTrue(row.findViewById(R.id.tv_do_accept).isShown());
        // The tab bar shows the waiting count "2" somewhere among its texts.
        assertTrue(shownTexts(main.findViewById(android.R.id.tabs)).contains("2"));
    }

    @Test
    public void acceptedOrderMovesFromWaitingToFetching() {
        MainActivity main = logIn();
        PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        row(list(waiting), "LD1001").findViewById(R.id.tv_do_accept).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        waitForToast("接单成功");
        waitForOrders(list(waiting), "LD1002");
        // After the accept, the order leaves the waiting list and its backend status is 200.
        assertEquals(200, backend.order("1001").get("status").getAsInt());

        row(list(waiting), "LD1002").findViewById(R.id.tv_do_accept).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        waitForOrders(list(waiting));
        // Once the last waiting order is accepted the list is empty and the empty message appears
        // in its place.
        assertTrue(shownTexts(waiting.getView()).contains(main.getString(R.string.no_pre_order)));

        CategoryOrderFragment toFetch = showFetching(main, R.id.text_order_title2);
        // Both accepted orders show up under the second fetching category, between LD1004 and
        // LD1005.
        waitForOrders(list(toFetch), "LD1004", "LD1001", "LD1002", "LD1005");
    }

    @Test
    public void fetchingOrdersAreListedByCategoryAndOpenTheirDetail() {
        MainActivity main = logIn();
        CategoryOrderFragment all = showFetching(main, R.id.text_order_title1);
        // The first category holds all six fetching orders, in this order; the others below each
        // hold two of them.
        waitForOrders(list(all), "LD1008", "LD1009", "LD1006", "LD1007", "LD1004", "LD1005");
        waitForOrders(list(showFetching(main, R.id.text_order_title2)), "LD1004", "LD1005");
        waitForOrders(list(showFetching(main, R.id.text_order_title3)), "LD1006", "LD1007");
        XListView handover = list(showFetching(main, R.id.text_order_title4));
        waitForOrders(handover, "LD1008", "LD1009");

        View row = row(handover, "LD1009");
        // Clicking a row as an item, with the position taken from its view, opens the order's
        // detail.
        handover.performItemClick(row, handover.getPositionForView(row), 0);
        assertOpensDetail(main, "LD1009");
    }

    @Test
    public void startFetchingMovesTheOrderToPricing() {
        MainActivity main = logIn();
        XListView toFetch = list(showFetching(main, R.id.text_order_title2));
        waitForOrders(toFetch, "LD1004", "LD1005");
        row(toFetch, "LD1004").findViewById(R.id.tv_do_fetch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认开始取件？", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText());
        clickOk(dialog);
        waitForToast("操作成功");
        assertEquals(220, backend.order("1004").get("status").getAsInt());
        OrderFetchingFragment2 fetching = fetchTab(main).orderRightFragment;
        // Starting a fetch switches the fetching fragment to its third category, where LD1004 is
        // added after the orders already there.
        assertEquals(fetching.fragment3, fetching.currentFragment);
        waitForOrders(list(fetching.fragment3), "LD1006", "LD1007", "LD1004");
    }

    @Test
    public void phoneOnARowIsShownAndDialled() {
        MainActivity main = logIn();
        PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        row(list(waiting), "LD1001").findViewById(R.id.tv_accept_order_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains("13900001001"));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the phone dialog without starting any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        row(list(waiting), "LD1002").findViewById(R.id.tv_accept_order_phone).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // OK starts an ACTION_CALL intent whose data is a tel: URI with the row's phone number.
        assertEquals("tel:13900001002", call.getDataString());
    }

    /** Opens the reason popup of the order's row and returns it. */
    static PopupWindow openReasons(ListView list, String orderNo) {
        row(list, orderNo).findViewById(R.id.tv_reason).performClick();
        // Popups are not part of the view tree, so the latest one is read from the application's
        // shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    static ListView reasonList(PopupWindow popup) {
        // The reason list is the first child of the popup's content view.
        return (ListView) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
    }

    /** The popup's footer: typed reason and submit button. */
    static View reasonFooter(ListView reasons) {
        // The footer is the adapter's last item, built by getView for that position, so the test
        // clicks a view the adapter creates rather than one on screen.
        return reasons.getAdapter().getView(reasons.getAdapter().getCount() - 1, null, reasons);
    }

    @Test
    public void chosenExceptionReasonIsReported() {
        MainActivity main = logIn();
        PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        PopupWindow popup = openReasons(list(waiting), "LD1001");
        ListView reasons = reasonList(popup);
        assertEquals("上门后家里无人", reasons.getAdapter().getItem(1));
        // Picks the reason at position 1; the view argument is null since only the position is
        // needed here.
        reasons.performItemClick(null, 1, 1);
        reasonFooter(reasons).findViewById(R.id.button_customercenter).performClick();
        // Submitting closes the popup; the chosen reason is then stored as the order's
        // receiverMemo and shown on the row.
        assertFalse(popup.isShowing());
        waitForToast("提交客服成功");
        assertEquals("上门后家里无人", backend.order("1001").get("receiverMemo").getAsString());
        assertEquals("上门后家里无人", ((TextView) row(list(waiting), "LD1001").findViewById(R.id.tv_reason)).getText());
    }

    @Test
    public void finishingAPickUpWithScannedBagsEndsIt() {
        MainActivity main = logIn();
        XListView handover = list(showFetching(main, R.id.text_order_title4));
        waitForOrders(handover, "LD1008", "LD1009");
        assertTrue(row(handover, "LD1008").findViewById(R.id.tv_do_scan).isShown());
        // LD1008 offers scanning but not finishing, while LD1009 offers finishing.
        assertFalse(row(handover, "LD1008").findViewById(R.id.tv_do_finish).isShown());
        row(handover, "LD1009").findViewById(R.id.tv_do_finish).performClick();
        waitForToast("操作成功");
        // Finishing sets status 240 and drops the order from the handover list.
        assertEquals(240, backend.order("1009").get("status").getAsInt());
        waitForOrders(handover, "LD1008");
    }

    static OrderSearchActivity openSearch(MainActivity main) {
        main.findViewById(R.id.title_order_right).performClick();
        View search = main.findViewById(R.id.image_order_search);
        assertTrue(search.isShown());
        search.performClick();
        // Robolectric only records started intents, so the search screen is built from the
        // captured intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderSearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OrderSearchActivity.class, next).setup().get();
    }

    static void chooseType(OrderSearchActivity search, int typeId) {
        search.findViewById(R.id.text_order_type).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(typeId).performClick();
        // Choosing a type closes the type menu.
        assertFalse(menu.isShowing());
    }

    @Test
    public void searchFindsOrdersOfTheChosenType() {
        final OrderSearchActivity search = openSearch(logIn());
        XListView results = (XListView) search.findViewById(R.id.list_order);
        ((EditText) search.findViewById(R.id.eidt_order_type)).setText("13900001008");
        // Searching by a phone number under the default type finds two orders.
        waitForOrders(results, "LD1016", "LD1008");
        chooseType(search, R.id.text_order_type2);
        // The same input under the second type matches nothing, so the no-data view appears.
        waitForNoData(search);
        ((EditText) search.findViewById(R.id.eidt_order_type)).setText("上地");
        waitForOrders(results, "LD1004", "LD1005");
        // The type label keeps showing the second type after the input changes.
        assertEquals(search.getString(R.string.order_type2), ((TextView) search.findViewById(R.id.text_order_type)).getText());

        View row = row(results, "LD1005");
        results.performItemClick(row, results.getPositionForView(row), 0);
        assertOpensDetail(search, "LD1005");
    }

    @Test
    public void rowsShowEachOrdersDistanceFromTheServer() {
        PreOrderFragment waiting = fetchTab(logIn()).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        // Each row shows its order's distance in km, 0.1 and 0.2 for the two waiting orders.
        assertEquals("0.1km", SendBackTabTest.text(row(list(waiting), "LD1001"), R.id.tv_order_distance).getText());
        assertEquals("0.2km", SendBackTabTest.text(row(list(waiting), "LD1002"), R.id.tv_order_distance).getText());
    }

    // ---- rules ----------------------------------------------------------------------------------

    /** The load-more row at the list's end. */
    static View footer(ListView list) {
        // The footer is the adapter's last item; its first child is the view that holds the hint
        // text.
        return ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** The pull-down header at the list's start. */
    static View header(ListView list) {
        // The header is the adapter's first item; its first child is the part hidden when no
        // refresh is running.
        return ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
    }

    /** Neither the pull-down header nor the load-more row is still busy, so the list can load again. */
    static void assertNotLoading(ListView list) {
        // Idle means the header is GONE and the footer shows its normal hint again.
        assertEquals(View.GONE, header(list).getVisibility());
        assertEquals(list.getContext().getString(R.string.xlistview_footer_hint), ((TextView) footer(list)).getText().toString());
    }

    /** The server refuses the next page: the list says so and stops loading it. */
    static void assertReadyAfterARefusedPage(ListView list) {
        // Clicking the footer asks for the next page; the test expects the load-failure toast.
        footer(list).performClick();
        waitForToast(list.getContext().getString(R.string.load_fail));
        assertNotLoading(list);
    }

    /** The server refuses a page, then a pull-down (no toast when rows are shown): the list ends both. */
    static void assertReadyAfterRefusals(final ListView list) {
        assertReadyAfterARefusedPage(list);
        pullDown(list);
        // The header shows at once on pull-down and must hide again once the refused request ends.
        assertEquals(View.VISIBLE, header(list).getVisibility());
        waitFor(() -> header(list).getVisibility() == View.GONE);
        assertNotLoading(list);
    }

    @Test
    public void waitingListRetriesAfterAFailureAndPagesToItsEnd() {
        Intent next = logInIntent(USER, PASSWORD);
        // A server that has been stopped, so requests to its base URL fail; it is set before
        // MainActivity is created so the first load fails.
        BackendServer down = BackendServer.start(0);
        down.stop();
        Const.Request.setServer(down.baseUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The waiting list's network-failure view appears after the first load fails.
                return waiting.netFailParent.isShown();
            }
        });
        assertTrue(ShadowToast.showedToast("获取数据失败"));

        // Points requests back at the live backend and adds copies of order 1002 before the retry
        // click.
        Const.Request.setServer(backend.baseUrl());
        backend.copyOrder("1002", 11);
        waiting.netFailParent.performClick();
        XListView list = list(waiting);
        // The test expects 13 waiting orders in all: a first page of 10, one footer click adding
        // 3, then a hidden footer because nothing is left.
        waitFor(sizeIs(list, 10));
        assertFalse(waiting.netFailParent.isShown());
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        footer(list).performClick();
        waitFor(sizeIs(list, 13));
        assertEquals(View.GONE, footer(list).getVisibility());

        pullDown(list);
        // Pull-down reloads from the first page, so the list drops back to 10 and the footer shows
        // again.
        waitFor(sizeIs(list, 10));
        assertEquals(View.VISIBLE, footer(list).getVisibility());
    }

    @Test
    public void waitingListIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        backend.copyOrder("1002", 11);
        XListView list = list(fetchTab(logIn()).orderLeftFragment);
        waitFor(sizeIs(list, 10));
        // From here the server refuses requests; both loading modes must end cleanly.
        forgetSessions();
        assertReadyAfterARefusedPage(list);
        pullDown(list);
        // On the waiting list a refused pull-down does show the failure toast, unlike the fetching
        // list checked by assertReadyAfterRefusals.
        waitForToast("获取数据失败");
        assertNotLoading(list);
    }

    @Test
    public void fetchingListIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        backend.copyOrder("1004", 11);
        XListView list = list(showFetching(logIn(), R.id.text_order_title1));
        waitFor(sizeIs(list, 10));
        forgetSessions();
        assertReadyAfterRefusals(list);
    }

    static Callable<Boolean> sizeIs(final ListView list, final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orderNos(list).size() == size;
            }
        };
    }

    @Test
    public void fetchingPromptCountsTodayAndAnEmptyListSaysSo() {
        MainActivity main = logIn();
        waitForOrders(list(showFetching(main, R.id.text_order_title1)), "LD1008", "LD1009", "LD1006", "LD1007", "LD1004", "LD1005");
        int today = dueToday("1004", "1005", "1006", "1007", "1008", "1009");
        View fetching = fetchTab(main).orderRightFragment.view;
        assertEquals("今日共" + today + "单取件中", ((TextView) fetching.findViewById(R.id.tv_home_prompt)).getText().toString());

        // A second user with no fetching orders sees the no-data view and its message.
        MainActivity other = logIn("13900000002", "654321");
        final CategoryOrderFragment none = showFetching(other, R.id.text_order_title1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.noDataParent.isShown();
            }
        });
        assertTrue(shownTexts(none.getView()).contains(other.getString(R.string.no_fething_order)));
    }

    @Test
    public void searchTypesFilterByStatusAndBlankOrUnknownInputShowsNoRows() {
        final OrderSearchActivity search = openSearch(logIn());
        XListView results = (XListView) search.findViewById(R.id.list_order);
        EditText input = (EditText) search.findViewById(R.id.eidt_order_type);
        chooseType(search, R.id.text_order_type3);
        input.setText("LD10");
        waitForOrders(results, "LD1006", "LD1007");
        chooseType(search, R.id.text_order_type4);
        waitForOrders(results, "LD1008", "LD1009");
        chooseType(search, R.id.text_order_type1);
        // The first type matches every order containing the input: 10 at first, 17 after one more
        // page, and LD1003 is never among them.
        waitFor(sizeIs(results, 10));
        footer(results).performClick();
        waitFor(sizeIs(results, 17));
        assertFalse(orderNos(results).contains("LD1003"));
        // Paging the search must not send the search-refresh broadcast.
        assertEquals(0, broadcasts("com.calvedor.sender.refresh_order_search"));

        input.setText("  ");
        settle();
        // Blank input hides the result list without a request.
        assertFalse(results.isShown());
        input.setText("无此订单");
        waitForNoData(search);
        assertTrue(shownTexts(search).contains(search.getString(R.string.no_search_result)));
        // With the backend stopped, a search shows the network error text on screen.
        backend.stop();
        input.setText("LD1004");
        waitFor(() -> shownTexts(search).contains("网络异常，稍后重试"));
    }

    @Test
    public void searchIsReadyAgainAfterTheServerRefusesAPageOrARefresh() {
        OrderSearchActivity search = openSearch(logIn());
        XListView results = (XListView) search.findViewById(R.id.list_order);
        ((EditText) search.findViewById(R.id.eidt_order_type)).setText("LD10");
        waitFor(sizeIs(results, 10));
        forgetSessions();
        assertReadyAfterARefusedPage(results);
        pullDown(results);
        waitForNoData(search);
        // After the session expires, a pull-down leaves the no-data view showing the expired-login
        // message, and both loading modes end.
        assertTrue(shownTexts(search).contains("登录已过期"));
        assertNotLoading(results);
    }

    static void waitForNoData(final Activity screen) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.rl_no_data).isShown();
            }
        });
    }

    static int broadcasts(String action) {
        int n = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Counts every recorded broadcast with this exact action; 0 means none was sent.
            n += action.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void openingTheReasonsSendsNothingAndTheLastEntryTakesATypedReason() {
        MainActivity main = logIn();
        PreOrderFragment waiting = fetchTab(main).orderLeftFragment;
        waitForOrders(list(waiting), "LD1001", "LD1002");
        PopupWindow popup = openReasons(list(waiting), "LD1002");
        ListView reasons = reasonList(popup);
        // Four reasons plus the footer row that takes a typed reason.
        assertEquals(4 + 1, reasons.getAdapter().getCount());
        settle();
        // Only opening the popup leaves the row's reason label at its prompt text.
        assertEquals("点击选择异常原因", ((TextView) row(list(waiting), "LD1002").findViewById(R.id.tv_reason)).getText());

        // Choosing the last reason (position 3) makes the footer ask for a typed reason, which is
        // submitted as the receiverMemo.
        reasons.performItemClick(null, 3, 3);
        View footer = reasonFooter(reasons);
        assertEquals("请输入原因:", ((TextView) footer.findViewById(R.id.tv_other)).getText());
        ((EditText) footer.findViewById(R.id.et_edit)).setText("客户要求改到明天");
        footer.findViewById(R.id.button_customercenter).performClick();
        waitForToast("提交客服成功");
        assertEquals("客户要求改到明天", backend.order("1002").get("receiverMemo").getAsString());
        // The whole flow must not produce the load-failure toast.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.load_fail)));
    }
}
