/*
 * Runs an in-app update on top of a Unity game. A static entry point pauses the game and builds an
 * updater on the UI thread. The updater asks the user first, or skips asking when it is not
 * cancelable, then checks that storage is writable, downloads the APK on a worker thread and hands
 * it to the system installer. The worker thread reports progress through mHandler, which runs on
 * the main thread, and changes dialogs through runOnUiThread; mDownloadDialog and mProgress are
 * shared between the two threads. Cancel buttons and a finished download send ResumeGameRequest,
 * while a failed download keeps the game paused until the user retries or cancels.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SelfUpdater {
    /**
     * Holds a spinner from startDownload and later a horizontal bar from showDownloadDialog; the
     * handler always acts on whichever dialog is current.
     */
    private ProgressDialog mDownloadDialog;
    /**
     * Percentage written by the download thread and read by the handler when a DOWNLOADING message
     * arrives, so the bar shows the latest value rather than the one current when the message was
     * sent.
     */
    private int mProgress;
    private boolean mCancelUpdate = false;
    private String mApkUrl;
    private String mSavePath;
    /**
     * When false, the notice dialog is skipped and no dialog offers a cancel button, so the user
     * can only retry until the download succeeds.
     */
    private boolean mCancelable;

    private String mNoStorageMsg;
    private String mUpdateMsg;
    private String mErrorMsg;
    private String mUpdatingMsg;
    private String mRetryText;
    private String mUpdateText;
    private String mCancelText;
    /**
     * Package name plus ".apk", e.g. "a.b.apk" for package "a.b"; the download thread and
     * installApk both resolve it under mSavePath.
     */
    private String mSaveFile;

    private Activity mActivity;

    /**
     * Message codes for mHandler, sent from the download thread.
     */
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_ERROR = 3;

    /**
     * Must run on a thread with a Looper, normally the UI thread as update arranges, because the
     * mHandler field initializer binds to the constructing thread and showNoticeDialog builds
     * dialogs at once.
     */
    public SelfUpdater(
            Activity activity, String apkUrl, boolean cancelable,
            String noStorageMsg, String updateMsg, String errorMsg, String updatingMsg,
            String retryText, String updateText, String cancelText) {
        mActivity = activity;
        mApkUrl = apkUrl;
        mSavePath = Device.getExternalStoragePath();
        mSaveFile = activity.getApplicationInfo().packageName + ".apk";
        mCancelable = cancelable;

        mNoStorageMsg = noStorageMsg;
        mUpdateMsg = updateMsg;
        mErrorMsg = errorMsg;
        mUpdatingMsg = updatingMsg;
        mRetryText = retryText;
        mUpdateText = updateText;
        mCancelText = cancelText;

        // Construction starts the whole flow; no further call on the instance is needed.
        showNoticeDialog();
    }

    /**
     * May be called from any thread: it posts construction to the current Unity activity's UI
     * thread and sends the pause request without waiting for the notice dialog.
     */
    public static void update(
            String apkUrl, boolean cancelable,
            String noStorageMsg, String updateMsg, String errorMsg, String updatingMsg,
            String retryText, String updateText, String cancelText) {
        Log.v("SelUpdater", String.format("update %s, %b", apkUrl, cancelable));

        // Copies the arguments into fields so run() can pass them to the constructor on the UI
        // thread.
        class RunnableExt implements Runnable {
            RunnableExt(
                    String apkUrl, boolean cancelable,
                    String noStorageMsg, String updateMsg, String errorMsg, String updatingMsg,
                    String retryText, String updateText, String cancelText) {
                this.apkUrl = apkUrl;
                this.cancelable = cancelable;
                this.noStorageMsg = noStorageMsg;
                this.updateMsg = updateMsg;
                this.errorMsg = errorMsg;
                this.updatingMsg = updatingMsg;
                this.retryText = retryText;
                this.updateText = updateText;
                this.cancelText = cancelText;
            }

            public void run() {
                new SelfUpdater(
                        UnityPlayer.currentActivity, this.apkUrl, this.cancelable,
                        this.noStorageMsg, this.updateMsg, this.errorMsg, this.updatingMsg,
                        this.retryText, this.updateText, this.cancelText);
            }

            String apkUrl;
            boolean cancelable;
            String noStorageMsg;
            String updateMsg;
            String errorMsg;
            String updatingMsg;
            String retryText;
            String updateText;
            String cancelText;
        }

        UnityPlayer.currentActivity.runOnUiThread(
                new RunnableExt(apkUrl, cancelable, noStorageMsg, updateMsg, errorMsg, updatingMsg, retryText, updateText, cancelText));
        new PauseGameRequest().send();
    }

    /**
     * Gate before every download attempt, reached from the notice, from a retry after a storage or
     * network failure, and directly when not cancelable. Retry re-enters this method, so the
     * storage check repeats until it passes or the user cancels.
     */
    private void tryDownloading() {
        if (!Device.IsExternalStorageWriteable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mNoStorageMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    mRetryText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            tryDownloading();
                        }
                    });
            if (mCancelable) {
                builder.setNegativeButton(
                        mCancelText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new ResumeGameRequest().send();
                            }
                        });
            }
            builder.show();
        } else {
            startDownload();
        }
    }

    /**
     * When cancelable, asks before downloading, and Cancel resumes the game and ends the flow;
     * otherwise it goes straight to the storage check with no prompt.
     */
    private void showNoticeDialog() {
        if (mCancelable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(mUpdateMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    mUpdateText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            tryDownloading();
                        }
                    });
            builder.setNegativeButton(
                    mCancelText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new ResumeGameRequest().send();
                        }
                    });
            builder.show();
        } else {
            tryDownloading();
        }
    }

    /**
     * Shows a spinner while the connection opens; the thread swaps it for a progress bar once the
     * response stream and the target file are ready.
     */
    private void startDownload() {
        mDownloadDialog = new ProgressDialog(mActivity);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadDialog.setMessage(mUpdatingMsg);
        mDownloadDialog.setCancelable(false);
        mDownloadDialog.show();

        // All network and file I/O happens on this thread, off the UI thread.
        new downloadApkThread().start();
    }

    /**
     * Created during construction on the UI thread, so handleMessage runs there and may touch
     * dialogs.
     */
    private Handler mHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DOWNLOADING:
                            // Reads mProgress at handling time, not at send time.
                            mDownloadDialog.setProgress(mProgress);
                            break;
                        case DOWNLOAD_FINISH:
                            // Launches the installer, then closes the dialog and resumes the game;
                            // if the file is missing, installApk returns silently and the game
                            // still resumes.
                            installApk();
                            mDownloadDialog.dismiss();
                            new ResumeGameRequest().send();
                            break;
                        case DOWNLOAD_ERROR:
                            // Only closes the bar; the retry/cancel choice comes from
                            // showErrorDialog, which the thread posts separately.
                            mDownloadDialog.dismiss();
                            break;
                    }
                }
            };

    /**
     * Called from the download thread, so it posts to the UI thread. It replaces the spinner with
     * a 0 to 100 horizontal bar, and because it is posted before any progress message, the main
     * queue runs it first and setProgress reaches the new bar.
     */
    private void showDownloadDialog() {
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mDownloadDialog != null) mDownloadDialog.dismiss();
                        mDownloadDialog = new ProgressDialog(mActivity);
                        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mDownloadDialog.setMessage(mUpdatingMsg);
                        mDownloadDialog.setMax(100);
                        mDownloadDialog.setIndeterminate(false);
                        mDownloadDialog.setCancelable(false);
                        mDownloadDialog.show();
                    }
                });
    }

    /**
     * Posted from the download thread after any failure. Retry goes back through the storage check
     * and starts a fresh download on a new thread; Cancel, shown only when cancelable, resumes the
     * game.
     */
    private void showErrorDialog() {
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(mErrorMsg);
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                mRetryText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        tryDownloading();
                                    }
                                });
                        if (mCancelable) {
                            builder.setNegativeButton(
                                    mCancelText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            new ResumeGameRequest().send();
                                        }
                                    });
                        }
                        builder.show();
                    }
                });
    }

    /**
     * Runs one download attempt; any exception, from connecting through writing, ends in
     * DOWNLOAD_ERROR plus the error dialog.
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                URL url = new URL(mApkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Total size in bytes from the response header, used as the denominator of the
                // percentage.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File file = new File(mSavePath);
                if (!file.exists()) {
                    // mkdir creates only the last path segment, so the parent must already exist.
                    file.mkdir();
                }
                // Removes an earlier download of the same name before writing the new one.
                File oldApkFile = new File(mSavePath, mSaveFile);
                if (oldApkFile.exists()) // delete old apk
                    oldApkFile.delete();

                File apkFile = new File(mSavePath, mSaveFile);

                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                mProgress = 0;
                int oldProgress = mProgress;

                // Swaps the spinner for a determinate bar now that the stream is open.
                showDownloadDialog();
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Worked example: 51200 of 102400 bytes gives 0.5 * 100 = 50; the float cast
                    // keeps the division from truncating to 0.
                    mProgress = (int) (((float) count / length) * 100);
                    // Only whole-percent changes are posted, so a large file yields about 100
                    // messages instead of one per 1 KB read.
                    if (oldProgress != mProgress) mHandler.sendEmptyMessage(DOWNLOADING);
                    oldProgress = mProgress;
                    // A read of -1 marks end of stream and counts as success; the loop exits
                    // without writing.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!mCancelUpdate);
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                showErrorDialog();
            }
        }
    }

    private void installApk() {
        Log.v("SelfUpdater", String.format("Install APK %s, %s", mSavePath, mSaveFile));
        File apkFile = new File(mSavePath, mSaveFile);
        if (!apkFile.exists()) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(
                Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        mActivity.startActivity(i);
    }
}
