/*
 * Asks for a whole-number size: builder() creates the views and must run before show(). OK reads
 * the trimmed text, rejects empty input with a hint toast, parses it and passes the value to the
 * optional listener before closing.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvedor.sender.R;

public class InputSizeDialog implements View.OnClickListener {
    Dialog dialog;
    private Context context;
	TextView okBtn;
	TextView cancelBtn;
	EditText sizeEdit;
	LinearLayout container;
	Display display;
	View view;
	private LoadingDialog loadingDialog;
    /**
     * Receives the parsed size; when unset, OK closes the dialog for any non-empty text without
     * parsing it.
     */
    OnSelSizeListner selSizeListner;
    public void setSelSizeListner(OnSelSizeListner selSizeListner) {
        this.selSizeListner = selSizeListner;
    }
	public InputSizeDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * The dialog is not cancelable, so it closes only through its two buttons.
	 */
	public InputSizeDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_size,
                null);
		container = (LinearLayout) view.findViewById(R.id.ll_dialog_container);

        dialog = new Dialog(context, R.style.CustomDialog);

		okBtn = (TextView) view.findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(this);
        sizeEdit = (EditText) view.findViewById(R.id.edit_size);
		cancelBtn = (TextView) view.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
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
            // trim() makes input of only spaces count as empty, e.g. "  " shows the hint and the
            // dialog stays open.
            String size = sizeEdit.getText().toString().trim();
            if(TextUtils.isEmpty(size)){
               Toast.makeText(context,R.string.input_size,Toast.LENGTH_SHORT).show();
                return;
            }
            if(selSizeListner !=null){
                // Text that is not a whole number in the int range, e.g. "3000000000", shows the
                // same hint and keeps the dialog open.
                int value;
                try {
                    // Signs are accepted, so "-5" or "0" reach the listener unchanged.
                    value = Integer.parseInt(size);
                } catch (NumberFormatException e) {
                    Toast.makeText(context,R.string.input_size,Toast.LENGTH_SHORT).show();
                    return;
                }
                selSizeListner.size(value);
            }
			// Reached only after a successful parse or with no listener set.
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
     * Called at most once per OK click, with the parsed int.
     */
    public interface OnSelSizeListner{
        public void size(int size);
    }

}
