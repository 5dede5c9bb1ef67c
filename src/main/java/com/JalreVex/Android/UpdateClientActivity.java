/*
 * Updates the client in place: it reads dialog texts and the package location from the launching
 * intent, asks the user to update, downloads the package on background threads, and then hands it
 * to the system installer. Worker threads never touch the UI. They post what-codes to the handler,
 * which runs on the thread that built the activity and moves the flow from one dialog to the next.
 * Download progress is kept in a private preferences file, holding the URL, the next byte offset
 * and the last byte index, so a later launch can resume. A different URL or a missing file wipes
 * that record, so a resume only continues the same package.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateClientActivity extends Activity
{
    /**
     * The preferences file and its keys: the URL whose download is recorded, the next byte offset
     * to fetch, and the last byte index of the package.
     */
    private static final String UPDATE_CONFIG = "UpdateClient.Log";
    private static final String UPDATE_CONFIG_APKURL = "ApkUrl";
    private static final String UPDATE_CONFIG_START = "Start";
    private static final String UPDATE_CONFIG_END = "End";

    /**
     * Lets onActivityResult recognise the result coming back from the installer launched by
     * installNewClient.
     */
    private static final int INSTALL_REQCODE = 256;

    /**
     * Handler what-codes. UPDATE_PRE runs the size probe, UPDATE_NOW opens the progress dialog
     * with the total size in arg1, UPDATING carries the byte count in arg1, COMPLETE and ERROR end
     * a download, and INSTALL launches the installer.
     */
    private static final int UPDATE_COMPLETE = 0;
    private static final int UPDATE_ERROR = 1;
    private static final int UPDATE_NOW = 2;
    private static final int UPDATING = 3;
    private static final int UPDATE_PRE = 4;
    private static final int UPDATE_INSTALL = 5;

    /**
     * Milliseconds; both threads use it as the connect timeout, and UpdateThread also uses it as
     * the read timeout.
     */
    private static final int Connect_TimeOut = 5000;

    private String apkUrl;
    private ProgressDialog pdDialog;
    /**
     * Set on UPDATE_PRE and cleared on COMPLETE or ERROR; UpdateThread checks it after every read
     * and stops writing once it is false.
     */
    private boolean isUpdateStart = false;
    private String updateMsg;
    private String updatingMsg;
    private String updateText;
    private String errorMsg;
    private String retryText;
    private String cancelText;
    private String installText;
    private String installMsg;
    /**
     * When true, no dialog offers a cancel button, and declining the installer loops back to the
     * install prompt instead of finishing.
     */
    private boolean forceUpdate;
    private String reUpdateMsg;
    private String reUpdateOktxt;
    private String reUpdateCanceltxt;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * every case below runs on the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case UPDATE_COMPLETE:
                {
                    // The flag is cleared before the dialogs so that a download thread still
                    // reading sees it and stops.
                    isUpdateStart = false;
                    if(pdDialog != null)
                    {
                        pdDialog.dismiss();
                    }
                    showInstallDialogue();
                    break;
                }
                case UPDATE_ERROR:
                {
                    isUpdateStart = false;
                    if(pdDialog != null)
                    {
                        pdDialog.dismiss();
                    }
                    showUpdateErrorDialogue();
                    break;
                }
                case UPDATE_NOW:
                {
                    // Opens the progress dialog, which in turn starts UpdateThread.
                    showUpdatingDialogue(msg.arg1);
                    break;
                }
                case UPDATING:
                {
                    // pdDialog is not null here because UpdateThread, the only sender of UPDATING,
                    // is started after showUpdatingDialogue creates the dialog.
                    pdDialog.setProgress(msg.arg1);
                    break;
                }
                case UPDATE_PRE:
                {
                    isUpdateStart = true;
                    doStartUpdate();
                    break;
                }
                case UPDATE_INSTALL:
                {
                    installNewClient();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Every extra is keyed by an UpdateClient constant; a missing string extra leaves its
        // field null, and a missing force flag means false.
        apkUrl = intent.getStringExtra(UpdateClient.KeyApkUrl);
        updateMsg = intent.getStringExtra(UpdateClient.KeyUpdateMsg);
        updatingMsg = intent.getStringExtra(UpdateClient.KeyUpdatingMsg);
        updateText = intent.getStringExtra(UpdateClient.KeyUpdateText);
        errorMsg = intent.getStringExtra(UpdateClient.KeyErrorMsg);
        retryText = intent.getStringExtra(UpdateClient.KeyRetryText);
        cancelText = intent.getStringExtra(UpdateClient.KeyCancelText);
        installText = intent.getStringExtra(UpdateClient.KeyInstallText);
        installMsg = intent.getStringExtra(UpdateClient.KeyInstallMsg);
        forceUpdate = intent.getBooleanExtra(UpdateClient.KeyForceUpdate, false);
        reUpdateMsg = intent.getStringExtra(UpdateClient.KeyReUpdateMsg);
        reUpdateOktxt = intent.getStringExtra(UpdateClient.KeyReUpdateOkText);
        reUpdateCanceltxt = intent.getStringExtra(UpdateClient.KeyReUpdateCancelText);

        checkEnvForUpdate();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ZenraVexMSDK", "result: requestCode" + requestCode + ",resultCode = " + resultCode);
        if(requestCode == INSTALL_REQCODE)
        {
            // Cancelled or first-user results from the installer bring up the retry dialog; any
            // other result code is ignored.
            if(resultCode == RESULT_CANCELED || resultCode == RESULT_FIRST_USER)
            {
                showReUpdateDialogue();
            }
        }
    }
    
    private void installNewClient()
    {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package path is wrapped in a file URI with the package-archive MIME type.
        // checkEnvForUpdate has already finished the activity if the directory path was null.
        intent.setDataAndType(Uri.parse("file://" + new File(getApkFilePath()).toString()),
                "application/vnd.android.package-archive");
        startActivityForResult(intent, INSTALL_REQCODE);
    }

    private void cancelInstallNewClient()
    {
        // A forced update sends the user back to the install prompt; otherwise the cancel request
        // is sent and the activity closes.
        if(forceUpdate)
        {
            showInstallDialogue();
        }
        else
        {
            stopUpdateAndContinueGame();
        }
    }

    private SharedPreferences getUpdatePreference()
    {
        return getSharedPreferences(UPDATE_CONFIG, MODE_PRIVATE);  
    }

    private void createApkFile()
    {
        UpdateClient.createApkFile(getFileName());
    }

    private String getFileName()
    {
        // Takes everything after the last slash, so "dl/v2/game.apk" gives "game.apk". With no
        // slash, -1 + 1 = 0 and the whole string is returned.
        return apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
    }

    private String getApkFilePath()
    {
        // Returns null whenever UpdateClient has no directory path, and callers treat that as a
        // reason not to update.
        return (UpdateClient.getApkFileDirPath() == null) ? null : (UpdateClient
                .getApkFileDirPath() + File.separator + getFileName());
    }

    private void deleteApkFileAfterUpdate()
    {
        UpdateClient.deleteApkFileAfterUpdate();
    }

    /**
     * A protocol message whose method name reports that the update was declined; send() comes from
     * UnityProtocalBase.
     */
    private class UpdateClientCancelReq extends UnityProtocalBase
    {
        @Override
        public String getMethodName()
        {
            return "UpdateClientCancelReq";
        }
    }

    private void stopUpdateAndContinueGame()
    {
        // Reports the decline first, then closes this activity so control returns to whatever
        // launched it.
        new UpdateClientCancelReq().send();
        finish();
    }

    private void checkEnvForUpdate()
    {
        SharedPreferences preferences = getUpdatePreference();
        // An empty default means no earlier download has been recorded.
        String tempUrl = preferences.getString(UPDATE_CONFIG_APKURL, "");
        if(getApkFilePath() == null)
        {
            finish();
        }
        else
        {
            Log.e("Update", "file path = " + UpdateClient.getApkFileDirPath());
            File tempApkFile = new File(getApkFilePath());
            // The saved offsets are kept only if the stored URL matches the current one and the
            // file still exists. Otherwise the file is deleted and the record reset, so Start
            // reads back as 0 and the download begins again.
            if(tempUrl.isEmpty() || !tempUrl.equals(apkUrl) || !tempApkFile.exists())
            {
                deleteApkFileAfterUpdate();
                // Clears first, then stores the new URL, in two separate commits.
                preferences.edit().clear().commit();
                preferences.edit().putString(UPDATE_CONFIG_APKURL, apkUrl).commit();
            } 
            showUpdateDialogue();
        }
    }
    
    private void showUpdateDialogue()
    {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(updateMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The probe is started by posting UPDATE_PRE rather than by calling doStartUpdate
                // directly, so isUpdateStart is set first.
                handler.sendEmptyMessage(UPDATE_PRE);
            }
        });
        if(!forceUpdate)
        {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    stopUpdateAndContinueGame();
                }
            });
        }
        builder.show();
    }
    
    private void showReUpdateDialogue()
    {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(reUpdateMsg);
        builder.setCancelable(false);
        // Here the positive button carries the re-update cancel text and leads to
        // cancelInstallNewClient, while the negative button below carries the OK text and starts a
        // new download.
        builder.setPositiveButton(reUpdateCanceltxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                cancelInstallNewClient();
            }
        });
        builder.setNegativeButton(reUpdateOktxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                deleteApkFileAfterUpdate();
                // Only the offset is reset to 0, so the probe and UpdateThread fetch the whole
                // package again under the same URL record.
                getUpdatePreference().edit().putInt(UPDATE_CONFIG_START, 0).commit();
                handler.sendEmptyMessage(UPDATE_PRE);
            }
        });
        if(!forceUpdate)
        {
            builder.setNeutralButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    stopUpdateAndContinueGame();
                }
            });
        }
        builder.show();
    }

    private void showUpdateErrorDialogue()
    {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(errorMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(retryText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                handler.sendEmptyMessage(UPDATE_PRE);
            }
        });
        if(!forceUpdate)
        {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    stopUpdateAndContinueGame();
                }
            });
        }
        builder.show();
    }

    private void showUpdatingDialogue(int maxProgress)
    {
        if(pdDialog != null)
        {
            pdDialog.dismiss();
        }
        // Any earlier progress dialog is dismissed first, so a retry never stacks two of them.
        pdDialog = new ProgressDialog(this);
        pdDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdDialog.setMessage(updatingMsg);
        // The maximum is the total byte count from the probe, and UPDATING messages report
        // absolute byte offsets against it.
        pdDialog.setMax(maxProgress);
        pdDialog.setIndeterminate(false);
        pdDialog.setCancelable(false);
        pdDialog.show();
        // The thread starts only once the dialog exists, because UPDATING messages call
        // setProgress on it.
        new UpdateThread().start();
    }
    
    private void showInstallDialogue()
    {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage(installMsg);
        builder.setCancelable(false);
        builder.setPositiveButton(installText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Dismissed before posting, so a result from the installer that is cancelled can
                // show the retry dialog.
                handler.sendEmptyMessage(UPDATE_INSTALL);
            }
        });
        builder.show();
    }

    private void doStartUpdate()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                RandomAccessFile outputFile = null;
                try
                {
                    // This connection only probes the size; the content length is -1 when the
                    // server does not report it.
                    conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.setConnectTimeout(Connect_TimeOut);
                    int startPos = getUpdatePreference().getInt(UPDATE_CONFIG_START, 0);
                    final int totalSize = conn.getContentLength();
                    // For example, a stored Start of 5000 and a length of 5000 counts as already
                    // downloaded. A length of -1 or 0 never counts as complete.
                    if(startPos >= totalSize && totalSize > 0)
                    {
                        //download apk file complete
                        handler.sendEmptyMessage(UPDATE_COMPLETE);
                        return;
                    }
                    // The last byte index for the Range header, so a length of 5000 gives 4999.
                    int endPos = totalSize - 1;
                    createApkFile();
                    File tempApkFile = new File(getApkFilePath());
                    // The file is pre-sized only when it does not exist yet, so an existing
                    // partial file keeps the bytes already written.
                    if(!tempApkFile.exists())
                    {
                        outputFile = new RandomAccessFile(tempApkFile, "rws");
                        outputFile.setLength(totalSize);
                    }
                    // UpdateThread reads this value back as the upper bound of its range request.
                    getUpdatePreference().edit().putInt(UPDATE_CONFIG_END, endPos)
                        .commit();
                    Message msg = handler.obtainMessage();
                    msg.what = UPDATE_NOW;
                    msg.arg1 = totalSize;
                    handler.sendMessage(msg);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // Any failure, including a bad URL or a timeout, ends in the error dialog with
                    // a retry choice.
                    handler.sendEmptyMessage(UPDATE_ERROR);
                }
                finally
                {
                    try
                    {
                        if(outputFile != null)
                        {
                            outputFile.close();
                        }
                        if(conn != null)
                        {
                            conn.disconnect();
                        }
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        handler.sendEmptyMessage(UPDATE_ERROR);
                    }
                }

            }
        }.start();
    }

    /**
     * Downloads from the saved offset to the saved end index, writing each chunk at its offset and
     * saving the new offset after every chunk.
     */
    private class UpdateThread extends Thread
    {
        @Override
        public void run()
        {
            HttpURLConnection conn = null;
            RandomAccessFile outputFile = null;
            InputStream inputStream = null;
            try
            {
                int startPos = getUpdatePreference().getInt(UPDATE_CONFIG_START, 0);
                int endPos = getUpdatePreference().getInt(UPDATE_CONFIG_END, 0);
                Message msg = handler.obtainMessage();
                msg.what = UPDATING;
                // Shows the resumed position at once, before any bytes arrive.
                msg.arg1 = startPos;
                handler.sendMessage(msg);
                conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                conn.setConnectTimeout(Connect_TimeOut);
                conn.setReadTimeout(Connect_TimeOut);
                conn.setRequestMethod("GET");
                // Requests only the missing bytes, so Start 2000 and End 4999 send
                // "bytes=2000-4999".
                conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                inputStream = conn.getInputStream();
                File tempApkFile = new File(getApkFilePath());
                outputFile = new RandomAccessFile(tempApkFile, "rws");
                // A server that ignores the range sends the whole file, which is written from its
                // start.
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    startPos = 0;
                }
                // Writing begins at the resume offset, so a partial file keeps its earlier bytes.
                outputFile.seek(startPos);
                byte[] buffer = new byte[1024 * 100];
                int length = -1;
                while((length = inputStream.read(buffer)) != -1)
                {
                    // Stops quietly when the flag is cleared; neither COMPLETE nor ERROR is
                    // posted.
                    if(isUpdateStart == false)
                    {
                        outputFile.close();
                        inputStream.close();
                        return;
                    }
                    outputFile.write(buffer, 0, length);
                    startPos += length;
                    msg = handler.obtainMessage();
                    msg.what = UPDATING;
                    msg.arg1 = startPos;
                    handler.sendMessage(msg);
                    // The offset is committed after every chunk of up to 100 KiB, so an
                    // interruption resumes after the last chunk written.
                    getUpdatePreference().edit().putInt(UPDATE_CONFIG_START, startPos).commit();
                }
                // With End 4999 and 5000 bytes written, the download counts as complete. An End of
                // 0 never does, and a short stream posts an error, which offers a retry from the
                // saved offset.
                if(startPos >= endPos && endPos > 0)
                {
                    handler.sendEmptyMessage(UPDATE_COMPLETE);
                }
                else
                {
                    handler.sendEmptyMessage(UPDATE_ERROR);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                handler.sendEmptyMessage(UPDATE_ERROR);
            }
            finally
            {
                try
                {
                    if(outputFile != null)
                    {
                        outputFile.close();
                    }
                    if(inputStream != null)
                    {
                        inputStream.close();
                    }
                    if(conn != null)
                    {
                        conn.disconnect();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    // A failure while closing also reports an error, even if the download itself
                    // finished.
                    handler.sendEmptyMessage(UPDATE_ERROR);
                }
            }
        }
    }
}
