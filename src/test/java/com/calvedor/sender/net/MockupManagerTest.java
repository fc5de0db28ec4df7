/*
 * Checks that MockupManager answers GET requests from canned data: known request URLs give
 * parsable login and order responses with fixed contents, and an unknown URL gives an empty JSON
 * object.
 */
package com.calvedor.sender.net;

import com.android.volley.Response;
import com.calvedor.sender.AppTest;
import com.calvedor.sender.Const;
import com.calvedor.sender.model.User;
import com.calvedor.sender.resp.LoginResp;
import com.calvedor.sender.resp.OrderForAcceptResp;
import com.calvedor.sender.resp.OrderForPickResp;
import com.calvedor.sender.util.JsonParser;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MockupManagerTest extends AppTest {

    /**
     * An anonymous class can capture only effectively final locals, so the listener writes into a
     * one-element array. reply[0] is read right after requestGet returns, so it is non-null only
     * if the listener ran during that call.
     */
    private static String answer(String url) {
        final String[] reply = new String[1];
        MockupManager.requestGet(url, null, "token", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response.toString();
            }
        });
        return reply[0];
    }

    @Test
    public void answersFromItsAssetsAndCodeAndAnUnknownUrlWithAnEmptyObject() {
        // The canned login answer carries operator op1 and a non-empty token.
        User user = JsonParser.jsonToObject(answer(Const.Request.login), LoginResp.class).getData();
        assertEquals("op1", user.getDetail().getId());
        assertFalse(user.getAccessToken().isEmpty());

        OrderForAcceptResp waiting = JsonParser.jsonToObject(answer(Const.Request.queryOrderForAccept), OrderForAcceptResp.class);
        assertEquals(2, waiting.getData().getOrders().getResults().size());
        OrderForAcceptResp returning = JsonParser.jsonToObject(answer(Const.Request.return_wait), OrderForAcceptResp.class);
        assertEquals(360, returning.getData().getOrders().getResults().get(0).getStatus());

        OrderForPickResp picks = JsonParser.jsonToObject(answer(Const.Request.queryOrderForPick), OrderForPickResp.class);
        assertEquals(20, picks.getData().getOrders().size());
        OrderForAcceptResp fetch = JsonParser.jsonToObject(answer(Const.Request.queryOrderForFetch), OrderForAcceptResp.class);
        assertEquals(0, fetch.getResponseCode());
        assertEquals(20, fetch.getData().getOrders().getResults().size());

        // An address under SERVER with no canned answer yields {}.
        assertEquals("{}", answer(Const.Request.SERVER + "/unknown"));
    }
}
