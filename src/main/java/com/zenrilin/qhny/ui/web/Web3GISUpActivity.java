package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主提升三维GIS: the main hoist's 3D view of the unit (the unitId extra).
 */
public class Web3GISUpActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主提升三维GIS";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1007&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
