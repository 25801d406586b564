package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 视频监控: the platform's camera preview page, started with no extras.
 */
public class WebVideoActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "视频监控";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getNVRVideoPlay();
    }
}
