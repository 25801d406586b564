package com.zenrilin.qhny.update;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog showing the given layout, used for the update prompt and the download progress. The
 * layout is set here, so callers can look up its views right after construction.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
