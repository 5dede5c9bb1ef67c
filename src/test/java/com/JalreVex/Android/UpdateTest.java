/*
 * Update tests on a launched GameActivity, with an SdkServer serving a 250,000-byte file as the
 * apk and external storage mounted unless a test changes that. SelfUpdater is checked to pause the
 * game, ask, download to external storage, start the installer and resume, and to offer a retry
 * when storage is missing or the download fails. UpdateClient is checked to open
 * UpdateClientActivity, download into its own directory, ask to install, offer a new download when
 * installation is cancelled, continue a saved partial download with a Range request, and tell
 * Unity about a cancel unless the update is forced.
 */
package com.JalreVex.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.SdkServer;

public class UpdateTest extends GameTestBase
{
    private final byte[] apk = new byte[250000];
    private SdkServer server;

    @Before
    public void serveApk() throws Exception
    {
        for (int i = 0; i < apk.length; i++)
            apk[i] = (byte) (i * 31 + i / 7);
        server = new SdkServer(apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private void selfUpdate(boolean cancelable)
    {
        // The tests show the second text as the question, the first when storage is missing, and
        // the third after a failure.
        SelfUpdater.update(server.url("/game.apk"), cancelable, "No storage", "Update?", "Failed",
                           "Updating", "Retry", "Update", "Cancel");
    }

    @Test
    public void selfUpdateDownloadsThenInstallsAndResumes() throws Exception
    {
        selfUpdate(true);
        assertEquals("Update?", latestMessage());
        // The game is paused while the question is shown.
        assertTrue(unity().contains("GameMain.OnPauseGameRequest"));
        click(DialogInterface.BUTTON_POSITIVE);

        ShadowActivity game = shadowOf(activity);
        waitFor(() -> game.peekNextStartedActivity() != null);
        // The apk is saved at the external storage root, named after the package with .apk added.
        File saved = new File(Device.getExternalStoragePath(), activity.getPackageName() + ".apk");
        Intent install = game.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer is given a file URL of the saved apk.
        assertEquals("file://" + saved, install.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // Resuming is the last message, sent after the installer starts.
        assertTrue(unity().endsWith("GameMain.OnResumeGameRequest \n"));
    }

    @Test
    public void selfUpdateOffersRetryWithoutStorageAndOnFailure() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        selfUpdate(false);
        assertEquals("No storage", latestMessage());
        // Not cancelable, so the no-storage dialog hides its negative button.
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With the server stopped, the download fails and the failure dialog appears.
        server.stop();
        selfUpdate(true);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Failed".equals(latestMessage()));
        // The negative button on the failure dialog gives up and resumes the game.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(unity().endsWith("GameMain.OnResumeGameRequest \n"));
    }

    private Activity startUpdateClient(boolean forceUpdate)
    {
        UpdateClient.update(server.url("/game.apk"), forceUpdate, "No storage", "Update?", "Failed",
                            "Updating", "Retry", "Update", "Cancel", "Install", "Install now?",
                            "Not installed", "Download again", "Later");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateClientActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Update?", intent.getStringExtra(UpdateClient.KeyUpdateMsg));
        // The activity is built from the captured intent, because Robolectric only records the
        // start.
        return Robolectric.buildActivity(UpdateClientActivity.class, intent).setup().get();
    }

    @Test
    public void updateClientDownloadsInstallsAndOffersReUpdate() throws Exception
    {
        Activity update = startUpdateClient(false);
        assertEquals("Update?", latestMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Install now?".equals(latestMessage()));
        // UpdateClient keeps the file name from the URL and saves it in its own apk directory.
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateClient.getApkFileDirPath(), "game.apk").toPath()));

        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult install = shadowOf(update).getNextStartedActivityForResult();
        // The installer is started for a result with request code 256, so a cancelled install
        // comes back here.
        assertEquals(256, install.requestCode);
        assertTrue(install.intent.getDataString().endsWith("/game.apk"));

        // A cancelled install shows the not-installed dialog, whose negative button downloads
        // again.
        shadowOf(update).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Not installed", latestMessage());
        assertEquals("Download again", latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        click(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "Install now?".equals(latestMessage()));
    }

    @Test
    public void updateClientResumesFromTheSavedPosition() throws Exception
    {
        int done = 100000;
        File file = new File(UpdateClient.getApkFileDirPath(), "game.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(apk, done));
        // The saved preferences name the same URL and a start of 100,000, so the client continues
        // instead of starting over.
        activity.getSharedPreferences("UpdateClient.Log", Activity.MODE_PRIVATE).edit()
                .putString("ApkUrl", server.url("/game.apk")).putInt("Start", done).commit();

        startUpdateClient(false);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Install now?".equals(latestMessage()));

        // With 100,000 bytes kept out of 250,000, the request asks for bytes=100000-249999.
        assertEquals("bytes=" + done + "-" + (apk.length - 1), server.lastRange);
        // The file on disk now joins the kept part and the served rest into the whole apk.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void updateClientCancelTellsUnityUnlessForced()
    {
        Activity update = startUpdateClient(false);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling also finishes UpdateClientActivity.
        assertTrue(unity().contains("UnitySendMessage GameMain.UpdateClientCancelReq \n"));
        assertTrue(update.isFinishing());

        startUpdateClient(true);
        // A forced update hides the cancel button.
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
