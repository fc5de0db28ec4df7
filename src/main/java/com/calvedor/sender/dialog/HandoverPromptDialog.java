/*
 * A single-button notice dialog: builder() inflates it and must run before setContentText() or
 * show(), and the OK button or cancel() closes it.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.R;

public class HandoverPromptDialog implements View.OnClickListener {
    Dialog dialog;
    private Context context;
	TextView contentText;
	TextView okBtn;

	LinearLayout container;
	Display display;
	private LoadingDialog loadingDialog;
	public HandoverPromptDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public void setContentText(String content) {
		contentText.setText(content);
	}
    /**
     * Takes a string resource id, which the TextView resolves to text itself.
     */
    public void setContentText(int id) {
        contentText.setText(id);
    }

    /**
     * Non-cancelable and 85% of display width, e.g. 1080 px gives 918 px, so only OK or cancel()
     * dismisses it.
     */
    public HandoverPromptDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_handover_prompt,
                null);
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);

		dialog = new Dialog(context, R.style.CustomDialog);

		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);

		contentText = (TextView) view.findViewById(R.id.tv_dialog_content);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		container.setLayoutParams(params);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

		return this;
	}

	@Override
	public void onClick(View view) {
		if (view == okBtn) {
			dialog.cancel();
		}
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

    /**
     * Checks isShowing() first, so a call while hidden does nothing, just as show() skips a second
     * show.
     */
    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
