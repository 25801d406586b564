/*
 * Shows a live view and a playback view in one frame, with a camera list below them. initView
 * builds the three fragments, gives the live and playback fragments the camera the application
 * currently holds, and passes enterType and unitName to the list. Choosing a camera in the list
 * sets the screen title, starts live video only while the live tab is checked, and always asks
 * playback to load its records. Switching tabs stops the outgoing player before hiding it and
 * showing the other.
 */
package com.zenrilin.qhny.ui.video;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.video.fragment.LiveFragment;
import com.zenrilin.qhny.video.fragment.PlayBackFragment;
import com.zenrilin.qhny.video.fragment.PointListFragment;

/**
 * 视频监控: a mine's camera tree under the play window. A camera chosen in the tree plays live
 * (实时预览) and its records of today are looked up for playback (录像回放).
 * Started with the extras unitId, unitName and enterType ("2": only this mine's cameras).
 */
public class VideoActivity extends BaseActivity {
    private TextView tv_title;
    private RadioGroup rg_video;
    private LiveFragment liveFragment;
    private PlayBackFragment playBackFragment;
    private PointListFragment pointListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
    }

    private void initView() {
        String unitName = getIntent().getStringExtra("unitName");
        String enterType = getIntent().getStringExtra("enterType");

        tv_title = findViewById(R.id.tv_title);
        rg_video = findViewById(R.id.rg_video);
        tv_title.setText(unitName);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 预览和回放播放上次选中的监控点, if any
        Bundle camera = new Bundle();
        // Both players start from the camera object the application holds.
        camera.putSerializable("Camera", CMSApplication.getInstance().getBean());
        liveFragment = new LiveFragment();
        liveFragment.setArguments(camera);
        playBackFragment = new PlayBackFragment();
        // Playback gets a shallow copy of the bundle, so the two fragments do not share one
        // arguments object.
        playBackFragment.setArguments(new Bundle(camera));
        Bundle bundle = new Bundle();
        bundle.putString("enterType", enterType);
        bundle.putString("unitName", unitName);
        pointListFragment = new PointListFragment();
        pointListFragment.setArguments(bundle);

        // 未选择监控点时点击播放
        liveFragment.setClickListener(new LiveFragment.StartClickListener() {
            @Override
            public void startCallBack() {
                toast("请在下方列表中选择监控点");
            }
        });
        // 选中监控点: 预览播放, 回放查询录像
        pointListFragment.setFinishClickListener(new PointListFragment.FinishClickListener() {
            @Override
            public void clickCallBack(String title) {
                tv_title.setText(title);
                // Live video starts only while its tab is checked. Playback is refreshed even when
                // hidden, so its records are ready when the user switches to it.
                if (rg_video.getCheckedRadioButtonId() == R.id.rb_live) {
                    liveFragment.startVideo();
                }
                playBackFragment.initVideoInfo();
            }
        });

        // Both players are added to the same container, and playback is hidden in the same
        // transaction, so live is the one shown first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_video, liveFragment)
                .add(R.id.fl_video, playBackFragment)
                .hide(playBackFragment)
                .add(R.id.fl_point_list, pointListFragment)
                .commit();

        rg_video.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (checkedId == R.id.rb_live) {
                    // The outgoing player is stopped before the transaction hides it, so only the
                    // fragment on screen plays.
                    playBackFragment.stop();
                    playBackFragment.hideSF();
                    transaction.hide(playBackFragment).show(liveFragment);
                } else {
                    // The live player is stopped, and showSF is called on playback before the
                    // transaction shows it.
                    liveFragment.stop();
                    playBackFragment.showSF();
                    transaction.hide(liveFragment).show(playBackFragment);
                }
                transaction.commit();
            }
        });
    }
}
