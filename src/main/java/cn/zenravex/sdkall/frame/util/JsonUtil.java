/*
 * Turns reply JSON into an object of a given class with Gson, logging the error and giving null
 * when the text does not parse.
 */
package cn.zenravex.sdkall.frame.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

	/**
	 * Returns null when json does not parse into cls.
	 */
	public static Object parseJSonObject(Class<?> cls, String json) {
		try {
			return new Gson().fromJson(json, cls);
		} catch (JsonParseException e) {
			ZenraVexLog.e("parseJSonObject: " + e.getMessage());
			return null;
		}
	}
}
