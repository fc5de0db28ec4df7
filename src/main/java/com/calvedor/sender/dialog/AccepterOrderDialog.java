/*
 * Shows a modal confirmation dialog for accepting one order and, on confirmation, sends the accept
 * request and reports the outcome with toasts and refresh broadcasts. Callers construct it, call
 * builder() to inflate the views, then call setOrderId, setTimeText and setDateText, and finally
 * show(). Pressing OK passes the order id and the stored user's access token to the request
 * helper. The helper posts its result back to the handler under the success or failure code given
 * in the constructor. The dialog closes at once, and the result is handled afterwards without it.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.adapter.OrdersFethingAdapter;
import com.calvedor.sender.fragment.PreOrderFragment;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.view.OperationToast;

import java.util.HashMap;
import java.util.Map;

public class AccepterOrderDialog implements View.OnClickListener {

    private Context context;
    Dialog dialog;
    LinearLayout container;
    String orderId;
    String phoneNum;
    Display display;
    Map<String, Object> urlParams = new HashMap<>();
    private LoadingDialog loadingDialog;
    int index;
    OrdersFethingAdapter adapter;
    PreOrderFragment preOrderFragment;
    MyVolley accepterOrderVolley;
    TextView cancelBtn;
    TextView okBtn;
    TextView timeText;
    TextView dateText;
    View view;
    UserInfosPref userInfos;
    public AccepterOrderDialog(Context context,OrdersFethingAdapter adapter,PreOrderFragment fragment) {
        this.context = context;
        this.adapter = adapter;
        this.preOrderFragment = fragment;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once here; builder() sizes the dialog from this display's width.
        display = windowManager.getDefaultDisplay();
        // The two codes passed here are the msg.what values the handler switches on, so they must
        // match its cases.
        accepterOrderVolley = new MyVolley(context,Const.Message.MSG_ACCEPT_ORDER_SUCC,Const.Message.MSG_ACCEPT_ORDER_FAIL);
        userInfos = UserInfosPref.getInstance(context);
    }

    /**
     * Runs the accept request's result on the main thread. MSG_ACCEPT_ORDER_SUCC with arg1 0
     * refreshes the attached fragment, if any, and broadcasts a refresh of the fetching list. Any
     * other arg1 shows msg.obj (a null becomes the text "null") and refreshes the pre-order list
     * instead.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Const.Message.MSG_ACCEPT_ORDER_SUCC:
                    if(msg.arg1 == 0){
                        if(preOrderFragment != null)
                            preOrderFragment.onRefresh();
                        context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                        OperationToast.showOperationResult(context, "接单成功", Toast.LENGTH_SHORT);
                    }else {
                        OperationToast.showOperationResult(context, msg.obj +"", Toast.LENGTH_SHORT);
                        context.sendBroadcast(new Intent(Const.Filter.REFRESH_PRE_ORDER));
                    }
                    break;
                // The request error brings no server message to show.
                case Const.Message.MSG_ACCEPT_ORDER_FAIL:
                    OperationToast.showOperationResult(context, "接单失败", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    /**
     * timeText and dateText are assigned only in builder(), so this setter and setDateText must be
     * called after it.
     */
    public void setTimeText(String text){
        this.timeText.setText(text);
    }
    public void setDateText(String text){
        this.dateText.setText(text);
    }
    /**
     * The id is read only when OK is pressed, so it can be set at any point before that.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public AccepterOrderDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_accept_order, null);

        // 获取自定义Dialog布局中的控件
        container = (LinearLayout) view
                .findViewById(R.id.ll_dialog_container);

        dialog = new Dialog(context, R.style.CustomDialog);
        okBtn = (TextView) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        cancelBtn = (TextView) view
                .findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);
        timeText = (TextView) view
                .findViewById(R.id.tv_dialog_content);
        dateText = (TextView)view.findViewById(R.id.tv_dialog_date);
        // 定义Dialog布局和参数
        dialog.setContentView(view);
        // Back presses and outside touches do not close it, so only the two buttons call cancel().
        dialog.setCancelable(false);
        // 调整dialog背景大小
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                (int) (display.getWidth()*0.85), LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;
        // The container takes 85% of the display width with its height following the content; for
        // example, a 1080 px wide display gives (int)(918.0) = 918 px.
        container.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

        return this;
    }


    @Override
    public void onClick(View v) {
        if (v == okBtn) {
            // The order id is the request's only ordered parameter; if setOrderId was never
            // called, the field is still null here.
            accepterOrderVolley.addOrderedParams(orderId);
            // A fresh loading dialog labelled with the in-progress text goes to the request, and
            // the result comes back through handler.
            accepterOrderVolley._requestGet(Const.Request.accept,getLoadingDialog("接单中"), handler, userInfos.getUser().getAccessToken());
            // The dialog is cancelled without waiting for the response; the toasts and list
            // refreshes arrive later through the handler.
            dialog.cancel();
        }
        else if(v == cancelBtn){
            dialog.cancel();
        }
    }



    public void show() {
        // The show() call is skipped when the dialog is already visible, so repeated calls do not
        // try to show it twice.
        if(!dialog.isShowing())
        dialog.show();
    }
    private LoadingDialog getLoadingDialog(String text) {
        // Any earlier loading dialog is cancelled first, so the field holds at most one live
        // instance created here.
        if(loadingDialog != null){
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(context,text);
        return loadingDialog;
    }
    protected void showMessageToast(String info) {
        OperationToast.showOperationResult(context.getApplicationContext(), info, Toast.LENGTH_SHORT);
    }
    protected void showImageToast(String info, int image) {
        OperationToast.showOperationResult(context.getApplicationContext(), info, image);
    }
}
