/*
 * Checks whether the device has a connected active network, and makes a plain HTTP client for
 * requests.
 */
package cn.zenravex.sdkall.frame.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkImpl {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, so this gives false then instead
		// of throwing.
		return info != null && info.isConnected();
	}

	public static HttpClient getNewHttpClient(Context context) {
		return new DefaultHttpClient();
	}
}
