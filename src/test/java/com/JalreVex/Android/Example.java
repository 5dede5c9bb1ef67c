/*
 * A single runnable walk-through that prints what each plug-in entry point gives instead of
 * asserting it, and ends with one platform info request whose reply type and saved flag are
 * printed.
 */
package com.JalreVex.Android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import cn.zenravex.sdkall.frame.GetPlatformInfoTask;
import cn.zenravex.sdkall.frame.eneity.PlatformInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SdkServer;

/**
 * Does Unity's part: launches the game activity as Unity's player would, calls the entry points
 * that the game's scripts call, and makes one SDK request to the server stand-in. Each
 * "UnitySendMessage" line is what reached Unity. Run it with: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        // setup runs onCreate, so the context, the settings and log recording are in place before
        // the calls below.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        System.out.println("Bundle.getMainBundleVersion: " + Bundle.getMainBundleVersion());
        System.out.println("KodConfig.getServerIP: " + KodConfig.getServerIP());
        System.out.println("KodConfig.getAdditionalSplashPath: " + KodConfig.getAdditionalSplashPath());
        PlatformSDKUtility.AddOrderIdRecord("order-1");
        // Prints order-1, the record just added.
        System.out.println("PlatformSDKUtility.GetOrderIdRecord: " + PlatformSDKUtility.GetOrderIdRecord());

        System.out.println("AlertDialog.show, then OK:");
        AlertDialog.show("Notice", "Continue?", "OK", "Cancel");
        // Clicking the positive button sends OnAlertDialogResponse with 1, as PluginTest checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted, so that message prints here.
        shadowOf(Looper.getMainLooper()).idle();

        // The SDK tasks answer null without an active network, so one is set first.
        GameTestBase.connectNetwork(activity);
        SdkServer server = new SdkServer(new byte[0]);
        String url = "http://" + KodConfig.getServerIP() + ":" + server.getPort() + "/platform";
        AtomicReference<PlatformInfo> info = new AtomicReference<PlatformInfo>();
        GetPlatformInfoTask.newInstance().doRequest(activity, url, "{\"exlogFlag\":1}", info::set);
        GameTestBase.waitFor(() -> info.get() != null);
        server.stop();
        // Prints PlatformInfo and the text 1, saved from the reply's exlogFlag 1.
        System.out.println("GetPlatformInfoTask gave: " + info.get().getClass().getSimpleName()
                           + ", saved exception_flag: " + activity.getSharedPreferences("exception", Context.MODE_PRIVATE)
                                   .getString("exception_flag", null));
    }
}
