/*
 * Callback given the Result that the server sends back for submitted args.
 */
package cn.zenravex.sdkall.frame.listener;

import cn.zenravex.sdkall.frame.eneity.Result;

public interface OnArgsListenenr {
	void onGetArgs(Result result);
}
