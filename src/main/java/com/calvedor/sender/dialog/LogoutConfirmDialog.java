package com.calvedor.sender.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvedor.sender.R;
import com.calvedor.sender.activity.LoginActivity;
import com.calvedor.sender.sharef.UserInfosPref;

/**
 * Asks before logging out, through CommonDialog. OK clears the stored user, opens LoginActivity
 * and finishes the screen that showed the dialog; cancel only closes it. Call builder() before
 * show().
 */
public class LogoutConfirmDialog {
	private final Context context;
	private CommonDialog dialog;

	public LogoutConfirmDialog(Context context) {
		this.context = context;
	}

	public LogoutConfirmDialog builder() {
		dialog = new CommonDialog(context).builder(context.getString(R.string.label_logout_confirm), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						UserInfosPref.getInstance(context).saveUser(null);
						Intent intent = new Intent(context, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(intent);
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}, null);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
