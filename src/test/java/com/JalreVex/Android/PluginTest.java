/*
 * Plug-in tests on a freshly launched GameActivity with standard output captured. They check the
 * held context and current activity, the settings read from the shipped asset and the fallbacks
 * for missing keys, the splash copy, the version, alert dialogs, the order id record, how Unity
 * message parameters are joined, and log recording. Messages to Unity are checked as the lines
 * UnityPlayer prints: the object and method, a space, the parameter and a newline.
 */
package com.JalreVex.Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class PluginTest extends GameTestBase
{
    @Test
    public void startHoldsActivityLoadsSettingsAndWarnsOnLowMemory()
    {
        assertSame(activity, ApplicationContext.getContext());
        assertSame(activity, UnityPlayer.currentActivity);
        // Reading the server IP shows that the settings were loaded during onCreate.
        assertEquals("127.0.0.1", KodConfig.getServerIP());

        activity.onLowMemory();
        // A message with no parameters still has the space before the newline, since a space
        // always precedes the parameter.
        assertTrue(unity().contains("UnitySendMessage GameMain.OnReceiveMemoryWarning \n"));
    }

    @Test
    public void settingsComeFromTheShippedAsset()
    {
        assertEquals(1, KodConfig.getPublisher());
        assertEquals("127.0.0.1", KodConfig.getServerIP());
        assertEquals(8080, KodConfig.getServerPort());
        assertEquals(1, KodConfig.getRevision());
        assertEquals(1, KodConfig.getChannelId());
        assertTrue(KodConfig.hasAdditionalSplashScreen());

        // Missing keys give 0, an empty string and false rather than failing.
        assertEquals(0, KodConfig.getIntValue("Missing"));
        assertEquals("", KodConfig.getStringValue("Missing"));
        assertFalse(KodConfig.getBoolValue("Missing"));
    }

    @Test
    public void splashAssetIsCopiedToPrivateStorage() throws Exception
    {
        String path = KodConfig.getAdditionalSplashPath();

        // Compares the copy with the asset file in the source tree, read straight from disk.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/splash.png")),
                          Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void versionIsTheManifestsVersionName()
    {
        assertEquals("1.0", Bundle.getMainBundleVersion());
    }

    @Test
    public void dialogButtonsAnswerUnity()
    {
        AlertDialog.show("Title", "Message", "OK", "Cancel");
        assertEquals("Title", shadowOf(latestDialog()).getTitle());
        assertEquals("Message", latestMessage());
        // The positive button sends 1 and the negative button sends 0 to
        // GameMain.OnAlertDialogResponse.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(unity().contains("UnitySendMessage GameMain.OnAlertDialogResponse 1\n"));

        AlertDialog.show("Title", "Message", "OK", "Cancel");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(unity().contains("UnitySendMessage GameMain.OnAlertDialogResponse 0\n"));

        AlertDialog.show(null, "Message", "OK", null);
        // A null negative label hides the negative button rather than showing an empty one.
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void orderIdRecordKeepsTheLatestUntilCleared()
    {
        // The record is an empty string, not null, before anything is added.
        assertEquals("", PlatformSDKUtility.GetOrderIdRecord());
        PlatformSDKUtility.AddOrderIdRecord("order-1");
        assertEquals("order-1", PlatformSDKUtility.GetOrderIdRecord());
        // A second add replaces the first rather than appending to it.
        PlatformSDKUtility.AddOrderIdRecord("order-2");
        assertEquals("order-2", PlatformSDKUtility.GetOrderIdRecord());
        PlatformSDKUtility.ClearOrderIdRecord();
        assertEquals("", PlatformSDKUtility.GetOrderIdRecord());
    }

    @Test
    public void unityMessagesCarryTheirJoinedParameters()
    {
        new AlertDialogResponse(true).send();
        new PauseGameRequest().send();
        new ResumeGameRequest().send();
        // endsWith checks that these are the last three messages, in call order.
        assertTrue(unity().endsWith("UnitySendMessage GameMain.OnAlertDialogResponse 1\n"
                                    + "UnitySendMessage GameMain.OnPauseGameRequest \n"
                                    + "UnitySendMessage GameMain.OnResumeGameRequest \n"));

        UnityCallWrapper wrapper = new UnityCallWrapper();
        wrapper.addParameter(2.5);
        wrapper.addParameter(7L);
        wrapper.addParameter("text");
        wrapper.addParameter(new byte[] {1, (byte) 0xff});
        wrapper.addParameter(false);
        // Parameters are joined with #: 2.5 and 7 as plain text, the byte array {1, 0xff} as
        // 201ff, and false as 0.
        assertEquals("2.5#7#text#201ff#0", wrapper.getParameter());
    }

    @Test
    public void logRecordingKeepsTheProcessLinesAndThePreviousLog() throws Exception
    {
        File dir = new File(activity.getFilesDir(), "JalreVex/" + activity.getPackageName());
        File log = new File(dir, "Game.Log");
        // Each recorded line starts with a date, a time and two spaces.
        String dated = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  ";
        // Two lines means this process's logcat lines have been written; stopping and starting
        // again must keep them as GamePre.Log and record Game.Log afresh.
        waitFor(() -> lines(log).size() == 2);
        LogcatHelper.getInstance().stopRecordLog();

        LogcatHelper.getInstance().startRecordLog(activity);
        waitFor(() -> lines(log).size() == 2);

        List<String> recorded = lines(log);
        assertTrue(recorded.get(0).matches(dated + "I/GameMain\\(    0\\): started"));
        assertTrue(recorded.get(1).matches(dated + "D/Unity\\(    0\\): frame"));
        // The previous log keeps as many lines as the new one and begins with the same GameMain
        // line.
        assertEquals(recorded.size(), lines(new File(dir, "GamePre.Log")).size());
        assertTrue(lines(new File(dir, "GamePre.Log")).get(0).matches(dated + "I/GameMain.*"));
    }

    private static List<String> lines(File file)
    {
        try
        {
            return Files.readAllLines(file.toPath());
        }
        catch (Exception e)
        {
            // A missing or unreadable file reads as no lines, so waitFor keeps polling until the
            // log appears.
            return List.of();
        }
    }
}
