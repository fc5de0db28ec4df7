/*
 * Shows a centered confirmation dialog. On OK it posts the order's item list and an optional memo
 * to the server with the user's access token, then closes. The items object is converted to JSON
 * and only its "items" array is sent; if the conversion fails, the dialog closes with a toast and
 * sends no request. The handler switches on the two message codes given to the request object in
 * the constructor. On success it broadcasts an order-refresh intent, shows a toast and calls the
 * optional SendSuccListener. builder() must run before setContentText, show or any click.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.calvedor.sender.model.UpdatePriceItems;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.sharef.UserInfosPref;
import com.calvedor.sender.util.JsonParser;
import com.calvedor.sender.view.OperationToast;

import org.json.JSONArray;
import org.json.JSONException;

public class SendPayDialog implements View.OnClickListener {

	private Context context;
	Dialog dialog;
	Display display;

	SendSuccListener sendSuccListener;

	/**
	 * Converted to JSON on OK; the result must hold an "items" array, or no request is sent.
	 */
	UpdatePriceItems items;

	String title;

	/**
	 * Sent as the memo parameter, but only when it is neither null nor empty.
	 */
	String demo;

	View view;
	int index;

	LinearLayout container;
	TextView cancelBtn, okBtn, titleText, contentText;
	private LoadingDialog loadingDialog;

	MyVolley calcPriceVolley;

	UserInfosPref userInfos;
	String orderId;

	public void setSendSuccListener(SendSuccListener sendSuccListener) {
		this.sendSuccListener = sendSuccListener;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}

	public void setItems(UpdatePriceItems items) {
		this.items = items;
	}

	/**
	 * Read only in builder(), so calling this after builder() does not change the title already
	 * shown.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public SendPayDialog(Context context, String title) {
		this.context = context;
		this.title = title;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		calcPriceVolley = new MyVolley(context, Const.Message.MSG_CALC_PRICE_SUCC, Const.Message.MSG_CALC_PRICE_FAIL);
		userInfos = UserInfosPref.getInstance(context);
	}

	/**
	 * Writes straight to the view made in builder(); before that, contentText is still null.
	 */
	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public SendPayDialog builder() {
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
			calcPriceVolley.addOrderedParams(orderId);
			JSONArray array = null;
			try {
				// getJSONArray throws JSONException when the key is missing or its value is not an
				// array, which lands in the catch below.
				array = JsonParser.ObjectToJson(items).getJSONArray("items");
			} catch (JSONException e) {
				// An item list that cannot be converted is not pushed; the user is told.
				e.printStackTrace();
				showMessageToast("操作失败");
				dialog.cancel();
				return;
			}
			calcPriceVolley.addParams("orderItems", array);
			if (!TextUtils.isEmpty(demo)) {
				calcPriceVolley.addParams("memo", demo);
			}
			// Unlike PayDialog this is a POST. The dialog closes at once, and the handler reports
			// the result.
			calcPriceVolley._requestPost(Const.Request.calcPrice, getLoadingDialog("推送支付中"),
										 handler, userInfos.getUser().getAccessToken());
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

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// calcPriceVolley 请求成功
				case Const.Message.MSG_CALC_PRICE_SUCC:
					// Only an arg1 of 0 counts as success; the refresh broadcast goes out before
					// the toast and the listener call.
					if (0 == msg.arg1) {
						context.sendBroadcast(new Intent(Const.Filter.REFRESH_ORDER_FETCHING));
						OperationToast.showOperationResult(context, "操作成功", Toast.LENGTH_SHORT);
						if (null != sendSuccListener)
							sendSuccListener.sendSucc();
					} else {
						OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
					}
					break;

				// calcPriceVolley 请求失败
				case Const.Message.MSG_CALC_PRICE_FAIL:
					OperationToast.showOperationResult(context, "操作失败", Toast.LENGTH_SHORT);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Besides replacing any earlier loading dialog, this one is marked non-cancelable.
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

	public interface SendSuccListener {
		public void sendSucc();

	}
}
