package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * Small modal spinner with an optional text. MyVolley shows and dismisses it around a request.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, null);
    }

    public LoadingDialog(Context context, String message) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_loading);
        TextView text = (TextView) findViewById(R.id.tv_loading_text);
        if (message == null || message.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
    }
}
