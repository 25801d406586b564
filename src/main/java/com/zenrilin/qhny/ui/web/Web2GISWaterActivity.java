package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主排水组态图: the main drainage's monitoring diagram of the unit (the unitId extra).
 */
public class Web2GISWaterActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主排水组态图";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1009&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
