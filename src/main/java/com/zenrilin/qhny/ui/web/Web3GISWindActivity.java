package com.zenrilin.qhny.ui.web;

import com.zenrilin.qhny.util.PreferenceManager;

/**
 * 主通风三维GIS: the main ventilator's 3D view of the unit (the unitId extra).
 */
public class Web3GISWindActivity extends WebActivity {

    @Override
    protected String getPageTitle() {
        return "主通风三维GIS";
    }

    @Override
    protected String getPageUrl() {
        return PreferenceManager.getInstance().getServerAddress() + "/ElectroMechanical/Monitor3DGisPhone?SubSysId=1016&UnitId="
                + getIntent().getStringExtra("unitId");
    }
}
