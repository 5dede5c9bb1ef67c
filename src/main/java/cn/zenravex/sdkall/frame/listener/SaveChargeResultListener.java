/*
 * Callback given the Result parsed from the reply to saved charge data.
 */
package cn.zenravex.sdkall.frame.listener;

import cn.zenravex.sdkall.frame.eneity.Result;

public interface SaveChargeResultListener {
	void onGotResult(Result result);
}
