/*
 * Declares no methods, so an implementing class takes on no obligations.
 */
package cn.zenravex.sdkall.frame.listener;

public interface ResultListener {
}
