/*
 * Requests a charge or order id: after checking its inputs, it cancels any request still held by
 * this instance, posts through a fresh MainSdkHttpTask, parses the reply into a ChargeResult and
 * passes it to the listener.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.eneity.ChargeResult;
import cn.zenravex.sdkall.frame.listener.GetOrederIdListener;
import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.util.JsonUtil;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class GetOrderIdfromSdkServeTask {
	private MainSdkHttpTask mainSdkHttpTask;

	public static GetOrderIdfromSdkServeTask newInstance() {
		return new GetOrderIdfromSdkServeTask();
	}

	/**
	 * Returns false when no request was ever started.
	 */
	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(Context ctx, String url, String json,
			final GetOrederIdListener listener) {
		// A null URL or empty JSON returns at once, and the listener is never called.
		if (url == null) {
			ZenraVexLog.e("url == null   无法完成访问");
			return;
		}
		if (json == null || "".equals(json)) {
			ZenraVexLog.e("提交的数据为空");
			return;
		}

		// One request per instance: AsyncTask sends a cancelled task to onCancelled instead of
		// onPostExecute, so the replaced request reports nothing to the listener.
		if (mainSdkHttpTask != null) {
			mainSdkHttpTask.cancel(true);
		}
		mainSdkHttpTask = new MainSdkHttpTask();

		mainSdkHttpTask.dopost(ctx, url, json,
				new MainSdkHttpListener() {
					@Override
					public void onResponse(String result) {
						// The value stays null when the request failed or the reply does not
						// parse.
						ChargeResult mChargeResult = null;
						if (result != null) {
							mChargeResult = (ChargeResult) JsonUtil
									.parseJSonObject(
											ChargeResult.class,
											result);
						}
						if (listener != null) {
							listener.onGetChargeID(mChargeResult);
						} else {
							ZenraVexLog
									.d("GetPlatformInfoTask . GetPlatFormInfoListener 监听器==null");
						}
					}

					// MainSdkHttpTask only ever calls onResponse, so these two callbacks stay
					// empty.
					@Override
					public void onFail() {

					}

					@Override
					public void onCancelled() {

					}
				});

	}
}
