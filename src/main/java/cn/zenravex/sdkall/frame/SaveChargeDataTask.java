/*
 * Posts charge data and passes the server's reply, parsed as a Result, to the listener. Any
 * earlier request held by this instance is cancelled before a new MainSdkHttpTask is started.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.eneity.Result;
import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.listener.SaveChargeResultListener;
import cn.zenravex.sdkall.frame.util.JsonUtil;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class SaveChargeDataTask {
	private MainSdkHttpTask mainSdkHttpTask;

	public static SaveChargeDataTask newInstance() {
		return new SaveChargeDataTask();
	}

	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(final Context ctx, String url, String jsonStr,
			final SaveChargeResultListener listener) {

		// Unlike the order and platform tasks, these checks only log and the post goes ahead: an
		// empty URL makes doRequest return null so the listener gets null, and a null JSON sends a
		// POST with no body.
		if (url == null) {
			ZenraVexLog.e("url == null   无法完成访问");
		}

		if (jsonStr == null || "".equals(jsonStr)) {
			ZenraVexLog.e("提交的数据为空");
		}

		// AsyncTask sends a cancelled task to onCancelled, so the replaced request never reaches
		// this listener.
		if (mainSdkHttpTask != null) {
			mainSdkHttpTask.cancel(true);
		}
		mainSdkHttpTask = new MainSdkHttpTask();

		mainSdkHttpTask.dopost(ctx, url, jsonStr,
				new MainSdkHttpListener() {
					@Override
					public void onResponse(String result) {
						Result saveResult = null;
						if (result != null) {
							saveResult = (Result) JsonUtil
									.parseJSonObject(Result.class,
											result);
						}
						// saveResult is null when result is null.
						if (listener != null) {
							listener.onGotResult(saveResult);
						}
					}

					@Override
					public void onFail() {

					}

					@Override
					public void onCancelled() {

					}
				});

	}
}
