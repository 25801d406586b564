/*
 * Settings screen that shows the cache size and app version and clears cached images and some
 * stored local data. It toggles auto-login, the safety briefing flag and message notifications,
 * opens the server setup and logs the user out. Each toggle is read from PreferenceManager before
 * its listener is attached, and user changes are written back. Checking the version posts to a URL
 * from PreferenceManager and compares the reply's version with the installed one. A newer version
 * starts a download through AllenVersionChecker with custom dialogs. Logout ends the video SDK
 * session, removes stored login data, stops NotificationService, closes all activities and opens
 * LoginActivity.
 */
package com.zenrilin.qhny.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.update.BaseDialog;
import com.zenrilin.qhny.util.APPUtil;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.GlideUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.TempDatas;
import com.zenrilin.qhny.video.UIUtils;
import com.zenrilin.qhny.view.CommonDialog;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import butterknife.BindView;
import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Description:设置界面
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.rl_feedback)
    RelativeLayout rl_feedback;
    @BindView(R.id.rl_about_us)
    RelativeLayout rl_about_us;
    @BindView(R.id.rl_set_server)
    RelativeLayout rl_set_server;
    @BindView(R.id.rl_update)
    RelativeLayout rl_update;
    @BindView(R.id.rl_clean_cache)
    RelativeLayout rl_clean_cache;
    @BindView(R.id.tb_default)
    ToggleButton tb_default;
    @BindView(R.id.tb_message)
    ToggleButton tb_message;
    @BindView(R.id.tb_send)
    ToggleButton tb_send;
    @BindView(R.id.tv_cache)
    TextView tv_cache;
    @BindView(R.id.tv_version)
    TextView tv_version;

    /**
     * Set by crateUIData and read later by the version dialog lambda, so crateUIData must run
     * before that dialog is built.
     */
    private String localVersion;
    private String lastVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registers this screen with AppManager so that finishAllActivity, called here on logout
        // or in SetServerActivity after a save, also closes it.
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the slide-out animation for this finish.
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        // Shows the cache size string from GlideUtil as it is.
        tv_cache.setText(GlideUtil.getInstance().getCacheSize());
        tv_version.setText("v" + APPUtil.getVersionName(this));
        rl_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rl_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rl_set_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // "1" tells SetServerActivity to send the user back to login after a successful
                // save.
                intent.putExtra("type", "1");
                intent.setClass(SettingActivity.this, SetServerActivity.class);
                startActivity(intent);
            }
        });
        rl_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();

            }
        });
        rl_clean_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CommonDialog dialog = new CommonDialog(SettingActivity.this, "你确定要清除缓存吗", false);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setConfirmClickListener(new CommonDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CommonDialog sweetAlertDialog) {
                        // Clears Glide's memory and disk caches, then removes locally stored read
                        // data, screen conditions and the user list. The label is set to a fixed
                        // text instead of measuring the cache again.
                        GlideUtil.getInstance().clearCacheMemory();
                        GlideUtil.getInstance().clearDiskCache();
                        GlideUtil.getInstance().cleanCatchDisk();
                        PreferenceManager.getInstance().removeLocalReadData();
                        PreferenceManager.getInstance().removeLocalScreenCondition();
                        PreferenceManager.getInstance().removeUserList();
                        tv_cache.setText("已清除");
                        dialog.dismissWithAnimation();
                    }
                });
                dialog.setCancelClickListener(new CommonDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(CommonDialog sweetAlertDialog) {
                        dialog.dismissWithAnimation();
                    }
                });
                dialog.show();
            }
        });
        // The checked state is set before the listener is attached, so restoring it does not write
        // the preference again.
        if (PreferenceManager.getInstance().getAutoLoginTag()) {
            tb_default.setChecked(true);
        }
        // Writes the new checked state straight to the auto-login preference.
        tb_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceManager.getInstance().setAutoLoginTag(true);
                } else {
                    PreferenceManager.getInstance().setAutoLoginTag(false);
                }
            }
        });
        // Same restore-before-listener order as the auto-login toggle.
        if (PreferenceManager.getInstance().getSafetyBriefingTag()){
            tb_send.setChecked(true);
        }
        // Stores the safety briefing flag each time the toggle changes.
        tb_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    PreferenceManager.getInstance().setSafetyBriefingTag(true);
                }else {
                    PreferenceManager.getInstance().setSafetyBriefingTag(false);
                }

            }
        });
        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        // Restored before the click listener is added; setChecked does not fire a click, so this
        // neither starts nor stops the service.
        if (PreferenceManager.getInstance().getNotificationTag()) {
            tb_message.setChecked(true);
        } else {
            tb_message.setChecked(false);
        }
        // An OnClickListener is used, so only user taps toggle the service. isChecked already
        // holds the new state when onClick runs.
        tb_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tb_message.isChecked()) {
                    toast("消息通知已开启");
                    PreferenceManager.getInstance().setNotificationTag(true);
                    startService();
                } else {
                    toast("消息通知已关闭");
                    PreferenceManager.getInstance().setNotificationTag(false);
                    stopService();
                }
            }
        });
    }

    //检查版本
    private void checkVersion() {
        // The version-check endpoint comes from PreferenceManager rather than being built here.
        String url = PreferenceManager.getInstance().checkVersion();
        JSONObject jsonBody = new JSONObject();
        OkHttpUtils
                .postString()
                .url(url)
                .content(jsonBody.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows a dialog, while the "up to date" result below
                        // only shows a toast.
                        showDialog("服务器连接异常！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject object;
                        try {
                            object = JSONObject.parseObject(response);
                        } catch (Exception e) {
                            object = null;
                        }
                        // A body that is not JSON, or whose IsSuccess is not true, ends the check
                        // with no message.
                        boolean IsSuccess = object != null && Boolean.TRUE.equals(object.getBoolean("IsSuccess"));
                        if (IsSuccess) {
                            JSONArray jsonArray = object.getJSONArray("Data");
                            // An empty Data array also ends with no message; only the first entry
                            // is used.
                            if (jsonArray.size() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String nowVersion = jsonObject.getString("NewVersion");
                                String oldVersion = APPUtil.getVersionName(SettingActivity.this);
                                // Only a strictly positive comparison starts an update; equal or
                                // older server versions report "up to date".
                                if (APPUtil.compareVersion(nowVersion, oldVersion) > 0) {
                                    String url1 = PreferenceManager.getInstance().getServerAddress();
                                    String downUrl = url1 + jsonObject.getString("Url");
                                    doUpdate(oldVersion, jsonObject.getString("NewVersion"), jsonObject.getString("DesText"), downUrl);

                                } else {
                                    toast("已是最新版本");
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Sets up a download-only task with download-failure and progress dialogs and a notification,
     * then starts it with this activity as context.
     */
    private void doUpdate(String localVersion, String newVersion, String content, String url) {
        DownloadBuilder builder;
        builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(crateUIData(localVersion, newVersion, content, url));
        builder.setShowDownloadFailDialog(true);
        builder.setShowDownloadingDialog(true);
        builder.setShowNotification(true);
        // Downloads again even if a file from an earlier download is present.
        builder.setForceRedownload(true);
        builder.setCustomVersionDialogListener(createCustomDialogOne());
        builder.setCustomDownloadingDialogListener(createCustomDownloadingDialog());
        builder.executeMission(this);
    }

    /**
     * Besides building the UIData, stores both version strings in fields for the version dialog,
     * which gets only the title and content through the bundle.
     */
    private UIData crateUIData(String localVersion, String newVersion, String content, String url1) {
        this.localVersion = localVersion;
        lastVersion = newVersion;
        UIData uiData = UIData.create();
        uiData.setTitle("发现新版本");
        uiData.setDownloadUrl(url1);
        uiData.setContent(content);
        return uiData;
    }

    private CustomVersionDialogListener createCustomDialogOne() {
        // Builds the update prompt from the custom layout. The two version lines come from fields
        // set in crateUIData; title and content come from the bundle.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update_custom);
            TextView textView = baseDialog.findViewById(R.id.tv_title);
            textView.setText(versionBundle.getTitle());
            TextView tv_new = baseDialog.findViewById(R.id.tv_new);
            tv_new.setText("最新版本: " + lastVersion);
            TextView tv_local = baseDialog.findViewById(R.id.tv_local);
            tv_local.setText("当前版本: " + localVersion);
            TextView contentTextView = baseDialog.findViewById(R.id.tv_describe);
            contentTextView.setText("更新内容: " + versionBundle.getContent());
            // Lets long release notes scroll inside the fixed-size text view.
            contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            return baseDialog;
        };
    }

    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        return new CustomDownloadingDialogListener() {
            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_custom_download_progress);
                baseDialog.setCancelable(true);
                baseDialog.setCanceledOnTouchOutside(false);
                return baseDialog;
            }

            @Override
            public void updateUI(final Dialog dialog, int progress, UIData versionBundle) {
                TextView textView = dialog.findViewById(R.id.tv_progress);
                ProgressBar progressBar = dialog.findViewById(R.id.pb);
                progressBar.setProgress(progress);
                textView.setText(getString(R.string.versionchecklib_progress, progress));
            }
        };
    }

    /**
     * Builds a notification setup with ringtone, the app logo icon and the custom_content_text
     * string as its body.
     */
    private NotificationBuilder createCustomNotification() {
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.logo)
                .setTicker("custom_ticker")
                .setContentTitle("custom title")
                .setContentText(getString(R.string.custom_content_text));
    }

    //退出登录
    private void logout() {
        // Nothing is cleared until the user confirms in this dialog.
        final CommonDialog dialog = new CommonDialog(this, "确定要退出账号吗", false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog sweetAlertDialog) {
                // The SDK logout is asynchronous and runs while the stored login data is removed
                // and the service stopped.
                logoutOpt();
                PreferenceManager.getInstance().removeAutoLoginTag();
                PreferenceManager.getInstance().removeLoginTag();
                PreferenceManager.getInstance().removeUserInfo();
                PreferenceManager.getInstance().removeLocalReadData();
                stopService();
                // This activity is in AppManager from onCreate, so finishAllActivity is relied on
                // to close it instead of a separate finish() call.
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                dialog.dismissWithAnimation();
            }
        });
        dialog.setCancelClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    /**
     * Shows a blocking loading dialog while Logout runs, and cancels it in both callbacks.
     * TempDatas is cleared only on success.
     */
    private void logoutOpt() {
        LoginData loginData = TempDatas.getIns().getLoginData();
        String serverAddr = TempDatas.getIns().getLoginAddr();
        if (loginData != null && !TextUtils.isEmpty(serverAddr)) {

            UIUtils.showLoadingProgressDialog(this, R.string.loading_process_tip, false);
            VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness() {

                @Override
                public void onSuccess(Object obj) {
                    UIUtils.cancelProgressDialog();
                    TempDatas.getIns().setLoginData(null);
                    TempDatas.getIns().setLoginAddr(null);
                }

                @Override
                public void onFailure() {
                    UIUtils.cancelProgressDialog();
                }
            });
        }

    }

    /**
     * The no-argument method calls the inherited Context.stopService(Intent), not itself, because
     * the parameter lists differ; startService below works the same way.
     */
    private void stopService() {
        stopService(new Intent(this, NotificationService.class));
    }

    private void startService() {
        startService(new Intent(this, NotificationService.class));
    }

}
