/*
 * A message with no parameters whose getMethodName override returns OnReceiveMemoryWarning.
 */
package com.JalreVex.Android;

public class ReceiveMenoryWarningRequest extends UnityProtocalBase
{

    @Override
    public String getMethodName()
    {
        return "OnReceiveMemoryWarning";
    }
}
