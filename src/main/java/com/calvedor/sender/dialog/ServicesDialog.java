/*
 * Shows a ServicesView in a full-width dialog pinned to the bottom of the screen and forwards the
 * view's OK click to a listener supplied by the caller. builder() creates both the dialog and the
 * view, so it must run before show(), and again after cancel(), which drops the dialog.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calvedor.sender.R;
import com.calvedor.sender.view.ServicesView;

public class ServicesDialog {

	Context context;
	Dialog dialog;
	Display display;
	ServicesView servicesView;

	public ServicesView getServicesView() {
		return servicesView;
	}

	public void setServicesView(ServicesView servicesView) {
		this.servicesView = servicesView;
	}

	public ServicesDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ServicesDialog builder(final View.OnClickListener serviceSelectListener) {
		dialog = new Dialog(context, R.style.CustomDialog);
		servicesView = new ServicesView(context);
		dialog.setContentView(servicesView);
		dialog.setCancelable(false);

		// Full width, with a 330 dp bottom margin that dp2px converts to pixels; at a density of
		// 3.0 that is 990 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = dp2px(330);
		servicesView.setLayoutParams(params);

		dialog.getWindow().setGravity(Gravity.BOTTOM);

		// The wrapper checks for null, so builder(null) is allowed and OK taps then do nothing
		// here.
		servicesView.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != serviceSelectListener)
					serviceSelectListener.onClick(v);
			}
		});

		return this;
	}

	@SuppressWarnings("deprecation")
	private int dp2px(int dp) {
		// Scales by the display density, so 330 dp at a density of 2.0 gives 660 px; the int cast
		// drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
											   dp, this.context.getResources().getDisplayMetrics());
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void cancel() {
		// Nulling the field turns a second cancel() into a no-op, but show() then needs a fresh
		// builder() call.
		if (null != dialog) {
			dialog.cancel();
			dialog = null;
		}
	}

}
