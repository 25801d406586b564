/*
 * Shows one shared loading dialog and short toasts for the video screens, and sends every UI call
 * to the main thread first. The static progressDialog is the only shared state; each show
 * dismisses the previous dialog before creating a new one, and cancelProgressDialog closes
 * whichever is current.
 */
package com.zenrilin.qhny.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 视频界面提示: the one loading dialog and the toasts of the video screens. The SDK answers on its
 * own threads, so each call runs on the main thread.
 */
public class UIUtils {
    /**
     * Null when no dialog is up; only read or written inside runnables passed to runOnMain, so
     * only the main thread touches it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Defaults cancelable to true, so Back closes the dialog.
     */
    public static void showLoadingProgressDialog(Context context, int strRes) {
        showLoadingProgressDialog(context, strRes, true);
    }

    public static void showLoadingProgressDialog(final Context context, final int strRes, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // With a null context nothing is shown, and any earlier dialog stays open because
                // cancel() is not reached.
                if (context == null) {
                    return;
                }
                // Dismissing the old dialog first matters: overwriting the field alone would leave
                // it on screen with no reference left to close it.
                cancel();
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(strRes));
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public static void cancelProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    /**
     * The string is resolved on the caller's thread; a null context drops the toast silently.
     */
    public static void showToast(final Context context, final int strRes) {
        if (context != null) {
            showToast(context, context.getString(strRes));
        }
    }

    public static void showToast(final Context context, final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static void cancel() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window went with its activity
            }
            // Cleared even when dismiss threw, so later calls do not retry a dialog whose window
            // is gone.
            progressDialog = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so the dialog exists when the call returns;
        // from any other thread it runs later, after the call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
