/*
 * Drives the two older pricing screens through the same choose, price and push path, then checks
 * the order the backend stored. SelectedClothesActivity prices per category row, and
 * SelectedClothesV2Activity prices per product with a sheet priced by the server. Both are opened
 * with PickUpScreensTest.openAs after logInIntent. confirmPush ends each run: it answers the push
 * dialog, waits for the success toast and returns the intent of the screen started next.
 */
package com.calvedor.sender.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvedor.sender.AppTest;
import com.calvedor.sender.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.calvedor.sender.activity.PickUpScreensTest.addFromSearch;
import static com.calvedor.sender.activity.PickUpScreensTest.addTrousersFromSearch;
import static com.calvedor.sender.activity.PickUpScreensTest.clickInRow;
import static com.calvedor.sender.activity.PickUpScreensTest.openAs;
import static com.calvedor.sender.activity.PickUpScreensTest.shown;
import static com.calvedor.sender.activity.PickUpScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earlier pricing screens (by category, and by product with the sheet), opened as an order row opens V3. */
public class EarlierPricingScreensTest extends AppTest {

    /** Confirms the push dialog showing this text and returns the screen it opens. */
    private static Intent confirmPush(Activity pricing, final String question) {
        // Polled rather than checked once, because the dialog with this question may not be up yet
        // when confirmPush is called; each poll reads whichever dialog is newest.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), question) != null;
            }
        });
        // Only this dialog's btn_ok sends the push, and the 操作成功 toast is awaited before the
        // screen is checked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "操作成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A screen that pushed finishes itself; getNextStartedActivity also takes that intent off
        // the shadow's list, so a second call would not return it.
        assertTrue(pricing.isFinishing());
        return shadowOf(pricing).getNextStartedActivity();
    }

    @Test
    public void bothEarlierVersionsPriceTheChosenClothesAndPushThePayment() {
        logInIntent(USER, PASSWORD);
        // Order 1006 is priced here by category rows.
        final SelectedClothesActivity byCategory = openAs(backend, SelectedClothesActivity.class, "1006");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the rows are shown 100 ms after they are added
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // ll_send_to_pay becoming visible is taken as the sign that the rows are in place.
                return byCategory.findViewById(R.id.ll_send_to_pay).getVisibility() == View.VISIBLE;
            }
        });
        View rows = byCategory.findViewById(R.id.ll_price_container);
        // Pushing before any piece is chosen is refused at once with the 请先计价 toast, and no dialog
        // opens.
        text(byCategory.getWindow().getDecorView(), "计价完成").performClick();
        assertEquals("请先计价", ShadowToast.getTextOfLatestToast());
        // Three adds and one sub leave this row at two pieces, and the checks below then see 40.00
        // with a 10.00 fee.
        clickInRow(rows, "衬衫,T恤,POLO衫,马甲", R.id.ll_price_add);
        clickInRow(rows, "衬衫,T恤,POLO衫,马甲", R.id.ll_price_add);
        clickInRow(rows, "衬衫,T恤,POLO衫,马甲", R.id.ll_price_add);
        clickInRow(rows, "衬衫,T恤,POLO衫,马甲", R.id.ll_price_sub);
        assertEquals("订单满100元，免取送费", shown(byCategory, R.id.text_trance_price_desc));
        assertEquals("40.00", shown(byCategory, R.id.tv_total_price));
        assertEquals("10.00", shown(byCategory, R.id.trans_price_text));
        ((EditText) byCategory.findViewById(R.id.et_price_demo)).setText("轻洗");
        text(byCategory.getWindow().getDecorView(), "计价完成").performClick();
        // The question repeats the 40.00 total; the backend stores the same amount as totalPrice
        // 40.
        Intent waiting = confirmPush(byCategory, "客户应支付金额：40.00元，确定推送？");
        assertEquals(WaitingPayedActivity.class.getName(), waiting.getComponent().getClassName());
        JsonObject order = backend.order("1006");
        assertEquals("40", order.get("totalPrice").getAsString());
        // Only the one row that was changed becomes an item, and the text typed into et_price_demo
        // is stored as the memo.
        assertEquals(1, order.getAsJsonArray("items").size());
        assertEquals("轻洗", order.get("memo").getAsString());

        // Order 1007 is priced by product: one 衬衫 from the grid and one 西裤 from the search.
        final SelectedClothesV2Activity byProduct = openAs(backend, SelectedClothesV2Activity.class, "1007");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return byProduct.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE;
            }
        });
        clickInRow(byProduct.findViewById(R.id.recycler_view), "衬衫", R.id.btn_add);
        addTrousersFromSearch(byProduct);
        // On this screen the first ll_send_to_pay click only has the choice priced; the same
        // button, now labelled 确认推送支付, pushes on the second click.
        byProduct.findViewById(R.id.ll_send_to_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(byProduct, R.id.tv_total_price).equals("合计：43.00元");
            }
        });
        assertEquals("10.00", shown(byProduct, R.id.tv_trans_fee));
        assertEquals("确认推送支付", shown(byProduct, R.id.tv_send_pay));
        byProduct.findViewById(R.id.ll_send_to_pay).performClick();
        waiting = confirmPush(byProduct, "客户应支付金额：43.00元，确定推送？");
        assertEquals(WaitingPayedV2Activity.class.getName(), waiting.getComponent().getClassName());
        // The V2 waiting screen gets the order id as an extra, and the order keeps two clothes,
        // one per product chosen.
        assertEquals("1007", waiting.getStringExtra("order_id"));
        assertEquals(2, backend.order("1007").getAsJsonArray("clothes").size());

        // Without hot products the first tab is a real category, and the search offers it too.
        backend.dropHots();
        final SelectedClothesV2Activity noHots = openAs(backend, SelectedClothesV2Activity.class, "1006");
        // With hot products dropped, order 1006 is reopened; the query 衬 must hide 西裤 and offer
        // 衬衫, and one 衬衫 makes the total 25.00.
        waitFor(() -> noHots.findViewById(R.id.btn_right).getVisibility() == View.VISIBLE);
        addFromSearch(noHots, "衬", "西裤", "衬衫");
        waitFor(() -> shown(noHots, R.id.tv_total_price).equals("合计：25.00元"));
    }
}
