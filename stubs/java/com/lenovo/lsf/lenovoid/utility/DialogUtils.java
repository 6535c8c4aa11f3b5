// Stand-in for the sign-in SDK: no account service is reachable here, so nobody is ever signed in.
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows a message with a positive button and, when negativeTextId isn't -1, a negative one.
     * finishActivity closes the calling activity once the positive button is pressed.
     */
    public static void showAlertDialog(final Context context, String title, int messageId,
                                       DialogInterface.OnClickListener negativeListener, int negativeTextId,
                                       int positiveTextId, boolean cancelable,
                                       final DialogInterface.OnClickListener positiveListener,
                                       final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(messageId);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                if (finishActivity && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        if (negativeTextId != -1) {
            builder.setNegativeButton(negativeTextId, negativeListener);
        }
        builder.show();
    }
}
