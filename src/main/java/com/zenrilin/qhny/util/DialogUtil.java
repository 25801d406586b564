/*
 * Holds at most one ProgressDialog: showDialog dismisses any current one before creating and
 * showing a new one, and dismissDialog closes it and drops it.
 */
package com.zenrilin.qhny.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared loading dialog, used while a web page loads.
 */
public class DialogUtil {

    private static ProgressDialog dialog;

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void showDialog(Context context, boolean cancelable, String msg) {
        dismissDialog();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Nulled even when not showing, so the field no longer holds the old dialog or its
        // Context.
        dialog = null;
    }
}
