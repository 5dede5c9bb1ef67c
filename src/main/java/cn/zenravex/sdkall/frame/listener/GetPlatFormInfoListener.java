/*
 * Callback given the parsed platform info once its request finishes.
 */
package cn.zenravex.sdkall.frame.listener;

import cn.zenravex.sdkall.frame.eneity.PlatformInfo;

public interface GetPlatFormInfoListener {
	void onGetPlatFormInfo(PlatformInfo platformInfo);
}
