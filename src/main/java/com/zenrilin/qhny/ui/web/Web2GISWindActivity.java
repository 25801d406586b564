package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主通风组态图: the main ventilator's monitoring diagram of the unit (the unitId extra).
 */
public class Web2GISWindActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主通风组态图";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/MonitorSvgPhone?SubSysId=1016&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
