/*
 * Shows one day's paged list of orders for the pick history action, and uses today when no "day"
 * extra is given. initData builds two request objects, one for the first page and one for later
 * pages, and initViews sends the first-page request. Replies come back through handlerMessage,
 * matched by the message ids each request was built with. Pull-to-refresh rebuilds the adapter
 * from page one, and pull-to-load appends the next page to the adapter's list.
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
import com.calvedor.sender.adapter.TodayFetchedAdapter;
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

public class TodayFetchedActivity extends LoadingActivity implements View.OnClickListener, NoItemListener, XListView.IXListViewListener {

    Button btnLeft;
    Button btnRight;
    TextView textTitle;

    XListView fetchedList;
    TodayFetchedAdapter fetchedAdapter;

    MyVolley fetchedVolley;
    MyVolley moreOrdersVolley;

    UserInfosPref userInfos;

    /**
     * The last page shown. Each first-page success resets it to 1, and each appended page raises
     * it by one.
     */
    int pageNo = 1;
    int totalPage = -1;
    int pageSize = Const.PAGE_SIZE;

    String accessToken;
    String day;
    Integer action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extra and the layout are set before super.onCreate, so anything the base class runs
        // during its own onCreate already sees them.
        day = getIntent().getStringExtra("day");
        setContentView(R.layout.activity_today_fetched);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handlerMessage(Message msg) {

        switch (msg.what) {

            // A reply to the first-page request. arg1 tells a successful server answer from one
            // that reported failure; for a failure, the text in obj is shown as the no-data
            // message.
            case Const.Message.MSG_TODAY_FETCHED_LIST_SUCC:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    hideLoading();
                    // A refresh always reloads from page one, so the page counter starts over here
                    // before the list is rebuilt.
                    pageNo = 1;
                    fetchedList.setRefreshTime(DateUtil.getCurrentDate());
                    fetchedList.stopRefresh(getResources().getString(R.string.refresh_succeed));

                    TodayFetchedResp initResp = JsonParser.jsonToObject(msg.obj + "", TodayFetchedResp.class);
                    List<Order> initOrders = initResp.getData().getResults();
                    Date now = new Date(initResp.getNowL());

                    // A null or empty result still gets an adapter with a fresh empty list, so a
                    // later append has a list to add to, and its size of 0 turns pull-to-load off.
                    if (initOrders == null || initOrders.size() == 0) {
                        initList(new ArrayList<Order>(), now);
                        showNoData(R.string.today_no_fetched_order);
                        noDataParent.setOnClickListener(this);
                    } else
                        initList(initOrders, now);
                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    fetchedList.stopRefresh(getResources().getString(R.string.refresh_fail));
                    showNoData(msg.obj + "");
                    noDataParent.setOnClickListener(this);
                }
                break;

            // The request itself failed, so the network-failure view is shown and made tappable to
            // retry.
            case Const.Message.MSG_TODAY_FETCHED_LIST_FAIL:
                fetchedList.stopRefresh(getResources().getString(R.string.refresh_fail));
                showNetFail();
                netFailParent.setOnClickListener(this);
                break;

            // 11 and 12 are the success and failure ids that moreOrdersVolley was built with in
            // initData, so these two cases handle pull-to-load replies.
            case 11:
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    // The counter advances only on success, so a failed load retries the same
                    // page. From pageNo 1, onLoadMore asks for page 2, and only its arrival sets
                    // pageNo to 2.
                    pageNo++;
                    TodayFetchedResp moreResp = JsonParser.jsonToObject(msg.obj + "", TodayFetchedResp.class);
                    List<Order> moreOders = moreResp.getData().getResults();
                    loadMoreList(moreOders, new Date(moreResp.getNowL()));
                } else if (msg.arg1 == Const.Request.REQUEST_FAIL) {
                    fetchedList.stopLoadMore();
                    Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                }
                break;

            case 12:
                fetchedList.stopLoadMore();
                Toast.makeText(this, R.string.load_fail, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void initData() {

        userInfos = UserInfosPref.getInstance(this);
        accessToken = userInfos.getUser().getAccessToken();

        // Without a day extra the list shows today, formatted as year, month and day joined by
        // dashes.
        if (getIntent().getStringExtra("day") == null) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            day = date.format(new Date());
        }

        action = Const.History_Action.ACTION_PICK;

        /**
         * 初始化加载
         */
        fetchedVolley = new MyVolley(this, Const.Message.MSG_TODAY_FETCHED_LIST_SUCC, Const.Message.MSG_TODAY_FETCHED_LIST_FAIL);
        fetchedVolley.addParams("pageNo", pageNo);
        fetchedVolley.addParams("pageSize", pageSize);
        fetchedVolley.addParams("day", day);
        fetchedVolley.addParams("action", action);

        /**
         * 加载更多
         */
        moreOrdersVolley = new MyVolley(this, 11, 12);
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
            textTitle.setText(R.string.today_list_taken);
        else
            textTitle.setText(day + " " + getString(R.string.history_list_taken));

        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        btnLeft.setOnClickListener(this);

        fetchedList = (XListView) findViewById(R.id.lv_today_fetched);
        fetchedList.setXListViewListener(this);
        fetchedList.setPullLoadEnable(true);
        fetchedList.setPullRefreshEnable(true);

        // fetchedVolley is built in initData, which must already have run or this call would fail
        // on null.
        fetchedVolley.requestGet(Const.Request.history, getHandler(), accessToken);
        showLoding();
    }

    @Override
    public void onClick(View v) {

        // The empty view and the network-failure view both retry the same way: they show the
        // loading view and reload page one.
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
    public void onRefresh() {
        // The pageNo parameter is set back to 1 so a pull always asks for the first page, whatever
        // pages were appended.
        fetchedVolley.addParams("pageNo", 1);
        fetchedVolley.requestGet(Const.Request.history, getHandler(), accessToken);
    }

    @Override
    public void onLoadMore() {
        int nextPage = pageNo + 1;
        moreOrdersVolley.addParams("pageNo", nextPage);
        moreOrdersVolley.requestGet(Const.Request.history, getHandler(), accessToken);
    }

    private void initList(List<Order> orders, Date now) {

        fetchedAdapter = new TodayFetchedAdapter(this);
        fetchedAdapter.setNoItemListener(this);
        fetchedAdapter.setOrders(orders);
        fetchedAdapter.setNow(now);
        fetchedList.setAdapter(fetchedAdapter);

        // A page shorter than pageSize means there are no more pages. With a page size of 10, a
        // first page of 7 orders turns pull-to-load off, while exactly 10 leaves it on.
        if (orders.size() < pageSize)
            fetchedList.setPullLoadEnable(false);
        else
            fetchedList.setPullLoadEnable(true);
    }

    private void loadMoreList(List<Order> orders, Date now) {

        // The load indicator stops in every case. A null page leaves the list and pull-to-load as
        // they were.
        fetchedList.stopLoadMore();

        if (orders != null) {
            // The new orders go into the list the adapter already holds, and the adapter is then
            // notified so the new rows are drawn.
            fetchedAdapter.getOrders().addAll(orders);
            fetchedAdapter.setNow(now);
            fetchedAdapter.notifyDataSetChanged();

            // A full page leaves pull-to-load on. When the total is an exact multiple of the page
            // size, loading stops only after one more request returns an empty page.
            if (orders.size() < pageSize)
                fetchedList.setPullLoadEnable(false);
        }
    }
}
