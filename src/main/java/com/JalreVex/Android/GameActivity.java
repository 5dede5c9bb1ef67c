/*
 * Extends Unity's player activity so that start-up also sets up the plug-in and starts log
 * recording, low memory warns the game's scripts, and exit stops recording.
 */
package com.JalreVex.Android;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: starts the plug-in around Unity's player.
 */
public class GameActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ApplicationContext.initialize(this);
        KodConfig.loadConfig();
        LogcatHelper.getInstance().startRecordLog(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // PluginTest shows this reaching the scripts as GameMain.OnReceiveMemoryWarning with no
        // parameter.
        new ReceiveMenoryWarningRequest().send();
    }

    @Override
    protected void onDestroy()
    {
        LogcatHelper.getInstance().stopRecordLog();
        super.onDestroy();
    }
}
