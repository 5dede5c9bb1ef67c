/*
 * Posts SDK info and parses the reply as a Session for listener.onSuccess. Any earlier request
 * held by this instance is cancelled first, and the checks on URL and JSON only log before the
 * post is made.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.eneity.Session;
import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.listener.SaveSdkInfoListener;
import cn.zenravex.sdkall.frame.util.JsonUtil;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class SaveSdkInfoTask {

	private MainSdkHttpTask mainSdkHttpTask;

	public static SaveSdkInfoTask newInstance() {
		return new SaveSdkInfoTask();
	}

	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(Context ctx, String url, String json,
			final SaveSdkInfoListener listener) {
		if (url == null) {
			// Logging only: execution carries on, and a null URL leads doRequest to return null,
			// which reaches onFail.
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
					public void onResponse(String result) {
						// A null reply, or one that does not parse into a Session, is routed to
						// onFail, which gives the listener null.
						if (result != null) {

							Session session = (Session) JsonUtil.parseJSonObject(
									Session.class, result);

							if (session != null) {
								// The listener is called without a null check here, so callers
								// must pass a non-null one.
								listener.onSuccess(session);
							} else {
								onFail();
							}
						} else {
							onFail();
						}
					}

					@Override
					public void onFail() {
						// Called only from onResponse, because MainSdkHttpTask never calls onFail
						// itself.
						listener.onSuccess(null);
					}

					@Override
					public void onCancelled() {

					}
				});
	}
}
