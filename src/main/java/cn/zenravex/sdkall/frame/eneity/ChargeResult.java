/*
 * Carries the order id that a charge request's JSON reply gives back.
 */
package cn.zenravex.sdkall.frame.eneity;

/**
 * The reply to an order id request; its fields are filled from the reply's JSON by name.
 */
public class ChargeResult {
	public String orderId;
}
