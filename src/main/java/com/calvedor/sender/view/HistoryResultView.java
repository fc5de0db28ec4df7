/*
 * Shows one day's history summary: how many orders were picked up and how many were sent back,
 * with links to the full lists. setDateAndLoading or setDate records the day, clears the two
 * arrival flags and sends two GET requests to the history endpoint, one per action. Their replies
 * come back as messages to handler. handlerMessage parses each successful reply and passes it to
 * setHistoryResp, which fills in the matching count, wires up the expand toggle and the two links,
 * and makes the view visible. The setters for the two flags close the activity's loading dialog
 * once both replies, successful or failed, have arrived.
 */
package com.calvedor.sender.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.HistoryActivity;
import com.calvedor.sender.activity.TodayFetchedActivity;
import com.calvedor.sender.activity.TodaySentActivity;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.HistoryResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;

public class HistoryResultView extends LinearLayout {
    /**
     * The day last requested; the links pass it on as the day extra.
     */
    private String day;
    /**
     * bPickGet and bSendGet record whether the pickup reply and the send-back reply, success or
     * failure, have arrived for the current day.
     */
    private boolean bPickGet;
    private boolean bSendGet;
    private HistoryActivity activity;

    public boolean isbPickGet() {
        return bPickGet;
    }

    public void setbPickGet(boolean bPickGet) {
        this.bPickGet = bPickGet;

        // Both setters check both flags, so the dialog closes on whichever reply comes second.
        // activity is set only by setDateAndLoading; when setDate is called alone there is no
        // dialog to close.
        if (bPickGet && bSendGet && activity != null) {
            activity.hideLoadingDialog();
        }
    }

    public boolean isbSendGet() {
        return bSendGet;
    }

    public void setbSendGet(boolean bSendGet) {
        this.bSendGet = bSendGet;

        if (bPickGet && bSendGet && activity != null) {
            activity.hideLoadingDialog();
        }
    }

    public HistoryResultView(Context context) {
        super(context);
    }

    public HistoryResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When inflated from a layout the view stays hidden until setHistoryResp shows a reply.
        setVisibility(GONE);
    }

    public void setHistoryResp(String date, int action, HistoryResp historyResp) {
        TextView tvFetchNum = (TextView) findViewById(R.id.tv_fetch_num);
        TextView tvSendBackNum = (TextView) findViewById(R.id.tv_sendback_num);


        CheckBox btnExpand = (CheckBox) findViewById(R.id.btn_expand);
        // action is ACTION_PICK for pickups or ACTION_SEND for send-backs, matching the action
        // parameter of the two requests. The reply must carry data and a paginator, or this throws.
        if (action == Const.History_Action.ACTION_PICK) {
            pickResp = historyResp;

            tvFetchNum.setText("该日已取衣" + historyResp.getData().getPagingnator().getTotalCount() + "单");


        }
        if (action == Const.History_Action.ACTION_SEND) {
            sendResp = historyResp;

            tvSendBackNum.setText("该日已送返" + historyResp.getData().getPagingnator().getTotalCount() + "单");

        }

        final View viewRoot = findViewById(R.id.view_root);
        // The listeners below are set again on each reply, and each one replaces the last, so
        // repeated replies add no extra handlers.
        viewRoot.setSelected(false);
        final View viewExpand = findViewById(R.id.view_expand);
        btnExpand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box shows the expanded section and marks the root as selected;
                // unchecking hides the section again.
                viewExpand.setVisibility(isChecked ? VISIBLE : GONE);
                viewRoot.setSelected(isChecked);
            }
        });

        View viewFetch = findViewById(R.id.ll_fetch);
        viewFetch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TodayFetchedActivity.class);
                // day is read when the link is tapped, so the link uses the day set at that
                // moment.
                intent.putExtra("day", day);
                getContext().startActivity(intent);

            }
        });

        View viewSendback = findViewById(R.id.ll_sendback);
        viewSendback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TodaySentActivity.class);
                intent.putExtra("day", day);
                getContext().startActivity(intent);

            }
        });

        setVisibility(VISIBLE);

    }

    public void setDateAndLoading(String day, HistoryActivity activity) {
        this.activity = activity;

        setDate(day);
        // Replies reach handlerMessage as later messages on the handler's thread, so when this
        // runs on that thread the dialog is up before either reply can close it.
        activity.showLoadingDialog("正在查询");
    }

    public void setDate(final String day) {
        this.day = day;
        // Both replies of this day are awaited before the dialog closes.
        bPickGet = false;
        bSendGet = false;
        // Posting lets setDate be called from any thread; the label is written later on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TextView tvDate = (TextView) findViewById(R.id.tv_date);
                tvDate.setText(HistoryResultView.this.day);
            }
        });

        // Replies for pickups and for send-backs all arrive on the same handler.
        MyVolley searchVolley = new MyVolley(getContext(), Const.Message.MSG_TODAY_FETCHED_LIST_SUCC,
                Const.Message.MSG_TODAY_FETCHED_LIST_FAIL);
        // The two requests differ only in their action and in the message codes they reply with,
        // which is how handlerMessage tells them apart.
        searchVolley.addParams("day", day);
        searchVolley.addParams("action", Const.History_Action.ACTION_PICK);
        // Needs a logged-in user, since getUser() must return a user to supply the access token.
        searchVolley.requestGet(Const.Request.history, getVolleyHandler(), UserInfosPref.getInstance(getContext()).getUser().getAccessToken());

        MyVolley sendbackVolley = new MyVolley(getContext(), Const.Message.MSG_TODAY_SENT_LIST_SUCC,
                Const.Message.MSG_TODAY_SENT_LIST_FAIL);
        sendbackVolley.addParams("day", day);
        sendbackVolley.addParams("action", Const.History_Action.ACTION_SEND);
        sendbackVolley.requestGet(Const.Request.history, getVolleyHandler(), UserInfosPref.getInstance(getContext()).getUser().getAccessToken());
    }

    /**
     * Created with the view, so it is bound to the looper of the thread that builds the view.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            handlerMessage(msg);
        }
    };
    private HistoryResp pickResp;
    private HistoryResp sendResp;

    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_TODAY_FETCHED_LIST_SUCC://query history pick ok
                // A successful reply carries the body in msg.obj, which is parsed as JSON into a
                // HistoryResp.
                HistoryResp historyResp = JsonParser.jsonToObject("" + msg.obj,
                        HistoryResp.class);
                setHistoryResp(day, Const.History_Action.ACTION_PICK, historyResp);
                // The flag is set after the view is filled in, so when this is the second reply
                // the dialog closes only after it is shown.
                setbPickGet(true);
                break;

            case Const.Message.MSG_TODAY_FETCHED_LIST_FAIL:
                // A failure still counts as an arrived reply, so the dialog can close; the count
                // text keeps its earlier value.
                setbPickGet(true);
                break;
            case Const.Message.MSG_TODAY_SENT_LIST_SUCC://query sendBack ok
                HistoryResp sendHistoryResp = JsonParser.jsonToObject("" + msg.obj,
                        HistoryResp.class);
                setHistoryResp(day, Const.History_Action.ACTION_SEND, sendHistoryResp);
                setbSendGet(true);
                break;

            case Const.Message.MSG_TODAY_SENT_LIST_FAIL:
                setbSendGet(true);
                break;
        }
    }

    public Handler getVolleyHandler() {
        return handler;
    }
}
