/*
 * Shows one order in a full-width dialog pinned to the bottom of the screen. It turns the order's
 * status into one or two action buttons, which open the next screen or send a status update.
 * builder() must run first, because it inflates the layout and binds every view that setOrder()
 * then fills; show() and cancel() only toggle the dialog that builder() created. Status requests
 * go through MyVolley and reply to the shared handler, which turns each reply into refresh
 * broadcasts or a toast. Every way of closing the dialog reaches the owner's optional cancel
 * callback.
 */
package com.calvedor.sender.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.activity.OrderDetailActivity;
import com.calvedor.sender.activity.RewashActivity;
import com.calvedor.sender.activity.ScanTagnoActivity;
import com.calvedor.sender.activity.SelectedClothesV3Activity;
import com.calvedor.sender.activity.WaitingPayedV2Activity;
import com.calvedor.sender.model.Order;
import com.calvedor.sender.model.OrderOperation;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.DateUtil;
import com.calvedor.sender.view.OperationToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BottomOrderDialog implements OnClickListener {

    private Context context;
    Dialog dialog;
    Display display;
    LinearLayout container;
    View view;
	private LoadingDialog loadingDialog;
    UserInfosPref userInfos;
    
    TextView dateText;
    TextView time1Text,time2Text,weekText,addrText,phoneText,lineText,overTimeText,sendTimeText,nameText;
    
    RelativeLayout operationLeftParent,operationRightParent;
    LinearLayout fetchTimeParent;
    TextView operationLeftText,operationRightText;
    
    Order order;
    /**
     * Optional callback; builder()'s cancel listener calls it whenever the dialog is cancelled,
     * whether by an outside touch, the back key, the cancel row or cancel().
     */
    public OnBottomeDialogCancelListenr onBottomeDialogCancelListenr;
    public void setOnBottomeDialogCancelListenr(OnBottomeDialogCancelListenr onBottomeDialogCancelListenr) {
        this.onBottomeDialogCancelListenr = onBottomeDialogCancelListenr;
    }

    public static interface OnBottomeDialogCancelListenr {
        public void boottomDialogCancel();
    }

    /**
     * The context must be an Activity, because the handler built here casts it to one before each
     * reply. The Handler is created without a Looper argument, so it binds to the calling thread's
     * Looper. Replies that arrive after the Activity starts finishing are dropped.
     */
    public BottomOrderDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        userInfos=UserInfosPref.getInstance(context);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Activity activity = (Activity) context;
                if(!activity.isFinishing()){
                    handlerMessage(msg);
                }
            }
        };
    }
    /**
     * The what codes pair with the MyVolley instances created in setOrder(): 21/22 for the
     * send-back request, MSG_SEND_FINISH_SUCC/FAIL for the send-back-complete request. The second
     * code of each pair shows a fixed failure message. For the first code, arg1 of 0 means
     * accepted.
     */
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
        case 21:
            if(msg.arg1==0){
                // Success only broadcasts the two refresh filters; the dialog itself is neither
                // updated nor closed here.
                context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
                context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
            }else{
                // The reply's obj is joined with an empty string, so any object is shown through
                // its toString().
                OperationToast.showOperationResult(context, msg.obj+"", Toast.LENGTH_SHORT);
            }
            break;
        case 22:
            OperationToast.showOperationResult(context,context.getString(R.string.request_fail), Toast.LENGTH_SHORT);
            break;
        case Const.Message.MSG_SEND_FINISH_SUCC:
            if(msg.arg1==0){
                context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_SENDING));
                context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_MAP));
            }else{
                OperationToast.showOperationResult(context, msg.obj+"", Toast.LENGTH_SHORT);
            }
            break;
        case Const.Message.MSG_SEND_FINISH_FAIL:
            OperationToast.showOperationResult(context,context.getString(R.string.request_fail), Toast.LENGTH_SHORT);
            break;
        }
    }

    /**
     * Needs builder() to have run, because every view used here is bound there. It fills the
     * address, contact and pickup window and colours the window by urgency. It then chooses the
     * buttons by status: up to STATUS_INPUTBAG it is the pickup flow, and above it the delivery
     * flow. Each call replaces the click listeners it sets, so calling it again with another order
     * rewires those buttons.
     */
    public void setOrder(Order order) {
        
        Date dateBegin = DateUtil.getServerDate(order.getExpectDateB());
        addrText.setText(order.getPickAddress());
        phoneText.setText(order.getPickMobile());
        String time1=DateUtil.getHm(order.getExpectDateB());
        time1Text.setText(time1);
        String time2=DateUtil.getHm(order.getExpectDateE());
        time2Text.setText(time2);
        weekText.setText("("+DateUtil.getWeekOfDate(dateBegin)+")");
        String date=DateUtil.getMyDate(dateBegin, new Date());
        dateText.setText(date);
        int color=getTextColor(order);
        time1Text.setTextColor(color);
        lineText.setTextColor(color);
        time2Text.setTextColor(color);
        nameText.setText("("+order.getPickContact()+")");
        
        // The order counts as overdue only when now is strictly later than the end of the expected
        // window, so at exactly the end it is still on time. The label is made visible in both
        // branches.
        if(getOverTime(new Date(), DateUtil.getServerDate(order.getExpectDateE()))){
            overTimeText.setVisibility(View.VISIBLE);
            overTimeText.setText("已超时");
        }else{
            overTimeText.setText("未超时");
            overTimeText.setVisibility(View.VISIBLE);
        }
        
        if(order.getStatus()<=Order.STATUS_INPUTBAG){
            fetchTimeParent.setVisibility(View.VISIBLE);
            sendTimeText.setVisibility(View.GONE);
            operationLeftParent.setVisibility(View.GONE);
            operationRightParent.setVisibility(View.VISIBLE);
            
            // A fresh OrderOperation is stored as the right button's tag, and the click listener
            // reads the operation back from that tag.
            final OrderOperation orderOperation=new OrderOperation();
            orderOperation.setFlag(1);
            // Results 1 and -1 fall to default, so the label keeps its earlier text and no
            // operation is set on the new tag.
            switch (getOrderStatus(order.getStatus(),order.getPayStatus(), order.isGotBags())) {
            case 2:
                operationRightText.setText(R.string.go_to_fetch);
                orderOperation.setOperation(2);
                break;
            case 3:
                operationRightText.setText(R.string.fetch_price);
                orderOperation.setOperation(3);
                break;
            case 4:
                operationRightText.setText(R.string.scan_fetch_tagno);
                orderOperation.setOperation(4);
                break;
            case 5:
                operationRightText.setText(R.string.fetch_finished);
                orderOperation.setOperation(5);
                break;

            default:
                break;
            }
            operationRightParent.setTag(orderOperation);
            operationRightParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOperation operation=(OrderOperation)operationRightParent.getTag();
                    switch (operation.getOperation()) {
                    case 2://开始取件
                        // A new confirmation dialog is built on every press. builder() runs before
                        // the setters because setDateText and setContentText write to views it
                        // binds. The content reuses this dialog's computed times, for example
                        // 09:00-11:00.
                        fetchDialog=new FetchOrderDialog(context, "确认开始取件？").builder();
                        fetchDialog.setOrderId(order.getId());
                        fetchDialog.setDateText(date);
                        fetchDialog.setContentText(time1+"-"+time2);
                        fetchDialog.setPhoneNum(order.getPickMobile());
                        fetchDialog.show();
                        break;
                    case 3://上门收件
                        // Pay status PAYSTATUS_WAIT or 20 opens the payment-waiting screen with
                        // the id and number. Any other pay status goes to clothes selection with
                        // the contact details and the whole order.
                        if(order.getPayStatus()==Order.PAYSTATUS_WAIT||order.getPayStatus()==20){
                            Intent intent=new Intent(context, WaitingPayedV2Activity.class);
                            // CLEAR_TOP closes any activities above an existing instance of the
                            // payment screen in the task, rather than stacking another one on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("order_id", order.getId());
                            intent.putExtra("order_no", order.getOrderNo());
                            context.startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, SelectedClothesV3Activity.class);
                            intent.putExtra("order_id", order.getId());
                            intent.putExtra("order_no", order.getOrderNo());
                            intent.putExtra("order_addr", order.getPickAddress());
                            intent.putExtra("order_user", order.getPickContact());
                            intent.putExtra("order_phone", order.getPickMobile());
                            intent.putExtra("order", order);
                            context.startActivity(intent);
                        }
                        break;
                    case 5://收件完成
                        // Operation 5 has a label but no action on click.
                        break;
                    case 4://扫描洗衣标签
                        
                        Intent intent=new Intent(context, ScanTagnoActivity.class);
                        intent.putExtra("order_id", order.getId());
                        context.startActivity(intent);
                        break;
    
                    default:
                        break;
                    }
                }
            });
        }else{
            // Delivery flow: the service time runs from the pickup date to now.
            Date sendDateBegin = DateUtil.getServerDate(order.getPickDate());
            
            long timeInterval = (new Date()).getTime() - sendDateBegin.getTime();
            // hour is the floored count of whole hours. min starts as the total of whole minutes
            // and is reduced modulo 60 only when hour is positive. Example: 2 h 30 min gives hour
            // 2 and min 150 % 60 = 30, shown as 2小时30分钟. 45 minutes gives hour 0 and min 45.
            // Exactly 3 h gives min 0, so only the hours are shown.
            double time=(double)timeInterval/(60 * 60 * 1000);
            int hour = (int) Math.floor(time);
            long min = Math.round(timeInterval / 1000 / 60);
            if(hour>0){
                min=min%60;
            }
            if(min!=0){
                sendTimeText.setText("服务时长："+hour+"小时"+min+"分钟");
            }else{
                sendTimeText.setText("服务时长："+hour+"小时");
            }
            //48小时正常、大于48小于60小时黄色预警、大于60小时红色预警
            if(hour<=48){
                // The thresholds test the floored hour, so 48 h 59 min still counts as 48 and
                // stays green; 49 to 59 hours are orange and 60 or more are red.
                sendTimeText.setTextColor(context.getResources().getColor(R.color.light_green));
            }else if(hour>48&&hour<60){
                sendTimeText.setTextColor(context.getResources().getColor(R.color.orange));
            }else if(hour>=60){
                sendTimeText.setTextColor(context.getResources().getColor(R.color.text_red));
            }
            fetchTimeParent.setVisibility(View.GONE);
            sendTimeText.setVisibility(View.VISIBLE);
            
            // Up to STATUS_TO_CONFIRM only the send-back button shows. Statuses other than this
            // range and STATUS_DEPART leave the button visibility as the layout or an earlier call
            // left it.
            if(order.getStatus()<=Order.STATUS_TO_CONFIRM){
                operationLeftParent.setVisibility(View.GONE);
                operationRightParent.setVisibility(View.VISIBLE);
                operationRightText.setText(R.string.sendback_button);
                operationRightParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new MyVolley per press replies to the shared handler with 21 on
                        // success or 22 on failure. The path ends with the order id and target
                        // status 4, and the user's access token is sent along.
                        MyVolley sendBackVolley = new MyVolley(context,21,22);
                        sendBackVolley.requestGet(Const.Request.updateStatus+"/"+order.getId()+"/4", handler,UserInfosPref.getInstance(context).getUser().getAccessToken());
                    }
                });
            }else if(order.getStatus()==Order.STATUS_DEPART){
                // Departed orders get both buttons: the left one confirms delivery completion and
                // the right one opens the rewash screen with the order.
                operationLeftParent.setVisibility(View.VISIBLE);
                operationRightParent.setVisibility(View.VISIBLE);
                operationLeftText.setText("送返完成");
                operationRightText.setText("返洗");
                operationLeftParent.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        final CommonDialog dialog = new CommonDialog(context);
                        // The completion request (status 5, replies MSG_SEND_FINISH_*) is only sent
                        // once the confirmation is accepted. The confirmation closes right after
                        // sending, without waiting for the reply.
                        dialog.builder("确认送返?","确认送返完成", new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                MyVolley sendFinishVolley = new MyVolley(context,Const.Message.MSG_SEND_FINISH_SUCC,Const.Message.MSG_SEND_FINISH_FAIL);
                                sendFinishVolley.requestGet(Const.Request.updateStatus+"/"+order.getId()+"/5"
                                        , handler,UserInfosPref.getInstance(context).getUser().getAccessToken());
                                dialog.cancel();
                            }
                        }, null);
                        dialog.show();
                        
                    }
                });
                //返洗
                operationRightParent.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,RewashActivity.class);
                        intent.putExtra("order", order);
                        container.getContext().startActivity(intent);
                    }
                });
            }
        }       
        
        // A tap on any part of the dialog body without its own listener opens the order detail
        // screen with the full order.
        container.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order", order);
                context.startActivity(intent);
            }
        });
    
    }

    /**
     * Maps status, pay status and the bag flag to an action code. 1 is allocated, 2 accepted, 3
     * bagged but unpaid, and 4 bagged, paid and gotBags false. 5 is any other case with gotBags
     * true, and -1 is everything else. The checks run in order, so a bagged unpaid order with
     * gotBags true still yields 3, while a bagged paid order with gotBags true yields 5.
     */
    private int getOrderStatus(int status,int payed, boolean gotBags) {
        if (status == Order.STATUS_ALLOC) {
            return 1;
        } else if (status == Order.STATUS_ACCEPT) {
            return 2;
        } else if (status == Order.STATUS_INPUTBAG && payed!=Order.PAYSTATUS_PAYED) {
            return 3;
        } else if(status == Order.STATUS_INPUTBAG && payed==Order.PAYSTATUS_PAYED&&!gotBags){
            return 4;
        }else {
            if (gotBags) {
                return 5;
            
            }
        }
        return -1;
    }
    //判断当前时间是否已晚于预计结束时间
    private boolean getOverTime(Date date1, Date date2) {  
        long time1 = date1.getTime();  
        long time2 = date2.getTime();
        // Equal times give a diff of 0 and so return false.
        long diff=time1-time2;
        if(diff>0){
            return true;
        }else{
            return false;
        }        
    }
    
    /**
     * Red once now is past the expected start, amber when the start is later today, and green for
     * a later day. Days are compared as yyyy-MM-dd strings in the default time zone. Example: at
     * 10:00, a start of 15:00 the same day gives amber, and a start at 08:00 tomorrow gives green.
     */
    private int getTextColor(Order order){
        int color=0;
        
        Date expactedB=DateUtil.getServerDate(order.getExpectDateB());
        Date expactedE=DateUtil.getServerDate(order.getExpectDateE());
        Date today=new Date();
        //今日超时
        if(today.getTime()>expactedB.getTime()){
            color=Color.parseColor("#fa2424");
        }else{
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            String nowDate=sdf.format(today);
            
            String orderDate=sdf.format(expactedB.getTime());
            
            //今日预计时间
            if(nowDate.equalsIgnoreCase(orderDate)){
                color=Color.parseColor("#f8b62d");
            }
            
            
            //预计将来时间
            else{
                color=Color.parseColor("#77c740");
            }
        }
                
        
        return color;
    }

    /**
     * Created in the constructor and shared by every MyVolley request this dialog sends; its
     * replies reach handlerMessage.
     */
    protected Handler handler;
    private void refreshDialogViewByOrder(Order o) {

    }

    /**
     * Must run once before setOrder() and show(), since it inflates the layout, creates the Dialog
     * and binds every view. It returns this so that creation and setup can be chained.
     */
    public BottomOrderDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.bottom_order, null);

        // 获取自定义Dialog布局中的控件
        container = (LinearLayout) view
                .findViewById(R.id.ll_dialog_container);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onBottomeDialogCancelListenr != null)
                    onBottomeDialogCancelListenr.boottomDialogCancel();
            }
        });
        LinearLayout cancelParent = (LinearLayout) container.findViewById(R.id.parent_cancel);
        time1Text = (TextView) container.findViewById(R.id.tv_order_starttime);
        time2Text = (TextView) container.findViewById(R.id.tv_order_endtime);        
        weekText = (TextView) container.findViewById(R.id.tv_order_week);
        dateText = (TextView) container.findViewById(R.id.tv_order_date);
        addrText=(TextView) container.findViewById(R.id.tv_order_addr);
        phoneText=(TextView) container.findViewById(R.id.tv_order_phone);
        nameText=(TextView) container.findViewById(R.id.tv_order_uname);
        overTimeText=(TextView) container.findViewById(R.id.tv_order_overtime);
        lineText=(TextView) container.findViewById(R.id.short_line);
        
        operationLeftParent=(RelativeLayout) container.findViewById(R.id.operation_left_parent);
        operationRightParent=(RelativeLayout) container.findViewById(R.id.operation_right_parent);
        operationLeftText=(TextView) container.findViewById(R.id.text_operation_left);
        operationRightText=(TextView) container.findViewById(R.id.text_operation_right);
        operationLeftParent.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
            }
        });
        
        fetchTimeParent=(LinearLayout) container.findViewById(R.id.fetch_time_parent);
        sendTimeText=(TextView) container.findViewById(R.id.tv_send_time);
        // dialog.cancel() here also fires the cancel listener registered above, so the owner's
        // callback runs.
        cancelParent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        // 调整布局
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(),
                LayoutParams.WRAP_CONTENT);
        // The width is the full display width and the gravity is bottom, while the height wraps
        // the content.
        params.gravity = Gravity.BOTTOM;
        container.setLayoutParams(params);
        // 设置底部进出动画
        dialog.getWindow().setWindowAnimations(R.style.main_menu_animstyle);
        // 设置底部显示
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return this;

    }

    @Override
    public void onClick(View v) {
    }
    
    /**
     * Replaced each time the go-to-fetch action is pressed; only the latest instance is kept.
     */
    FetchOrderDialog fetchDialog;

    /**
     * show() and cancel() check isShowing first, so repeated calls do nothing. Both need builder()
     * to have created the dialog.
     */
    public void show() {
        if (!dialog.isShowing())
            dialog.show();
    }

    public void cancel(){
        if (dialog.isShowing())
            dialog.cancel();
    }

	/**
	 * Cancels any loading dialog still held before creating a new one with the given message, so
	 * at most one is kept.
	 */
	private LoadingDialog getLoadingDialog(String msg) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(context, msg);
		return loadingDialog;
	}
	
	/**
	 * Both toast helpers pass the application context, not the dialog's own context.
	 */
	protected void showMessageToast(String msg) {
        OperationToast.showOperationResult(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    protected void showImageToast(String msg, int resId) {
        OperationToast.showOperationResult(context.getApplicationContext(), msg, resId);
    }
}
