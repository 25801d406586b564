/*
 * Shows a fixed "视频监控" title, a back button, and a VideoListFragment that receives the enterType
 * and unitName extras as its arguments.
 */
package com.zenrilin.qhny.ui.video;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.video.fragment.VideoListFragment;

/**
 * 视频监控单位: the region's video units and their camera counts, from the platform server.
 * Started with the extras unitId, unitName and enterType.
 */
public class VideoMonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_monitor);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("视频监控");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only enterType and unitName are forwarded; the unitId extra is not passed to the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putString("enterType", getIntent().getStringExtra("enterType"));
        bundle.putString("unitName", getIntent().getStringExtra("unitName"));
        VideoListFragment videoListFragment = new VideoListFragment();
        videoListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, videoListFragment).commit();
    }
}
