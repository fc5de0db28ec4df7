/*
 * Wraps a Dialog. builder inflates the view and routes both buttons to onClick. setOrderPhone
 * stores the number and shows it. Any button closes the dialog, but only OK with a stored number
 * starts a call.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvedor.sender.R;

/**
 * Shows the customer's number and calls it with ACTION_CALL. Call builder() before the other
 * methods.
 */
public class CallHotlineDialog implements View.OnClickListener {
    private final Context context;
    private Dialog dialog;
    private TextView phoneText;
    private View okBtn;
    private String phone;

    public CallHotlineDialog(Context context) {
        this.context = context;
    }

    public CallHotlineDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_hotline, null);
        phoneText = (TextView) view.findViewById(R.id.tv_dialog_content);
        okBtn = view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        return this;
    }

    /**
     * Must follow builder, because phoneText exists only after it.
     */
    public void setOrderPhone(String phone) {
        this.phone = phone;
        phoneText.setText(phone);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Closed first, for either button.
        dialog.cancel();
        if (v == okBtn && phone != null) {
            // ACTION_CALL dials straight away, without a confirm screen, and needs the CALL_PHONE
            // permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            // NEW_TASK lets a context that is not an Activity start the call screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
