/*
 * Stand-in for CheckVersionLib 2.x: makes the app's own "new version" dialog. Its view with id
 * versionchecklib_version_dialog_commit starts the download, versionchecklib_version_dialog_cancel
 * closes it.
 */
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
