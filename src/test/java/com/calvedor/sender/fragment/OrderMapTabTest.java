/*
 * Robolectric tests of the map tab (tab index 2) of MainActivity, plus the rules OrderMapManager
 * uses to pick marker icons. Each job test logs in and opens the tab, then waits until order
 * markers appear. It reads the AMap markers whose attached object is an Order and taps them by
 * sending touch events at their projected screen point. It then checks the sheet dialog that
 * opens, the screen its action starts and the order status held by the marker and by the backend.
 * Several helpers are static and are reused by the list-tab tests through the PickUpTabTest
 * helpers.
 */
package com.calvedor.sender.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.MainActivity;
import com.calvedor.sender.activity.RewashActivity;
import com.calvedor.sender.activity.ScanTagnoActivity;
import com.calvedor.sender.activity.SelectedClothesV3Activity;
import com.calvedor.sender.activity.TestActivity;
import com.calvedor.sender.activity.WaitingPayedV2Activity;
import com.calvedor.sender.dialog.LoadingDialog;
import com.calvedor.sender.helper.OrderMapManager;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.util.MyLocation;
import com.calvedor.sender.view.XListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.calvedor.sender.fragment.PickUpTabTest.clickOk;
import static com.calvedor.sender.fragment.PickUpTabTest.list;
import static com.calvedor.sender.fragment.PickUpTabTest.row;
import static com.calvedor.sender.fragment.PickUpTabTest.showFetching;
import static com.calvedor.sender.fragment.PickUpTabTest.waitForOrders;
import static com.calvedor.sender.fragment.SendBackTabTest.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab (tab 2), from the app's start. */
@Config(qualifiers = "w400dp-h1600dp")
public class OrderMapTabTest extends AppTest {

    @After
    public void forgetLocation() {
        // cLoc is static and the first job test sets it, so clearing it after every test keeps
        // later tests from starting with that position already known.
        MyLocation.cLoc = null;
    }

    // ---- helpers --------------------------------------------------------------------------------

    static MapView openMapTab(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        settle();
        OrderMapFragment tab = (OrderMapFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_map));
        // Returns only once at least one order marker exists, so callers can read or tap markers
        // at once; the store and location markers don't satisfy this wait because orderNos keeps
        // only markers whose object is an Order.
        waitFor(() -> !orderNos(tab.mapView.getMap()).isEmpty());
        return tab.mapView;
    }

    /** The order numbers of the order markers, sorted. */
    static List<String> orderNos(AMap map) {
        // Collects only markers carrying an Order, so in the first test 12 screen markers yield 10
        // numbers (the store and location markers are dropped).
        List<String> nos = new ArrayList<String>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() instanceof Order) {
                nos.add(((Order) m.getObject()).getOrderNo());
            }
        }
        // Sorting makes the result independent of the order in which markers were added, so it can
        // be compared with a fixed sorted list.
        Collections.sort(nos);
        return nos;
    }

    /**
     * Linear search by order number; a missing marker fails the test with an AssertionError
     * instead of returning null.
     */
    static Marker marker(AMap map, String orderNo) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() instanceof Order && ((Order) m.getObject()).getOrderNo().equals(orderNo)) {
                return m;
            }
        }
        throw new AssertionError("no marker for " + orderNo);
    }

    static int status(MapView view, String orderNo) {
        // Reads the status from the Order held by the marker, i.e. what the map currently shows,
        // not what the backend stores.
        return ((Order) marker(view.getMap(), orderNo).getObject()).getStatus();
    }

    /** Taps the marker's point on the map and returns the sheet it opens. */
    static Dialog tap(MapView view, String orderNo) {
        // Projects the marker's latitude/longitude to a pixel point inside the map view.
        Point at = view.toScreenLocation(marker(view.getMap(), orderNo).getPosition());
        long t = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so this is a zero-length tap, placed one pixel above
        // the projected point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at.x, at.y - 1, 0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Checking for the order's pick address confirms the sheet belongs to the tapped order and
        // not to a neighbouring marker.
        assertTrue(shownTexts(sheet.getWindow().getDecorView()).contains(((Order) marker(view.getMap(), orderNo).getObject()).getPickAddress()));
        return sheet;
    }

    static String rightAction(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.text_operation_right)).getText().toString();
    }

    /** Taps the sheet's right action and returns the screen it starts, checking its order extra. */
    static void started(MainActivity main, Dialog sheet, Class<?> screen, String extra, Object value) {
        // Nothing is returned; the checks fail the test by assertion. The started activity is only
        // captured as an Intent, not launched.
        sheet.findViewById(R.id.operation_right_parent).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Object got = next.getExtras().get(extra);
        // An Order extra is compared by its order number, any other extra as is:
        // SelectedClothesV3Activity's "order" extra is compared as "LD1006", while
        // ScanTagnoActivity's "order_id" is compared with the plain string "1008".
        assertEquals(value, got instanceof Order ? ((Order) got).getOrderNo() : got);
    }

    static boolean at(Marker m, double lat, double lng) {
        // Exact double comparison with no tolerance, so the expected values must equal the stored
        // coordinates exactly.
        return m.getPosition().latitude == lat && m.getPosition().longitude == lng;
    }

    /** Goes back to the pick-up tab and shows the orders to fetch. */
    static CategoryOrderFragment showFetchingFrom(MainActivity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        settle();
        return showFetching(main, R.id.text_order_title2);
    }

    // ---- jobs -----------------------------------------------------------------------------------

    @Test
    public void mapShowsTheOrdersStoreAndPositionAndReloadsWhenAnOrderChangesElsewhere() {
        // Setting a known position before login makes the map add a location marker at these
        // coordinates, checked below.
        MyLocation.cLoc = new com.baidu.mapapi.model.LatLng(40.0500, 116.3000);
        MainActivity main = logIn();
        MapView map = openMapTab(main);
        assertEquals(Arrays.asList("LD1001", "LD1004", "LD1005", "LD1006", "LD1007", "LD1008", "LD1009",
                "LD1014", "LD1015", "LD1016"), orderNos(map.getMap()));
        List<Marker> all = map.getMap().getMapScreenMarkers();
        // 12 = the 10 order markers listed above plus one store marker and one location marker.
        assertEquals(12, all.size());
        assertTrue(all.stream().anyMatch(m -> m.getIcon().getResId() == R.mipmap.marker_store && at(m, 40.0512, 116.3005)));
        assertTrue(all.stream().anyMatch(m -> m.getIcon().getResId() == R.mipmap.icon_location && at(m, 40.05, 116.3)));

        XListView toFetch = list(showFetchingFrom(main));
        waitForOrders(toFetch, "LD1004", "LD1005");
        // Starting a fetch from the list tab, not from the map, must still change the map's
        // marker, which shows the map picks up order changes made elsewhere.
        row(toFetch, "LD1004").findViewById(R.id.tv_do_fetch).performClick();
        clickOk(ShadowDialog.getLatestDialog());
        waitForToast("操作成功");
        waitFor(() -> status(map, "LD1004") == 220);
        // The changed order is updated in place: the marker count stays at 12.
        assertEquals(12, map.getMap().getMapScreenMarkers().size());

        goOffline();
        // With the backend offline, the reload broadcast yields the failure toast and the map
        // keeps all 12 existing markers.
        main.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
        waitForToast(main.getString(R.string.request_fail));
        assertEquals(12, map.getMap().getMapScreenMarkers().size());
    }

    @Test
    public void pickUpSheetStartsFetchingAndOpensPricingScanAndDetailAsTheRowsDo() {
        MainActivity main = logIn();
        MapView map = openMapTab(main);
        Dialog sheet = tap(map, "LD1004");
        assertEquals(main.getString(R.string.go_to_fetch), rightAction(sheet));
        sheet.findViewById(R.id.operation_right_parent).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认开始取件？", ((TextView) confirm.findViewById(R.id.tv_dialog_title)).getText());
        clickOk(confirm);
        waitForToast("操作成功");
        // Checks both the backend record and the marker, so the sheet's action really reached the
        // server.
        assertEquals(220, backend.order("1004").get("status").getAsInt());
        waitFor(() -> status(map, "LD1004") == 220);

        sheet = tap(map, "LD1006");
        assertEquals(main.getString(R.string.fetch_price), rightAction(sheet));
        started(main, sheet, SelectedClothesV3Activity.class, "order", "LD1006");
        // The right action's label isn't checked for LD1007; only the started screen and its
        // "order_no" extra are.
        started(main, tap(map, "LD1007"), WaitingPayedV2Activity.class, "order_no", "LD1007");
        sheet = tap(map, "LD1008");
        assertEquals(main.getString(R.string.scan_fetch_tagno), rightAction(sheet));
        // The "order_id" extra carries the number without the "LD" prefix.
        started(main, sheet, ScanTagnoActivity.class, "order_id", "1008");

        // Tapping the sheet's body, not its action, opens the order detail.
        sheet.findViewById(R.id.ll_dialog_container).performClick();
        assertOpensDetail(main, "LD1008");
    }

    @Test
    public void sendBackSheetDepartsFinishesAndRewashesAsTheRowsDo() {
        MainActivity main = logIn();
        MapView map = openMapTab(main);
        Dialog sheet = tap(map, "LD1014");
        assertEquals(main.getString(R.string.sendback_button), rightAction(sheet));
        // Unlike starting a fetch, this action asks for no confirmation; the click alone moves the
        // order to status 400.
        sheet.findViewById(R.id.operation_right_parent).performClick();
        waitFor(() -> status(map, "LD1014") == 400);
        assertEquals(400, backend.order("1014").get("status").getAsInt());

        sheet = tap(map, "LD1016");
        assertEquals(Arrays.asList("送返完成", "返洗"), Arrays.asList(
                ((TextView) sheet.findViewById(R.id.text_operation_left)).getText().toString(), rightAction(sheet)));
        started(main, sheet, RewashActivity.class, "order", "LD1016");
        // The left action needs a confirmation; after OK the order's marker leaves the map and the
        // backend status becomes 800.
        sheet.findViewById(R.id.operation_left_parent).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("确认送返?", "确认送返完成", "取消", "确定"), shownTexts(confirm.getWindow().getDecorView()));
        clickOk(confirm);
        waitFor(() -> !orderNos(map.getMap()).contains("LD1016"));
        assertEquals(800, backend.order("1016").get("status").getAsInt());
    }

    @Test
    public void testScreenOpensWithItsMapAndReloadShowsTheLoadingDialog() {
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity test = screen.get();
        assertTrue(test.findViewById(R.id.map_order) instanceof MapView);
        assertTrue(test.findViewById(R.id.map_order).isShown());
        // reload is called with a null argument; the loading dialog must appear at once, before
        // any reply.
        test.reload(null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertEquals("加载中", ((TextView) loading.findViewById(R.id.tv_loading_text)).getText().toString());

        // Closing the screen releases its map.
        AMap map = ((MapView) test.findViewById(R.id.map_order)).getMap();
        map.addMarker(new MarkerOptions().position(new LatLng(40.05, 116.30)));
        // Runs the full pause/stop/destroy sequence so the map's teardown clears the marker added
        // just above.
        screen.pause().stop().destroy();
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    // ---- rules ----------------------------------------------------------------------------------

    @Test
    public void markersAreColouredByPickUpTimeAndBySendBackHours() {
        // Uses a standalone map and the manager directly, with no activity or backend, so only
        // icon choice is tested.
        AMap map = new MapView(RuntimeEnvironment.getApplication()).getMap();
        OrderMapManager mgr = OrderMapManager.obtain();
        mgr.setMap(map);
        Date now = new Date();
        // Fixing the manager's clock makes every case's offset relative to one known instant.
        mgr.setNow(now);
        // Each case is {status, seconds from now for the order's dates, expected icon}; e.g. {380,
        // -49 * 3600} dates the order 49 hours ago and expects the orange delivery icon.
        Object[][] cases = {
                {220, 25 * 3600, R.mipmap.marker_order_fetch_green},
                {200, -60, R.mipmap.marker_order_fetch_overtime},
                {360, -48 * 3600, R.mipmap.delivery_green},
                {380, -49 * 3600, R.mipmap.delivery_orange},
                {400, -60 * 3600, R.mipmap.delivery_red}};
        for (Object[] c : cases) {
            // The offset is turned into milliseconds in long arithmetic: 25 * 3600 becomes now +
            // 90,000,000 ms. Each case adds one marker and checks only the newest.
            mgr.addOrderMarker(order((Integer) c[0], new Date(now.getTime() + (Integer) c[1] * 1000L)));
            List<Marker> markers = map.getMapScreenMarkers();
            assertEquals(c[0] + " " + c[1], c[2], markers.get(markers.size() - 1).getIcon().getResId());
        }
        // Index 3 is the fourth case (status 380, 49 hours ago), whose title reports 49 hours.
        assertEquals("服务时长：49小时", map.getMapScreenMarkers().get(3).getTitle());
    }

    static Order order(int status, Date date) {
        // Formats in the default time zone to whole seconds; the same string serves as expected
        // start, expected end and pick date.
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        Order order = new Order();
        order.setStatus(status);
        order.setExpectDateB(at);
        order.setExpectDateE(at);
        order.setPickDate(at);
        order.setPickLatitude("40.05");
        order.setPickLogitude("116.30");
        return order;
    }
}
