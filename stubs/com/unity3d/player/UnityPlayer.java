package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player (the engine is not rebuilt): it holds the game's activity and prints
 * each message sent to the game's scripts on one line.
 */
public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String parameter)
    {
        // Prints, where Unity's would call into the game's scripts.
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + parameter);
    }
}
