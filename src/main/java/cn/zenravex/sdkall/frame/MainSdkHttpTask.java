/*
 * Runs one POST on a background thread. dopost stores the context, URL and listener, then executes
 * with the JSON as the single parameter; doInBackground posts and decodes through the base class,
 * and onPostExecute hands the result to the listener on the UI thread and then drops it.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;

import cn.zenravex.sdkall.frame.listener.MainSdkHttpListener;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

import java.io.InputStream;

public class MainSdkHttpTask extends BaseSdkHttpTask {

	private String url;

	private Context ctx;
	private MainSdkHttpListener mListener;

	private static final int MAX_RETRY_TIME = 3;

	/**
	 * Counts decode passes already used; the loop runs only while it is below MAX_RETRY_TIME.
	 */
	private int mRetryCount = 0;

	@Override
	protected String doInBackground(String... params) {

		String retdata = null;

		// A pass repeats only when a stream came back but decoding gave null. A null stream ends
		// the loop at once, because doRequest has already retried the network.
		while (retdata == null && mRetryCount < MAX_RETRY_TIME) {

			if (this.isCancelled()) {
				return retdata;
			}
			ZenraVexLog.D("请求地址="+url);
			InputStream responseIs = doRequest(ctx, url, params[0]);
			if (responseIs == null) {
				break;
			}
			retdata = readJsonData(responseIs);
			mRetryCount ++;
		}
		return retdata;
	}

	/**
	 * AsyncTask can execute only once, so every dopost needs a new instance, which is why the
	 * wrapper tasks create one per request.
	 */
	public void dopost(Context ctx, String url,
			String jsonStr, MainSdkHttpListener listener) {
		this.mListener = listener;
		this.url = url;
		this.ctx = ctx;
		this.execute(jsonStr);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The listener is cleared after its one call, so it fires no more than once per task.
		if (mListener == null || isCancelled()) {
			if (mListener != null) {
				mListener.onResponse(null);
			}
			mListener = null;
			return;
		}
		ZenraVexLog.d(this.toString() + "||onResponse" + result);
		mListener.onResponse(result);
		mListener = null;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	public void setmRetryCount(int mRetryCount) {
		this.mRetryCount = mRetryCount;
	}

}
