/*
 * Asks the courier to confirm the start of a pickup in a centred dialog that the back key cannot
 * close. On OK it sends a status-update request with the order id and the on-door action, shows a
 * loading dialog and closes at once. The handler later turns the reply into refresh broadcasts, a
 * toast and the success callback. builder() must run before setContentText, setDateText and show,
 * and setOrderId must be called before OK is pressed.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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

public class FetchOrderDialog implements OnClickListener {

	private Context context;
	Dialog dialog;
	Display display;
	LinearLayout container;
	View view;
	TextView dateText, contentText;
	TextView okBtn, titleText, cancelBtn;
	String title, orderId, phoneNum;
	int index;
	private LoadingDialog loadingDialog;
	UserInfosPref userInfos;
	MyVolley updateStatusVolley;
	OnFetchOrderSuccLinstener onFetchOrderSuccLinstener;

	public void setOnFetchOrderSuccLinstener(
			OnFetchOrderSuccLinstener onFetchOrderSuccLinstener) {
		this.onFetchOrderSuccLinstener = onFetchOrderSuccLinstener;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public FetchOrderDialog(Context context, String title) {
		this.context = context;
		this.title = title;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// One request object is created per dialog and reused on each OK press; it replies with
		// MSG_UPDATE_STATUS_SUCC or MSG_UPDATE_STATUS_FAIL.
		updateStatusVolley = new MyVolley(context, Const.Message.MSG_UPDATE_STATUS_SUCC, Const.Message.MSG_UPDATE_STATUS_FAIL);
		userInfos = UserInfosPref.getInstance(context);
	}

	/**
	 * Writes straight to the view, so builder() must already have bound it. setTitle, by contrast,
	 * only stores text that builder() reads.
	 */
	public void setContentText(String content) {
		contentText.setText(content);
	}

	public void setDateText(String date) {
		dateText.setText(date);
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Built during field initialisation on the constructing thread's Looper. When arg1 is 0, it
	 * broadcasts three refresh filters, toasts success and notifies the optional listener. A
	 * nonzero arg1 shows the reply's obj, and a failed request shows a fixed message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.Message.MSG_UPDATE_STATUS_SUCC:
				if (msg.arg1 == 0) {
					context.sendBroadcast(new Intent(
							Const.Filter.REFRESH_ORDER_FETCHING));
					context.sendBroadcast(new Intent(
							Const.Filter.REFRESH_ORDER_SEARCH));
					context.sendBroadcast(new Intent(
							Const.Filter.REFRESH_ORDER_MAP));
					OperationToast.showOperationResult(context, "操作成功",
							Toast.LENGTH_SHORT);
					if (onFetchOrderSuccLinstener != null) {
						onFetchOrderSuccLinstener.onFetchSucc();
					}
				} else {
					OperationToast.showOperationResult(context, msg.obj + "",
							Toast.LENGTH_SHORT);
				}
				break;
			case Const.Message.MSG_UPDATE_STATUS_FAIL:
				OperationToast.showOperationResult(context, "操作失败",
						Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	public FetchOrderDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_accept_order, null);

		// 获取自定义Dialog布局中的控件
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.CustomDialog);

		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.tv_dialog_title);
		titleText.setText(title);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
		dateText = (TextView) view.findViewById(R.id.tv_dialog_date);

		dialog.setContentView(view);
		// With cancelable set to false, neither the back key nor an outside touch closes the
		// dialog, so only the two buttons do.
		dialog.setCancelable(false);
		// The width is 85% of the display width, truncated: 1080 px gives 918 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		return this;

	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by identity with the views bound in builder().
		if (v == okBtn) {
			// Added in sequence: the order id first, then the target status.
			updateStatusVolley.addOrderedParams(orderId);
			updateStatusVolley.addOrderedParams(Const.UpdateStatus_Action.ACTION_ONDOOR + "");
			updateStatusVolley._requestGet(Const.Request.updateStatus,
					getLoadingDialog("上门取件中"), handler,
					userInfos.getUser().getAccessToken());
			// The dialog closes right after sending, and the result arrives later through the
			// handler.
			dialog.cancel();
		} else if (v == cancelBtn) {
			dialog.cancel();
		}
	}

	public interface OnFetchOrderSuccLinstener {
		public void onFetchSucc();
	}

	public void show() {
		if (!dialog.isShowing())
			dialog.show();
	}

	private LoadingDialog getLoadingDialog(String msg) {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
		loadingDialog = new LoadingDialog(context, msg);
		return loadingDialog;
	}

	protected void showMessageToast(String msg) {
		OperationToast.showOperationResult(context.getApplicationContext(),
				msg, 0);
	}

	protected void showImageToast(String msg, int resId) {
		OperationToast.showOperationResult(context.getApplicationContext(),
				msg, resId);
	}
}
