/*
 * The caller's thread sends START, and a new thread then streams the body to disk. Progress is
 * posted only when the whole percent changes. Each call to start opens its own thread and writes
 * to the same file name.
 */
package com.calvedor.sender.helper;

import android.content.Context;
import android.os.Handler;

import com.calvedor.sender.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dirPath under the url's last path segment on a background thread, reporting
 * MSG_DOWNLOAD_START, MSG_DOWNLOAD with the percent in arg1, then MSG_DOWNLOAD_FINISH or
 * MSG_DOWNLOAD_FAIL to the handler.
 */
public class FileDownLoadHelper {
    private final String url;
    private final Handler handler;
    private final String dirPath;

    public FileDownLoadHelper(Context context, String url, Handler handler, String dirPath) {
        this.url = url;
        this.handler = handler;
        this.dirPath = dirPath;
    }

    public void start() {
        handler.sendEmptyMessage(Const.Message.MSG_DOWNLOAD_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dirPath, url.substring(url.lastIndexOf('/') + 1));
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length; percent then stays 0 and no
                    // MSG_DOWNLOAD is sent.
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = 0;
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // done is a long, so done*100 cannot overflow int on large files; 4096 of
                        // 8192 bytes gives 50.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // lastPercent starts at 0, so the first message is for 1%, and at most 100
                        // progress messages are sent.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.obtainMessage(Const.Message.MSG_DOWNLOAD, percent, 0).sendToTarget();
                        }
                    }
                    out.close();
                    in.close();
                    handler.sendEmptyMessage(Const.Message.MSG_DOWNLOAD_FINISH);
                } catch (Exception e) {
                    // Any failure removes the partial file before FAIL is reported.
                    file.delete();
                    handler.sendEmptyMessage(Const.Message.MSG_DOWNLOAD_FAIL);
                }
            }
        }).start();
    }
}
