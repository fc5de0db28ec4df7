/*
 * Lists the operator's orders in progress from Const.Request.processing, page by page, using two
 * MyVolley requests whose separate message codes let handlerMessage tell a first-page reply from a
 * load-more reply. A first-page reply replaces the adapter's contents and resets pageNo to 1. A
 * load-more reply appends orders and advances pageNo. After either, pull-to-load is turned off
 * once pageNo reaches totalPage. Pull-to-refresh, a tap on the empty or failure view, and a
 * REFRESH_ORDER_FETCHING broadcast all request page 1 again, and each reply's server time is
 * passed to the adapter with the orders.
 */
package com.calvedor.sender.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.adapter.OrdersFethingAdapter;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.XListView;

import java.util.Date;
import java.util.List;

/**
 * Orders currently being fetched, shown 10 per page with pull-to-refresh and load-more.
 * MSG_GET_FETCH_ORDER_LIST_* answer the first-page request and MSG_MORE_FETCH_ORDER_LIST_* answer
 * the load-more request.
 */
public class OrderFetchingFragment extends LoadingFragment implements
        View.OnClickListener, NoItemListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    TextView todayCountText;
    View view;
    XListView orderList;
    LinearLayout promptParent;
    MyVolley moreOrdersVolley;

    /**
     * pageNo初始化为1
     */
    int pageNo = 1;

    /**
     * 总页数，初始化为-1
     */
    int totalPage = -1;

    /**
     * 每页条数
     */
    int pageSize = Const.PAGE_SIZE;

    String accessToken;
    OrdersFethingAdapter orderAdapter;
    UserInfosPref userInfos;
    String token;
    MyVolley ordersVolley;

    /**
     * 获取实例
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrderFetchingFragment.
     */
    public static OrderFetchingFragment newInstance(String param1, String param2) {
        OrderFetchingFragment fragment = new OrderFetchingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 重写
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered here and unregistered in onDestroy, so the fragment reloads page 1 on the
        // broadcast for as long as it exists.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_FETCHING));
    }

    /**
     * 重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderFetchingFragment.this.onRefresh();
        }
    };

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_GET_FETCH_ORDER_LIST_SUCC:
                // arg1 0 carries a parsable order page; arg1 1 carries a message string shown when
                // the list is empty.
                if (msg.arg1 == 0) {
                    hideLoading();
                    // A refresh always returns to page 1, so later load-more requests start again
                    // from page 2.
                    pageNo = 1;
                    orderList.setRefreshTime(DateUtil.getCurrentDate());
                    orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_succeed));
                    OrderForAcceptResp initResp = JsonParser.jsonToObject("" + msg.obj,
                            OrderForAcceptResp.class);
                    // Read before initList, which compares it with pageNo to enable or disable
                    // load-more.
                    totalPage = initResp.getData().getOrders().getPagingnator().getTotalPages();
                    initResp.getData().getOrders().getPagingnator().getTotalCount();
                    int todayCount = initResp.getData().getProcessing_today();

                    List<Order> initOrders = initResp.getData().getOrders().getResults();
                    //now当前服务器时间
                    Date now = new Date(initResp.getNowL());
                    // An empty page clears any orders already shown, then shows the empty view,
                    // which a tap turns into a retry.
                    if (initOrders == null || initOrders.size() == 0) {
                        if (orderAdapter != null
                                && orderAdapter.getOrders() != null) {
                            orderAdapter.getOrders().clear();
                            orderAdapter.notifyDataSetChanged();
                        }

                        showNoData(R.string.no_fething_order);
                        noDataParent.setOnClickListener(this);
                    } else {
                        initList(initOrders, now, todayCount);
                    }
                } else if (msg.arg1 == 1) {
                    orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));

                    // Orders already on screen are kept after a failed refresh; the message
                    // replaces the list only when it is empty.
                    if (orderAdapter == null
                            || orderAdapter.getOrders() == null
                            || orderAdapter.getOrders().size() == 0) {
                        showNoData("" + msg.obj);
                    }
                    noDataParent.setOnClickListener(this);
                }
                break;
            case Const.Message.MSG_GET_FETCH_ORDER_LIST_FAIL:
                orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                if (orderAdapter == null || orderAdapter.getOrders() == null
                        || orderAdapter.getOrders().size() == 0) {
                    // As with arg1 1, the failure view appears only over an empty list, while the
                    // toast always shows.
                    showNetFail();
                }
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                netFailParent.setOnClickListener(this);

                break;
            case Const.Message.MSG_MORE_FETCH_ORDER_LIST_SUCC:
                if (msg.arg1 == 0) {
                    // Incremented before loadMoreList, so its end check sees the page just
                    // received.
                    pageNo++;

                    OrderForAcceptResp moreResp = JsonParser.jsonToObject("" + msg.obj,
                            OrderForAcceptResp.class);
                    List<Order> moreOders = moreResp.getData().getOrders().getResults();
                    loadMoreList(moreOders, new Date(moreResp.getNowL()));
                } else if (msg.arg1 == 1) {
                    // Stops the footer spinner; pageNo is unchanged, so the next load-more asks
                    // for the same page again.
                    orderList.stopLoadMore();
                    Toast.makeText(getActivity(), R.string.load_fail,
                            Toast.LENGTH_LONG).show();
                }

                break;
            case Const.Message.MSG_MORE_FETCH_ORDER_LIST_FAIL:
                orderList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.load_fail,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noDataParent) {
            showLoding();
            onRefresh();
        }
        // Both retry views show the loader and reload page 1.
        if (v == netFailParent) {
            showLoding();
            onRefresh();
        }

    }

    /**
     * 初始化list
     *
     * @param orders
     */
    private void initList(List<Order> orders, Date now, int todayCount) {
        hideNodata();
        promptParent.setVisibility(View.VISIBLE);
        todayCountText
                .setText(getString(R.string.pre_order_prompt_left)
                        + todayCount
                        + getString(R.string.pre_order_prompt_right2));
        // The first page creates the adapter and binds item clicks; later pages reuse it and
        // replace its list in place.
        if (orderAdapter == null) {
            orderAdapter = new OrdersFethingAdapter(getActivity());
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

        // With pageNo 1, totalPage 1 disables load-more; with totalPage 4 it stays enabled.
        if (pageNo >= totalPage) {
            orderList.setPullLoadEnable(false);
        } else {
            orderList.setPullLoadEnable(true);
        }
    }

    /**
     * 加载更多
     *
     * @param orders
     */
    private void loadMoreList(List<Order> orders, Date now) {

        // The footer spinner stops even when the reply has no orders, which leaves the list as it
        // was.
        orderList.stopLoadMore();
        if (orders != null) {
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();

            // With totalPage 3, a load-more from page 2 makes pageNo 3 and disables further
            // loading.
            if (pageNo >= totalPage)
                orderList.setPullLoadEnable(false);
        }

    }

    /**
     * 初始化
     */
    @Override
    protected void initFragmentDatas() {

        // Assumes a stored user; the token is read once and reused for every request.
        userInfos = UserInfosPref.getInstance(getActivity());
        accessToken = userInfos.getUser().getAccessToken();
        // Its page number is set here at the initial value of pageNo, and onRefresh sets it to 1
        // again before each request.
        ordersVolley = new MyVolley(getActivity(),
                Const.Message.MSG_GET_FETCH_ORDER_LIST_SUCC,
                Const.Message.MSG_GET_FETCH_ORDER_LIST_FAIL);


        ordersVolley.addParams("pageNo", pageNo);
        ordersVolley.addParams("pageSize", pageSize);

        // Carries operId and pageSize; onLoadMore sets pageNo before each request.
        moreOrdersVolley = new MyVolley(getActivity(),
                Const.Message.MSG_MORE_FETCH_ORDER_LIST_SUCC,
                Const.Message.MSG_MORE_FETCH_ORDER_LIST_FAIL);
        moreOrdersVolley.addParams("operId", userInfos.getOperId());
        moreOrdersVolley.addParams("pageSize", pageSize);
    }

    /**
     * 重写
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates and binds only once; a later call reuses the existing view.
        if (getView() == null) {
            setView(inflater.inflate(R.layout.fragment_fetch_order, container,
                    false));
            initMyViews(getView());
        }
        // Every onCreateView call requests the first page again.
        ordersVolley.requestGet(Const.Request.processing,
                getHandler(), accessToken);

        return getView();
    }

    /**
     * 初始化视图控件值
     *
     * @param view
     */
    private void initMyViews(View view) {
        initPrompt();
        promptParent = (LinearLayout) view
                .findViewById(R.id.ll_accepter_order_prompt);
        orderList = (XListView) view.findViewById(R.id.lv_pre_order);

        todayCountText = (TextView) view.findViewById(R.id.tv_home_prompt);

        orderList.setXListViewListener(this);
        orderList.setPullLoadEnable(true);
        orderList.setPullRefreshEnable(true);
        // The loader stays up until the first page reply calls hideLoading, or until a failure
        // view replaces it.
        showLoding();
    }

    @Override
    public void noItem() {

    }

    @Override
    public void onRefresh() {
        ordersVolley.addParams("pageNo", 1);
        ordersVolley.requestGet(Const.Request.processing,
                getHandler(), accessToken);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded, for example page 3 when pageNo is 2,
        // without changing pageNo.
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.processing,
                getHandler(), accessToken);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // The item is read through the list view rather than orderAdapter, so the list's own
        // adapter resolves position. Passing it to putExtra requires Order to be Serializable or
        // Parcelable.
        Order order = (Order) parent.getItemAtPosition(position);
        intent.putExtra("order", order);

        startActivity(intent);
    }

}
