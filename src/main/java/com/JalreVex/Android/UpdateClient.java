/*
 * Starts the update activity and manages the folder where its APK lives. update copies all texts
 * and the force flag into an Intent under the public Key constants, which the receiving activity
 * reads back by the same names, and starts UpdateClientActivity from Unity's current activity.
 * getApkFileDirPath chooses external or internal storage. createApkFile prepares that folder and,
 * for internal storage, an empty file, and deleteApkFileAfterUpdate clears old packages from the
 * folder.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateClient {

    public static void update(
            String apkUrl, 
            boolean forceUpdate,
            String noStorageMsg, 
            String updateMsg, 
            String errorMsg,
            String updatingMsg,
            String retryText, 
            String updateText, 
            String cancelText, 
            String installText, 
            String installMsg, 
            String reUpdateMsg, 
            String reUpdateOkText, 
            String reUpdateCancelText) {
        // Needs a current Unity activity, which serves both as the Intent context and as the
        // caller of startActivity.
        Intent updateIntent = new Intent(getMainThreadActivity(),
                UpdateClientActivity.class);

        updateIntent.putExtra(KeyApkUrl, apkUrl);
        updateIntent.putExtra(KeyUpdateMsg, updateMsg);
        updateIntent.putExtra(KeyUpdatingMsg, updatingMsg);
        updateIntent.putExtra(KeyUpdateText, updateText);
        updateIntent.putExtra(KeyNoStorageMsg, noStorageMsg);
        updateIntent.putExtra(KeyErrorMsg, errorMsg);
        updateIntent.putExtra(KeyInstallText, installText);
        updateIntent.putExtra(KeyInstallMsg, installMsg);
        updateIntent.putExtra(KeyRetryText, retryText);
        updateIntent.putExtra(KeyCancelText, cancelText);
        // Stored as a boolean extra, so the reader must use getBooleanExtra; all other extras are
        // strings.
        updateIntent.putExtra(KeyForceUpdate, forceUpdate);
        updateIntent.putExtra(KeyReUpdateMsg, reUpdateMsg);
        updateIntent.putExtra(KeyReUpdateOkText, reUpdateOkText);
        updateIntent.putExtra(KeyReUpdateCancelText, reUpdateCancelText);

        getMainThreadActivity().startActivity(updateIntent);
    }

    private static Activity getMainThreadActivity() {
        return UnityPlayer.currentActivity;
    }

    public static final String KeyApkUrl = "apkUrl";
    public static final String KeyUpdateMsg = "updateMsg";
    public static final String KeyUpdatingMsg = "updatingMsg";
    public static final String KeyUpdateText = "updateText";
    public static final String KeyNoStorageMsg = "noStorageMsg";
    public static final String KeyErrorMsg = "errorMsg";
    public static final String KeyInstallText = "installText";
    public static final String KeyInstallMsg = "installMsg";
    public static final String KeyRetryText = "retryText";
    public static final String KeyCancelText = "cancelText";
    public static final String KeyForceUpdate = "forceUpdate";
    public static final String KeyReUpdateMsg = "reUpdateMsg";
    public static final String KeyReUpdateOkText = "reUpdateOkText";
    public static final String KeyReUpdateCancelText = "reUpdateCancelText";

    /**
     * Returns null when Unity has no current activity. With mounted external storage the path is
     * the storage root plus /JalreVex/ and the package name, e.g. "/sdcard/JalreVex/a.b" for root
     * "/sdcard" and package "a.b"; otherwise it is the app's private files directory.
     */
    public static String getApkFileDirPath() {
        if (getMainThreadActivity() == null)
            return null;

        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // for SDCard
            return Environment.getExternalStorageDirectory().getAbsolutePath()
                    .concat("/JalreVex/" + getMainThreadActivity().getPackageName());
        } else {
            // for interior storage
            return getMainThreadActivity().getApplicationContext()
                    .getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Requires a current activity, since a null path makes the File constructor throw. With
     * external storage mounted it only creates the folder; otherwise it opens the named file in
     * the app's files directory and closes it at once, leaving it empty, and logs any failure.
     */
    public static void createApkFile(String fileName) {
        File rootDir = new File(getApkFileDirPath());

        if (!rootDir.exists()) {
            // mkdirs also creates missing parents, such as the JalreVex level.
            rootDir.mkdirs();
        }

        if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream out = null;
            try {
                out = getMainThreadActivity().openFileOutput(fileName,
                        Context.MODE_WORLD_READABLE);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Removes every regular file ending in .apk from the APK folder and leaves subfolders alone.
     * listFiles returns null when the folder is missing or unreadable, which is handled like an
     * empty folder.
     */
    public static void deleteApkFileAfterUpdate() {
        File rootDir = new File(getApkFileDirPath());
        File[] fileList = rootDir.listFiles();
        if (fileList == null || fileList.length <= 0)
            return;

        int count = fileList.length;
        for (int i = count - 1; i >= 0; --i) {
            // Logs every entry, including the ones that are kept.
            Log.v("Delete", fileList[i].getName());
            if (fileList[i].isFile()
                    && fileList[i].getName().endsWith(".apk")) {
                fileList[i].delete();
            }
        }
    }
}
