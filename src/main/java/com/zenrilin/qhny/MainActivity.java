/*
 * Hosts the six main tabs in one container. initView adds all six fragments once, or reuses the
 * ones the fragment manager restored under the tags tab0 to tab5. It then hides all but the first
 * and looks up the six buttons. onTabClicked swaps visibility between the previous and the chosen
 * fragment. The button array and the fragment array share positions 0 to 5, and index and
 * currentTabIndex carry the selection from one click to the next. The alarm-polling
 * NotificationService is started in initView when the preference allows and stopped in onDestroy,
 * and Back moves the task behind the launcher instead of finishing.
 */
package com.zenrilin.qhny;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.fragment.BigDataFragment;
import com.zenrilin.qhny.fragment.HomeFragment;
import com.zenrilin.qhny.fragment.MeFragment;
import com.zenrilin.qhny.fragment.MessageFragment;
import com.zenrilin.qhny.fragment.MineListFragment;
import com.zenrilin.qhny.fragment.ProduceFragment;
import com.zenrilin.qhny.service.NotificationService;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主界面: the region user's six tabs (首页, 煤矿, 统计, 生产, 消息, 我的) in one container. All six
 * fragments are added at once and switched by hide/show, so each keeps its data and its broadcast
 * receiver while another tab is shown.
 */
public class MainActivity extends BaseActivity {
    private Button[] mTabs;
    private Fragment[] fragments;
    private int index;
    private int currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        fragments = new Fragment[]{new HomeFragment(), new MineListFragment(), new BigDataFragment(),
                new ProduceFragment(), new MessageFragment(), new MeFragment()};
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Reuse a fragment the manager already holds under this tag, as after the activity is
            // recreated; adding a new one would stack a second copy in the container.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                fragments[i] = restored;
            } else {
                trx.add(R.id.fragment_container, fragments[i], "tab" + i);
            }
            // Hide is applied to restored fragments as well, so after recreation the first tab is
            // the visible one again, matching currentTabIndex of 0 and the selected first button.
            if (i > 0) {
                trx.hide(fragments[i]);
            }
        }
        trx.show(fragments[0]).commit();
        // The order must match the fragments array, because onTabClicked uses the same position i
        // for mTabs[i] and fragments[i].
        mTabs = new Button[6];
        mTabs[0] = (Button) findViewById(R.id.btn_home);
        mTabs[1] = (Button) findViewById(R.id.btn_mine);
        mTabs[2] = (Button) findViewById(R.id.btn_big_data);
        mTabs[3] = (Button) findViewById(R.id.btn_produce);
        mTabs[4] = (Button) findViewById(R.id.btn_message);
        mTabs[5] = (Button) findViewById(R.id.btn_me);
        // 把第一个tab设为选中状态
        mTabs[0].setSelected(true);
        // 报警消息轮询, as switched on in the settings
        if (PreferenceManager.getInstance().getNotificationTag()) {
            startService(new Intent(this, NotificationService.class));
        }
    }

    public void onTabClicked(View view) {
        // An id not listed here leaves index at its last value, which equals currentTabIndex, so
        // nothing changes.
        switch (view.getId()) {
            case R.id.btn_home:
                index = 0;
                break;
            case R.id.btn_mine:
                index = 1;
                break;
            case R.id.btn_big_data:
                index = 2;
                break;
            case R.id.btn_produce:
                index = 3;
                break;
            case R.id.btn_message:
                index = 4;
                break;
            case R.id.btn_me:
                index = 5;
                break;
        }
        // Clicking the tab already shown skips the transaction; the selection reset below then
        // leaves the same button selected.
        if (currentTabIndex != index) {
            getSupportFragmentManager().beginTransaction().hide(fragments[currentTabIndex])
                    .show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Back leaves the app to the home screen without closing the tabs, as the single-mine home
     * does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back so the activity is not finished; the launcher comes to the
        // front while the tabs and the polling service keep running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping a service that the preference kept from starting simply has no effect.
        stopService(new Intent(this, NotificationService.class));
    }
}
