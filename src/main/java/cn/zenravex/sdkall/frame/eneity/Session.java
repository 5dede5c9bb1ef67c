package cn.zenravex.sdkall.frame.eneity;

/**
 * The reply to saved SDK info, parsed from its JSON.
 */
public class Session {
}
