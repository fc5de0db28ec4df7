/*
 * Builds a centred Dialog from dialog_common. OK gets the caller's listener as it is. Cancel gets
 * a wrapper that runs the optional listener and then closes. The content container is sized from
 * the display width read in the constructor.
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

/**
 * Confirm dialog with a title, a message, OK and cancel. Call builder() before show() or cancel().
 * OK runs its listener, which closes the dialog itself; a null cancel listener just closes it.
 */
public class CommonDialog {
    Dialog dialog;
    private Context context;
    Display display;

    public CommonDialog(Context context) {
        this.context = context;
        // The Display is read once, at construction, and builder uses its width later.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public CommonDialog builder(String title, String content, View.OnClickListener okListener,
                                final View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_dialog_content)).setText(content);
        // OK is not wrapped, so the dialog stays open unless okListener calls cancel(). A null
        // okListener leaves OK doing nothing.
        view.findViewById(R.id.btn_ok).setOnClickListener(okListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs while the dialog is still showing; closing comes
                // after.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                cancel();
            }
        });

        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        // The container gets 85% of the display width, e.g. 1080 px gives (int) 918.0 = 918 px,
        // and its height fits the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        container.setLayoutParams(params);
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void cancel() {
        // Checks isShowing, so a second cancel, e.g. from OK's listener after closing, does
        // nothing.
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
