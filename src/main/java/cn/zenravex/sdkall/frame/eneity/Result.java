/*
 * Carries the reply's exlogFlag number, which the tests read back after requests.
 */
package cn.zenravex.sdkall.frame.eneity;

/**
 * A server reply; its fields are filled from the reply's JSON by name.
 */
public class Result {
	public int exlogFlag;
}
