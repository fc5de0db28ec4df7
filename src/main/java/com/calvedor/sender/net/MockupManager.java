/*
 * Answers every request synchronously on the calling thread by matching the URL by prefix against
 * Const.Request values and passing a JSONObject to the listener. Login, accept-queue and
 * return-wait replies are read from bundled asset files, while the pick and fetch replies are
 * built in code as twenty orders timed relative to now. All GET overloads and the token-taking
 * POST overload delegate to the three-argument requestPost, so the handler and access token never
 * affect the result. An unmatched URL or any exception yields an empty JSONObject.
 */
package com.calvedor.sender.net;

import android.os.Handler;

import com.android.volley.Response;
import com.calvedor.sender.Const;
import com.calvedor.sender.SenderApplication;
import com.calvedor.sender.model.FetchOrder;
import com.calvedor.sender.model.FetchOrderList;
import com.calvedor.sender.model.PreOrder;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.resp.OrderForPickResp;
import com.calvedor.sender.util.FileUtil;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves canned responses instead of network requests.
 */
public class MockupManager {

    /**
     * Formats the mock timestamps as year-month-day hour:minute:second in the default time zone.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void requestGet(final String url, final Handler handler, final Response.Listener<JSONObject> listener) {
        requestPost(url, handler, listener);
    }

    public static void requestGet(final String url, final Handler handler, String accessToken, final Response.Listener<JSONObject> listener) {
        requestPost(url, handler, listener);
    }

    public static void requestPost(final String url, final Handler handler, final Response.Listener<JSONObject> listener) {
        try {
            // The branches are tried in order with startsWith, so trailing query parameters still
            // match, and if one Const.Request value begins another the earlier branch wins.
            if (url.startsWith(Const.Request.login)) {
                String json = FileUtil.readAsset(SenderApplication.getContext(), "login.json");
                listener.onResponse(new JSONObject(json));
            } else if (url.startsWith(Const.Request.queryOrderForAccept)) {
                String json = FileUtil.readAsset(SenderApplication.getContext(), "yuyuedan.json");
                listener.onResponse(new JSONObject(json));
            } else if (url.startsWith(Const.Request.return_wait)) {
                String json = FileUtil.readAsset(SenderApplication.getContext(), "return_wait.json");
                listener.onResponse(new JSONObject(json));
            } else if (url.startsWith(Const.Request.queryOrderForPick)) {
                OrderForPickResp resp = new OrderForPickResp();
                // nowL is the current time in epoch milliseconds.
                resp.setNowL(new Date().getTime());
                resp.setResponseCode(0);
                resp.setResponseMsg("");
                FetchOrderList lists = new FetchOrderList();
                // The counts are fixed: todayCount matches the twenty orders added below, while
                // totalCount is always 25.
                lists.setTodayCount(20);
                lists.setTotalCount(25);
                lists.setOrders(new ArrayList<FetchOrder>());
                for (int i = 0; i < 20; i++) {
                    FetchOrder order = new FetchOrder();
                    order.setOrderId("" + i);
                    // Order numbers come from the current millisecond and can repeat within one
                    // response, but the ids 0 to 19 stay distinct.
                    order.setOrderNo("" + new Date().getTime());
                    // The expected window opens 11,520,000 ms (3 h 12 min) before now and closes
                    // 11,040,000 ms (3 h 4 min) before now, so it is eight minutes long; the order
                    // time equals the window start.
                    order.setExpectTimeBegin(dateFormat.format(new Date(new Date().getTime() - 11520000L)));
                    order.setExpectTimeEnd(dateFormat.format(new Date(new Date().getTime() - 11040000L)));
                    order.setOrderTime(dateFormat.format(new Date(new Date().getTime() - 11520000L)));
                    order.setUserAddress("泰和西路");
                    order.setUserAddressId("12");
                    order.setUserName("懒懒宝");
                    order.setUserPhoneNo("13800000000");
                    // All twenty mock orders share one fixed bdLat/bdLng point.
                    order.setBdLat(40.05838);
                    order.setBdLng(116.30769);
                    order.setStatus(0);
                    order.setStatusDesc("");
                    lists.getOrders().add(order);
                }
                resp.setData(lists);
                // Serializing with Gson and then reparsing gives the listener a JSONObject whose
                // keys follow the field names of OrderForPickResp and its nested types.
                listener.onResponse(new JSONObject(new Gson().toJson(resp)));
            } else if (url.startsWith(Const.Request.queryOrderForFetch)) {
                // resp supplies only the base fields. Its data is never set, and Gson drops null
                // fields by default, so the data key is added by hand below.
                OrderForAcceptResp resp = new OrderForAcceptResp();
                resp.setNowL(new Date().getTime());
                resp.setResponseCode(0);
                resp.setResponseMsg("");
                ArrayList<PreOrder> lists = new ArrayList<PreOrder>();
                for (int i = 0; i < 20; i++) {
                    PreOrder order = new PreOrder();
                    order.setOrderId("" + i);
                    order.setOrderNo("" + new Date().getTime());
                    order.setExpectTimeBegin(dateFormat.format(new Date(new Date().getTime() - 11520000L)));
                    order.setExpectTimeEnd(dateFormat.format(new Date(new Date().getTime() - 11040000L)));
                    order.setOrderTime(dateFormat.format(new Date(new Date().getTime() - 11520000L)));
                    order.setUserAddress("泰和西路");
                    order.setUserAddressId("12");
                    order.setUserName("懒懒宝");
                    order.setUserPhoneNo("13800000000");
                    // The i % 3 test comes first, so every multiple of 3 (0 and 15 included) gets
                    // state 3, 5 and 10 get state 5, and all other indexes get state 4.
                    if (i % 3 == 0) {
                        order.setOrderState(3);
                    } else if (i % 5 == 0) {
                        order.setOrderState(5);
                    } else {
                        order.setOrderState(4);
                    }
                    lists.add(order);
                }
                // The orders go under data.orders.results, where OrderForAcceptResp reads them.
                JSONObject json = new JSONObject(new Gson().toJson(resp));
                JSONObject orders = new JSONObject().put("results", new JSONArray(new Gson().toJson(lists)));
                json.put("data", new JSONObject().put("orders", orders));
                listener.onResponse(json);
            }
            else {
                // A URL matching no prefix gets an empty object instead of an error.
                listener.onResponse(new JSONObject());
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is printed and answered with
            // an empty object.
            e.printStackTrace();
            listener.onResponse(new JSONObject());
        }
    }

    public static void requestPost(final String url, final Handler handler, String accessToken, final Response.Listener<JSONObject> listener) {
        requestPost(url, handler, listener);
    }
}
