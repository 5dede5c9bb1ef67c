/*
 * Stores one string under a key in a named private preferences file, committing synchronously.
 */
package cn.zenravex.sdkall.frame.util;

import android.content.Context;

public class SharedPreferencesUtils {

	public static void setString(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}
}
