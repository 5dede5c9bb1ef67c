/*
 * Six text fields, each saved under its own key by saveExceptionAndDevicesPropertiesToXML.
 */
package cn.zenravex.sdkall.frame.eneity;

/**
 * A failed request, as BaseSdkHttpTask records it for GetDataImpl.
 */
public class ExceptionLog {
	public String fileName;
	public String LineNum;
	public String methodName;
	public String msg;
	public String requestJson;
	public String requestUrl;
}
