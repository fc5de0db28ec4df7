/*
 * Searches orders by typed text and an optional status filter, and pages through the results in a
 * pull-to-refresh list. Editing the text or picking a type from the popup menu sets the same input
 * and status parameters on two MyVolley objects, one for the first page and one for further pages,
 * and then sends the first-page request. Both reply as messages to handlerMessage, which fills or
 * extends the adapter and tracks pageNo against totalPage. Tapping a result opens
 * OrderDetailActivity, and a REFRESH_ORDER_SEARCH broadcast reruns the first-page search.
 */
package com.calvedor.sender.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.OrdersFethingAdapter;
import com.calvedor.sender.dialog.OrderTypeListMenu;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderSearchResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.XListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderSearchActivity extends LoadingActivity implements View.OnClickListener,
        OrderTypeListMenu.OnTypeItemClickedListener, AdapterView.OnItemClickListener, NoItemListener,
        XListView.IXListViewListener {

    @Bind(R.id.text_order_type)
    TextView orderTypeText;
    @Bind(R.id.eidt_order_type)
    EditText orderTypeEdit;
    @Bind(R.id.list_order)
    XListView orderList;

    LinearLayout orderTypeParent;
    List<String> orderTypes = new ArrayList<>();
    OrderTypeListMenu listMenu;
    String selectedOrderType;
    OrdersFethingAdapter orderAdapter;
    MyVolley ordersSearchVolley;
    MyVolley moreOrdersVolley;
    /**
     * Number of the last page shown. It advances only when a further page arrives and is reset to
     * 1 on each first-page reply.
     */
    int pageNo = 1;
    /**
     * Page count taken from the last first-page reply; it stays -1 until one arrives.
     */
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding happens before super.onCreate so the annotated fields are set before any setup
        // the superclass runs, since initViews dereferences them.
        setContentView(R.layout.activity_order_search);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onDestroy, so refresh broadcasts
        // are also handled while the screen is stopped but not yet destroyed.
        registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_SEARCH));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void initData() {
        listMenu = new OrderTypeListMenu(this);
        listMenu.setOnTypeItemClickedListener(this);

        // Both volleys start on page 1 with the same page size. The text watcher and type menu
        // later add input and status to both, so further pages use the same filter as the first.
        ordersSearchVolley = new MyVolley(this, Const.Message.MSG_ORDER_SEARCH_SUCC, Const.Message.MSG_ORDER_SEARCH_FAIL);
        ordersSearchVolley.addParams("pageNo", pageNo);
        ordersSearchVolley.addParams("pageSize", pageSize);
        moreOrdersVolley = new MyVolley(this, Const.Message.MSG_MORE_ORDER_SEARCH_SUCC, Const.Message.MSG_MORE_ORDER_SEARCH_FAIL);
        moreOrdersVolley.addParams("pageNo", pageNo);
        moreOrdersVolley.addParams("pageSize", pageSize);
    }

    @Override
    protected void initViews() {
        orderTypeText.setOnClickListener(this);
        orderTypeParent = (LinearLayout) findViewById(R.id.order_type_parent);

        orderList.setPullLoadEnable(true);
        orderList.setPullRefreshEnable(true);
        orderList.setXListViewListener(this);

        orderTypeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    // Clearing the text hides the list without sending a request, and earlier
                    // results stay in the adapter.
                    getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            orderList.setVisibility(View.INVISIBLE);
                        }
                    });

                } else {
                    // The trimmed text is URL-encoded before it becomes the input parameter.
                    ordersSearchVolley.addParams("input", URLEncoder.encode(content));

                    // A status of 0 means no filter, so the parameter is removed rather than sent.
                    // A label that matches none of the known types also gives 0.
                    if (getOrderStutus(orderTypeText.getText().toString().trim()) != 0) {
                        ordersSearchVolley.addParams("status", getOrderStutus(orderTypeText
                                .getText().toString().trim()));
                    } else {
                        ordersSearchVolley.removeParams("status");
                    }
                    moreOrdersVolley.addParams("input", URLEncoder.encode(content));

                    if (getOrderStutus(orderTypeText.getText().toString().trim()) != 0) {
                        moreOrdersVolley.addParams("status", getOrderStutus(orderTypeText
                                .getText().toString().trim()));
                    } else {
                        moreOrdersVolley.removeParams("status");
                    }
                    // Only the first-page request is sent here; moreOrdersVolley just keeps the
                    // parameters for later onLoadMore calls.
                    ordersSearchVolley.requestGet(Const.Request.orderSearch, getHandler(),
                            UserInfosPref.getInstance(OrderSearchActivity.this).getUser().getAccessToken());
                }
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {
            case Const.Message.MSG_ORDER_SEARCH_SUCC:
                // A refused query is shown as 125 shows a failure.
                if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    orderList.stopRefresh(getResources().getString(R.string.refresh_fail));
                    orderList.setVisibility(View.INVISIBLE);
                    // msg.obj holds the reply text, which is shown as the no-data message.
                    showNoData(msg.obj + "");
                    break;
                }
                // Any reply other than REQUEST_FAIL is treated as a first page: pageNo goes back
                // to 1 and totalPage is refreshed from the paginator.
                pageNo = 1;
                // 更新刷新时间
                orderList.setRefreshTime(DateUtil.getCurrentDate());
                orderList.stopRefresh(getResources().getString(R.string.refresh_succeed));

                OrderSearchResp resp = JsonParser.jsonToObject(msg.obj + "", OrderSearchResp.class);
                List<Order> orders = resp.getData().getResults();
                totalPage = resp.getData().getPagingnator().getTotalPages();
                // 获取当前服务器时间
                Date now = new Date(resp.getNowL());

                // An empty result clears earlier rows from the adapter instead of leaving old
                // orders under the no-result message.
                if (orders == null || orders.size() == 0) {
                    if (orderAdapter != null && orderAdapter.getOrders() != null) {
                        orderAdapter.getOrders().clear();
                        orderAdapter.notifyDataSetChanged();
                    }
                    showNoData(R.string.no_search_result);
                    noDataParent.setOnClickListener(this);

                } else {
                    initList(orders, now);
                    // Screens listening on these two filters are told to refresh only when results
                    // were found.
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
                }
                break;

            case Const.Message.MSG_ORDER_SEARCH_FAIL:
                orderList.stopRefresh(getResources().getString(R.string.refresh_fail));
                orderList.setVisibility(View.INVISIBLE);
                showNoData(msg.obj + "");
                break;

            case Const.Message.MSG_MORE_ORDER_SEARCH_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    // pageNo advances only on an accepted reply, so after a failure the next
                    // onLoadMore asks for the same page again.
                    pageNo++;
                    OrderSearchResp moreResp = JsonParser.jsonToObject(msg.obj + "", OrderSearchResp.class);
                    List<Order> moreOders = moreResp.getData().getResults();
                    loadMoreList(moreOders, new Date(moreResp.getNowL()));

                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    // Stopping the load-more footer on both failure paths lets the user pull
                    // again.
                    orderList.stopLoadMore();
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                }

                break;

            case Const.Message.MSG_MORE_ORDER_SEARCH_FAIL:
                orderList.stopLoadMore();
                Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == orderTypeText) {
            // The current label is passed so the menu can mark it, and the popup is anchored at
            // the type row's parent layout.
            selectedOrderType = orderTypeText.getText().toString().trim();
            listMenu.setSelectedType(selectedOrderType);
            listMenu.showPopupMenu(orderTypeParent);
        }

    }

    @Override
    public void typeItemClickedListener(String type) {

        // The label is set first because getOrderStutus below reads the new type from the text
        // view. The rest mirrors the text watcher.
        orderTypeText.setText(type);
        String content = orderTypeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    orderList.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            ordersSearchVolley.addParams("input", URLEncoder.encode(content));

            if (getOrderStutus(orderTypeText.getText().toString().trim()) != 0) {
                ordersSearchVolley.addParams("status", getOrderStutus(orderTypeText.getText()
                        .toString().trim()));
            } else {
                ordersSearchVolley.removeParams("status");
            }

            moreOrdersVolley.addParams("input", URLEncoder.encode(content));

            if (getOrderStutus(orderTypeText.getText().toString().trim()) != 0) {
                moreOrdersVolley.addParams("status", getOrderStutus(orderTypeText.getText()
                        .toString().trim()));
            } else {
                moreOrdersVolley.removeParams("status");
            }

            ordersSearchVolley.requestGet(Const.Request.orderSearch, getHandler(),
                    UserInfosPref.getInstance(this).getUser().getAccessToken());
        }
    }

    private void initList(List<Order> orders, Date now) {
        orderList.setVisibility(View.VISIBLE);
        hideNoData();
        // The adapter is created on the first non-empty result. Later results replace its list
        // contents in place and notify it.
        if (orderAdapter == null) {
            orderAdapter = new OrdersFethingAdapter(this);
            orderAdapter.setNoItemListener(this);
            orderAdapter.setOrders(orders);
            orderAdapter.setNow(now);
            orderList.setAdapter(orderAdapter);
            orderList.setOnItemClickListener(this);
        } else {
            orderAdapter.getOrders().clear();
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();
        }
        // For example, totalPage 3 with pageNo 1 keeps pull-to-load on, while totalPage 1 turns it
        // off.
        if (pageNo >= totalPage) {
            orderList.setPullLoadEnable(false);
        } else {
            orderList.setPullLoadEnable(true);
        }
    }

    /**
     * Maps the shown type label to a status code by comparing it against the order_type string
     * resources. The first label and any unknown label both return 0; a label equal to order_type3
     * yields 210.
     */
    private int getOrderStutus(String orderTypeStr) {
        int status = 0;
        if (orderTypeStr.equals(getString(R.string.order_type1))) {
            status = 0;
        } else if (orderTypeStr.equals(getString(R.string.order_type2))) {
            status = 200;
        } else if (orderTypeStr.equals(getString(R.string.order_type3))) {
            status = 210;
        } else if (orderTypeStr.equals(getString(R.string.order_type4))) {
            status = 230;
        } else if (orderTypeStr.equals(getString(R.string.order_type5))) {
            status = 10086;
        }
        return status;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The order is sent under the "order" key that OrderDetailActivity reads in onCreate.
        Order item = (Order) parent.getAdapter().getItem(position);
        intent.putExtra("order", item);
        startActivity(intent);
    }

    @Override
    public void noItem() {
    }

    @Override
    public void onRefresh() {
        // Refresh always asks for page 1, keeping the input and status already set.
        ordersSearchVolley.addParams("pageNo", 1);
        ordersSearchVolley.requestGet(Const.Request.orderSearch, getHandler(),
                UserInfosPref.getInstance(OrderSearchActivity.this).getUser().getAccessToken());

    }

    @Override
    public void onLoadMore() {
        // For example, with pageNo 2 this requests page 3; pageNo itself changes only when that
        // reply arrives.
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.orderSearch, getHandler(),
                UserInfosPref.getInstance(OrderSearchActivity.this).getUser().getAccessToken());

    }


    private void loadMoreList(List<Order> moreOders, Date now) {
        // The footer is stopped before the null check, so it stops even when no rows come back.
        orderList.stopLoadMore();
        if (moreOders != null) {
            // Uses the orderAdapter created by an earlier non-empty first page and appends the new
            // rows after the current ones.
            orderAdapter.getOrders().addAll(moreOders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();
            // 如果没有要加载的数据，置为不可加载
            if (pageNo >= totalPage) {
                orderList.setPullLoadEnable(false);
            }

        }

    }

    /**
     * Reruns the first-page search with the current parameters whenever a REFRESH_ORDER_SEARCH
     * broadcast arrives.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

}
