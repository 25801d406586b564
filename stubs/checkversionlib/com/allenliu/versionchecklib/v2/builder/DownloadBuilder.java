/*
 * Stand-in for CheckVersionLib 2.x: shows the app's version dialog; its
 * versionchecklib_version_dialog_commit view downloads the apk with OkHttp into the files dir,
 * showing progress in the app's downloading dialog, then opens the package installer on it.
 * No notification is shown (setShowNotification is only kept).
 */
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final UIData uiData;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showDownloadFailDialog = true;
    private boolean showDownloadingDialog = true;
    private boolean showNotification = true;
    private boolean forceRedownload;
    private CustomVersionDialogListener customVersionDialogListener;
    private CustomDownloadingDialogListener customDownloadingDialogListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    /** false: an apk already downloaded from the same URL is installed without downloading again. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        this.customDownloadingDialogListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        // This stub needs a custom version dialog listener and fails on a null one, while
        // CheckVersionLib shows its own default version dialog when none is set.
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.show();
        // the app's dialog layout gives its buttons the library's ids
        View commit = dialog.findViewById(libraryId(context, "versionchecklib_version_dialog_commit"));
        View cancel = dialog.findViewById(libraryId(context, "versionchecklib_version_dialog_cancel"));
        if (commit != null) {
            commit.setOnClickListener(v -> {
                dialog.dismiss();
                download(context);
            });
        }
        if (cancel != null) {
            cancel.setOnClickListener(v -> dialog.dismiss());
        }
    }

    private static int libraryId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void download(final Context context) {
        String url = uiData.getDownloadUrl();
        final File apk = new File(context.getFilesDir(), "update-" + Integer.toHexString(url.hashCode()) + ".apk");
        if (!forceRedownload && apk.exists()) {
            install(context, apk);
            return;
        }
        // Without a custom downloading listener this stub shows no progress dialog, while
        // CheckVersionLib then shows its default downloading dialog.
        final Dialog progressDialog = showDownloadingDialog && customDownloadingDialogListener != null
                ? customDownloadingDialogListener.getCustomDownloadingDialog(context, 0, uiData) : null;
        if (progressDialog != null) {
            progressDialog.show();
            customDownloadingDialogListener.updateUI(progressDialog, 0, uiData);
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> failed(context, progressDialog));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    File part = new File(apk.getPath() + ".part");
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int shown = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown && progressDialog != null) {
                                shown = percent;
                                mainHandler.post(() -> customDownloadingDialogListener.updateUI(progressDialog, percent, uiData));
                            }
                        }
                    }
                    if (!part.renameTo(apk)) {
                        throw new IOException("cannot rename " + part);
                    }
                    mainHandler.post(() -> {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        install(context, apk);
                    });
                } catch (IOException e) {
                    mainHandler.post(() -> failed(context, progressDialog));
                }
            }
        });
    }

    private void failed(final Context context, Dialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (showDownloadFailDialog) {
            new AlertDialog.Builder(context)
                    .setMessage("下载失败，是否重试？")
                    .setPositiveButton("重试", (d, which) -> download(context))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /** Opens the package installer on the apk, shared through the app's FileProvider from Android 7 on. */
    private static void install(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".versionProvider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
