package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 监测组态图: the monitoring diagram of one subsystem of a unit, started with the title, subSysId
 * and unitId extras.
 */
public class WebSVGActivity extends WebActivity {

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/MonitorSvgPhone?SubSysId="
                + getIntent().getStringExtra("subSysId") + "&UnitId=" + getIntent().getStringExtra("unitId");
    }
}
