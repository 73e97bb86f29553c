/*
 * Shows download progress in a non-cancelable horizontal ProgressDialog. onStart runs on the main
 * thread and builds the dialog. onProgress runs on the download thread: it stores the latest
 * counts as ints and posts a ProgressUpdater, which copies them into the dialog. Sizes above
 * Integer.MAX_VALUE bytes wrap when cast.
 */
package com.mirino.sdk;

import android.app.ProgressDialog;

class DownloadProgressListener
		implements SdkController.DownloadListener {
	
	DownloadProgressListener(SdkController sdkController) {
		this.sdkController = sdkController;
	}
	
	final SdkController sdkController;
	int total;
	int progress;
	ProgressDialog progressDialog;
	boolean updaterPosted;
	
	@Override
	public void onStart(long totalSize) {
		// Clears the flag left by any earlier attempt, so the new updater keeps repeating instead
		// of cancelling the new dialog at once.
		sdkController.downloadFinished = false;
		updaterPosted = false;
		progressDialog = new ProgressDialog(sdkController.activity);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("正在下载更新包");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax((int) totalSize);
		progressDialog.show();
	}
	@Override
	public void onProgress(long totalSize, long progressSize) {
		total = (int) totalSize;
		progress = (int) progressSize;
		if (!updaterPosted) {
			sdkController.mainHandler.post(new ProgressUpdater(
					this));
		}
	}
}
