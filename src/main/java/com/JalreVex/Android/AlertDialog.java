/*
 * Shows a native Android alert dialog over the current Unity activity and reports the pressed
 * button back as an AlertDialogResponse. The show method logs the request, wraps its four strings
 * in a local Runnable and posts it to the activity's UI thread, because Android views must be
 * built there. A null argument leaves out that part of the dialog, so a null okText means no
 * positive button. Each button sends a response (true for OK, false for cancel) and then dismisses
 * the dialog.
 */
package com.JalreVex.Android;

import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AlertDialog
{
    public static void show(final String title,
                            final String message,
                            final String okText,
                            final String cancelText)
    {
        // Logged on the calling thread, before the hop to the UI thread, so the request is
        // recorded even if the dialog never appears.
        Log.v("AlertDialog", String.format("show %s %s %s %s", title, message, okText, cancelText));

        // Copies the arguments into fields so that run, which executes later on the UI thread,
        // builds the dialog from the values passed to this call.
        class RunnableExt implements Runnable
        {
            RunnableExt(String title, String message, String okText, String cancelText)
            {
                this.title = title;
                this.message = message;
                this.okText = okText;
                this.cancelText = cancelText;
            }

            String title;
            String message;
            String okText;
            String cancelText;

            @Override
            public void run()
            {
                Log.v("AlertDialog", String.format("Do show %s %s %s %s", title, message, okText, cancelText));

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UnityPlayer.currentActivity);

                if(title != null)
                    builder.setTitle(title);

                if(message != null)
                    builder.setMessage(message);

                // If both button texts are null the dialog has no buttons, and closing it with
                // back (the Builder default is cancelable) sends no response.
                if(okText != null)
                    builder.setPositiveButton(okText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            (new AlertDialogResponse(true)).send();
                            // The response is sent before the dialog is dismissed, so the listener
                            // runs even though the dialog is about to close.
                            dialog.dismiss();
                        }
                    });

                if(cancelText != null)
                    builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            (new AlertDialogResponse(false)).send();
                            dialog.dismiss();
                        }
                    });

                builder.show();
            }
        };

        // UnityPlayer.currentActivity must be non-null here, because it is dereferenced both to
        // post the Runnable and later to build the dialog.
        UnityPlayer.currentActivity.runOnUiThread(new RunnableExt(title, message, okText, cancelText));
    }
}
