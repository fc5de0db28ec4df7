/*
 * Checks the server for a newer app build and, when one is offered, shows an upgrade dialog,
 * downloads the package and opens the installer. check() sends the version code and device type
 * through MyVolley. The reply and the download events from FileDownLoadHelper all arrive on
 * updateHandler, which drives the dialogs. The OK listener records the target in apkFile before
 * starting the download, and the finish branch reads it to find the package. A failed check, an
 * unsuccessful status or an empty URL all end without any message to the user.
 */
package com.calvedor.sender.helper;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvedor.sender.Const;
import com.calvedor.sender.dialog.ApkUpgradeDialog;
import com.calvedor.sender.dialog.DownloadProgressDialog;
import com.calvedor.sender.dialog.LoadingDialog;
import com.calvedor.sender.net.MyVolley;
import com.calvedor.sender.resp.ApkUpgradeResp;
import com.calvedor.sender.util.InstallUtil;
import com.calvedor.sender.util.JsonParser;

import java.io.File;

public class ApkUpdateHelper2 implements ApkUpgradeDialog.OnUpgradeOkClickedListener {

	// 更新弹窗
	ApkUpgradeDialog upgradeDialog;
	/**
	 * Set when a download starts and read on MSG_DOWNLOAD_FINISH; it stays null until a download
	 * has started.
	 */
	File apkFile;

	FileDownLoadHelper apkDownLoadHelper;

	Handler updateHandler;// 更新UI
	boolean isNeedUpdate = false;
	boolean showPrompt = false;
	/**
	 * Sent as the second ordered parameter of the update check, after the version code.
	 */
	int deviceType = 1;
	Activity activity;
	MyVolley checkUpdateVolley;
	LoadingDialog operationWaitingDialog;
	DownloadProgressDialog downloadProgressDialog;// 下载进度对话框
	ProgressBar downloadProgress;// 下载进度条
	File apkParent;
	// 安装包下载目录
	File apkPath;

	public ApkUpdateHelper2(Activity act) {
		this.activity = act;
		this.operationWaitingDialog = new LoadingDialog(activity);
		this.downloadProgressDialog = new DownloadProgressDialog(activity)
				.builder();
		this.downloadProgress = this.downloadProgressDialog.getProgressBar();

		// Packages are stored in an apk folder under the app-specific external files directory,
		// created here if missing.
		apkParent = act.getExternalFilesDir(null);
		apkPath = new File(apkParent, "apk");

		this.checkUpdateVolley = new MyVolley(act, Const.Message.MSG_CHECK_UPGRADE_SUCC, Const.Message.MSG_CHECK_UPGRADE_FAIL);
		// This waiting dialog shows its default text and can be dismissed by the user while the
		// check runs.
		operationWaitingDialog.setCancelable(true);
		if (!apkPath.exists()) {
			apkPath.mkdirs();
		}
		// A Handler made without a Looper argument binds to the constructing thread's looper, so
		// this constructor must run on a thread that has one, such as the main thread.
		updateHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case Const.Message.MSG_CHECK_UPGRADE_SUCC:// 检查更新成功
					// A non-success status falls through to break, and a failed check's message id
					// reaches the default branch, so both end silently.
					if (msg.arg1 == Const.Request.REQUEST_SUCC) {
						ApkUpgradeResp resp = JsonParser.jsonToObject("" + msg.obj,
								ApkUpgradeResp.class);
						String url = resp.getData().getUrl();
						String appVersion = resp.getData().getAppVersion();
						String note = resp.getData().getNote();
						boolean forceUpgrade = resp.getData().getForceUpgrade();
						
						if (!TextUtils.isEmpty(url)) {
							upgradeDialog = new ApkUpgradeDialog(activity).builder(appVersion, note, forceUpgrade);
							upgradeDialog.setOkClickedListener(new ApkUpgradeDialog.OnUpgradeOkClickedListener() {
								
								@Override
								public void okClicked(String apkUrl) {
									// A download needs mounted external storage; otherwise a toast
									// is shown and nothing starts.
									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												activity.getApplicationContext(),
												"sd卡不可用", Toast.LENGTH_LONG)
												.show();

									} else {
										if (!apkPath.exists()) {
											apkPath.mkdirs();
										}
										// The name is the text after the last slash, so a URL
										// ending in /files/app.apk saves to apk/app.apk; without
										// any slash, lastIndexOf gives -1 and the whole URL
										// becomes the name.
										String filename = apkUrl
												.substring(apkUrl.lastIndexOf("/") + 1);
										apkFile = new File(apkPath, filename);
										// The downloader reports to updateHandler, whose branches
										// open the progress dialog, move its bar, close it and
										// launch the installer.
										apkDownLoadHelper = new FileDownLoadHelper(
												activity,
												apkUrl,
												updateHandler,
												apkPath.getAbsolutePath());
										apkDownLoadHelper.start();
									}
								}
							});
							upgradeDialog.show();
							upgradeDialog.setApkUrl(url);
						} 
					}
					break;
					
				case Const.Message.MSG_DOWNLOAD_START:// 开始下载
					downloadProgressDialog.show();
					break;
				case Const.Message.MSG_DOWNLOAD:// 下载进度
					// A progress of 0 is ignored, leaving the bar at its last value.
					if (msg.arg1 != 0) {
						downloadProgress.setProgress(msg.arg1);
					}
					break;
				case Const.Message.MSG_DOWNLOAD_FINISH:// 下载完成
					downloadProgressDialog.cancel();
					// The installer opens only if the file chosen when the download started
					// exists.
					if (apkFile != null && apkFile.exists()) {
						InstallUtil.openApkFile(activity,
								apkFile.getAbsolutePath());
					}
					break;
				case Const.Message.MSG_DOWNLOAD_FAIL:// 下载失败
					Toast.makeText(activity.getApplicationContext(), "下载失败",
							Toast.LENGTH_LONG).show();
					downloadProgressDialog.cancel();
					break;
				default:
					break;
				}
			}
		};
	}


	/**
	 * Each call adds the version code and then the device type as ordered params before the GET,
	 * which shows the waiting dialog and reports to updateHandler.
	 */
	public void check(boolean showPrompt) {
		this.showPrompt = showPrompt;
		this.checkUpdateVolley.addOrderedParams(VersionUtil
				.getAppVersionCode(activity));
		this.checkUpdateVolley.addOrderedParams(deviceType + "");
		checkUpdateVolley._requestGet(Const.Request.checkUpdate,
				operationWaitingDialog, updateHandler);
	}

	@Override
	public void okClicked(String apkUrl) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity.getApplicationContext(),
					"sd卡不可用", Toast.LENGTH_LONG).show();

		} else {
			if (!apkPath.exists()) {
				apkPath.mkdirs();
			}
			String filename = apkUrl
					.substring(apkUrl.lastIndexOf("/") + 1);
			apkFile = new File(apkPath, filename);
			apkDownLoadHelper = new FileDownLoadHelper(
					activity,
					apkUrl,
					updateHandler,
					apkPath.getAbsolutePath());
			apkDownLoadHelper.start();
		}
	}
}
