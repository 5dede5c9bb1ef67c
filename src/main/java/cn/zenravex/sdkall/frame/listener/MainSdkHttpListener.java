/*
 * The three ways one HTTP request can end: reply text, failure or cancellation.
 */
package cn.zenravex.sdkall.frame.listener;

public interface MainSdkHttpListener {
	void onResponse(String result);

	void onFail();

	void onCancelled();
}
