/*
 * Shows a modal confirmation for finishing an order and, on confirm, sends a status-update GET
 * request for the stored order id. builder() creates the Dialog and its views, so it must run
 * before setContentText() or show(), which use them. The request helper is built with the two
 * message codes the handler switches on. The handler shows a result toast, broadcasts an
 * order-list refresh on real success, and asks the optional parent listener to close on both
 * results, as the cancel button also does.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.R;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.view.OperationToast;

public class FinishOrderDialog implements View.OnClickListener {
    Dialog dialog;
    private Context context;
    TextView contentText;
    TextView okBtn;
    TextView cancelBtn;
    LinearLayout container;
    Display display;
    View view;
    String orderId;
    int index;
    MyVolley updateStatusVolley ;
    UserInfosPref userInfos;
    private LoadingDialog loadingDialog;
    /**
     * Optional callback; each call site checks it for null, so leaving it unset only skips closing
     * the parent.
     */
    OnCloseParentWindowLinstener closeParentWindowLinstener ;
	String phoneNum;
	public void setCloseParentWindowLinstener(OnCloseParentWindowLinstener closeParentWindowLinstener) {
		this.closeParentWindowLinstener = closeParentWindowLinstener;
	}


	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * Only caches the display and helpers; no views exist until builder() runs, and the access
	 * token is read at each confirm click rather than here.
	 */
	public FinishOrderDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		updateStatusVolley = new MyVolley(context, Const.Message.MSG_UPDATE_STATUS_SUCC, Const.Message.MSG_UPDATE_STATUS_FAIL);
		userInfos = UserInfosPref.getInstance(context);

	}

	public void setContentText(String content) {
		contentText.setText(content);
	}
    public void setOrderId(String orderId){
        this.orderId=orderId;
    }

	public FinishOrderDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_finish_order,
                null);


		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);

		dialog = new Dialog(context, R.style.CustomDialog);

		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
		dialog.setContentView(view);
		// With cancelable off, neither the back key nor an outside touch closes the dialog; only
		// the two buttons do.
		dialog.setCancelable(false);

		// The container is 85% of the display width, e.g. 1080 px gives (int) 918.0 = 918 px, and
		// as tall as its content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}

	/**
	 * No Looper is passed, so messages are handled on the thread that constructed this dialog.
	 */
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
                    case Const.Message.MSG_UPDATE_STATUS_FAIL:
                        OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
                        if(closeParentWindowLinstener !=null){
                            closeParentWindowLinstener.closeParentWindow();
                        }
                        break;
                    case Const.Message.MSG_UPDATE_STATUS_SUCC:
                        // Even with the success code, only arg1 == 0 counts as success; any other
                        // arg1 shows the failure toast and sends no refresh broadcast.
                        if (msg.arg1 == 0) {
                            context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
                            OperationToast.showOperationResult(context, "操作成功", Toast.LENGTH_SHORT);
                        } else {
                            OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
                        }
                        // The parent is closed after both outcomes of a success-coded reply, as it
                        // is after the failure code.
                        if(closeParentWindowLinstener !=null){
                            closeParentWindowLinstener.closeParentWindow();
                        }
                        break;
                    default:
                        break;
                    }
            }

        };

	public void cancel(){
		
	}
	@Override
	public void onClick(View view) {
		if (view == okBtn) {

            // Parameters go onto the one helper created in the constructor, order id first and
            // then the fixed status value.
            updateStatusVolley.addOrderedParams(orderId);
            updateStatusVolley.addOrderedParams("2");
            // getLoadingDialog() cancels any earlier loading dialog first; the token is read from
            // preferences at click time.
            updateStatusVolley._requestGet(Const.Request.updateStatus, getLoadingDialog("操作中"), handler, userInfos.getUser().getAccessToken());

            // Closed right away without waiting for the reply; the outcome arrives later through
            // the handler.
            dialog.cancel();
        } else if (view == cancelBtn) {
            dialog.cancel();
            if(closeParentWindowLinstener !=null){
                closeParentWindowLinstener.closeParentWindow();
            }
        }
	}

	public interface OnCloseParentWindowLinstener{
		void closeParentWindow();
	}
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Keeps at most one loading dialog in the field by cancelling the previous one before creating
	 * a new one with the given text.
	 */
	private LoadingDialog getLoadingDialog(String loadingText) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(context, loadingText);
		return loadingDialog;
	}
    protected void showMessageToast(String msg){
        OperationToast.showOperationResult(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }
    protected void showImageToast(String msg,int resId){
        OperationToast.showOperationResult(context.getApplicationContext(), msg,resId);
    }
    
}
