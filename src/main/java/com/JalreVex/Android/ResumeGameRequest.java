/*
 * A message with no parameters whose getMethodName override returns OnResumeGameRequest.
 */
package com.JalreVex.Android;

public class ResumeGameRequest extends UnityProtocalBase
{

    @Override
    public String getMethodName()
    {
        return "OnResumeGameRequest";
    }
}
