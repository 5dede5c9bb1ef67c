/*
 * A message with no parameters whose getMethodName override returns OnPauseGameRequest.
 */
package com.JalreVex.Android;

public class PauseGameRequest  extends UnityProtocalBase
{

    @Override
    public String getMethodName()
    {
        return "OnPauseGameRequest";
    }
}
