/*
 * Reports the external storage root path, and whether that storage is mounted with read and write
 * access.
 */
package com.JalreVex.Android;

import android.os.Environment;

public class Device
{
    public static String getExternalStoragePath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean IsExternalStorageWriteable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
