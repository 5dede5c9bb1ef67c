/*
 * Base for plug-in tests: before each test it swaps standard output for a buffer, so every line
 * UnityPlayer prints can be read through unity(), and then launches GameActivity; after each test
 * the real output is restored. Static helpers, also used by tests that do not extend this class,
 * wait for asynchronous work by idling the main looper, make the network look connected, and read
 * and click the latest Robolectric alert dialog.
 */
package com.JalreVex.Android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Launches the game activity as Unity's player does and keeps what reaches Unity: the player's
 * stand-in prints each message to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    protected GameActivity activity;
    /**
     * Holds everything printed since the test began; it is never cleared, so unity() shows every
     * message of the test.
     */
    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void launchGame()
    {
        stdout = System.out;
        // With autoflush on, each println lands in the buffer at once; the activity is launched
        // after the swap so its start-up messages are caught too.
        System.setOut(new PrintStream(unity, true));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void restoreOutput()
    {
        System.setOut(stdout);
    }

    protected String unity()
    {
        return unity.toString();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            // Idling first runs posted main-thread work, such as listener callbacks, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Fails the test once ten seconds have passed; the 20 ms sleep lets background threads
            // move on between checks.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Makes Wi-Fi the connected active network, and returns the connectivity manager. */
    public static ConnectivityManager connectNetwork(Context context)
    {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        return connectivity;
    }

    protected static AlertDialog latestDialog()
    {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static CharSequence latestMessage()
    {
        AlertDialog dialog = latestDialog();
        // Gives null when no dialog has been shown yet, rather than throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    /** Clicks a button of the latest dialog and runs what the click posts. */
    protected static void click(int button)
    {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
