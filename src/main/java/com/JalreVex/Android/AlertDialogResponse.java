/*
 * Carries the user's dialog choice, true for OK and false for cancel, as the one parameter of an
 * OnAlertDialogResponse message.
 */
package com.JalreVex.Android;

public class AlertDialogResponse extends UnityProtocalBase
{
    boolean pressOKNotCancel = false;

    public AlertDialogResponse(boolean pressOKNotCancel)
    {
        this.pressOKNotCancel = pressOKNotCancel;
    }

    @Override
    public String getMethodName()
    {
        return "OnAlertDialogResponse";
    }

    @Override
    public void send()
    {
        // Added before super.send so the flag is part of what is sent.
        callWrapper.addParameter(pressOKNotCancel);

        super.send();
    }
}
