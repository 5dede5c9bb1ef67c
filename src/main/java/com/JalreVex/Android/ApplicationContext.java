/*
 * Holds one process-wide Context that initialize sets, getContext returns and restart uses to
 * relaunch the same activity class.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.content.Intent;

public class ApplicationContext
{
    private static Context contextSingleton = null;

    public static void initialize(Context activity)
    {
        contextSingleton = activity;
    }

    public static Context getContext()
    {
        return contextSingleton;
    }

    public static void restart()
    {
        // The Intent targets the context's own class, so initialize must have run first or this
        // throws on null.
        Intent intent = new Intent(contextSingleton, contextSingleton.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        contextSingleton.startActivity(intent);
        // Ends the current process right after the start request is issued.
        System.exit(0);
    }
}
