/*
 * Base for messages to Unity: a subclass names the method, and send addresses it to GameMain with
 * whatever parameters the subclass added.
 */
package com.JalreVex.Android;

public abstract class UnityProtocalBase {
    public abstract String getMethodName();

    public String getReceiverName() {
        return "GameMain";
    }

    public void send() {
        callWrapper.setGameObjectName(getReceiverName());
        callWrapper.setMethodName(getMethodName());
        callWrapper.invoke();
    }

    protected UnityCallWrapper callWrapper = new UnityCallWrapper();
}
