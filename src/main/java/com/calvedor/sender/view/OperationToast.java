package com.calvedor.sender.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short text toast for the result of an operation. type is the toast length; 0 is short.
 */
public class OperationToast {
    public static void showOperationResult(Context context, String text, int type) {
        Toast.makeText(context, text, type == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
