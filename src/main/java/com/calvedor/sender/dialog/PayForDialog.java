/*
 * Shows a payment sheet for one order, pinned to the bottom of the screen, with the formatted
 * price and two payment choices. Tapping a choice requests that method's payment data from the
 * server. The shared handler parses a successful reply and passes its data to AlipayTool or
 * WepayTool, and also handles the Alipay outcome as a status string. A broadcast receiver,
 * registered in the constructor, delivers the WeChat outcome. A success calls the optional
 * listener, and success or a definite failure then closes the sheet through cancel(), which also
 * unregisters the receiver. builder() must run before show() or cancel().
 */
package com.calvedor.sender.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.model.AliPayConfig;
import com.calvedor.sender.model.PayResult;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.AlipayResp;
import com.calvedor.sender.resp.WepayResp;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.AlipayTool;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.util.MoneyTransfer;
import com.calvedor.sender.util.NumberUtil;
import com.calvedor.sender.util.WepayTool;
import com.calvedor.sender.view.OperationToast;

import java.math.BigDecimal;

public class PayForDialog implements View.OnClickListener {

    Display display;

    private Context context;

    View view;

    Dialog dialog;

    RelativeLayout container;

    ImageView cancelImage;

    int index;

    TextView priceText;

    LinearLayout aliPayParent;

    LinearLayout wePayParent;

    private LoadingDialog loadingDialog;

    AlipayTool alipayTool;

    UserInfosPref userInfos;

    MyVolley getAliPayInfo;

    MyVolley getWxPayInfo;

    WepayTool wepayTool;

    PayForDialog.PaySuccListener paySuccListener;

    String orderId;

    String totalPrice;

    /**
     * Reads pay_result with a default of 0, so a broadcast that lacks the extra counts as failure;
     * only 1 means success. Both branches close the sheet through cancel().
     */
    BroadcastReceiver wepayResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int reuslt = intent.getIntExtra("pay_result", 0);
            if (reuslt == 1) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                if (null != paySuccListener) {
                    paySuccListener.paySucc();
                }
                cancel();
            } else {
                Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                cancel();
            }
        }
    };

    /**
     * The receiver is live from construction, not from show(). The context must be an Activity
     * because WepayTool receives it cast to Activity. totalPrice must parse as a BigDecimal, for
     * example "12.50", or construction throws.
     */
    public PayForDialog(Context context, String orderId, String totalPrice) {
        IntentFilter wepayResultFilter = new IntentFilter(Const.Filter.WE_PAY_RESULT_FILTER);
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(wepayResultReceiver, wepayResultFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(wepayResultReceiver, wepayResultFilter);
        }
        this.context = context;
        this.orderId = orderId;
        this.totalPrice = totalPrice;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // AlipayTool is given this object's handler, the same one that receives the server
        // replies.
        alipayTool = new AlipayTool(context, handler, new AliPayConfig());
        display = windowManager.getDefaultDisplay();
        userInfos = UserInfosPref.getInstance(context);

        getAliPayInfo = new MyVolley(context, Const.Message.MSG_ALIPAY_SUCC, Const.Message.MSG_ALIPAY_FAIL);
        // Both request objects and WepayTool get the order number at construction; a later
        // setOrderId call only reassigns the field and does not change these values.
        getAliPayInfo.addParams("orderNo", orderId);

        getWxPayInfo = new MyVolley(context, Const.Message.MSG_WEPAY_SUCC, Const.Message.MSG_WEPAY_FAIL);
        getWxPayInfo.addParams("orderNo", orderId);

        wepayTool = new WepayTool((Activity) context, orderId, MoneyTransfer.yuan2Cent(new BigDecimal(
                totalPrice)));
    }

    public void setPaySuccListener(PayForDialog.PaySuccListener paySuccListener) {
        this.paySuccListener = paySuccListener;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PayForDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_pay_for, null);
        container = (RelativeLayout) view.findViewById(R.id.ll_dialog_container);

        cancelImage = (ImageView) view.findViewById(R.id.iv_dialog_cancel);
        cancelImage.setOnClickListener(this);

        aliPayParent = (LinearLayout) view.findViewById(R.id.ll_ali_pay);
        aliPayParent.setOnClickListener(this);

        wePayParent = (LinearLayout) view.findViewById(R.id.ll_we_pay);
        wePayParent.setOnClickListener(this);

        priceText = (TextView) view.findViewById(R.id.tv_dialog_price_pay);
        priceText.setText(NumberUtil.formatNumber(totalPrice) + "元");

        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // Unlike the confirmation dialogs, the sheet spans the full display width and sits at the
        // bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        container.setLayoutParams(params);

        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return this;
    }

    @Override
    public void onClick(View view) {
        // The payment branches leave the sheet open; the outcome handling closes it later, while a
        // tap on cancelImage closes it at once.
        if (view == cancelImage) {
            cancel();
        } else if (view == aliPayParent) {
            getAliPayInfo.requestGet(Const.Request.getAliPayInfo1, getLoadingDialog("支付中"), handler);

        } else if (view == wePayParent) {
            getWxPayInfo.requestGet(Const.Request.getWxPayInfo1, getLoadingDialog("支付中"), handler);
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The isShowing check ties unregistering the receiver to closing a sheet that is actually
     * showing.
     */
    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
            context.unregisterReceiver(wepayResultReceiver);
        }
    }

    /**
     * Bound to the Looper of the constructing thread. Every payment reply and the Alipay outcome
     * pass through this one switch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Const.Message.MSG_ALIPAY_SUCC:// 获取支付宝支付信息

                    Log.e("--------------", "msg:114");
                    // String concatenation turns a null msg.obj into the text "null" before
                    // parsing. Parsing happens before arg1 is checked.
                    AlipayResp resp = JsonParser.jsonToObject("" + msg.obj, AlipayResp.class);
                    // An arg1 of 0 starts the Alipay payment with the reply data, 1 shows the raw
                    // reply in a failure toast, and any other value does nothing.
                    if (0 == msg.arg1) {
                        alipayTool.pay(resp.getData());
                    } else if (1 == msg.arg1) {
                        Toast.makeText(context, "支付失败：" + msg.obj, Toast.LENGTH_LONG).show();
                    }

                    break;

                case Const.Message.MSG_ALIPAY_FAIL:// 获取支付宝支付信息失败

                    // A failed request only shows a toast; the sheet stays open, so another choice
                    // can still be tapped.
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                    break;

                case Const.Message.MSG_WEPAY_SUCC:// 获取微信支付信息

                    Log.e("--------------", "obj:" + msg.obj);
                    // Same arg1 rule as MSG_ALIPAY_SUCC, but the payload goes to WepayTool.
                    if (0 == msg.arg1) {
                        WepayResp weResp = JsonParser.jsonToObject("" + msg.obj, WepayResp.class);
                        wepayTool.pay(weResp.getData());
                    } else if (1 == msg.arg1) {
                        Toast.makeText(context, "支付失败：" + msg.obj, Toast.LENGTH_LONG).show();
                    }

                    break;

                case Const.Message.MSG_WEPAY_FAIL:// 获取微信支付信息失败

                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();

                    break;

                case Const.Message.MSG_ALIPAY_RESULT: {// 支付宝支付结果

                    // msg.obj must be a String here; the cast throws for any other type.
                    PayResult payResult = new PayResult((String) msg.obj);
                    Log.e("--------------", "pay result" + payResult.getResultStatus());
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        if (null != paySuccListener) {
                            paySuccListener.paySucc();
                        }

                        // The listener runs before the sheet closes and the receiver is
                        // unregistered.
                        cancel();

                    } else if (!TextUtils.equals(resultStatus, "8000")) {
                        // “8000” 代表支付结果还在等待确认，不做处理；其他值判断为支付失败
                        Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                        cancel();
                    }
                    break;
                }

                default:
                    break;
            }
        }

    };

    /**
     * Cancels the previous loading dialog before replacing it, so repeated taps on the payment
     * choices leave only one.
     */
    private LoadingDialog getLoadingDialog(String text) {
        if (null != loadingDialog)
            loadingDialog.cancel();
        loadingDialog = new LoadingDialog(context, text);
        return loadingDialog;
    }

    protected void showMessageToast(String text) {
        OperationToast.showOperationResult(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    protected void showImageToast(String text, int styleType) {

        OperationToast.showOperationResult(context.getApplicationContext(),
                text, styleType);
    }

    public interface PaySuccListener {
        public void paySucc();
    }

}
