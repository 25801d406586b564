/*
 * Builds the "me" screen, showing the stored user's login name and wiring three rows and a logout
 * button. The rows open the password-change, settings and message screens with a slide-in
 * animation. The button asks for confirmation first. If confirmed, it starts a logout from the VMS
 * platform through the Hikvision SDK when a session is held. It then clears the stored login tags
 * and user info, finishes all activities and opens the login screen. Login state is shared through
 * the PreferenceManager and TempDatas singletons.
 */
package com.zenrilin.qhny.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.login.LoginActivity;
import com.zenrilin.qhny.ui.message.MessageActivity;
import com.zenrilin.qhny.ui.setting.ChangePassWordActivity;
import com.zenrilin.qhny.ui.setting.SettingActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.TempDatas;
import com.zenrilin.qhny.video.UIUtils;
import com.zenrilin.qhny.view.CommonDialog;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

public class MeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Listeners are attached here, before the view is returned and shown.
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        // When no user info is stored, the name view keeps whatever text the layout gives it.
        if (PreferenceManager.getInstance().getUserInfo() != null) {
            tvName.setText(PreferenceManager.getInstance().getUserInfo().getLoginName());
        }
        ((Button) view.findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logout();
            }
        });
        RelativeLayout rlChangePassord = (RelativeLayout) view.findViewById(R.id.rl_change_password);
        rlChangePassord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePassWordActivity.class));
                // overridePendingTransition must come right after startActivity to apply to that
                // transition.
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        RelativeLayout rlSetting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        RelativeLayout rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);
        rlMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MessageActivity.class));
                getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
    }

    /**
     * 退出操作：弹出确认框，确认后清除用户信息，关闭所有界面并跳转到登录界面
     */
    private void logout() {
        CommonDialog dialog = new CommonDialog(getActivity(), "确定要退出账号吗", false);
        // Back or an outside tap closes the dialog as a cancel, so no logout happens.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog commonDialog) {
                // logoutOpt only starts the asynchronous SDK logout. The local cleanup below runs
                // at once without waiting for its callbacks, so the stored user data is cleared
                // even if the platform logout later fails.
                logoutOpt();
                PreferenceManager.getInstance().removeAutoLoginTag();
                PreferenceManager.getInstance().removeLoginTag();
                PreferenceManager.getInstance().removeUserInfo();
                // Tracked activities are closed before the login screen starts, so going back from
                // login does not return to the old screens.
                AppManager.getAppManager().finishAllActivity();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Dismissed last, after the login screen has been launched.
                commonDialog.dismissWithAnimation();
            }
        });
        dialog.setCancelClickListener(new CommonDialog.OnSweetClickListener() {
            @Override
            public void onClick(CommonDialog commonDialog) {
                commonDialog.dismissWithAnimation();
            }
        });
        dialog.show();
    }

    /**
     * 退出监控平台
     */
    private void logoutOpt() {
        // A session counts only if both the login data and a non-empty address are held; otherwise
        // no progress dialog appears and the SDK is not called.
        LoginData mLoginData = TempDatas.getIns().getLoginData();
        String mLoginAddr = TempDatas.getIns().getLoginAddr();

        if (mLoginData != null && !TextUtils.isEmpty(mLoginAddr)) {
            // The progress dialog is closed in both SDK callbacks, so it stays up until the logout
            // either succeeds or fails.
            UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading_process_tip, false);

            VMSNetSDK.getInstance().Logout(new OnVMSNetSDKBusiness() {
                @Override
                public void onSuccess(Object data) {
                    UIUtils.cancelProgressDialog();
                    // Clearing both values means a later logoutOpt call finds no session and skips
                    // the SDK.
                    TempDatas.getIns().setLoginData(null);
                    TempDatas.getIns().setLoginAddr(null);
                }

                // On failure only the dialog closes: no state changes.
                @Override
                public void onFailure() {
                    UIUtils.cancelProgressDialog();
                }
            });
        }
    }
}
