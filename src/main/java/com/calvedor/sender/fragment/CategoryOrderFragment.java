/*
 * Shows a paged, pull-to-refresh list of orders, optionally filtered by a status, and reacts to
 * network replies that arrive as handler messages. initFragmentDatas builds one request object for
 * the first page and one for later pages. onCreateView sends the first-page request.
 * handlerMessage sends each reply either to initList, which replaces the list contents, or to
 * loadMoreList, which appends to them. pageNo and totalPage are shared by both paths and decide
 * whether pull-up loading stays enabled, and a refresh broadcast or a tap on the no-data or
 * network-fail panel reloads the first page.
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
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.adapter.OrdersFethingAdapter;
import com.calvedor.sender.dialog.FetchOrderDialog;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.interf.OnMyLocListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.XListView;

import java.util.Date;
import java.util.List;

public class CategoryOrderFragment
                                  extends
                                    LoadingFragment
                                  implements
                                    View.OnClickListener,
                                        NoItemListener,
                                        XListView.IXListViewListener, AdapterView.OnItemClickListener,OnMyLocListener, FetchOrderDialog.OnFetchOrderSuccLinstener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    MyVolley ordersVolley;
    MyVolley moreOrdersVolley;
    UserInfosPref userInfos;
    String accessToken;
    String token;
    private String mParam1;
    private String mParam2;
    OrdersFethingAdapter orderAdapter;
    XListView orderList;
    View view;
    /**
     * Index of the last page shown. It is set back to 1 on each usable first-page reply and goes
     * up by one on each usable load-more reply.
     */
    int pageNo = 1;
    /**
     * Page count taken from the last usable first-page reply. It is -1 until such a reply arrives.
     */
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;
    /**
     * Status filter read from the "order_category" argument. A value of 0 means no status
     * parameter is sent.
     */
    int orderType;
    OnSwitchFragmentLinstenr onSwitchFragmentLinstenr;
    /**
     * The adapter calls this after an order is fetched, because initList registers this fragment
     * as its fetch-success listener. It forwards to the switch listener only if one has been set.
     */
    @Override
    public void onFetchSucc() {
        if(onSwitchFragmentLinstenr!=null){
            onSwitchFragmentLinstenr.swithFragment();
        }
    }
    public void setOnSwitchFragmentLinstenr(
            OnSwitchFragmentLinstenr onSwitchFragmentLinstenr) {
        this.onSwitchFragmentLinstenr = onSwitchFragmentLinstenr;
    }
    public void setRefreshTopTitleLinster(
            OnRefreshTopTitleLinster refreshTopTitleLinster) {
        this.refreshTopTitleLinster = refreshTopTitleLinster;
    }
    /**
     * Optional. On each usable first-page reply it receives the processing_today count.
     */
    private OnRefreshTopTitleLinster refreshTopTitleLinster;

    public interface OnSwitchFragmentLinstenr{
        public void swithFragment();
    }

    public interface OnRefreshTopTitleLinster{
        public void refreshTopTitle(int payCount);
    }

    /**
     * Stores only the two string arguments. The "order_category" key is not set here, so getInt
     * later returns 0 and no status filter applies unless the caller adds that key.
     */
    public static CategoryOrderFragment newInstance(String param1, String param2) {
        CategoryOrderFragment fragment = new CategoryOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CategoryOrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The receiver is registered on the activity for the whole time between onCreate and
        // onDestroy, so every REFRESH_ORDER_FETCHING broadcast in that span calls onRefresh.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_FETCHING));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * The SUCC codes carry arg1 0 with a JSON payload in obj, or arg1 1 with text in obj that is
     * shown as the no-data message. The FAIL codes mark a failed request.
     */
    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
        case Const.Message.MSG_GET_FETCH_ORDER_LIST_SUCC:
            if (msg.arg1 == 0) {
                hideLoading();
                // This reply is page 1, so a later load-more asks for pageNo+1, which is 2.
                pageNo = 1;
                orderList.setRefreshTime(DateUtil.getCurrentDate());
                orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_succeed));
                OrderForAcceptResp initResp = JsonParser.jsonToObject(msg.obj+"",OrderForAcceptResp.class);
                totalPage = initResp.getData().getOrders().getPagingnator().getTotalPages();
                int totalCount  = initResp.getData().getOrders().getPagingnator().getTotalCount();
                int todayCount = initResp.getData().getProcessing_today();
                if(refreshTopTitleLinster!=null){
                    refreshTopTitleLinster.refreshTopTitle(todayCount);
                }
                List<Order> initOrders = initResp.getData().getOrders().getResults();
                Date now = new Date(initResp.getNowL());
                // An empty first page clears any earlier rows so no old orders stay behind the
                // no-data panel. The break then leaves the switch without changing the pull-load
                // state.
                if(initOrders == null || initOrders.size()==0){
                    if( orderAdapter!=null && orderAdapter.getOrders()!=null){
                        orderAdapter.getOrders().clear();
                        orderAdapter.notifyDataSetChanged();
                    }
                    showNoData(R.string.no_fething_order);
                    noDataParent.setOnClickListener(this);
                    break;
                }else{
                    initList(initOrders, now,todayCount);
                }
            } else if (msg.arg1 == 1) {
                orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
                // The error text replaces the list only when no rows are shown. If rows are on
                // screen they stay, and only the refresh header reports the failure.
                if (orderAdapter == null || orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
                    showNoData(msg.obj+"");
                }
                // The panel becomes tappable so the user can retry with a fresh first-page load.
                noDataParent.setOnClickListener(this);
            }
            break;
        case Const.Message.MSG_GET_FETCH_ORDER_LIST_FAIL:
            orderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
            // The network-fail panel appears only over an empty list; the toast is shown in every
            // case.
            if (orderAdapter == null ||orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
                showNetFail();
            }
            Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
            netFailParent.setOnClickListener(this);
            break;
        case Const.Message.MSG_MORE_FETCH_ORDER_LIST_SUCC:
            if (msg.arg1 == 0) {
                // pageNo advances only on a usable reply, so a failed load-more asks for the same
                // page again. For example, at pageNo 2 the request was for page 3, and pageNo
                // becomes 3 here.
                pageNo++;
                OrderForAcceptResp moreResp = JsonParser.jsonToObject(msg.obj+"", OrderForAcceptResp.class);
                List<Order> moreOders = moreResp.getData().getOrders().getResults();
                Date now = new Date(moreResp.getNowL());
                loadMoreList(moreOders, now);
            } else if (msg.arg1 == 1) {
                orderList.stopLoadMore();
                Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
            }
            break;
        case Const.Message.MSG_MORE_FETCH_ORDER_LIST_FAIL:
            orderList.stopLoadMore();
            Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping either panel shows the spinner and reloads page 1.
        if (v == noDataParent) {
            showLoding();
            onRefresh();
        }
        if (v == netFailParent) {
            showLoding();
            onRefresh();
        }
    }

    /**
     * Creates the adapter on the first non-empty page and wires it to this fragment. Later calls
     * replace its rows in place, so the same adapter stays bound to the list. The now value from
     * the reply is passed to the adapter each time.
     */
    private void initList(List<Order> orders,Date now,int todayCount) {
        hideNodata();
        if (orderAdapter == null) {
            orderAdapter = new OrdersFethingAdapter(getActivity());
            orderAdapter.setNoItemListener(this);
            orderAdapter.setOrders(orders);
            orderAdapter.setNow(now);
            orderAdapter.setFetchSuccLinstener(this);
            orderList.setAdapter(orderAdapter);
            orderList.setOnItemClickListener(this);
        } else {
            orderAdapter.getOrders().clear();
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();
        }
        
        // Pull-up loading is offered only while more pages remain. With totalPage 3 and pageNo 1
        // it is enabled; with totalPage 1 it is disabled.
        if(pageNo>=totalPage){
            orderList.setPullLoadEnable(false);
        }else{
            orderList.setPullLoadEnable(true);
        }
    }

    /**
     * Appends to the adapter that initList created, so a first page with rows must have been shown
     * before this is called. A null list stops the footer but leaves the pull-load state
     * unchanged.
     */
    private void loadMoreList(List<Order> orders,Date now) {
        orderList.stopLoadMore();
        if (orders != null){
            orderAdapter.getOrders().addAll(orders);
            orderAdapter.setNow(now);
            orderAdapter.notifyDataSetChanged();
            // With totalPage 3, the reply that raises pageNo to 3 turns pull-up loading off.
            if(pageNo>=totalPage){
                orderList.setPullLoadEnable(false);
            }
        }
    }

    @Override
    protected void initFragmentDatas() {
        userInfos = UserInfosPref.getInstance(getActivity());
        accessToken = userInfos.getUser().getAccessToken();
        // handlerMessage switches on the GET codes for first-page replies and failures, and on
        // the MORE codes for load-more. Two request objects keep the first-page pageNo apart from
        // the next-page one.
        ordersVolley = new MyVolley(getActivity(), Const.Message.MSG_GET_FETCH_ORDER_LIST_SUCC, Const.Message.MSG_GET_FETCH_ORDER_LIST_FAIL);
        // pageNo is still 1 here. onRefresh later sets this parameter back to 1 explicitly.
        ordersVolley.addParams("pageNo", pageNo);
        ordersVolley.addParams("pageSize", pageSize);
        moreOrdersVolley = new MyVolley(getActivity(), Const.Message.MSG_MORE_FETCH_ORDER_LIST_SUCC, Const.Message.MSG_MORE_FETCH_ORDER_LIST_FAIL);
        // Only the load-more request carries operId; the first-page request does not.
        moreOrdersVolley.addParams("operId", userInfos.getOperId());
        moreOrdersVolley.addParams("pageSize", pageSize);
        // getInt returns 0 when the key is absent, and onCreateView treats 0 as no filter.
        orderType = getArguments().getInt("order_category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // The view is inflated and wired only once. A first-page request is still sent on every
        // call, so a view that is returned to is reloaded.
        if (getView() == null) {
            setView (inflater.inflate(R.layout.fragment_category_order, container, false));
            initMyViews(getView());
        }
        // The status is added to both requests so every page uses the same filter.
        if(orderType!=0){
            ordersVolley.addParams("status", orderType);
            moreOrdersVolley.addParams("status", orderType);
        }
        ordersVolley.requestGet(Const.Request.processing, getHandler(), accessToken);
        return getView();
    }

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
                onRefresh();
        }
    };
    /**
     * initPrompt runs before showLoding because showLoding uses the panels that initPrompt looks
     * up.
     */
    private void initMyViews(View view) {
        initPrompt();
        orderList = (XListView)view.findViewById(R.id.lv_pre_order);
        orderList.setXListViewListener(this);
        orderList.setPullLoadEnable(true);
        orderList.setPullRefreshEnable(true);
        showLoding();
    }

    @Override
    public void noItem() {
    }

    @Override
    public void onRefresh() {
        if(ordersVolley!=null){
            ordersVolley.addParams("pageNo", 1);
            ordersVolley.requestGet(Const.Request.processing, getHandler(), accessToken);
        }
    }
    @Override
    public void onLoadMore() {
        // Asks for the page after the last one shown and leaves pageNo unchanged. For example,
        // pageNo 2 asks for page 3.
        int page = pageNo+1;
        moreOrdersVolley.addParams("pageNo", page);
        moreOrdersVolley.requestGet(Const.Request.processing , getHandler(), accessToken);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it  =new Intent(getActivity(),OrderDetailActivity.class);
        // The clicked Order is passed to the detail screen as the "order" extra.
        Order order = (Order) parent.getItemAtPosition(position);
        it.putExtra("order", order);
        startActivity(it);
    }
    @Override
    public void onMyLoc(LatLng loc, BDLocation location) {
    }
}
