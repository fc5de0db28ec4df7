/*
 * Shows a pull-to-refresh, paged list of orders fetched with the wash_done request, with a count
 * prompt above it. initMyViews sends the first-page request through preOrderVolley, and onLoadMore
 * asks for later pages through moreOrdersVolley. Each answer arrives in handlerMessage under the
 * message codes its request was built with, is parsed into OrderForAcceptResp, and is handed to
 * initList or loadMoreList. pageNo and totalPage are shared by these paths to decide whether
 * pulling up may load more. A REFRESH_ORDER_SENDING broadcast reloads page one, and each
 * first-page answer broadcasts the total order count under REFRESH_ORDER_SENDING_COUNT.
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
import com.calvedor.sender.adapter.ToSendOrderListAdapter;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderToSendFragment extends LoadingFragment implements View.OnClickListener, NoItemListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    View view;
    UserInfosPref userInfos;
    String token;

    MyVolley preOrderVolley;
    MyVolley moreOrdersVolley;

    /**
     * Number of the last page shown. Each successful first-page answer resets it to 1, and each
     * successful next-page answer raises it by one.
     */
    int pageNo = 1;
    /**
     * Page count from the latest first-page answer. It is -1 until one arrives, which makes every
     * pageNo >= totalPage check false.
     */
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;

    XListView preOrderList;

    ToSendOrderListAdapter orderAdapter;

    String accessToken;

    LinearLayout promptParent;
    TextView todayCountText;

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     * 
     * @param param1
     *            Parameter 1.
     * @param param2
     *            Parameter 2.
     * @return A new instance of fragment OrderToSendFragment.
     */
    public static OrderToSendFragment newInstance (String param1, String param2)
    {
        OrderToSendFragment fragment = new OrderToSendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderToSendFragment ()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered on the host activity here and unregistered from the same activity in
        // onDestroy. Any REFRESH_ORDER_SENDING broadcast in between calls onRefresh.
        getActivity().registerReceiver(refreshReceiver , new IntentFilter(Const.Filter.REFRESH_ORDER_SENDING));
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive (Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    protected void handlerMessage (Message msg) {
        switch (msg.what) {
            // first page request answered; arg1 0 = success, 1 = failure
            case 5:

                if (msg.arg1 == 0) {
                    hideLoading();
                    pageNo = 1;
                    preOrderList.setRefreshTime(DateUtil.getCurrentDate());
                    preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_succeed));

                    // msg.obj + "" turns the payload into a string before parsing, giving "null"
                    // when the payload is absent.
                    OrderForAcceptResp initResp = JsonParser.jsonToObject(msg.obj + "", OrderForAcceptResp.class);
                    totalPage = initResp.getData().getOrders().getPagingnator().getTotalPages();

                    int totalCount = initResp.getData().getOrders().getPagingnator().getTotalCount();
                    int todayCount = initResp.getData().getWait_today();

                    // Sent before the empty check, so a count of 0 is still broadcast when the
                    // page has no orders.
                    Intent intent = new Intent(Const.Filter.REFRESH_ORDER_SENDING_COUNT);
                    intent.putExtra("count", totalCount);
                    getActivity().sendBroadcast(intent);

                    List<Order> initOrders = initResp.getData().getOrders().getResults();
                    // The adapter gets the server's time from getNowL rather than the device
                    // clock.
                    Date now = new Date(initResp.getNowL());

                    // An empty first page goes through initList, so the prompt shows the page's
                    // count, and the list is then hidden. The no-data panel becomes a retry button.
                    if (initOrders == null || initOrders.size() == 0) {
                        initList(new ArrayList<Order>(), now, todayCount);
                        preOrderList.setVisibility(View.INVISIBLE);
                        showNoData(R.string.no_sending_order);
                        // Tapping the no-data panel goes through onClick, which shows loading and
                        // calls onRefresh.
                        noDataParent.setOnClickListener(this);
                        break;
                    }
                    hideNodata();
                    initList(initOrders, now,todayCount);

                } else if (msg.arg1 == 1) {
                    preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                    // Orders already shown are kept on failure. The server's message replaces them
                    // only when there is no adapter yet or its list is empty.
                    if (orderAdapter == null || orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
                        showNoData(msg.obj + "");
                    }

                    noDataParent.setOnClickListener(this);
                }
                break;
            // first page request failed
            case 6:
                // Unlike the arg1 == 1 path, the net-failure panel is shown even when orders are
                // already listed. Its click also leads to onRefresh.
                preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                showNetFail();
                netFailParent.setOnClickListener(this);
                break;
            // next page request answered
            case 7:

                if (msg.arg1 == 0) {
                    // pageNo is raised before loadMoreList so that its pageNo >= totalPage check
                    // counts the page just received.
                    pageNo++;
                    OrderForAcceptResp moreResp = JsonParser.jsonToObject(msg.obj + "", OrderForAcceptResp.class);
                    List<Order> moreOders = moreResp.getData().getOrders().getResults();
                    loadMoreList(moreOders, new Date(moreResp.getNowL()));

                } else if (msg.arg1 == 1) {
                    preOrderList.stopLoadMore();
                    Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
                }
                break;
            // next page request failed
            case 8:
                preOrderList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick (View v) {
        if (v == noDataParent) {
            showLoding();
            onRefresh();
        }

        if (v == netFailParent) {
            showLoding();
            onRefresh();
        }
    }

    public void initList (List<Order> orders, Date now,int todayCount)
    {
        promptParent.setVisibility(View.VISIBLE);
        // The prompt is todayCount placed between the two string resources, for example left text,
        // then 4, then right text.
        todayCountText.setText(getString(R.string.pre_order_prompt_left)+todayCount+getString(R.string.sending_prompt_right));
        preOrderList.setVisibility(View.VISIBLE);
        // The adapter is created once and keeps the list passed to setOrders. Later calls clear
        // and refill that same list in place, then notify the adapter.
        if (orderAdapter == null) {
            orderAdapter = new ToSendOrderListAdapter(getActivity());
            orderAdapter.setNoItemListener(this);
            orderAdapter.setOrders(orders);
            orderAdapter.setNow(now);
            preOrderList.setAdapter(orderAdapter);
            preOrderList.setOnItemClickListener(this);
        } else {
            orderAdapter.getOrders().clear();
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();
        }
        // Example: with totalPage 3, pageNo is 1 here and pulling up is enabled. After two
        // successful next-page answers pageNo is 3, and loadMoreList disables it. A totalPage of 0
        // or 1 disables it at once.
        if (pageNo >= totalPage) {
            preOrderList.setPullLoadEnable(false);
        } else {
            preOrderList.setPullLoadEnable(true);
        }
    }

    private void loadMoreList (List<Order> orders, Date now)
    {
        // The load-more footer is stopped before the null check, so it resets even when the answer
        // has no results.
        preOrderList.stopLoadMore();
        if (orders != null) {
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();

            if (pageNo >= totalPage) {
                preOrderList.setPullLoadEnable(false);
            }
        }
    }

    @Override
    protected void initFragmentDatas () {
        userInfos = UserInfosPref.getInstance(getActivity());
        accessToken = userInfos.getUser().getAccessToken();
        // The two numbers are the message codes this request posts to the handler. handlerMessage
        // treats 5 and 6 as the first-page answer and failure, and 7 and 8 below as the next-page
        // ones.
        preOrderVolley = new MyVolley(getActivity(), 5, 6);
        preOrderVolley.addParams("pageNo", pageNo);
        preOrderVolley.addParams("pageSize", pageSize);
        moreOrdersVolley = new MyVolley(getActivity(), 7, 8);
        // Only the next-page request carries operId. Both carry pageSize, and pageNo is set again
        // before each request.
        moreOrdersVolley.addParams("operId", userInfos.getOperId());
        moreOrdersVolley.addParams("pageSize", pageSize);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When getView already returns a view it is reused, so inflation, view lookup and the
        // first request in initMyViews run only while no view is stored.
        if (getView() == null) {
            setView(inflater.inflate(R.layout.fragment_fetch_order, container, false));
            initMyViews(getView());
        }
        return getView();
    }

    private void initMyViews (View view)
    {
        initPrompt();
        promptParent = (LinearLayout) view.findViewById(R.id.ll_accepter_order_prompt);
        preOrderList = (XListView) view.findViewById(R.id.lv_pre_order);
        todayCountText = (TextView) view.findViewById(R.id.tv_home_prompt);
        preOrderList.setXListViewListener(this);
        preOrderList.setPullLoadEnable(true);
        preOrderList.setPullRefreshEnable(true);
        // preOrderVolley must already exist here, so initFragmentDatas has to run before the first
        // onCreateView. The loading panel shown next is hidden by a successful first-page answer.
        preOrderVolley.requestGet(Const.Request.wash_done, getHandler(), accessToken);
        showLoding();
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
        // The order is taken from the parent's adapter at the clicked position and passed to
        // OrderDetailActivity as the "order" extra.
        Order order = (Order) parent.getItemAtPosition(position);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    @Override
    public void noItem () {
    }

    @Override
    public void onRefresh () {
        preOrderVolley.addParams("pageNo", 1);
        preOrderVolley.requestGet(Const.Request.wash_done, getHandler(), accessToken);

    }

    @Override
    public void onLoadMore () {
        // Requests pageNo + 1 without changing pageNo. pageNo moves only when the next-page answer
        // succeeds, so a failed load asks for the same page again.
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.wash_done, getHandler(), accessToken);

    }
}
