/*
 * Shows a pull-to-refresh, paged list of orders fetched with the wait request, with a count prompt
 * above it. The first-page request is sent from onCreateView each time the view is created and
 * from onRefresh; later pages come from onLoadMore. Answers return to handlerMessage under the
 * Const.Message codes the two MyVolley objects were built with, are parsed into
 * OrderForAcceptResp, and fill the OrdersFethingAdapter through initList or loadMoreList. pageNo
 * and totalPage, shared by both paths, decide whether pulling up may load more. A
 * REFRESH_PRE_ORDER broadcast reloads page one, and every first-page answer broadcasts the total
 * count under REFRESH_ORDER_FETCHING_COUNT.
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

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.OrdersFethingAdapter;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.interf.OnMyLocListener;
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

public class PreOrderFragment extends LoadingFragment implements View.OnClickListener, NoItemListener, XListView.IXListViewListener, AdapterView.OnItemClickListener, OnMyLocListener {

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
     * Last page shown. A successful first-page answer sets it to 1, and each successful next-page
     * answer raises it by one.
     */
    int pageNo = 1;
    /**
     * -1 until a first-page answer supplies the page count. While it is -1, the load-more checks
     * never disable pulling up.
     */
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;

    XListView preOrderList;

    OrdersFethingAdapter orderAdapter;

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
     * @return A new instance of fragment PreOrderFragment.
     */
    public static PreOrderFragment newInstance (String param1, String param2)
    {
        PreOrderFragment fragment = new PreOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PreOrderFragment ()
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
        // Paired with unregisterReceiver on the same activity in onDestroy. Each REFRESH_PRE_ORDER
        // broadcast in between calls onRefresh.
        getActivity().registerReceiver(refreshReceiver , new IntentFilter(Const.Filter.REFRESH_PRE_ORDER));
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
            case Const.Message.MSG_GET_ACCEPT_ORDER_LIST_SUCC:

                if (msg.arg1 == 0) {
                    hideLoading();
                    pageNo = 1;
                    preOrderList.setRefreshTime(DateUtil.getCurrentDate());
                    preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_succeed));

                    // The payload is turned into a string with + "" before parsing, giving "null"
                    // when it is absent.
                    OrderForAcceptResp initResp = JsonParser.jsonToObject(msg.obj + "", OrderForAcceptResp.class);

                    // Counts start at 0, and any exception in the chain below is swallowed.
                    // Assignments made before the throw stand, and later ones keep their earlier
                    // values. For example, a missing paginator leaves totalPage unchanged and
                    // broadcasts a count of 0.
                    int totalCount = 0;
                    int todayCount=0;
                    try {
                        totalPage = initResp.getData().getOrders().getPagingnator().getTotalPages();
                        totalCount  = initResp.getData().getOrders().getPagingnator().getTotalCount();
                        todayCount = initResp.getData().getWait_today();
                    } catch (Exception e) {
                    }

                    // Broadcast before the empty check, so an empty page still reports its count.
                    Intent intent = new Intent(Const.Filter.REFRESH_ORDER_FETCHING_COUNT);
                    intent.putExtra("count", totalCount);
                    getActivity().sendBroadcast(intent);

                    List<Order> initOrders = initResp.getData().getOrders().getResults();
                    Date now = new Date(initResp.getNowL());


                    // An empty page clears the current rows and runs initList with a today count
                    // of 0, which updates the prompt and the pull-up state. showNoData must come
                    // after initList because initList starts by hiding the no-data panel. The list
                    // itself stays visible.
                    if (initOrders == null || initOrders.size() == 0) {

                        if(orderAdapter!=null && orderAdapter.getOrders()!=null ){
                            orderAdapter.getOrders().clear();
                            orderAdapter.notifyDataSetChanged();
                        }

                        initList(new ArrayList<Order>(),now, 0);
                        showNoData(R.string.no_pre_order);
                        noDataParent.setOnClickListener(this);
                        break;
                    }
                    initList(initOrders, now,todayCount);

                } else if (msg.arg1 == 1) {
                    preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                    // Rows already shown are kept. The server's message goes into the no-data
                    // panel only when nothing is listed.
                    if (orderAdapter == null || orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
                        showNoData(msg.obj + "");
                    }
                    // This fixed message is shown on every failed answer, whether or not rows
                    // remain visible.
                    Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    noDataParent.setOnClickListener(this);
                }
                break;
            // first page request failed
            case Const.Message.MSG_GET_ACCEPT_ORDER_LIST_FAIL:
                preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                // While rows are still listed, only the toast reports the network failure. The
                // net-fail panel appears only when the list is empty.
                if (orderAdapter == null || orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
                    showNetFail();
                }
                Toast.makeText(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                netFailParent.setOnClickListener(this);
                break;
            // next page request answered
            case Const.Message.MSG_MORE_ACCEPT_ORDER_LIST_SUCC:

                if (msg.arg1 == 0) {
                    // Raised before loadMoreList so that its pageNo >= totalPage check counts the
                    // page just received.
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
            case Const.Message.MSG_MORE_ACCEPT_ORDER_LIST_FAIL:
                preOrderList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick (View v) {
        // Both panels retry the same way: show loading, then reload page one.
        if (v == noDataParent) {
            showLoding();
            onRefresh();
        } else
            if (v == netFailParent) {
                showLoding();
                onRefresh();
            }
    }

    public void initList (List<Order> orders, Date now,int todayCount)
    {

        // Every fill hides the no-data panel first, so a caller that wants the panel must show it
        // after this call.
        hideNodata();

        promptParent.setVisibility(View.VISIBLE);
        // Prompt text is todayCount placed between the left and right string resources, for
        // example left text, then 3, then right text.
        todayCountText.setText(getString(R.string.pre_order_prompt_left)+todayCount+getString(R.string.pre_order_prompt_right));
        // The adapter is created once, with this fragment as its second argument. Later calls
        // clear and refill the list it already holds, keeping the same list object.
        if (orderAdapter == null) {
            orderAdapter = new OrdersFethingAdapter(getActivity(), this);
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
        // Example: with totalPage 4, a first page leaves pageNo at 1 and pulling up enabled. After
        // three successful next-page answers pageNo is 4, and loadMoreList turns it off.
        if (pageNo >= totalPage) {
            preOrderList.setPullLoadEnable(false);
        } else {
            preOrderList.setPullLoadEnable(true);
        }
    }

    private void loadMoreList (List<Order> orders, Date now)
    {
        // Stopped before the null check, so the footer resets even when the answer has no results.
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
        // handlerMessage switches on the two message codes given here for the first page. The
        // next-page request below uses the MORE codes.
        preOrderVolley = new MyVolley(getActivity(), Const.Message.MSG_GET_ACCEPT_ORDER_LIST_SUCC, Const.Message.MSG_GET_ACCEPT_ORDER_LIST_FAIL);
        preOrderVolley.addParams("pageNo", pageNo);
        preOrderVolley.addParams("pageSize", pageSize);
        moreOrdersVolley = new MyVolley(getActivity(), Const.Message.MSG_MORE_ACCEPT_ORDER_LIST_SUCC, Const.Message.MSG_MORE_ACCEPT_ORDER_LIST_FAIL);
        // operId goes only on the next-page request. pageNo is set again before each request.
        moreOrdersVolley.addParams("operId", userInfos.getOperId());
        moreOrdersVolley.addParams("pageSize", pageSize);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initMyViews only looks up views and shows loading. The request sent after this block
        // relies on preOrderVolley, from initFragmentDatas, already existing.
        if (getView() == null) {
            setView(inflater.inflate(R.layout.fragment_fetch_order, container, false));
            initMyViews(getView());
        }
        // 每次创建视图时都刷新列表
        preOrderVolley.requestGet(Const.Request.wait, getHandler(), accessToken);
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
        // Loading stays up until a successful first-page answer calls hideLoading.
        showLoding();
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void noItem () {
    }

    @Override
    public void onRefresh () {
        // Always page 1. The result resets pageNo to 1 in MSG_GET_ACCEPT_ORDER_LIST_SUCC.
        preOrderVolley.addParams("pageNo", 1);
        preOrderVolley.requestGet(Const.Request.wait, getHandler(), accessToken);

    }

    @Override
    public void onLoadMore () {
        // pageNo advances only when MSG_MORE_ACCEPT_ORDER_LIST_SUCC succeeds, so a failed load retries
        // the same page.
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.wait, getHandler(), accessToken);

    }

    @Override
    public void onMyLoc (LatLng latLng, BDLocation location) {
    }
}
