/*
 * Submits args: posts the JSON, parses the reply as a Result and passes it to listener.onGetArgs.
 * Any earlier request held by this instance is cancelled before a new MainSdkHttpTask is started.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.eneity.Result;
import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.listener.OnArgsListenenr;
import cn.zenravex.sdkall.frame.util.JsonUtil;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class SubmitAgrsTask {

	private MainSdkHttpTask mainSdkHttpTask;

	public static SubmitAgrsTask newInstance() {
		return new SubmitAgrsTask();
	}

	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(final Context ctx, String url, String json,
			final OnArgsListenenr listener) {
		ZenraVexLog.D("url=" + url);
		// These checks only log and the post goes ahead; an empty URL makes doRequest return null,
		// so the listener receives null.
		if (url == null) {
			ZenraVexLog.e("url == null   无法完成访问");
		}
		if (json == null || "".equals(json)) {
			ZenraVexLog.e("提交的数据为空");
		}

		if (mainSdkHttpTask != null) {
			mainSdkHttpTask.cancel(true);
		}
		mainSdkHttpTask = new MainSdkHttpTask();

		mainSdkHttpTask.dopost(ctx, url, json,
				new MainSdkHttpListener() {
					@Override
					public void onResponse(final String result) {
						ZenraVexLog.D("" + result);
						Result argsResult = null;
						if (result != null) {
							argsResult = (Result) JsonUtil
									.parseJSonObject(
											Result.class,
											result);
						}
						// The listener is called without a null check, so it must be non-null, and
						// it gets null when the request fails or the reply does not parse.
						listener.onGetArgs(argsResult);
					}

					@Override
					public void onFail() {
						// MainSdkHttpTask only calls onResponse, so failures arrive there as a
						// null result, not here.
						ZenraVexLog.D("獲取Args失败");
					}

					@Override
					public void onCancelled() {

					}
				});

	}

}
