/*
 * Opens a package file with the system installer through a view intent.
 */
package com.calvedor.sender.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a downloaded package to the system installer.
 */
public class InstallUtil {
    public static void openApkFile(Context context, String absolutePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(absolutePath)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // installer activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
