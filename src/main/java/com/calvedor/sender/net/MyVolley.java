/*
 * Every request method ends in send. send builds the URL from the ordered params, adds the query
 * string for a GET or the JSON body for a POST, and shows the dialog. It then queues an anonymous
 * Request whose deliverResponse sorts the reply into a handler message. All instances share one
 * RequestQueue, created by the first constructor. Params are not cleared after a send, so a reused
 * instance repeats them until removeParams drops them. The underscore methods send exactly as
 * their plain namesakes do.
 */
package com.calvedor.sender.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.calvedor.sender.Const;
import com.calvedor.sender.util.ParamsParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley wrapper. Params persist on the instance across requests: addParams gives the query
 * string of a GET (values appended as given) or the JSON body of a POST, and addOrderedParams
 * gives path segments. A reply reaches the handler as what=succWhat with arg1 0 and the whole
 * JSON as obj when responseCode is 0, else arg1 1 and responseMsg as obj; a network failure
 * comes as what=failWhat with its text. A given dialog shows while the request runs.
 */
public class MyVolley {
    /**
     * Shared by every instance; built once under the class lock.
     */
    private static RequestQueue queue;

    private final Context context;
    private final int succWhat;
    private final int failWhat;
    /**
     * LinkedHashMap keeps the order of addition, so query keys appear in that order; adding an
     * existing key replaces its value and keeps its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    /**
     * A list, so duplicates are kept and every value added stays until the instance is dropped.
     */
    private final List<Object> orderedParams = new ArrayList<Object>();

    public MyVolley(Context ctx, int succWhat, int failWhat) {
        this.context = ctx;
        this.succWhat = succWhat;
        this.failWhat = failWhat;
        synchronized (MyVolley.class) {
            if (queue == null) {
                // The application context is used, so the shared queue does not hold on to an
                // activity.
                queue = Volley.newRequestQueue(ctx.getApplicationContext());
            }
        }
    }

    public void addParams(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Removes a named param only; ordered params have no removal.
     */
    public void removeParams(String key) {
        params.remove(key);
    }

    public void addOrderedParams(Object value) {
        orderedParams.add(value);
    }

    public void requestGet(String url, Handler handler, String token) {
        send(Request.Method.GET, url, null, handler, token);
    }

    public void requestGet(String url, Dialog dialog, Handler handler) {
        send(Request.Method.GET, url, dialog, handler, null);
    }

    public void requestGet(String url, Dialog dialog, Handler handler, String token) {
        send(Request.Method.GET, url, dialog, handler, token);
    }

    public void requestPost(String url, Dialog dialog, Handler handler) {
        send(Request.Method.POST, url, dialog, handler, null);
    }

    public void requestPost(String url, Handler handler, String token) {
        send(Request.Method.POST, url, null, handler, token);
    }

    public void _requestGet(String url, Dialog dialog, Handler handler) {
        send(Request.Method.GET, url, dialog, handler, null);
    }

    public void _requestGet(String url, Dialog dialog, Handler handler, String token) {
        send(Request.Method.GET, url, dialog, handler, token);
    }

    public void _requestGet(String url, Handler handler, String token) {
        send(Request.Method.GET, url, null, handler, token);
    }

    public void _requestPost(String url, Dialog dialog, Handler handler, String token) {
        send(Request.Method.POST, url, dialog, handler, token);
    }

    private void send(int method, String url, final Dialog dialog, final Handler handler, final String token) {
        // Ordered params are appended to the path before any query string is added.
        String fullUrl = url + ParamsParser.parse(orderedParams);
        final byte[] body;
        if (method == Request.Method.GET) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Values are joined as text: a=1 and b=x give a=1&b=x, and a null value is written
                // as null.
                query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
            if (query.length() > 0) {
                // A URL that already has a query is extended with &: u?x=1 plus a=1 gives
                // u?x=1&a=1.
                fullUrl += (fullUrl.contains("?") ? "&" : "?") + query;
            }
            body = null;
        } else {
            // For a POST, params go only into the JSON body and never into the query.
            body = new JSONObject(params).toString().getBytes();
        }
        // The dialog is skipped when the context is an Activity that is finishing; a non-Activity
        // context always shows it.
        if (dialog != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            dialog.show();
        }
        Request<String> request = new Request<String>(method, fullUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeDialog(dialog);
                // Network errors and timeouts come as failWhat with arg1 REQUEST_FAIL and a fixed
                // text in obj.
                handler.obtainMessage(failWhat, Const.Request.REQUEST_FAIL, 0, "网络异常，稍后重试").sendToTarget();
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the headers name, with the
                    // platform default as the fallback.
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
                }
            }

            @Override
            protected void deliverResponse(String json) {
                // The dialog is closed first, so it goes away on every reply, including a
                // malformed one.
                closeDialog(dialog);
                JSONObject reply;
                try {
                    reply = new JSONObject(json);
                } catch (Exception e) {
                    // A body that is not a JSON object is reported on failWhat, not on succWhat.
                    handler.obtainMessage(failWhat, Const.Request.REQUEST_FAIL, 0, "数据格式错误").sendToTarget();
                    return;
                }
                // A missing responseCode reads as -1, so only an explicit 0 counts as success.
                if (reply.optInt("responseCode", -1) == 0) {
                    handler.obtainMessage(succWhat, Const.Request.REQUEST_SUCC, 0, json).sendToTarget();
                } else {
                    // Business errors still arrive on succWhat; obj is responseMsg, or "" when the
                    // key is absent.
                    handler.obtainMessage(succWhat, Const.Request.REQUEST_FAIL, 0, reply.optString("responseMsg")).sendToTarget();
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The overloads without a token send no accessToken header.
                if (token != null) {
                    headers.put("accessToken", token);
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // Declared for every method, including a GET, whose body is null.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        request.setShouldCache(false);
        // Timeout of 15 seconds, no retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue.add(request);
    }

    private void closeDialog(Dialog dialog) {
        try {
            // The isShowing check covers a dialog that was never shown because its activity was
            // finishing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the dialog's window is gone with its activity
        }
    }
}
