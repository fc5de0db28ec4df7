package com.calvedor.sender.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvedor.sender.dialog.LoadingDialog;
import com.calvedor.sender.view.OperationToast;

/**
 * Base of every screen. Subclasses set their content view before super.onCreate, which then runs
 * initData and initViews in that order. Replies posted to handler reach handlerMessage.
 */
public abstract class InitActivity extends FragmentActivity {

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlerMessage(msg);
        }
    };

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void handlerMessage(Message msg);

    public Handler getHandler() {
        return handler;
    }

    /**
     * A new loading dialog, not yet shown; the previous one is cancelled.
     */
    protected LoadingDialog getLoadingDialog(String text) {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        loadingDialog = new LoadingDialog(this, text);
        return loadingDialog;
    }

    public void showLoadingDialog(String text) {
        getLoadingDialog(text).show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showMessageToast(String text) {
        OperationToast.showOperationResult(getApplicationContext(), text, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        super.onDestroy();
    }
}
