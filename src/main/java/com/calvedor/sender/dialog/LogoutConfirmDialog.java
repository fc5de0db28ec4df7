package com.calvedor.sender.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.sharef.UserInfosPref;

/**
 * Asks before logging out. OK clears the stored user, opens LoginActivity and finishes the
 * screen that showed the dialog; cancel only closes it. Call builder() before show().
 */
public class LogoutConfirmDialog implements View.OnClickListener {
	Dialog dialog;
	private Context context;
	TextView okBtn, cancelBtn;
	LinearLayout container;
	Display display;

	public LogoutConfirmDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public LogoutConfirmDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
		((TextView) view.findViewById(R.id.tv_dialog_title)).setText(R.string.label_logout_confirm);
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);
		dialog = new Dialog(context, R.style.CustomDialog);
		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		dialog.setContentView(view);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		return this;
	}

	@Override
	public void onClick(View view) {
		dialog.cancel();
		if (view == okBtn) {
			UserInfosPref.getInstance(context).saveUser(null);
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
