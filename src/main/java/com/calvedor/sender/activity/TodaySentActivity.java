/*
 * Shows one day's paged list of orders for the send history action, and uses today when no "day"
 * extra is given. It reuses the fetched-orders layout, list id and response type. initData
 * prepares a first-page request and a next-page request, and initViews sends the first.
 * handlerMessage turns each reply into a rebuilt adapter or an appended page. pageNo counts the
 * pages shown, and the list's pull-to-load switch is turned off as soon as a page comes back
 * short.
 */
package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.TodaySentAdapter;
import com.calvedor.sender.interf.NoItemListener;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.TodayFetchedResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodaySentActivity extends LoadingActivity implements View.OnClickListener, NoItemListener, XListView.IXListViewListener {

    Button btnLeft;
    Button btnRight;
    TextView textTitle;

    XListView sentList;
    TodaySentAdapter sentAdapter;

    MyVolley sentVolley;
    MyVolley moreOrdersVolley;

    UserInfosPref userInfos;

    /**
     * Reset to 1 by every first-page success and raised by one for each page appended by
     * pull-to-load.
     */
    int pageNo = 1;
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;

    String accesstoken;
    String day;
    Integer action;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The day extra is read and the layout set before super.onCreate runs, so both are in
        // place for whatever the base class does there.
        day = getIntent().getStringExtra("day");
        setContentView(R.layout.activity_today_fetched);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {

        userInfos = UserInfosPref.getInstance(this);
        accesstoken = userInfos.getUser().getAccessToken();

        if (getIntent().getStringExtra("day") == null) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            day = date.format(new Date());
        }

        // This action value is what makes the shared history request return sent orders rather
        // than picked ones.
        action = Const.History_Action.ACTION_SEND;

        /**
         * 初始化加载
         */
        sentVolley = new MyVolley(this, Const.Message.MSG_TODAY_SENT_LIST_SUCC, Const.Message.MSG_TODAY_SENT_LIST_FAIL);
        sentVolley.addParams("pageNo", pageNo);
        sentVolley.addParams("pageSize", pageSize);
        sentVolley.addParams("day", day);
        sentVolley.addParams("action", action);

        /**
         * 加载更多
         */
        moreOrdersVolley = new MyVolley(this, 11, 12);
        // Only this next-page request sends operId. pageNo is left out here because onLoadMore
        // sets it on each call.
        moreOrdersVolley.addParams("operId", userInfos.getOperId());
        moreOrdersVolley.addParams("pageSize", pageSize);
        moreOrdersVolley.addParams("day", day);
        moreOrdersVolley.addParams("action", action);
    }

    @Override
    protected void initViews() {

        textTitle = (TextView) findViewById(R.id.tv_title);
        btnLeft = (Button) findViewById(R.id.btn_left);
        btnRight = (Button) findViewById(R.id.btn_right);

        if (getIntent().getStringExtra("day") == null)
            textTitle.setText(R.string.today_list_sent);
        else
            textTitle.setText(day + " " + getString(R.string.history_list_sent));

        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        btnLeft.setOnClickListener(this);

        sentList = (XListView) findViewById(R.id.lv_today_fetched);
        sentList.setXListViewListener(this);
        sentList.setPullLoadEnable(true);
        sentList.setPullRefreshEnable(true);

        // Relies on sentVolley from initData, so initData has to run before initViews.
        sentVolley.requestGet(Const.Request.history, getHandler(), accesstoken);
        showLoding();
    }

    @Override
    public void onClick(View v) {

        // Taps on the no-data or network-failure view show the loading view and request page one
        // again.
        if (v == btnLeft)
            finish();
        else if (v == noDataParent) {
            showLoding();
            onRefresh();
        } else if (v == netFailParent) {
            showLoding();
            onRefresh();
        }
    }

    @Override
    public void noItem() {
    }

    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {

            case Const.Message.MSG_TODAY_SENT_LIST_SUCC:
                // A server answer, either successful or reporting failure. A failure's message
                // arrives in obj and becomes the no-data text.
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    hideLoading();
                    pageNo = 1;
                    sentList.setRefreshTime(DateUtil.getCurrentDate());
                    sentList.stopRefresh(getResources().getString(R.string.refresh_succeed));

                    TodayFetchedResp initResp = JsonParser.jsonToObject(msg.obj + "", TodayFetchedResp.class);
                    List<Order> initOrders = initResp.getData().getResults();
                    Date now = new Date(initResp.getNowL());

                    // An empty or null result gets a new empty list rather than null, since
                    // initList reads its size and loadMoreList later appends to it.
                    if (initOrders == null || initOrders.size() == 0) {
                        initList(new ArrayList<Order>(), now);
                        showNoData(R.string.today_no_sent_order);
                        noDataParent.setOnClickListener(this);
                    } else
                        initList(initOrders, now);
                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    sentList.stopRefresh(getResources().getString(R.string.refresh_fail));
                    showNoData(msg.obj + "");
                    noDataParent.setOnClickListener(this);
                }
                break;

            // Transport failure: stop the refresh spinner and offer the tappable network-failure
            // view.
            case Const.Message.MSG_TODAY_SENT_LIST_FAIL:
                sentList.stopRefresh(getResources().getString(R.string.refresh_fail));
                showNetFail();
                netFailParent.setOnClickListener(this);
                break;

            case 11:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    // Only a successful page moves the counter. After a failure, the next pull
                    // asks for the same page again.
                    pageNo++;
                    TodayFetchedResp moreResp = JsonParser.jsonToObject(msg.obj + "", TodayFetchedResp.class);
                    List<Order> moreOders = moreResp.getData().getResults();
                    loadMoreList(moreOders, new Date(moreResp.getNowL()));
                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    sentList.stopLoadMore();
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                }
                break;

            case 12:
                sentList.stopLoadMore();
                Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Forces the first page on every refresh, even after pages were appended.
        sentVolley.addParams("pageNo", 1);
        sentVolley.requestGet(Const.Request.history, getHandler(), accesstoken);
    }

    @Override
    public void onLoadMore() {
        // With pageNo at 3, this asks for page 4. pageNo stays 3 until that page arrives.
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.history, getHandler(), accesstoken);
    }

    /**
     * A new adapter is built on each first-page load, so appended pages are dropped on refresh.
     */
    private void initList(List<Order> orders, Date now) {

        sentAdapter = new TodaySentAdapter(this);
        sentAdapter.setNoItemListener(this);
        sentAdapter.setOrders(orders);
        sentAdapter.setNow(now);
        sentList.setAdapter(sentAdapter);

        // A short first page disables pull-to-load. With a page size of 10, 4 orders disable it
        // and 10 keep it on.
        if (orders.size() < pageSize)
            sentList.setPullLoadEnable(false);
        else
            sentList.setPullLoadEnable(true);
    }

    private void loadMoreList(List<Order> orders, Date now) {

        // Stopped before the null check, so a null page still ends the loading indicator without
        // touching the list.
        sentList.stopLoadMore();

        if (orders != null) {
            sentAdapter.getOrders().addAll(orders);
            sentAdapter.setNow(now);
            sentAdapter.notifyDataSetChanged();

            // Fewer orders than pageSize marks the last page. A full page keeps pull-to-load on,
            // so an exact multiple needs one more, empty, reply to stop.
            if (orders.size() < pageSize)
                sentList.setPullLoadEnable(false);
        }
    }
}
