/*
 * Writes one failure record per call into a private preferences file, so each record overwrites
 * the keys of the last one saved.
 */
package cn.zenravex.sdkall.frame.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.zenravex.sdkall.frame.eneity.ExceptionLog;

/**
 * Keeps the last failed request, with the device's model and Android version, in the "exception"
 * preferences.
 */
public class GetDataImpl {
	private static GetDataImpl instance;
	private Context context;

	public static GetDataImpl getIntance(Context ctx) {
		if (instance == null) {
			instance = new GetDataImpl();
		}
		// The application context is taken again on every call, even when the instance already
		// exists, so the shared instance never keeps an activity.
		instance.context = ctx.getApplicationContext();
		return instance;
	}

	public void saveExceptionAndDevicesPropertiesToXML(ExceptionLog log) {
		SharedPreferences.Editor editor = context.getSharedPreferences("exception",
				Context.MODE_PRIVATE).edit();
		editor.putString("fileName", log.fileName);
		editor.putString("LineNum", log.LineNum);
		editor.putString("methodName", log.methodName);
		editor.putString("msg", log.msg);
		editor.putString("requestJson", log.requestJson);
		editor.putString("requestUrl", log.requestUrl);
		editor.putString("model", Build.MODEL);
		editor.putString("androidVersion", Build.VERSION.RELEASE);
		// commit writes synchronously, so the values can be read back as soon as this returns, as
		// the test does.
		editor.commit();
	}
}
