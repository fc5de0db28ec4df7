/*
 * Shows a centered, non-cancelable confirmation dialog that, when OK is tapped, sends a GET
 * request for the current order with the user's access token and then closes. The request object
 * is built in the constructor with two message codes, and the handler switches on exactly those
 * codes to show a success or failure toast. On success it also broadcasts an order-refresh intent
 * and calls the optional PaySuccListener. Callers must call builder() before show(), and should
 * set the order id before the user taps OK.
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
import android.view.ViewGroup;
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

public class PayDialog implements View.OnClickListener {

	private Context context;
	Dialog dialog;
	Display display;

	public void setPaySuccListener(PaySuccListener paySuccListener) {
		this.paySuccListener = paySuccListener;
	}

	PaySuccListener paySuccListener;
	View view;
	int index;

	LinearLayout container;
	TextView cancelBtn, okBtn, titleText;
	private LoadingDialog loadingDialog;

	MyVolley assistPayVolley;

	UserInfosPref userInfos;
	/**
	 * Passed as the request's ordered parameter when OK is tapped; it holds whatever the last
	 * setOrderId call set, or null if there was none.
	 */
	String orderId;
	String phoneNum;

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public PayDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// The two message codes given here must match the cases in handler, or replies fall
		// through to the default branch.
		assistPayVolley = new MyVolley(context, Const.Message.MSG_ASSIST_PAY_SUCC, Const.Message.MSG_ASSIST_PAY_FAIL);
		userInfos = UserInfosPref.getInstance(context);
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Creates the views and the Dialog; show() and onClick touch dialog and the buttons, so both
	 * rely on this having run first.
	 */
	public PayDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);
		dialog = new Dialog(context, R.style.CustomDialog);
		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		// The panel takes 85% of the display width, for example 918 px on a 1080 px wide display.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * .85), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);

		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}

	@Override
	public void onClick(View view) {
		if (view == okBtn) {
			assistPayVolley.addOrderedParams(orderId);
			assistPayVolley._requestGet(Const.Request.assistPay, getLoadingDialog("支付中"),
										handler, userInfos.getUser().getAccessToken());
			// The dialog closes right after the request starts; the outcome is reported later
			// through the handler as a toast.
			dialog.cancel();
		} else if (view == cancelBtn) {
			dialog.cancel();
		}
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that constructs
	 * PayDialog, so the dialog must be created on a thread that has one, normally the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// assistPayVolley 请求成功
				case Const.Message.MSG_ASSIST_PAY_SUCC:
					// Only an arg1 of 0 counts as success; any other value is reported as failure.
					if (0 == msg.arg1) {
						context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
						if (paySuccListener != null)
							paySuccListener.paySucc();
						OperationToast.showOperationResult(context, "操作成功", Toast.LENGTH_SHORT);
					} else {
						OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
					}
					break;

				// assistPayVolley 请求失败
				case Const.Message.MSG_ASSIST_PAY_FAIL:
					OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Cancels the loading dialog left by an earlier tap before making a new one, so this object
	 * keeps at most one.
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
