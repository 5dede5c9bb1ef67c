/*
 * Posts an exception report as JSON and ignores the reply beyond logging. Any earlier request held
 * by this instance is cancelled before a new MainSdkHttpTask is started.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.listener.ResultListener;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class SendExceptionToTask {

	private MainSdkHttpTask mainSdkHttpTask;

	public static SendExceptionToTask newInstance() {
		return new SendExceptionToTask();
	}

	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(Context ctx, String url, String json,
			final ResultListener listener) {
		// A null URL or empty JSON returns before anything is sent.
		if (url == null) {
			ZenraVexLog.e("url == null   无法完成访问");
			return;
		}
		if (json == null || "".equals(json)) {
			ZenraVexLog.e("提交的数据为空");
			return;
		}

		if (mainSdkHttpTask != null) {
			mainSdkHttpTask.cancel(true);
		}
		mainSdkHttpTask = new MainSdkHttpTask();

		mainSdkHttpTask.dopost(ctx, url, json,
				new MainSdkHttpListener() {
					@Override
					public void onResponse(String result) {
						// This runs even when result is null after a failed request, so the
						// success log does not show that the server received anything.
						ZenraVexLog.D("send  exception to server Success");
					}

					@Override
					public void onFail() {
						// MainSdkHttpTask never calls onFail, so this log is not reached.
						ZenraVexLog.D("send  exception to server fail");
					}

					@Override
					public void onCancelled() {

					}
				});
	}
}
