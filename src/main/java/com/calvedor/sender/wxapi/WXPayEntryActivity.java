package com.calvedor.sender.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvedor.sender.Const;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat Pay with the payment's answer; passes it on to PayForDialog as the
 * we_pay_result broadcast (pay_result 1 = paid) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, Const.WE_APP_ID).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent result = new Intent(Const.Filter.WE_PAY_RESULT_FILTER);
        result.setPackage(getPackageName());
        result.putExtra("pay_result", resp.errCode == 0 ? 1 : 0);
        sendBroadcast(result);
        finish();
    }
}
