/*
 * Returns the app's versionName from the package manager, or an empty string when no context is
 * set or the lookup throws.
 */
package com.JalreVex.Android;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Bundle
{
    public static String getMainBundleVersion()
    {
        Context context = ApplicationContext.getContext();

        String versionName = "";
        if (context == null)
            return versionName;

        try
        {
            // Flag 0 asks for no extra package details, because only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                                 0);

            // PackageInfo.versionName can itself be null when the manifest declares none.
            versionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
        }

        return versionName;
    }
}
