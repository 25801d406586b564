/*
 * Signs a user in against the configured server, then routes them to the home screen for their
 * account type, sometimes after a second login to a video platform SDK. On creation it restores
 * the last saved credentials and the auto-login flag, builds a device description string, and asks
 * the server whether a newer app build exists, offering an in-app download when one does. A tap on
 * the commit button validates the fields and posts the credentials with the device description. A
 * successful reply is stored through PreferenceManager before loginOpt or redirect runs. The
 * version fields are written by crateUIData and read later by the update dialog builder.
 */
package com.zenrilin.qhny.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.zenrilin.qhny.MainActivity;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.setting.SetServerActivity;
import com.zenrilin.qhny.update.BaseDialog;
import com.zenrilin.qhny.util.APPUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.util.StringUtil;
import com.zenrilin.qhny.video.MacUtil;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import butterknife.BindView;
import es.dmoral.toasty.Toasty;

import okhttp3.Call;
import okhttp3.MediaType;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the layout by LoginActivity_ViewBinding; each of these views must exist in the
     * layout or binding throws.
     */
    @BindView(R.id.tv_set_server)
    TextView tv_set_server;
    @BindView(R.id.btn_commit)
    Button btn_commit;
    @BindView(R.id.edt_account)
    EditText edt_account;
    @BindView(R.id.edt_password)
    EditText edt_password;
    @BindView(R.id.cb_auto_login)
    CheckBox cb_auto_login;

    /**
     * Set in crateUIData before the update dialog is built, because the dialog listener reads
     * these fields instead of taking the versions as arguments.
     */
    private String localVersion;
    private String lastVersion;
    /**
     * Device description sent as the remark of each login request. It is built once by
     * getPhoneInfo during initView, so doLogin must not run before that.
     */
    private StringBuilder phoneInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        //初始化Event
        cb_auto_login.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        //设置服务器地址
        tv_set_server.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("type", "0");
                i.setClass(LoginActivity.this, SetServerActivity.class);
                startActivity(i);
            }
        });

        //加载用户信息
        if (PreferenceManager.getInstance().getLoginTag()) {
            PreferenceManager.getInstance().initUserInfo();
        }
        if (PreferenceManager.getInstance().getLoginTag() && PreferenceManager.getInstance().getUserInfo() != null) {
            JSONArray userList = PreferenceManager.getInstance().getUserList();
            // The most recent account is the last entry, which is where doLogin appends after a
            // successful login. An empty list leaves both fields blank.
            if (userList.size() > 0) {
                JSONObject userInfo = userList.getJSONObject(userList.size() - 1);
                edt_account.setText(userInfo.getString("userName"));
                edt_password.setText(userInfo.getString("password"));
            }
        }
        // Only ticks the box; nothing in this class starts a login automatically.
        if (PreferenceManager.getInstance().getAutoLoginTag()) {
            cb_auto_login.setChecked(true);
        }

        //设置版本号
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(APPUtil.getVersion(this));

        //获取手机信息
        getPhoneInfo();
        //检查新版本
        checkVersion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Closes the keyboard before validating; 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
                            .getWindowToken(), 2);
                }
                // Both fields are trimmed, so input of only spaces counts as empty and stops with
                // a toast before any request is sent.
                String userId = edt_account.getText().toString().trim();
                String password = edt_password.getText().toString().trim();
                if (userId.equals("")) {
                    toast("用户名不能为空");
                    return;
                }
                if (password.equals("")) {
                    toast("密码不能为空");
                    return;
                }
                doLogin(userId, password);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    private void doLogin(String userId, String password) {
        // Shows the progress dialog held in the dialog field. Each callback path below hides it
        // before showing a message or moving on.
        showProgressLogin(false);
        JSONObject content = new JSONObject();
        content.put("userName", userId);
        content.put("password", password);
        content.put("remark", phoneInfo.toString());
        // Posts the credentials and remark as a JSON body to the login URL supplied by
        // PreferenceManager.
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().login()).content(content.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                dialog.hide();
                showDialog("请求超时，请确认服务器地址是否配置正确！");
            }

            @Override
            public void onResponse(String response, int i) {
                JSONObject res;
                // Text that does not parse becomes null, so it falls into the connection-error
                // message instead of throwing.
                try {
                    res = JSONObject.parseObject(response);
                } catch (Exception e) {
                    res = null;
                }
                // Success requires IsSuccess to be a literal true. A missing or false flag takes
                // the else branch, which shows the server's Message after EscapeUtils.unescape.
                if (res != null && Boolean.TRUE.equals(res.getBoolean("IsSuccess"))) {
                    // Data is stored in its string form. The credentials are then appended to the
                    // saved list whose last entry initView restores, and the auto-login choice is
                    // saved.
                    String data = res.get("Data").toString();
                    PreferenceManager.getInstance().saveUserInfo(data);
                    JSONObject repData = new JSONObject();
                    repData.put("userName", userId);
                    repData.put("password", password);
                    PreferenceManager.getInstance().setUserList(repData);
                    PreferenceManager.getInstance().setAutoLoginTag(cb_auto_login.isChecked());
                    // Platform tags 1 and 2 require the video login before navigation; any other
                    // tag hides the dialog and navigates at once.
                    if (CMSApplication.platformTag == 1 || CMSApplication.platformTag == 2) {
                        loginOpt();
                    } else {
                        dialog.hide();
                        redirect();
                    }
                } else {
                    dialog.hide();
                    showDialog(res == null ? "服务器连接异常！" : EscapeUtils.unescape(res.getString("Message")));
                }
            }
        });
    }

    private void loginOpt() {
        // Credentials for the video platform come from settings, and the device MAC from MacUtil
        // is passed as the client id.
        String videoHost = PreferenceManager.getInstance().getVideoServerAddress();
        String account = PreferenceManager.getInstance().getVideoServerAccount();
        String password = PreferenceManager.getInstance().getVideoServerPassword();
        String uuid = MacUtil.getMac(this);
        VMSNetSDK.getInstance().Login(videoHost, account, password, uuid, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                dialog.hide();
                showToast("视频服务器登录异常");
                redirect();
            }

            @Override
            public void onSuccess(Object result) {
                dialog.hide();
                // Version info is passed to SDKUtil only when the result is a LoginData.
                if (result instanceof LoginData) {
                    SDKUtil.analystVersionInfo(((LoginData) result).getVersion());
                }
                redirect();
            }
        });
    }

    private void redirect() {
        // Account types 10 and 11 open MineHomeActivity with the single unit's name and id; every
        // other type opens MainActivity. LoginActivity is not finished here.
        if(PreferenceManager.getInstance().getTypeId() == 10 || PreferenceManager.getInstance().getTypeId() == 11){
            Intent intent = new Intent(this, MineHomeActivity.class);
            intent.putExtra("name", PreferenceManager.getInstance().getSingleUnitName());
            intent.putExtra("unitId", PreferenceManager.getInstance().getSingleUnitId());
            startActivity(intent);
        }else{
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        }
    }

    private void showToast(String text) {
        // Falls back to a generic message when text is null or has no text, so the toast is never
        // blank.
        if (text == null || !StringUtil.hasText(text)) {
            Toasty.normal(this, "数据异常").show();
        } else {
            Toasty.normal(this, text).show();
        }
    }

    private void getPhoneInfo() {
        phoneInfo = new StringBuilder();
        PackageInfo locPckInfo = CMSApplication.getInstance().getLocalPackageInfo();
        // With no package info the description stays empty, and doLogin sends an empty remark.
        if (locPckInfo != null) {
            // Produces five comma-separated fields. For example, manufacturer Maker, model Model,
            // release 13 on SDK 33 and version name 2.1.0 give android,Maker,Model,13—33,2.1.0.
            phoneInfo.append("android").append(",");
            String phoneManufacturer = android.os.Build.MANUFACTURER;
            phoneInfo.append(phoneManufacturer).append(",");
            String phoneModel = android.os.Build.MODEL;
            phoneInfo.append(phoneModel).append(",");
            String phoneVersion = android.os.Build.VERSION.RELEASE + "—" + Build.VERSION.SDK_INT;
            phoneInfo.append(phoneVersion).append(",");
            String packageName = locPckInfo.versionName;
            phoneInfo.append(packageName);
        }
    }

    private void checkVersion() {
        // The request carries no parameters; an empty JSON object is posted as the body.
        JSONObject content = new JSONObject();
        OkHttpUtils
                .postString()
                .url(PreferenceManager.getInstance().checkVersion())
                .content(content.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Unlike the login path, there is no progress dialog to hide here.
                        showDialog("服务器连接异常！");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        JSONObject res;
                        try {
                            res = JSONObject.parseObject(response);
                        } catch (Exception e) {
                            res = null;
                        }
                        if (res != null && Boolean.TRUE.equals(res.getBoolean("IsSuccess"))) {
                            JSONArray rep = res.getJSONArray("Data");
                            // Only the first element of Data is used, and an empty array means no
                            // update is offered.
                            if (rep.size() > 0) {
                                JSONObject p = rep.getJSONObject(0);
                                String newVersion = p.getString("NewVersion");
                                String localVersion = APPUtil.getVersionName(LoginActivity.this);
                                // An update is offered only when compareVersion returns a positive
                                // value for the server version against the local one.
                                if (APPUtil.compareVersion(newVersion, localVersion) > 0) {
                                    // The reply's Url is joined directly to the configured server
                                    // address with no separator added.
                                    String serverAddr= PreferenceManager.getInstance().getServerAddress();
                                    doUpdate(localVersion,
                                            p.getString("NewVersion"),
                                            p.getString("DesText"),
                                            serverAddr + p.getString("Url"));
                                }
                            }
                        }
                    }
                });
    }

    private void doUpdate(String local, String version, String desText, String url) {
        // downloadOnly gives the library ready-made UI data, so it downloads from the given URL
        // rather than making a version request of its own.
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(crateUIData(local, version, desText, url));
        builder.setShowDownloadFailDialog(true);
        builder.setShowDownloadingDialog(true);
        builder.setShowNotification(true);
        // Forces a fresh download even if the file was fetched before.
        builder.setForceRedownload(true);
        builder.setCustomVersionDialogListener(createCustomDialogOne());
        builder.setCustomDownloadingDialogListener(createCustomDownloadingDialog());
        builder.executeMission(this);
    }

    private UIData crateUIData(String local, String version, String desText, String url) {
        // Stores both versions for the custom prompt dialog, which reads these fields when it is
        // built.
        this.localVersion = local;
        this.lastVersion = version;
        UIData uiData = UIData.create();
        uiData.setTitle("发现新版本");
        uiData.setDownloadUrl(url);
        uiData.setContent(desText);
        return uiData;
    }

    /**
     * 自定义版本更新提示UI
     */
    private CustomVersionDialogListener createCustomDialogOne() {
        // Builds the prompt from versionBundle's title and content plus the two stored version
        // strings, and makes the description scroll when it is long.
        return (context, versionBundle) -> {
            BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.dialog_update_custom);
            TextView tv_title = baseDialog.findViewById(R.id.tv_title);
            tv_title.setText(versionBundle.getTitle());
            TextView tv_new = baseDialog.findViewById(R.id.tv_new);
            tv_new.setText("最新版本: " + lastVersion);
            TextView tv_local = baseDialog.findViewById(R.id.tv_local);
            tv_local.setText("当前版本: " + localVersion);
            TextView tv_describe = baseDialog.findViewById(R.id.tv_describe);
            tv_describe.setText("更新内容: " + versionBundle.getContent());
            tv_describe.setMovementMethod(ScrollingMovementMethod.getInstance());
            return baseDialog;
        };
    }

    /**
     * 自定义下载进度弹窗
     */
    private CustomDownloadingDialogListener createCustomDownloadingDialog() {
        return new CustomDownloadingDialogListener() {

            @Override
            public Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle) {
                // The progress dialog can be dismissed with back but not by touching outside it.
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.layout_custom_download_progress);
                baseDialog.setCancelable(true);
                baseDialog.setCanceledOnTouchOutside(false);
                return baseDialog;
            }

            @Override
            public void updateUI(Dialog dialog, int progress, UIData versionBundle) {
                // Called on each progress change; progress drives both the bar and the text
                // formatted by the library's progress string.
                TextView tvProgress = dialog.findViewById(R.id.tv_progress);
                ProgressBar pb = dialog.findViewById(R.id.pb);
                pb.setProgress(progress);
                tvProgress.setText(getString(R.string.versionchecklib_progress, progress));
            }
        };
    }

    /**
     * 自定义通知栏提示
     *
     * @return builder
     */
    private NotificationBuilder createCustomNotification() {
        // Describes a notification with a ringtone, the app logo as icon, a fixed ticker and
        // title, and body text from resources.
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.logo)
                .setTicker("custom_ticker")
                .setContentTitle("custom title")
                .setContentText(getString(R.string.custom_content_text));
    }
}
