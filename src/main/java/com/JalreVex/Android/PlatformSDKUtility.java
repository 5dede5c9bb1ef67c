/*
 * Keeps one order id in the activity's private preferences under Kod_OrderId, reads it back (""
 * when absent) and clears it. ApplicationContext must hold an Activity, because each method casts
 * the context to one.
 */
package com.JalreVex.Android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class PlatformSDKUtility
{
    public static final String Kod_OrderId_Key = "Kod_OrderId";

    public static void AddOrderIdRecord(String orderId)
    {
        Activity activity = (Activity)ApplicationContext.getContext();

        SharedPreferences data = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(Kod_OrderId_Key, orderId);
        // commit writes synchronously, and a new id replaces any earlier one.
        editor.commit();

        Log.d("PlatformSDKUtility", "AddOrderIdRecord orderId:" + orderId);
    }

    public static String GetOrderIdRecord()
    {
        Activity activity = (Activity)ApplicationContext.getContext();

        SharedPreferences data = activity.getPreferences(Activity.MODE_PRIVATE);
        // Returns "" when no id has been stored.
        String orderId = data.getString(Kod_OrderId_Key, "");

        Log.d("PlatformSDKUtility", "GetOrderIdRecord orderId:" + orderId);

        return orderId;
    }

    public static void ClearOrderIdRecord()
    {
        Activity activity = (Activity)ApplicationContext.getContext();

        SharedPreferences data = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        // clear removes every key in this activity's preferences file, not only the order id.
        editor.clear();
        editor.commit();

        Log.d("PlatformSDKUtility", "ClearOrderIdRecord");
    }
}
