/*
 * Lets the user enter and check two server configurations: the business server address, and the
 * video server address, account and password. Account, password and business address are filled in
 * from PreferenceManager. Each pair of buttons runs the same check with a mode string: "1" only
 * reports the result, and "2" saves to PreferenceManager after a successful check. The business
 * check posts an empty JSON body to a fixed path. The video check logs in through VMSNetSDK and
 * then logs out. When started with the "type" extra "1", a successful save closes all activities
 * and reopens LoginActivity.
 */
package com.zenrilin.qhny.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.util.StringUtil;
import com.zenrilin.qhny.video.MacUtil;
import com.zenrilin.qhny.video.TempDatas;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class SetServerActivity extends BaseActivity {

    private EditText edt_address;
    private EditText edt_address_video;
    private EditText edt_name;
    private EditText edt_pd;
    /**
     * Holds the "type" intent extra; "1" means a successful save sends the user back to the login
     * screen.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_server_address);
        initView();
    }

    private void initView() {
        typeId = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.tv_title)).setText("配置服务器");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetServerActivity.this.finish();
            }
        });
        //视频监控
        LinearLayout ll_video = (LinearLayout) findViewById(R.id.ll_video);
        // The video section is only hidden for platformTag 3 to 6; its fields are still looked up
        // below, so the video buttons' handlers keep valid references.
        if (CMSApplication.platformTag==3 || CMSApplication.platformTag==4 || CMSApplication.platformTag==5 || CMSApplication.platformTag==6 ){
            ll_video.setVisibility(View.GONE);
        }
        edt_address_video = (EditText) findViewById(R.id.edt_address_video);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_name.setText(PreferenceManager.getInstance().getVideoServerAccount());
        edt_pd = (EditText) findViewById(R.id.edt_pd);
        edt_pd.setText(PreferenceManager.getInstance().getVideoServerPassword());
        edt_address = (EditText) findViewById(R.id.edt_address);
        String url = PreferenceManager.getInstance().getServerAddress();
        // The field keeps its layout text unless a non-empty address was stored.
        if (!url.equals("")) {
            edt_address.setText(url);
        }
        ((Button) findViewById(R.id.btn_test)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = edt_address.getText().toString();
                if (!StringUtil.isEmpty(address)) {
                    // Mode "1" only tests the address and saves nothing.
                    testAddress(address, "1");
                } else {
                    toast("服务器地址不能为空！");
                }

            }
        });
        ((Button) findViewById(R.id.btn_commit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = edt_address.getText().toString();
                if (!StringUtil.isEmpty(address)) {
                    // Mode "2" saves the address only if the same check succeeds.
                    testAddress(address, "2");
                } else {
                    toast("服务器地址不能为空！");
                    return;
                }

            }
        });
        ((Button) findViewById(R.id.btn_test_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = edt_address_video.getText().toString();
                String name = edt_name.getText().toString();
                String pd = edt_pd.getText().toString();
                // Fields are checked in the order address, account, password; the first empty one
                // gets a toast and the request is not sent.
                if (StringUtil.isEmpty(address)) {
                    toast("视频服务器地址不能为空！");
                    return;
                } else if (StringUtil.isEmpty(name)) {
                    toast("视频服务器账号不能为空！");
                    return;
                } else if (StringUtil.isEmpty(pd)) {
                    toast("视频服务器密码不能为空！");
                    return;
                } else {
                    testVideoAddress(address, name, pd, "1");
                }
            }
        });
        ((Button) findViewById(R.id.btn_commit_video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = edt_address_video.getText().toString();
                String name = edt_name.getText().toString();
                String pd = edt_pd.getText().toString();
                if (StringUtil.isEmpty(address)) {
                    toast("视频服务器地址不能为空！");
                    return;
                } else if (StringUtil.isEmpty(name)) {
                    toast("视频服务器账号不能为空！");
                    return;
                } else if (StringUtil.isEmpty(pd)) {
                    toast("视频服务器密码不能为空！");
                    return;
                } else {
                    testVideoAddress(address, name, pd, "2");
                }
            }
        });
    }

    //地址测试
    private void testAddress(String url, String type) {
        // Both callbacks below hide the dialog before reporting, so no path leaves the progress
        // showing.
        showProgress(true);
        // The empty object serialises to "{}"; the request only serves as a reachability probe,
        // and none of the response's data is used.
        JSONObject jsonBody = new JSONObject();
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url + "/AppSupport/GetNewVersion")
                .content(jsonBody.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        toast("服务器地址无法连接");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        boolean isSucess;
                        try {
                            JSONObject object = JSONObject.parseObject(response);
                            // A body that is not JSON, or whose IsSuccess is missing or false,
                            // counts as a failure and gets the same toast as a network error.
                            isSucess = object != null && Boolean.TRUE.equals(object.getBoolean("IsSuccess"));
                        } catch (Exception e) {
                            isSucess = false;
                        }
                        if (isSucess) {
                            if (type.equals("1")) {
                                toast("测试成功");
                            } else if (type.equals("2")) {
                                // Saves the text in the field when the response arrives, not the
                                // url argument.
                                PreferenceManager.getInstance().setServerAddress(edt_address.getText().toString());
                                toast("保存成功");
                                // AppManager closes the tracked activities, and finish() closes
                                // this screen as well, before the login screen takes over.
                                if (typeId.equals("1")) {
                                    AppManager.getAppManager().finishAllActivity();
                                    startActivity(new Intent(SetServerActivity.this, LoginActivity.class));
                                    finish();
                                }
                            }
                        } else {
                            toast("服务器地址无法连接");
                        }
                    }
                });
    }

    /**
     * Logs in to the video server with the given credentials as a connectivity test; type has the
     * same "1"/"2" meaning as in testAddress.
     */
    private void testVideoAddress(String ip, String name, String pd, String type) {
        showProgress(true);
        // The device MAC is passed to the SDK login along with the credentials.
        String mac = MacUtil.getMac(this);
        String addr = "https://" + ip;
        VMSNetSDK.getInstance().Login(addr, name, pd, mac, new OnVMSNetSDKBusiness() {

            @Override
            public void onSuccess(Object obj) {
                dialog.hide();
                // Ends the session straight away, so the test login does not stay active while
                // this screen is open.
                logoutOpt();
                if (type.equals("1")) {
                    toast("测试成功");
                } else if (type.equals("2")) {
                    // All three video values are saved together, and only after the login
                    // succeeded.
                    PreferenceManager.getInstance().setVideoServerAddress(edt_address_video.getText().toString());
                    PreferenceManager.getInstance().setVideoServerAccount(edt_name.getText().toString());
                    PreferenceManager.getInstance().setVideoServerPassword(edt_pd.getText().toString());
                    toast("保存成功");
                    if (typeId.equals("1")) {
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(SetServerActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure() {
                dialog.hide();
                // The SDK callback gives no reason, so a wrong address and wrong credentials get
                // the same message.
                toast("视频服务器地址或账户信息有误！");
            }
        });
    }

    /**
     * Calls Logout only when TempDatas holds both login data and a non-empty address; it clears
     * them only on success, so a failed logout leaves them set.
     */
    private void logoutOpt() {
        LoginData loginData = TempDatas.getIns().getLoginData();
        String serverAddr = TempDatas.getIns().getLoginAddr();
        if (loginData != null && !TextUtils.isEmpty(serverAddr)) {
            VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness() {

                @Override
                public void onSuccess(Object obj) {
                    TempDatas.getIns().setLoginData(null);
                    TempDatas.getIns().setLoginAddr(null);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }


}
