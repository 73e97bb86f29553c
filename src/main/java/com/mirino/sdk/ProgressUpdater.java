/*
 * Runs on the main thread. It copies the listener's latest progress into the dialog and reposts
 * itself every 500 ms until SdkController.downloadFinished is true, then cancels the dialog.
 * Setting updaterPosted stops onProgress from queueing further updaters.
 */
package com.mirino.sdk;

import android.util.Log;

class ProgressUpdater implements Runnable {
    
    ProgressUpdater(DownloadProgressListener listener) {
        this.listener = listener;
    }
    
    final DownloadProgressListener listener;
    
    @Override
    public void run() {
        listener.updaterPosted = true;
        Log.i("dialog",String.valueOf(listener.progress));
        listener.progressDialog.setProgress(listener.progress);
        if (!listener.sdkController.downloadFinished) {
           listener.sdkController
                   .mainHandler.postDelayed(this, 500);
        }else {
           listener.progressDialog.cancel();
        }
    }
}
