package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主提升组态图: the main hoist's monitoring diagram of the unit (the unitId extra).
 */
public class Web2GISUpActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主提升组态图";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1007&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
