/*
 * Hosts four tab fragments in one container, each given the same unitId and name from the
 * launching Intent. A tab switch hides the fragment at currentTabIndex, shows the one at index,
 * and moves the selected state between the matching buttons. For users whose stored type id is 10
 * or 11, it can log in to the video server and start NotificationService, depending on stored
 * flags. For those users, onKeyDown sends the app to the home screen and onDestroy stops the
 * service and finishes all activities. For other users, key events go to the fragment at index.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.fragment.mine.LocationFragment;
import com.zenrilin.qhny.fragment.mine.MineHomeFragment;
import com.zenrilin.qhny.fragment.mine.MoreFragment;
import com.zenrilin.qhny.fragment.mine.SafetyMonitorFragment;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.util.StatusBarUtil;
import com.zenrilin.qhny.video.MacUtil;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;

public class MineHomeActivity extends BaseActivity {
    /**
     * Same order as fragments, so one index selects both a button and its fragment.
     */
    private Button[] mTabs;
    private MineHomeFragment homeFragment;
    private SafetyMonitorFragment messageFragment;
    private LocationFragment functionFragment;
    private MoreFragment meFragment;
    private Fragment[] fragments;
    /**
     * index is the requested tab and currentTabIndex the shown one. Both start at 0, which matches
     * the home tab shown in initView.
     */
    private int index;
    private int currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_home);
        initView();
    }

    private void initView() {
        String unitId = getIntent().getStringExtra("unitId");
        String name = getIntent().getStringExtra("name");
        // One bundle is shared as arguments by all four fragments.
        Bundle bundle2 = new Bundle();
        bundle2.putString("unitId", unitId);
        bundle2.putString("name", name);
        homeFragment = new MineHomeFragment();
        homeFragment.setArguments(bundle2);
        messageFragment = new SafetyMonitorFragment();
        messageFragment.setArguments(bundle2);
        functionFragment = new LocationFragment();
        functionFragment.setArguments(bundle2);
        meFragment = new MoreFragment();
        meFragment.setArguments(bundle2);
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Removes fragments left under tags tab0 to tab3, for example ones restored by the
        // fragment manager, so the container does not hold two copies of a tab.
        for (int i = 0; i < 4; i++) {
            Fragment old = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (old != null) {
                trx.remove(old);
            }
        }
        // All four fragments are added up front, and only the home fragment is left visible.
        trx.add(R.id.fragment_container, homeFragment, "tab0")
                .add(R.id.fragment_container, messageFragment, "tab1")
                .add(R.id.fragment_container, functionFragment, "tab2")
                .add(R.id.fragment_container, meFragment, "tab3").hide(messageFragment)
                .hide(functionFragment).hide(meFragment).show(homeFragment).commit();
        fragments = new Fragment[]{homeFragment, messageFragment, functionFragment, meFragment};
        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_home);
        mTabs[1] = (Button) findViewById(R.id.btn_online_cruise);
        mTabs[2] = (Button) findViewById(R.id.btn_risk_analysis);
        mTabs[3] = (Button) findViewById(R.id.btn_more);
        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);
        //typeId为10或11的人员登录视频服务器并启动通知服务
        if (PreferenceManager.getInstance().getTypeId() == 10 || PreferenceManager.getInstance().getTypeId() == 11) {
            if (PreferenceManager.getInstance().getAutoLoginTag())
                loginOpt();
            if (PreferenceManager.getInstance().getNotificationTag())
                startService();
        }
    }

    /**
     * Maps the button id to a tab index. An unlisted id leaves index unchanged, so the current tab
     * is simply reselected.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                index = 0;
                break;
            case R.id.btn_online_cruise:
                index = 1;
                break;
            case R.id.btn_risk_analysis:
                index = 2;
                break;
            case R.id.btn_more:
                index = 3;
                break;
        }
        setSelectedStatus();
    }

    private void setSelectedStatus() {
        // The transaction is skipped when the tab is already shown. The isAdded check adds a
        // fragment that is not yet in the container. Going from 0 to 2 hides fragments[0], shows
        // fragments[2], moves the selection from mTabs[0] to mTabs[2], and sets currentTabIndex to
        // 2.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
    }

    /**
     * Same switch as setSelectedStatus, with the index supplied by the caller. Values outside 0 to
     * 3 throw ArrayIndexOutOfBoundsException on the arrays.
     */
    public void showFragment(int index) {
        this.index = index;
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager()
                    .beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[this.index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[this.index]);
            }
            trx.show(fragments[this.index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[this.index].setSelected(true);
        currentTabIndex = this.index;
    }

    /**
     * Logs in with the address, account and password stored in PreferenceManager plus this
     * device's MAC. Failure shows a toast, and success hands the returned version to SDKUtil.
     */
    private void loginOpt() {
        String serverAddress = PreferenceManager.getInstance().getVideoServerAddress();
        String name = PreferenceManager.getInstance().getVideoServerAccount();
        String password = PreferenceManager.getInstance().getVideoServerPassword();
        String mac = MacUtil.getMac(this);
        VMSNetSDK.getInstance().Login(serverAddress, name, password, mac, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                toast("视频服务器登录异常");
            }

            @Override
            public void onSuccess(Object o) {
                if (o instanceof LoginData) {
                    LoginData loginData = (LoginData) o;
                    SDKUtil.analystVersionInfo(loginData.getVersion());
                }
            }
        });
    }

    private void startService() {
        Intent intent = new Intent(this, NotificationService.class);
        startService(intent);
    }

    private void exit() {
        // Starts the home screen as a new task. This activity is not finished.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // For type 10 or 11, exit() runs and false is returned.
        if (PreferenceManager.getInstance().getTypeId() == 10 || PreferenceManager.getInstance().getTypeId() == 11) {
            exit();
        } else {
            // Uses index, the last requested tab. The fragment's own result is ignored and false
            // is returned.
            if (index == 0) {
                homeFragment.onKeyDown(i, keyEvent);
                return false;
            } else if (index == 1) {
                messageFragment.onKeyDown(i, keyEvent);
                return false;
            } else if (index == 2) {
                functionFragment.onKeyDown(i, keyEvent);
                return false;
            } else if (index == 3) {
                meFragment.onKeyDown(i, keyEvent);
                return false;
            }
            // Reached only when index lies outside 0 to 3.
            return super.onKeyDown(i, keyEvent);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For type 10 or 11, the notification service is stopped and AppManager finishes all its
        // tracked activities.
        if (PreferenceManager.getInstance().getTypeId() == 10 || PreferenceManager.getInstance().getTypeId() == 11) {
            Intent intent = new Intent(this, NotificationService.class);
            stopService(intent);
            AppManager.getAppManager().finishAllActivity();
        }
    }
}
