/*
 * Callback given the Session from an SDK info reply, or null.
 */
package cn.zenravex.sdkall.frame.listener;

import cn.zenravex.sdkall.frame.eneity.Session;

public interface SaveSdkInfoListener {
	void onSuccess(Session session);
}
