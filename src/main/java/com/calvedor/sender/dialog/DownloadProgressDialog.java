/*
 * Non-cancelable Dialog around a ProgressBar with max 100. The caller sets progress through
 * getProgressBar and closes the dialog with cancel.
 */
package com.calvedor.sender.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.calvedor.sender.R;

/**
 * Download progress of the upgrade package, 0 to 100. Call builder() before the other methods.
 */
public class DownloadProgressDialog {
    private final Context context;
    private Dialog dialog;
    private ProgressBar progressBar;

    public DownloadProgressDialog(Context context) {
        this.context = context;
    }

    public DownloadProgressDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        // Progress is in percent, e.g. 42 fills 42 of 100.
        progressBar.setMax(100);
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        // The back key does not close it; only cancel does.
        dialog.setCancelable(false);
        return this;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void show() {
        if (!dialog.isShowing()) {
            // Reset only when the dialog is not already showing, so calling show mid-download
            // keeps the current progress.
            progressBar.setProgress(0);
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
