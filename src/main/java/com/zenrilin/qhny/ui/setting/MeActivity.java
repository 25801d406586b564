/*
 * Personal-centre screen: shows the stored user's real name and leads to password change, settings
 * and messages. Logout goes through a confirmation dialog. Its confirm action clears the stored
 * login state, stops NotificationService, finishes every activity registered with AppManager and
 * opens the login screen. The activity registers itself in onCreate, so it is closed as well.
 */
package com.zenrilin.qhny.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.message.MessageActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CommonDialog;

public class MeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_me);
        initView();
    }

    private void initView() {
        TextView tv_user_name = (TextView) findViewById(R.id.user_name);
        // The name is set only when user info exists; otherwise the label keeps its layout text.
        if(PreferenceManager.getInstance().getUserInfo()!=null){
            tv_user_name.setText(PreferenceManager.getInstance().getUserInfo().getRealName());
        }
        Button btn_logout = (Button) findViewById(R.id.btn_logout);//退出登录
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人中心");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        RelativeLayout rl_change_password = (RelativeLayout) findViewById(R.id.rl_change_password);
        rl_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeActivity.this, ChangePassWordActivity.class));
            }
        });
        RelativeLayout rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MeActivity.this, SettingActivity.class));
            }
        });
        RelativeLayout rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages open with the forward slide pair (right_in/left_out), the reverse of
                // the back button's animation.
                startActivity(new Intent(MeActivity.this, MessageActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    private void logout() {
        // The dialog can be dismissed with back or an outside touch, which leaves the login state
        // untouched; only the confirm button logs out.
        final CommonDialog dialog = new CommonDialog(this,"确定要退出账号吗",false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                // The auto-login tag, login tag and user info are all removed before the activity
                // stack is cleared, so none of them remain for LoginActivity to read.
                PreferenceManager.getInstance().removeAutoLoginTag();
                PreferenceManager.getInstance().removeLoginTag();
                PreferenceManager.getInstance().removeUserInfo();
                stopService();
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(MeActivity.this, LoginActivity.class));
                dialog.dismissWithAnimation();
            }
        });
        dialog.setCancelClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    /**
     * The no-argument helper builds the Intent. The one-argument stopService call inside resolves
     * to Context.stopService(Intent), not back to this method.
     */
    private void stopService(){
        Intent it = new Intent(this,NotificationService.class);
        stopService(it);
    }
}
