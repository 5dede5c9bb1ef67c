package cn.zenravex.sdkall.frame.eneity;

/**
 * The platform info reply, parsed from its JSON.
 */
public class PlatformInfo {
}
