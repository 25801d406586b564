package com.zenrilin.qhny.ui.web;

/**
 * 设备管理: the unit's device list page (the url extra), started like WebActivity with the title
 * and url extras.
 */
public class WebCommonActivity extends WebActivity {
}
