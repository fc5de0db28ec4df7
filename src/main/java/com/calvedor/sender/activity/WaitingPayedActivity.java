/*
 * Loads one order's details by the id passed in the intent, then fills in the price breakdown,
 * item rows, memo and a summary list. Based on pay status, it offers either a pay section or a
 * scan section. The detail request runs on start, from the refresh button, and after PayForDialog
 * reports success. Each reply goes through handlerMessage to refreshViews. The loaded order is
 * kept in a field, and pay and the scan click read it, so they depend on a detail reply having
 * arrived.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.TopAdapter;
import com.calvedor.sender.dialog.PayDialog;
import com.calvedor.sender.dialog.PayForDialog;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.OrderItem;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderDetailResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.NumberUtil;
import com.calvedor.sender.view.MyList;

import java.util.Date;

public class WaitingPayedActivity extends LoadingActivity implements PayForDialog.PaySuccListener, View.OnClickListener {

    Button backBtn;
    Button refreshBtn;
    TextView titleText;
    LinearLayout itemsParent;
    RelativeLayout parent;
    LinearLayout payParent;
    LinearLayout scanParent;
    PayDialog payDialog;
    TopAdapter adapter;

    private MyVolley detailVolley;
    TextView transPriceText, totalAmmountText, memoText, totalPriceText;

    /**
     * orderId builds the detail request path, and orderNo is handed to the payment dialog.
     */
    String orderId, orderNo;
    MyList topList;
    String totalPrice;

    String accessToken;
    /**
     * Null until the first successful detail reply. pay checks for that before building its
     * dialog.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_waiting_payed);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

        orderId = getIntent().getStringExtra("order_id");
        orderNo = getIntent().getStringExtra("order_no");

        // Built before initViews runs, because initViews sends its first request through it.
        detailVolley = new MyVolley(this, Const.Message.MSG_GET_DETAIL_SUCC, Const.Message.MSG_GET_DETAIL_FAIL);
        UserInfosPref userInfos = UserInfosPref.getInstance(this);
        accessToken = userInfos.getUser().getAccessToken();
    }

    @Override
    protected void initViews() {

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("等待支付");
        parent = (RelativeLayout) findViewById(R.id.rl_price_container);
        transPriceText = (TextView) findViewById(R.id.trans_price_text);
        totalAmmountText = (TextView) findViewById(R.id.tv_clothes_total);
        memoText = (TextView) findViewById(R.id.tv_price_demo);
        itemsParent = (LinearLayout) findViewById(R.id.ll_price_container);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        payParent = (LinearLayout) findViewById(R.id.pay_parent);
        scanParent = (LinearLayout) findViewById(R.id.ll_scan_tagno);

        scanParent.setOnClickListener(this);

        topList = (MyList) findViewById(R.id.lv_order_top);

        backBtn = (Button) findViewById(R.id.btn_left);
        refreshBtn = (Button) findViewById(R.id.btn_right);

        refreshBtn.setBackgroundResource(R.mipmap.icon_refresh);

        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual refresh shows a loading dialog rather than the full-screen loading view
                // used on start.
                detailVolley.requestGet(Const.Request.detail + "/" + orderId, getLoadingDialog("刷新中"), getHandler(),
                        accessToken);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The order id is appended as a path segment of the detail endpoint.
        detailVolley.requestGet(Const.Request.detail + "/" + orderId, getHandler(), accessToken);
        showLoding();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    @Override
    public void paySucc() {

        // After payment the order is reloaded so the paid state appears here, and a broadcast
        // tells other screens to refresh their order lists.
        detailVolley.requestGet(Const.Request.detail + "/" + orderId, getLoadingDialog("刷新中"), getHandler(), accessToken);
        sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshViews(Order order) {

        parent.setVisibility(View.VISIBLE);

        totalPrice = order.getTotalPrice();

        // Each optional field keeps or replaces its text only when present. Freight falls back to
        // "0.00", and a memo that is empty or only whitespace gets a placeholder.
        if (!TextUtils.isEmpty(order.getItemsTotalCount()))
            totalAmmountText.setText(order.getItemsTotalCount());

        if (!TextUtils.isEmpty(order.getFreightCharge())) {
            transPriceText.setText(NumberUtil.formatNumber(order.getFreightCharge()));
        } else {
            transPriceText.setText("0.00");
        }

        if (TextUtils.isEmpty(order.getMemo()) || TextUtils.isEmpty(order.getMemo().trim()))
            memoText.setText("无备注");
        else
            memoText.setText(order.getMemo());

        totalPriceText.setText(NumberUtil.formatNumber(order.getTotalPrice()));

        // Old rows are cleared first so a refresh does not stack a second copy of the items.
        itemsParent.removeAllViews();

        if (order.getItems() != null && order.getItems().size() > 0) {

            for (int i = 0; i < order.getItems().size(); i++) {

                OrderItem item = order.getItems().get(i);

                View itemView = getLayoutInflater().inflate(R.layout.price_detail_item, null);

                TextView priceText = (TextView) itemView.findViewById(R.id.tv_clothes_price);
                TextView ammountText = (TextView) itemView.findViewById(R.id.tv_clothes_ammount);
                TextView subPriceText = (TextView) itemView.findViewById(R.id.tv_price_subtotal);

                priceText.setText(item.getDescription());
                // Numbers are turned into strings first, because passing an int to setText would
                // treat it as a resource id.
                ammountText.setText("" + item.getCount());
                subPriceText.setText(NumberUtil.formatNumber("" + item.getTotalPrice()));

                // Rows alternate background colours by index. With three items, rows 0 and 2 are
                // gray and row 1 is light white.
                if (i % 2 == 0)
                    itemView.setBackgroundColor(getResources().getColor(R.color.line_gray));
                else
                    itemView.setBackgroundColor(getResources().getColor(R.color.light_white));

                itemsParent.addView(itemView);
            }
        }

        // An unpaid order shows the pay section and an invisible scan section. A paid order does
        // the reverse and retitles the screen. INVISIBLE keeps each hidden section's space in the
        // layout.
        if (order.getPayStatus() != Order.PAYSTATUS_PAYED) {
            payParent.setVisibility(View.VISIBLE);
            scanParent.setVisibility(View.INVISIBLE);
        } else {
            scanParent.setVisibility(View.VISIBLE);
            payParent.setVisibility(View.INVISIBLE);
            titleText.setText("已支付");
        }

        // A new adapter is built from the fresh order on every refresh.
        adapter = new TopAdapter(this, order);
        topList.setAdapter(adapter);
    }

    @Override
    protected void handlerMessage(Message msg) {

        // Called for every reply, so the loading view clears on success and on failure alike.
        hideLoading();

        switch (msg.what) {

            case Const.Message.MSG_GET_DETAIL_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    parent.setVisibility(View.VISIBLE);
                    payParent.setVisibility(View.VISIBLE);
                    OrderDetailResp orderDetailResp = JsonParser.jsonToObject(msg.obj + "", OrderDetailResp.class);
                    Date now = new Date(orderDetailResp.getNowL());
                    order = orderDetailResp.getData();
                    refreshViews(order);
                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    // A server-reported failure shows its message from obj as the no-data text.
                    showNoData(msg.obj + "");
                }
                break;

            case Const.Message.MSG_GET_DETAIL_FAIL:
                showNetFail();
                break;
        }
    }

    /**
     * Takes a View so it can act as a click handler. It does nothing until an order has loaded,
     * and the dialog reports success back through paySucc.
     */
    public void pay(View v) {

        if (order != null) {
            PayForDialog dialog = new PayForDialog(this, orderNo, order.getTotalPrice()).builder();
            dialog.setPaySuccListener(this);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {

        // refreshViews makes the scan section visible only for a paid order. This screen finishes
        // after opening the scan screen, so it is not returned to.
        if (v == scanParent) {
            Intent intent = new Intent(WaitingPayedActivity.this, ScanTagnoActivity.class);
            intent.putExtra("order_id", order.getId());
            startActivity(intent);
            finish();
        }
    }
}
