/*
 * Walks the pick-up screens through an order's cycle: choosing and pricing clothes on
 * SelectedClothesV3Activity, pushing the payment, waiting for it, scanning bag tags and showing
 * the order detail, each time checking what the backend then holds. Each screen is built from a
 * backend order by openAs, which parses the order JSON into an Order and passes it with the extras
 * an order row uses; open logs in first. The static view helpers find shown text, click a control
 * inside the row showing a text and read the newest dialog, and EarlierPricingScreensTest reuses
 * them. Server replies arrive later, so results are awaited with waitFor before they are read.
 */
package com.calvedor.sender.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvedor.backend.BackendServer;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.ProductAdapter;
import com.calvedor.sender.helper.GlobalManager;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.Product;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.WashDetailView;
import com.calvedor.sender.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pick-up screens, each started after logging in the way an order row starts it, with an order
 * of the backend stand-in.
 */
public class PickUpScreensTest extends AppTest {

    // ---- helpers ----------------------------------------------------------------------------------

    private <T extends Activity> T open(Class<T> screen, String orderId) {
        // Logs in as USER before the screen is built.
        logInIntent(USER, PASSWORD);
        return openAs(screen, orderId);
    }

    private <T extends Activity> T openAs(Class<T> screen, String orderId) {
        return openAs(backend, screen, orderId);
    }

    /** Starts the screen for the backend's order with the extras an order row gives, as the operator already logged in. */
    static <T extends Activity> T openAs(BackendServer backend, Class<T> screen, String orderId) {
        // The Order is parsed from the backend's own JSON, so the extras and the serialized order
        // match what the backend stores for that id.
        Order order = JsonParser.jsonToObject(backend.order(orderId).toString(), Order.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("order_no", order.getOrderNo());
        intent.putExtra("order_addr", order.getPickAddress());
        intent.putExtra("order_user", order.getPickContact());
        intent.putExtra("order_phone", order.getPickMobile());
        intent.putExtra("order", order);
        // setup() takes the screen through create, start and resume, and settle() then lets its
        // pending work run before it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private SelectedClothesV3Activity openPricing(String orderId) {
        final SelectedClothesV3Activity pricing = open(SelectedClothesV3Activity.class, orderId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // btn_right becoming visible is the sign waited for before the grid is used.
                return pricing.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE;
            }
        });
        return pricing;
    }

    /** The shown TextView with exactly this text. */
    static TextView text(View root, String text) {
        // A view that is not VISIBLE ends the search of its whole subtree, so text under a hidden
        // or invisible parent is never found, even if that child itself is visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts; children are searched in order, depth
        // first, and the first match is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with this id in the row that shows the text. */
    static void clickInRow(View root, String rowText, int id) {
        View row = text(root, rowText);
        assertNotNull(rowText + " not shown", row);
        // Walks up from the matched text to the nearest ancestor that contains the id and treats
        // it as the row, so the click reaches that row's control and not a control with the same
        // id in another row.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        // settle() lets the screen handle the click before the caller checks anything.
        settle();
    }

    private static void clickText(View root, String text) {
        TextView view = text(root, text);
        assertNotNull(text + " not shown", view);
        // A CompoundButton is set checked instead of clicked, so one that is already checked stays
        // checked rather than being toggled off.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(true);
        } else {
            view.performClick();
        }
        settle();
    }

    private static View dialogView() {
        // Always the newest dialog, so once a second dialog opens the first can no longer be
        // reached here.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static String shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static String shown(View root, int id) {
        // Casts to TextView, so the id must belong to a TextView or a subclass such as EditText or
        // Button.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitForText(final View root, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(root, text) != null;
            }
        });
    }

    // ---- jobs ---------------------------------------------------------------------------------------

    @Test
    public void pricingChoosesProductsByCategoryLabelAndSizeThenPricesTheServices() {
        // Two 衬衫 and one 羽绒服 (added, removed, added again) make 3 pieces.
        SelectedClothesV3Activity pricing = openPricing("1006");
        View screen = pricing.getWindow().getDecorView();
        View grid = pricing.findViewById(R.id.recycler_view);
        clickInRow(grid, "衬衫", R.id.btn_add);
        clickInRow(grid, "衬衫", R.id.btn_add);
        clickInRow(grid, "羽绒服", R.id.btn_add);
        clickInRow(grid, "羽绒服", R.id.btn_minus);
        clickInRow(grid, "羽绒服", R.id.btn_add);
        assertEquals("合计：3件", shown(pricing, R.id.tv_total_price));

        // The 类别二 tab narrows the grid to its own products: 运动鞋 shows and 衬衫 is gone. After 全部 and
        // then 家居, 地毯 asks for a size in a dialog, and size 3 makes the count 4.
        clickText(screen, "类别二");
        assertNotNull(text(grid, "运动鞋"));
        assertNull(text(grid, "衬衫"));
        clickText(screen, "全部");
        clickText(screen, "家居");
        clickInRow(grid, "地毯", R.id.btn_add);
        ((EditText) dialogView().findViewById(R.id.edit_size)).setText("3");
        dialogView().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals("合计：4件", shown(pricing, R.id.tv_total_price));
        assertTrue(shownTexts(screen).contains("4"));

        // The first ll_send_to_pay click asks for the priced sheet; the sheet names 地毯 with its
        // size in brackets, and the total becomes 195.00.
        pricing.findViewById(R.id.ll_send_to_pay).performClick();
        waitForText(screen, "确认推送支付");
        View sheet = pricing.findViewById(R.id.listview);
        assertNotNull(text(sheet, "地毯(3)"));
        assertEquals("合计：195.00元", shown(pricing, R.id.tv_total_price));

        // The 羽绒服 row's service dialog lists 精洗 at 30.00; choosing it, adding one and confirming
        // reprices that row to 85.00 and the total from 195.00 to 205.00, with a 0.00 fee.
        clickInRow(sheet, "羽绒服", R.id.tv_addservice);
        waitForText(dialogView(), "精洗");
        assertTrue(shownTexts(dialogView()).contains("30.00"));
        clickText(dialogView(), "精洗");
        dialogView().findViewById(R.id.btn_add).performClick();
        dialogView().findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(sheet, "85.00") != null;
            }
        });
        assertEquals("合计：205.00元", shown(pricing, R.id.tv_total_price));
        assertEquals("0.00", shown(pricing, R.id.tv_trans_fee));
    }

    /** Searches the pricing screen's products for 裤, adds one 西裤 and hands the choice back to the screen. */
    static void addTrousersFromSearch(Activity pricing) {
        // The query 裤 must hide 衬衫 and show 西裤 and 牛仔裤; 西裤, listed first, is the one added.
        addFromSearch(pricing, "裤", "衬衫", "西裤", "牛仔裤");
    }

    /** Searches for the query, which hides the product gone, sees the products shown, adds one of the first and hands the choice back. */
    static void addFromSearch(Activity pricing, String query, final String gone, String... shown) {
        // btn_right starts the search screen for a result; the same request intent builds the
        // search screen and later delivers its result back.
        pricing.findViewById(R.id.btn_right).performClick();
        Intent request = shadowOf(pricing).getNextStartedActivityForResult().intent;
        final SelectedClothesV2SearchActivity search =
                Robolectric.buildActivity(SelectedClothesV2SearchActivity.class, request).setup().get();
        final View grid = search.findViewById(R.id.gridview_product);
        ((EditText) search.findViewById(R.id.search)).setText(query);
        // The disappearance of gone shows that the query has been applied, so the shown products
        // are checked only after that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(grid, gone) == null;
            }
        });
        for (String product : shown) {
            assertNotNull(product, text(grid, product));
        }
        // Only the first of the shown names is added, once.
        clickInRow(grid, shown[0], R.id.btn_add);
        // img_back must finish the search screen with the choice as its result; receiveResult then
        // hands that intent to the pricing screen as an OK result.
        search.findViewById(R.id.img_back).performClick();

        assertTrue(search.isFinishing());
        shadowOf(pricing).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        settle();
    }

    @Test
    public void searchFiltersTheProductsByNameAndHandsTheChoiceBack() {
        SelectedClothesV3Activity pricing = openPricing("1006");
        addTrousersFromSearch(pricing);
        // The single 西裤 from the search counts as 1 piece on the pricing screen.
        assertEquals("合计：1件", shown(pricing, R.id.tv_total_price));

        // A grid built without a selection list shows a list handed to it later and counts adds.
        HashMap<Product, Integer> counts = new HashMap<Product, Integer>();
        Product shirt = new Product(101);
        // The adapter starts from an empty list and gets its products later through setProducts;
        // the add click at position 0 counts into the counts map, keyed by the Product.
        ProductAdapter grid = new ProductAdapter(pricing, new ArrayList<Product>(), counts, null);
        grid.setProducts(Arrays.asList(shirt));
        grid.getView(0, null, null).findViewById(R.id.btn_add).performClick();
        assertEquals(Integer.valueOf(1), counts.get(shirt));
    }

    @Test
    public void pushingThePaymentSavesThePriceAndOpensWaitingForPayment() {
        SelectedClothesV3Activity pricing = openPricing("1006");
        clickInRow(pricing.findViewById(R.id.recycler_view), "衬衫", R.id.btn_add);
        // The first click prices; once the button shows 确认推送支付 the second click pushes, and the
        // dialog asks to confirm 25.00 for one 衬衫.
        pricing.findViewById(R.id.ll_send_to_pay).performClick();
        waitForText(pricing.getWindow().getDecorView(), "确认推送支付");
        pricing.findViewById(R.id.ll_send_to_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(dialogView(), "客户应支付金额：25.00元，确定推送？") != null;
            }
        });
        dialogView().findViewById(R.id.btn_ok).performClick();
        waitForToast("操作成功");

        // After the success toast the screen finishes and opens WaitingPayedV2Activity for the
        // same id; the backend then holds payStatus 10, totalPrice 25 and one cloth.
        Intent next = shadowOf(pricing).getNextStartedActivity();
        assertEquals(WaitingPayedV2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("1006", next.getStringExtra("order_id"));
        assertTrue(pricing.isFinishing());
        JsonObject order = backend.order("1006");
        assertEquals(10, order.get("payStatus").getAsInt());
        assertEquals("25", order.get("totalPrice").getAsString());
        assertEquals(1, order.getAsJsonArray("clothes").size());
    }

    @Test
    public void waitingForPaymentShowsThePricedOrderThenTheScanOnceTheCustomerPaid() {
        // Order 1007 is already priced: the V2 waiting screen lists its two clothes, shows 无备注 for
        // no memo and keeps pay_parent INVISIBLE.
        final WaitingPayedV2Activity waiting = open(WaitingPayedV2Activity.class, "1007");
        List<String> texts = shownTexts(waiting);
        assertTrue(texts.containsAll(Arrays.asList("等待支付", "订单号：LD1007", "衬衫", "T恤", "无备注", "10.00", "35.00")));
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.pay_parent).getVisibility());

        // ll_reselect reopens the V3 screen with the order's two pieces already counted.
        waiting.findViewById(R.id.ll_reselect).performClick();
        Intent reselect = shadowOf(waiting).getNextStartedActivity();
        assertEquals(SelectedClothesV3Activity.class.getName(), reselect.getComponent().getClassName());
        final SelectedClothesV3Activity pricing = Robolectric.buildActivity(SelectedClothesV3Activity.class, reselect).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(pricing, R.id.tv_total_price).equals("合计：2件");
            }
        });

        // Once the backend marks 1007 paid, btn_right reloads the screen: the title turns to 已支付,
        // reselecting is GONE, and ll_scan_tagno opens ScanTagnoActivity while this screen
        // finishes.
        backend.markPaid("1007");
        waiting.findViewById(R.id.btn_right).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(waiting, R.id.tv_title).equals("已支付");
            }
        });
        assertEquals(View.GONE, waiting.findViewById(R.id.ll_reselect).getVisibility());
        waiting.findViewById(R.id.ll_scan_tagno).performClick();
        Intent scan = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ScanTagnoActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("1007", scan.getStringExtra("order_id"));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void scannedTagsAreListedOnceWithTheirMemosAndSubmitted() {
        ScanTagnoActivity scan = open(ScanTagnoActivity.class, "1008");
        EditText field = (EditText) scan.findViewById(R.id.et_tagno);
        // Committing with no tags is refused with the toast.
        scan.findViewById(R.id.btn_commit).performClick();
        assertEquals("请先扫描袋号", ShadowToast.getTextOfLatestToast());

        // A tag is added with the keyboard's done action or with btn_add_tag; " B2 " is stored as
        // B2, and entering B1 again only shows the already-added toast, leaving 2 rows.
        field.setText("B1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.setText(" B2 ");
        scan.findViewById(R.id.btn_add_tag).performClick();
        field.setText("B1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("袋号已添加：B1", ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) scan.findViewById(R.id.lv_tags);
        assertEquals(2, list.getAdapter().getCount());
        // Pending work runs before the list's rows are searched as child views.
        settle();
        // tv_memo_switch opens the memo field of the B2 row; child 1 is that row because B2 was
        // added second.
        clickInRow(list, "B2", R.id.tv_memo_switch);
        ((EditText) list.getChildAt(1).findViewById(R.id.et_memo)).setText("易碎");

        // Commit asks for confirmation; after the success toast the backend holds both bags, B2
        // with the 易碎 memo, and the order detail then shows 已扫描收袋.
        scan.findViewById(R.id.btn_commit).performClick();
        dialogView().findViewById(R.id.btn_ok).performClick();
        waitForToast("操作成功");
        assertTrue(scan.isFinishing());
        JsonArray bags = backend.order("1008").getAsJsonArray("bags");
        assertEquals(2, bags.size());
        assertTrue(bags.toString().contains("\"bagCode\":\"B2\",\"memo\":\"易碎\""));

        OrderDetailActivity detail = open(OrderDetailActivity.class, "1008");
        waitForText(detail.getWindow().getDecorView(), "已扫描收袋");
    }

    @Test
    public void orderDetailShowsTheOrderItsCategoriesAndBags() {
        // A second operator logs in for order 1019.
        logInIntent("13900000002", "654321");
        // Before the category names have arrived, the rows name the category ids.
        GlobalManager.getInstance().setPriceDatas(null);
        View early = openAs(OrderDetailActivity.class, "1019").getWindow().getDecorView();
        waitForText(early, "订单号：LD1019");
        assertTrue(shownTexts(early).containsAll(Arrays.asList("1", "2", "B10191")));
        // initPriceData loads the category names again, and the test waits until they are stored,
        // so the reopened screen shows names such as 衬衫 and 外套 instead of ids.
        GlobalManager.getInstance().initPriceData(RuntimeEnvironment.getApplication());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalManager.getInstance().getPriceDatas() != null;
            }
        });
        OrderDetailActivity detail = openAs(OrderDetailActivity.class, "1019");
        View screen = detail.getWindow().getDecorView();
        waitForText(screen, "订单号：LD1019");
        List<String> texts = shownTexts(screen);
        assertTrue(texts.containsAll(Arrays.asList("待交接", "何先生", "衬衫", "2", "外套", "B10191", "无", "待转运")));

        // Order 1009 has clothes but no bags: the bag section is GONE and no cloth number such as
        // 1009-1 is shown.
        OrderDetailActivity clothes = openAs(OrderDetailActivity.class, "1009");
        waitForText(clothes.getWindow().getDecorView(), "牛仔裤");
        assertEquals(View.GONE, clothes.findViewById(R.id.view_bagdetail).getVisibility());
        assertNull(text(clothes.getWindow().getDecorView(), "1009-1"));
        // A row shown again for a cloth past 40 keeps no status of the cloth before.
        Order order = JsonParser.jsonToObject("{\"status\":360,\"clothes\":[{\"status\":10},{\"status\":50}]}", Order.class);
        WashDetailView.WashDetailAdapter rows = new WashDetailView.WashDetailAdapter(clothes, order);
        // getView(1, row, null) passes the first row back for reuse, so the status-50 cloth is
        // bound into a row already filled for the status-10 one, and tv_count must come out empty.
        View row = rows.getView(0, null, null);
        rows.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void customerPayingOnTheCourierPhoneIsRefusedByTheStandInPaymentServices() {
        // On the older waiting screen pay_parent is VISIBLE and opens a dialog asking for 35.00元.
        WaitingPayedActivity waiting = open(WaitingPayedActivity.class, "1007");
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.pay_parent).getVisibility());
        waiting.findViewById(R.id.pay_parent).performClick();
        assertTrue(shownTexts(dialogView()).contains("35.00元"));
        // The ll_ali_pay option ends with the 支付失败 toast, and the dialog closes.
        dialogView().findViewById(R.id.ll_ali_pay).performClick();
        waitForToast("支付失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        waiting.findViewById(R.id.pay_parent).performClick();
        // Clearing toasts makes sure the later wait for 支付失败 is met by the second attempt, not the
        // first.
        ShadowToast.reset();
        // The ll_we_pay option starts an activity, and its intent is reused below.
        dialogView().findViewById(R.id.ll_we_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(waiting).peekNextStartedActivity() != null;
            }
        });
        // An Intent saying "paid" (errCode 0), as any app could send it, is still unpaid.
        Intent answer = shadowOf(waiting).getNextStartedActivity().putExtra("errCode", 0);
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitForToast("支付失败");
        // Neither the toast nor the order changes because of the intent: payStatus for 1007 stays
        // 10.
        assertEquals(10, backend.order("1007").get("payStatus").getAsInt());
    }

    // ---- rules --------------------------------------------------------------------------------------

    /** Opens the sheet priced by the server, once something is chosen. */
    private static View priceSheet(SelectedClothesV3Activity pricing) {
        // Needs at least one piece chosen; with none, the click is refused with 请先计价 and no sheet
        // appears.
        pricing.findViewById(R.id.ll_send_to_pay).performClick();
        waitForText(pricing.getWindow().getDecorView(), "确认推送支付");
        return pricing.findViewById(R.id.listview);
    }

    /**
     * Compares the whole label, so total must include the 合计： prefix and the 元 suffix.
     */
    private static void waitForTotal(final SelectedClothesV3Activity pricing, final String total) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(pricing, R.id.tv_total_price).equals(total);
            }
        });
    }

    @Test
    public void anEmptyChoiceIsRefusedAndTheSheetsStepperRepricesIt() {
        SelectedClothesV3Activity pricing = openPricing("1006");
        // Before anything is chosen the first click is refused with 请先计价.
        pricing.findViewById(R.id.ll_send_to_pay).performClick();
        assertEquals("请先计价", ShadowToast.getTextOfLatestToast());

        clickInRow(pricing.findViewById(R.id.recycler_view), "衬衫", R.id.btn_add);
        View sheet = priceSheet(pricing);
        assertEquals("合计：25.00元", shown(pricing, R.id.tv_total_price));
        // The sheet's stepper reprices after a reply: one more 衬衫 raises the total by 15.00, from
        // 25.00 to 40.00, and minus brings it back to 25.00.
        clickInRow(sheet, "衬衫", R.id.btn_add);
        waitForTotal(pricing, "合计：40.00元");
        clickInRow(sheet, "衬衫", R.id.btn_minus);
        waitForTotal(pricing, "合计：25.00元");
    }

    @Test
    public void aSizeIsAskedForAndTheInsuranceStepperKeepsItsBounds() {
        final SelectedClothesV3Activity pricing = openPricing("1006");
        View screen = pricing.getWindow().getDecorView();
        View grid = pricing.findViewById(R.id.recycler_view);
        // 地毯 asks for a size: OK with an empty size, and with 3000000000, which is larger than
        // Integer.MAX_VALUE, both get the input_size toast; 2 is accepted.
        clickText(screen, "家居");
        clickInRow(grid, "地毯", R.id.btn_add);
        dialogView().findViewById(R.id.btn_ok).performClick();
        assertEquals(pricing.getString(R.string.input_size), ShadowToast.getTextOfLatestToast());
        // Toasts are cleared so the second input_size check sees a new toast.
        ShadowToast.reset();
        ((EditText) dialogView().findViewById(R.id.edit_size)).setText("3000000000");
        dialogView().findViewById(R.id.btn_ok).performClick();
        assertEquals(pricing.getString(R.string.input_size), ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView().findViewById(R.id.edit_size)).setText("2");
        dialogView().findViewById(R.id.btn_ok).performClick();
        // the grid's minus takes off the newest piece
        clickInRow(grid, "地毯", R.id.btn_add);
        ((EditText) dialogView().findViewById(R.id.edit_size)).setText("5");
        dialogView().findViewById(R.id.btn_ok).performClick();
        // A second 地毯 of size 5 is added and then removed by the grid's minus, leaving the size-2
        // piece; one 皮包 is then added from 鞋包.
        clickInRow(grid, "地毯", R.id.btn_minus);
        clickText(screen, "鞋包");
        clickInRow(grid, "皮包", R.id.btn_add);
        final View sheet = priceSheet(pricing);
        assertNotNull(text(sheet, "地毯(2)"));

        // In the sheet's service dialog an empty dialog_edit_input_size gets the input_size toast
        // and the dialog stays open; size 4 then replaces 2 in the row label.
        clickInRow(sheet, "地毯(2)", R.id.tv_addservice);
        waitForText(dialogView(), "精洗");
        ((EditText) dialogView().findViewById(R.id.dialog_edit_input_size)).setText("");
        dialogView().findViewById(R.id.btn_ok).performClick();
        assertEquals(pricing.getString(R.string.input_size), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) dialogView().findViewById(R.id.dialog_edit_input_size)).setText("4");
        dialogView().findViewById(R.id.btn_ok).performClick();
        waitForText(sheet, "地毯(4)");

        clickInRow(sheet, "皮包", R.id.tv_addservice);
        TextView percent = (TextView) dialogView().findViewById(R.id.et_insurance_percent);
        // The insurance percent steps 4, 3, then straight to 0: below 3 the stepper drops to 0,
        // and one add from 0 goes back to 3, not 1.
        for (String expected : new String[]{"4", "3", "0"}) {
            dialogView().findViewById(R.id.btn_minus).performClick();
            assertEquals(expected, percent.getText().toString());
        }
        dialogView().findViewById(R.id.btn_add).performClick();
        assertEquals("3", percent.getText().toString());
        dialogView().findViewById(R.id.btn_ok).performClick();
        // With the 地毯 at size 4 and the 皮包 at 3 percent, the total becomes 260.00.
        waitForTotal(pricing, "合计：260.00元");
    }

    @Test
    public void refusalsAndFailuresShowTheirMessages() {
        logInIntent(USER, PASSWORD);
        // An order id the backend does not know shows 订单不存在 on the waiting screen.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), WaitingPayedV2Activity.class);
        missing.putExtra("order_id", "9999");
        WaitingPayedV2Activity unknown = Robolectric.buildActivity(WaitingPayedV2Activity.class, missing).setup().get();
        waitForText(unknown.getWindow().getDecorView(), "订单不存在");

        WaitingPayedActivity paying = openAs(WaitingPayedActivity.class, "1007");
        // The order is marked paid after the screen opened, so the payment attempt is refused and
        // the toast carries the reason 订单已支付.
        backend.markPaid("1007");
        paying.findViewById(R.id.pay_parent).performClick();
        dialogView().findViewById(R.id.ll_ali_pay).performClick();
        waitForToast("支付失败：订单已支付");

        // Bags cannot be committed for the unpaid order 1006: 订单尚未支付 comes back as a toast and the
        // scan screen stays open.
        ScanTagnoActivity scan = openAs(ScanTagnoActivity.class, "1006");
        ((EditText) scan.findViewById(R.id.et_tagno)).setText("B9");
        scan.findViewById(R.id.btn_add_tag).performClick();
        scan.findViewById(R.id.btn_commit).performClick();
        dialogView().findViewById(R.id.btn_ok).performClick();
        waitForToast("订单尚未支付");
        assertFalse(scan.isFinishing());

        // With the backend stopped, the waiting screen shows rl_network_fail.
        backend.stop();
        WaitingPayedV2Activity offline = openAs(WaitingPayedV2Activity.class, "1007");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offline.findViewById(R.id.rl_network_fail).getVisibility() == View.VISIBLE;
            }
        });
    }
}
