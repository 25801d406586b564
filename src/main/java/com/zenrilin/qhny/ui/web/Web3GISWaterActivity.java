package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主排水三维GIS: the main drainage's 3D view of the unit (the unitId extra).
 */
public class Web3GISWaterActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主排水三维GIS";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1009&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
