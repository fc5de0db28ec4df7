/*
 * Shows the same centered confirmation layout as SendPayDialog but sends no request itself.
 * Tapping OK hands the click to the caller's payClickListener and then closes the dialog; the
 * cancel button only closes it. The title is applied to its view in builder(), and the content
 * text after it. builder() must run before setContentText, show or any click.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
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

public class SendPayV2Dialog implements View.OnClickListener {

	private Context context;
	Dialog dialog;
	Display display;

	/**
	 * Optional; when it is null, OK only closes the dialog.
	 */
	private View.OnClickListener payClickListener;

	String title;

	String demo;

	View view;
	int index;

	LinearLayout container;
	TextView cancelBtn, okBtn, titleText, contentText;
	private LoadingDialog loadingDialog;

	MyVolley calcPriceVolley;

	UserInfosPref userInfos;
	String orderId;

	public View.OnClickListener getPayClickListener() {
		return payClickListener;
	}

	public void setPayClickListener(View.OnClickListener payClickListener) {
		this.payClickListener = payClickListener;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	/**
	 * Read only in builder(), so calling this afterwards does not change the title already shown.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public SendPayV2Dialog(Context context, String title) {
		this.context = context;
		this.title = title;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		calcPriceVolley = new MyVolley(context, Const.Message.MSG_CALC_PRICE_SUCC, Const.Message.MSG_CALC_PRICE_FAIL);
		userInfos = UserInfosPref.getInstance(context);
	}

	/**
	 * Needs builder() first, because contentText is assigned only there.
	 */
	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public SendPayV2Dialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_pay_order, null);
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);
		dialog = new Dialog(context, R.style.CustomDialog);
		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		titleText.setText(title);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (display.getWidth() * .85), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);

		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}

	@Override
	public void onClick(View view) {
		if (view == okBtn) {
			if(null!=payClickListener){
				// The listener receives the OK button view and runs before the dialog is
				// cancelled, so the dialog is still showing during the call.
				payClickListener.onClick(view);
			}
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
	 * Cancels any earlier loading dialog and marks the new one non-cancelable.
	 */
	private LoadingDialog getLoadingDialog(String text) {
		if (null != loadingDialog)
			loadingDialog.cancel();
		loadingDialog = new LoadingDialog(context, text);
		loadingDialog.setCancelable(false);
		return loadingDialog;
	}

	protected void showMessageToast(String text) {
		OperationToast.showOperationResult(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
	}

	protected void showImageToast(String text, int styleType) {

		OperationToast.showOperationResult(context.getApplicationContext(),
										   text, styleType);
	}
}
