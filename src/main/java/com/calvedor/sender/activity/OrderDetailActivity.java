/*
 * Shows one order in full. The order passed in the launching intent supplies only the id: initData
 * fetches the details with the user's access token behind a loading dialog. The reply comes back
 * as a Message through the handler into handlerMessage. There the parsed detail fills the order
 * header view and, depending on which lists are non-empty, the price, bag and wash sections, with
 * the wash section hiding the other two. Messages that arrive after the activity has started
 * finishing are dropped.
 */
package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderDetailResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.BagDetailView;
import com.calvedor.sender.view.OrderView;
import com.calvedor.sender.view.PriceDetailView;
import com.calvedor.sender.view.WashDetailView;

import java.util.Date;

public class OrderDetailActivity extends InitActivity {

    private Order orderDetail;
    private MyVolley detailVolley;
    private Order order;

    private OrderView viewOrder;

    private PriceDetailView viewPriceDetail;

    private WashDetailView viewWashDetail;

    private BagDetailView viewBagDetail;

    /**
     * Every reply from MyVolley is delivered here, and skipping it while finishing stops a late
     * reply from touching the views of a closing screen.
     */
    protected Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (!isFinishing())
                handlerMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "order" extra is put by OrderSearchActivity.onItemClick. It is read before
        // super.onCreate so it is set before any setup the superclass runs; initData dereferences
        // it and fails if the extra is missing.
        order = (Order) getIntent().getSerializableExtra("order");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        // The two message codes passed here come back as msg.what for the success and failure
        // cases in handlerMessage.
        detailVolley = new MyVolley(this, Const.Message.MSG_GET_DETAIL_SUCC, Const.Message.MSG_GET_DETAIL_FAIL);

        UserInfosPref userinfos = UserInfosPref.getInstance(this);
        String token = userinfos.getUser().getAccessToken();
        showLoadingDialog("获取详情");

        // Appends "/" and the order id to the detail URL, so id 42 requests the detail path ending
        // in /42. The dialog shown just before is hidden in both handlerMessage cases.
        detailVolley.requestGet(Const.Request.detail + "/" + order.getId(), getHandler(), token);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_GET_DETAIL_SUCC:
                // arg1 separates an accepted reply from a rejected one. A value matching neither
                // skips both branches but still hides the dialog below.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    OrderDetailResp resp = JsonParser
                            .jsonToObject(msg.obj + "", OrderDetailResp.class);
                    // 获取当前服务器时间
                    Date now = new Date(resp.getNowL());
                    orderDetail = resp.getData();
                    viewOrder = (OrderView) findViewById(R.id.view_order);
                    viewOrder.setOrder(orderDetail);

                    // Each section view is looked up and filled only when its list is non-empty,
                    // so a section with no data is left as the layout gives it.
                    if (orderDetail.getItems() != null && orderDetail.getItems().size() > 0) {
                        viewPriceDetail = (PriceDetailView) findViewById(R.id.view_pricedetail);
                        if (viewPriceDetail != null)
                            viewPriceDetail.setOrder(orderDetail);
                    }
                    if (orderDetail.getBags() != null && orderDetail.getBags().size() > 0) {
                        viewBagDetail = (BagDetailView) findViewById(R.id.view_bagdetail);
                        if (viewBagDetail != null)
                            viewBagDetail.setOrder(orderDetail);
                    }
                    // This check runs last so that, when clothes are present, it can hide the
                    // price and bag sections filled by the two checks above.
                    if (orderDetail.getClothes() != null && orderDetail.getClothes().size() > 0) {
                        viewWashDetail = (WashDetailView) findViewById(R.id.view_washdetail);
                        if (viewWashDetail != null)
                            viewWashDetail.setOrder(orderDetail);
                        if (viewPriceDetail != null) {
                            // 有洗衣明细时，价格明细不显示
                            viewPriceDetail.setVisibility(View.GONE);
                        }
                        if (viewBagDetail != null) {
                            // 有洗衣明细时，包明细不显示
                            viewBagDetail.setVisibility(View.GONE);
                        }
                        if (order.getType() != 2 && viewPriceDetail != null) {
                            // 类型不是 2 时，不显示价格明细
                            viewPriceDetail.setVisibility(View.GONE);
                        }

                    }

                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    Toast.makeText(OrderDetailActivity.this, R.string.load_fail, Toast.LENGTH_LONG).show();
                }
                hideLoadingDialog();
                break;

            // The failure code given to MyVolley is handled like a rejected reply: the dialog is
            // hidden and the load-failure toast shown.
            case Const.Message.MSG_GET_DETAIL_FAIL:
                hideLoadingDialog();
                Toast.makeText(OrderDetailActivity.this, R.string.load_fail, Toast.LENGTH_LONG)
                        .show();
                break;

            default:
                break;
        }
    }

}
