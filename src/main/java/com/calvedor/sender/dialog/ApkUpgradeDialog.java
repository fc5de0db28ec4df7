/*
 * Shows the app upgrade prompt with a version label and release notes, and hands the download
 * address to a listener when the user agrees. Callers construct it with an Activity, set the
 * address with setApkUrl and the listener with setOkClickedListener, call builder() with the
 * version, notes and force flag, and then call show(). A forced upgrade hides the cancel button
 * and blocks back-press dismissal, which leaves OK as the only way out. Otherwise, the cancel
 * button also turns off the stored update-check setting before closing.
 */
package com.calvedor.sender.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvedor.sender.R;
import com.calvedor.sender.sharef.UserInfosPref;

public class ApkUpgradeDialog implements View.OnClickListener {

    private Context context;
    Dialog dialog;
    LinearLayout container;
    private String appVersion;
    boolean forceUpgrade;
    private String note;
    private String apkUrl;
    Display display;

    TextView versionText;
    TextView detailText;
    Button okBtn;
    Button cancelBtn;

    public void setOkClickedListener(OnUpgradeOkClickedListener okClickedListener) {
        this.okClickedListener = okClickedListener;
    }

    /**
     * This listener is optional; when it is null, OK only closes the dialog.
     */
    OnUpgradeOkClickedListener okClickedListener;

    public ApkUpgradeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }
    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public ApkUpgradeDialog builder(String appVersion,String note,boolean forceUpgrade) {
        this.appVersion = appVersion;
        this.note = note;
        this.forceUpgrade = forceUpgrade;
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.apk_upgrade_dialog, null);

        // 获取自定义Dialog布局中的控件
        container = (LinearLayout) view
                .findViewById(R.id.ll_upgrade_apk_dialog_container);

        dialog = new Dialog(context, R.style.CustomDialog);
        versionText = (TextView) view.findViewById(R.id.tv_new_version);
        // The label is the prefix followed by the version exactly as given; for example, "2.1"
        // shows as 版本号2.1.
        versionText.setText("版本号"+appVersion);
        detailText = (TextView) view
                .findViewById(R.id.tv_update_version_detail);
        // Each literal backslash-n pair in the notes becomes a real line break, so notes like fix
        // A\nfix B sent with escaped newlines show on two lines; note must not be null here.
        detailText.setText(note.replace("\\n","\n"));
        okBtn = (Button) view.findViewById(R.id.btn_upgrade_ok);
        okBtn.setOnClickListener(this);
        cancelBtn = (Button)view.findViewById(R.id.btn_upgrade_cancel);
        cancelBtn.setOnClickListener(this);

        // 定义Dialog布局和参数
        dialog.setContentView(view);
        // Without forceUpgrade the dialog keeps its default cancelable behaviour, so a back press
        // closes it without going through the cancel-button path.
        if(forceUpgrade) {
            cancelBtn.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }
        // 调整dialog背景大小
        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The container takes 85% of the display width with its height following the content,
        // matching the accept-order dialog.
        container.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

        return this;
    }


    @Override
    public void onClick(View v) {
        if(v == okBtn){
            if(okClickedListener != null)
                okClickedListener.okClicked(apkUrl);
            dialog.cancel();
        }else if(v==cancelBtn){
            // Only this button path writes the update-check setting; closing the dialog by other
            // means leaves it unchanged.
            UserInfosPref.getInstance(context).setUpdateCheck(false);
            dialog.cancel();
        }

    }

    public void show() {
        // The cast requires the constructor's context to be an Activity; if that Activity is
        // finishing, the show is skipped.
        Activity activity = (Activity) context;
        if(activity != null && !activity.isFinishing())
            if(!dialog.isShowing())
                dialog.show();
    }

    public static interface OnUpgradeOkClickedListener{
        public void okClicked(String apkUrl);
    }


}
