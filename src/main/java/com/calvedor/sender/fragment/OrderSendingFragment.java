/*
 * Loads the paged list of orders from the return_processing request and shows them in an XListView
 * with pull-to-refresh and load-more. initFragmentDatas prepares two MyVolley requests, one for
 * the first page and one for later pages. Their replies come back as handler messages 5 to 8,
 * which handlerMessage turns into list updates, no-data or network-fail views, and toasts. pageNo
 * and totalPage are shared by the refresh, load-more and list-building paths and decide whether
 * load-more stays enabled. A broadcast receiver registered in onCreate and removed in onDestroy
 * lets other screens trigger a refresh.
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
import com.calvedor.sender.adapter.SendingOrderListAdapter2;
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
 * Shows the paged list of orders being returned. Use the {@link
 * OrderSendingFragment#newInstance} factory method to create an instance of this fragment.
 */
public class OrderSendingFragment extends LoadingFragment
		implements View.OnClickListener, NoItemListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	View view;
	XListView preOrderList;
	LinearLayout promptParent;
	SendingOrderListAdapter2 orderAdapter;
	/**
	 * Last page loaded successfully; totalPage stays -1 until the first refresh reply.
	 */
	int pageNo = 1;
	int totalPage = -1;
	int pageSize = Const.PAGE_SIZE;

	UserInfosPref userInfos;
	String accessToken;
	TextView todayCountText;
	MyVolley preOrderVolley, moreOrdersVolley;
	String token;
	/**
	 * Any broadcast matching REFRESH_ORDER_SENDING reloads page one.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment using the provided
	 * parameters.
	 *
	 *
	 * @return A new instance of fragment OrderSendingFragment.
	 */
	public static OrderSendingFragment newInstance(String param1, String param2) {
		OrderSendingFragment fragment = new OrderSendingFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public OrderSendingFragment() {
		// Required empty public constructor
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Stays registered for the fragment's whole lifetime, and onDestroy unregisters it so the
		// two calls remain paired.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter(Const.Filter.REFRESH_ORDER_SENDING));
	}

	@Override public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	@Override protected void handlerMessage(Message msg) {
		// 5/6: refresh result / network error, 7/8: load-more result / network error
		switch (msg.what) {
			case 5:
				// With arg1 0, obj holds the reply JSON; with arg1 1, obj holds text that is shown
				// in the no-data view.
				if (msg.arg1 == 0) {
					hideLoading();
					// A successful refresh always restarts paging at page one, whatever page
					// load-more had reached.
					pageNo = 1;
					preOrderList.setRefreshTime(DateUtil.getCurrentDate());
					preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_succeed));
					OrderForAcceptResp initResp = JsonParser.jsonToObject(msg.obj + "", OrderForAcceptResp.class);
					totalPage = initResp.getData().getOrders().getPagingnator().getTotalPages();
					int totalCount = initResp.getData().getOrders().getPagingnator().getTotalCount();
					int todayCount = initResp.getData().getWait_today();
					// The number shown excludes orders waiting today, so totalCount 30 and
					// wait_today 4 show 26.
					totalCount = totalCount - todayCount;
					List<Order> initOrders = initResp.getData().getOrders().getResults();
					// The server's time from getNowL is handed to the adapter rather than the
					// device clock.
					Date now = new Date(initResp.getNowL());
					if (initOrders == null || initOrders.size() == 0) {
						preOrderList.setVisibility(View.INVISIBLE);
						showNoData(R.string.no_sending_order);
						noDataParent.setOnClickListener(this);
					} else {
						hideNodata();
						initList(initOrders, now, totalCount);
					}
				} else if (msg.arg1 == 1) {
					preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
					// An already loaded list stays on screen after a failed refresh; the no-data
					// message appears only when nothing is listed.
					if (orderAdapter == null || orderAdapter.getOrders() == null || orderAdapter.getOrders().size() == 0) {
						showNoData(msg.obj + "");
					}
					noDataParent.setOnClickListener(this);
				}
				break;
			case 6:
				preOrderList.stopRefresh(getActivity().getResources().getString(R.string.refresh_fail));
				showNetFail();
				netFailParent.setOnClickListener(this);
				break;
			case 7:
				if (msg.arg1 == 0) {
					// pageNo moves forward only when a page actually arrives, so a failed
					// load-more leaves it unchanged and the next attempt asks for the same page.
					pageNo++;
					OrderForAcceptResp moreResp = JsonParser.jsonToObject(msg.obj + "", OrderForAcceptResp.class);
					List<Order> moreOders = moreResp.getData().getOrders().getResults();
					loadMoreList(moreOders, new Date(moreResp.getNowL()));
				} else if (msg.arg1 == 1) {
					preOrderList.stopLoadMore();
					Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
				}
				break;
			case 8:
				preOrderList.stopLoadMore();
				Toast.makeText(getActivity(), R.string.load_fail, Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Tapping either the no-data or the network-fail view shows loading and reloads page one.
	 */
	@Override public void onClick(View v) {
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
	 * The third parameter is displayed as the count in the prompt; handlerMessage passes the total
	 * minus today's waiting orders.
	 */
	public void initList(List<Order> orders, Date now, int todayCount) {
		preOrderList.setVisibility(View.VISIBLE);
		promptParent.setVisibility(View.VISIBLE);
		todayCountText.setText(getString(R.string.pre_order_prompt_left) + todayCount + "\u5355\u672a\u9001\u8fd4\u5b8c\u6210");
		// The first call builds and attaches the adapter. Later calls replace its list contents in
		// place, so the same adapter stays bound to the list.
		if (orderAdapter == null) {
			orderAdapter = new SendingOrderListAdapter2(getActivity());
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

		// Load-more is offered only while pages remain; with totalPage 3, a refresh leaves pageNo
		// 1 below it and load-more is enabled.
		if (pageNo >= totalPage) {
			preOrderList.setPullLoadEnable(false);
		} else {
			preOrderList.setPullLoadEnable(true);
		}
	}

	private void loadMoreList(List<Order> orders, Date now) {
		preOrderList.stopLoadMore();
		// A null page still ends the load-more spinner but changes nothing else. Load-more turns
		// off once pageNo reaches totalPage; with totalPage 3 that happens after the second extra
		// page.
		if (orders != null) {
			orderAdapter.getOrders().addAll(orders);
			orderAdapter.setNow(now);
			orderAdapter.notifyDataSetChanged();
			if (pageNo >= totalPage) {
				preOrderList.setPullLoadEnable(false);
			}
		}
	}

	/**
	 * initMyViews sends preOrderVolley with accessToken, so both must be set before the view is
	 * first created. The load-more request also carries operId, which the refresh request does
	 * not. The 5/6 and 7/8 pairs match the message codes handled in handlerMessage.
	 */
	@Override protected void initFragmentDatas() {
		userInfos = UserInfosPref.getInstance(getActivity());
		accessToken = userInfos.getUser().getAccessToken();
		preOrderVolley = new MyVolley(getActivity(), 5, 6);
		preOrderVolley.addParams("pageNo", pageNo);
		preOrderVolley.addParams("pageSize", pageSize);
		moreOrdersVolley = new MyVolley(getActivity(), 7, 8);
		moreOrdersVolley.addParams("operId", userInfos.getOperId());
		moreOrdersVolley.addParams("pageSize", pageSize);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (getView() == null) {
			setView(inflater.inflate(R.layout.fragment_fetch_order, container, false));
			initMyViews(getView());
		}
		return getView();
	}

	private void initMyViews(View view) {
		initPrompt();
		promptParent = (LinearLayout) view.findViewById(R.id.ll_accepter_order_prompt);
		preOrderList = (XListView) view.findViewById(R.id.lv_pre_order);
		todayCountText = (TextView) view.findViewById(R.id.tv_home_prompt);
		preOrderList.setXListViewListener(this);
		preOrderList.setPullLoadEnable(true);
		preOrderList.setPullRefreshEnable(true);
		// The first page is requested as soon as the views exist, and the loading view stays up
		// until handlerMessage gets a reply.
		preOrderVolley.requestGet(Const.Request.return_processing, getHandler(), accessToken);
		showLoding();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		// The tapped Order goes to OrderDetailActivity as the "order" extra.
		Order order = (Order) parent.getItemAtPosition(position);
		intent.putExtra("order", order);
		startActivity(intent);
	}

	@Override public void noItem() {

	}

	@Override public void onRefresh() {
		// Only the request parameter is reset here; pageNo itself returns to 1 when the reply
		// arrives in case 5.
		preOrderVolley.addParams("pageNo", 1);
		preOrderVolley.requestGet(Const.Request.return_processing, getHandler(), accessToken);
	}

	@Override public void onLoadMore() {
		// Asks for the page after the last one loaded, but pageNo is not advanced until case 7
		// succeeds.
		int nextPage = pageNo + 1;
		moreOrdersVolley.addParams("pageNo", nextPage);
		moreOrdersVolley.requestGet(Const.Request.return_processing, getHandler(), accessToken);
	}

}
