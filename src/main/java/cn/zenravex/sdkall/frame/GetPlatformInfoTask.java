/*
 * Fetches platform info. The same reply is parsed twice: once as a Result, whose exlogFlag is
 * saved to shared preferences, and once as a PlatformInfo, which goes to the listener. Any earlier
 * request held by this instance is cancelled before a new MainSdkHttpTask is started.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.eneity.PlatformInfo;
import cn.zenravex.sdkall.frame.eneity.Result;
import cn.zenravex.sdkall.frame.listener.GetPlatFormInfoListener;
import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.util.JsonUtil;
import cn.zenravex.sdkall.frame.util.SharedPreferencesUtils;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

public class GetPlatformInfoTask {
	private MainSdkHttpTask mainSdkHttpTask;

	public static GetPlatformInfoTask newInstance() {
		return new GetPlatformInfoTask();
	}

	/**
	 * Stores the flag as text under file "exception", key "exception_flag"; for example, flag 1 is
	 * saved as "1".
	 */
	final void saveExlogFlag2Xml(Context context, int flag) {
		SharedPreferencesUtils.setString(context,
				"exception",
				"exception_flag", String.valueOf(flag));
	}

	public boolean doCancel() {
		return mainSdkHttpTask != null ? mainSdkHttpTask.cancel(true) : false;
	}

	public void doRequest(final Context ctx,
			String url, String json, final GetPlatFormInfoListener listener) {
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
		// With MAX_RETRY_TIME at 3, starting the count at 2 leaves a single pass of
		// doInBackground's loop, where the default of 0 allows three.
		mainSdkHttpTask.setmRetryCount(2);
		mainSdkHttpTask.dopost(ctx, url, json, 
				new MainSdkHttpListener() {
					@Override
					public void onResponse(String result) {
						Result mResult = null;
						if (result != null) {
							mResult = (Result) JsonUtil
									.parseJSonObject(
											Result.class,
											result);
						}
						// The flag is saved whenever the reply parses as a Result, even if the
						// listener is null.
						if (mResult != null) {
							ZenraVexLog.D("Exception Flat ="
									+ mResult.exlogFlag);
							saveExlogFlag2Xml(ctx,
									mResult.exlogFlag);
						}
						PlatformInfo mPlatformInfo = null;
						if (result != null) {
							mPlatformInfo = (PlatformInfo) JsonUtil
									.parseJSonObject(
											PlatformInfo.class,
											result);
						}
						// The listener gets null when the request failed or the reply does not
						// parse as PlatformInfo.
						if (listener != null) {
							listener.onGetPlatFormInfo(mPlatformInfo);
						} else {
							ZenraVexLog
									.d("GetPlatformInfoTask . 支付订单号的 监听器==null");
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
