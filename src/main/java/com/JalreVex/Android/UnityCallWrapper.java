/*
 * Collects a target object name, a method name and a '#'-separated parameter string, then delivers
 * them in one UnitySendMessage call. Each addParameter appends one value and adds the separator
 * only when the builder already holds text. Numbers use Java's default text form and booleans
 * become 1 or 0. invoke never clears the builder, so a wrapper sent twice also carries all earlier
 * parameters.
 */
package com.JalreVex.Android;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityCallWrapper {
	
	public void invoke() {
		Log.v("UC", String.format("UnityCall object:%s, method:%s, param:%s ", 
			this.getGameObjectName(), this.getMethodName(), this.getParameter()));
		UnityPlayer.UnitySendMessage(this.getGameObjectName(), this.getMethodName(), 
			this.getParameter());
	}

	public void addParameter(double param) {
		if (parameter.length() != 0)
			parameter.append(ParameterSplitString);
		parameter.append(param);
	}
	public void addParameter(long param) {
		if (parameter.length() != 0)
			parameter.append(ParameterSplitString);
		parameter.append(param);
	}
	public void addParameter(String param) {
		if (parameter.length() != 0)
			parameter.append(ParameterSplitString);
		parameter.append(param);
	}

	/**
	 * Writes the decimal length, then two lowercase hex digits per byte with no separator, e.g.
	 * {1, -1} gives "2" + "01" + "ff" = "201ff".
	 */
	public void addParameter(byte[] param) {
		if (parameter.length() != 0)
			parameter.append(ParameterSplitString);
		parameter.append(String.format("%d", param.length));
		for (byte b : param)
			parameter.append(String.format("%02x", b));
	}
	
	public void addParameter(boolean param) {
		addParameter(param ? 1L : 0L);
	}
	
	public String getGameObjectName() {
		return gameObjectName;
	}
	
	public void setGameObjectName(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	public String getParameter() {
		return parameter.toString();
	}
	
	/**
	 * Replaces everything added so far; later addParameter calls append after a non-empty value
	 * with '#'.
	 */
	public void setParameter(String parameter) {
		this.parameter  = new StringBuilder(parameter);
	}
	
	private String gameObjectName = "";
    private String methodName = "";
	private StringBuilder parameter;
	
	private static String ParameterSplitString = "#";
	private static int DefaultParameterBufferSize = 1024 * 4;
	
    //Construction
	public UnityCallWrapper() {
		parameter = new StringBuilder(DefaultParameterBufferSize);
	}
}
