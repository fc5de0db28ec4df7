/*
 * Gathers a rewash request from the order and two views. The select view and the scan view are
 * both given the order. commit collects the clothes whose isRewash flag is set, turns them and the
 * scan view's tags into JSON arrays, and posts them with the user's access token. MyVolley replies
 * to handler with MSG_REWASH_SUCC or MSG_REWASH_FAIL. On a successful result, handlerMessage shows
 * a toast, broadcasts REFRESH_ORDER_SENDING and closes the screen.
 */
package com.calvedor.sender.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.Cloth;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.UploadTagno;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.OperationToast;
import com.calvedor.sender.view.RewashScanView;
import com.calvedor.sender.view.RewashSelectView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends pieces of an order (the "order" extra) back to be washed again: the ticked pieces, each
 * with its reason, and the new bag tags go to create_rewash_new. The send-back lists reload and
 * the screen closes once the rewash order is made.
 */
public class RewashActivity extends InitActivity implements View.OnClickListener {
    Order order;
    RewashSelectView selectView;
    RewashScanView scanView;
    EditText tagnoEdit;
    View addBtn;
    View commitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rewash);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // initViews uses the order at once, so the "order" extra must be present.
        order = (Order) getIntent().getSerializableExtra("order");
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.label_rewash);
        findViewById(R.id.btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_order_no)).setText(getString(R.string.order_) + order.getOrderNo());
        ((TextView) findViewById(R.id.tv_order_addr)).setText(order.getPickAddress() + "  " + order.getPickContact());
        selectView = (RewashSelectView) findViewById(R.id.view_rewash_select);
        selectView.setOrder(order);
        scanView = (RewashScanView) findViewById(R.id.view_rewash_scan);
        scanView.setOrder(order);
        tagnoEdit = (EditText) findViewById(R.id.et_tagno);
        // Enter or the keyboard action in the tag field adds the tag, just as the add button does.
        ScanTagnoActivity.onTagEntered(tagnoEdit, new Runnable() {
            @Override
            public void run() {
                addTag();
            }
        });
        addBtn = findViewById(R.id.btn_add_tag);
        addBtn.setOnClickListener(this);
        commitBtn = findViewById(R.id.btn_commit);
        commitBtn.setOnClickListener(this);
    }

    private void addTag() {
        // Duplicates are checked against the scan view's current tags. Blank input returns null
        // and adds nothing.
        UploadTagno tag = ScanTagnoActivity.typedTag(tagnoEdit, scanView.getTags());
        if (tag != null) {
            scanView.addTags(Collections.singletonList(tag));
        }
    }

    private void commit() {
        List<Cloth> ticked = new ArrayList<Cloth>();
        // Reads the rewash flags from this activity's order; a null clothes list counts as nothing
        // ticked.
        if (order.getClothes() != null) {
            for (Cloth cloth : order.getClothes()) {
                if (cloth.isRewash()) {
                    ticked.add(cloth);
                }
            }
        }
        // Nothing is sent unless at least one piece is ticked; bag tags alone are not enough.
        if (ticked.isEmpty()) {
            OperationToast.showOperationResult(this, "请勾选需要返洗的衣物", Toast.LENGTH_SHORT);
            return;
        }
        MyVolley volley = new MyVolley(this, Const.Message.MSG_REWASH_SUCC, Const.Message.MSG_REWASH_FAIL);
        volley.addParams("orderId", order.getId());
        try {
            // The JSON text from ObjectToJsonStr is parsed back into a JSONArray, so each param is
            // added as an array object rather than a string.
            volley.addParams("clothes", new JSONArray(JsonParser.ObjectToJsonStr(ticked)));
            volley.addParams("bags", new JSONArray(JsonParser.ObjectToJsonStr(scanView.getTags())));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // getLoadingDialog cancels any earlier dialog and hands a fresh, unshown one to MyVolley
        // for this request.
        volley._requestPost(Const.Request.rewash, getLoadingDialog("提交返洗中"), handler,
                UserInfosPref.getInstance(this).getUser().getAccessToken());
    }

    @Override
    public void onClick(View v) {
        if (v == addBtn) {
            addTag();
        } else if (v == commitBtn) {
            commit();
        } else {
            // Any other click here comes from the title's left button, which closes the screen.
            finish();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case Const.Message.MSG_REWASH_SUCC:
                // arg1 carries the request's result code. Any code other than REQUEST_SUCC shows
                // msg.obj as text; a null obj prints as "null".
                if (msg.arg1 == Const.Request.REQUEST_SUCC) {
                    OperationToast.showOperationResult(this, getString(R.string.operation_succ), Toast.LENGTH_SHORT);
                    // Asks the send-back lists to reload before this screen closes.
                    sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
                    finish();
                } else {
                    OperationToast.showOperationResult(this, msg.obj + "", Toast.LENGTH_SHORT);
                }
                break;
            case Const.Message.MSG_REWASH_FAIL:
                // MSG_REWASH_FAIL means the request itself failed, as opposed to the server
                // refusing it above.
                OperationToast.showOperationResult(this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
                break;
        }
    }
}
