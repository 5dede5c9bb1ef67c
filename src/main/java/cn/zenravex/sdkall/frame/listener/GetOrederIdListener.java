/*
 * Callback given the ChargeResult parsed from an order id reply.
 */
package cn.zenravex.sdkall.frame.listener;

import cn.zenravex.sdkall.frame.eneity.ChargeResult;

public interface GetOrederIdListener {
	void onGetChargeID(ChargeResult chargeResult);
}
