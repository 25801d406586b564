package com.zenrilin.qhny.ui.safety;

import android.os.Bundle;

/**
 * The chart of one device for a given time range: the chart page of ChartDetailActivity, loaded
 * with the "beginTime" and "endTime" extras (a record's start and end) as if picked in the side
 * panel.
 */
public class ChartDetailTimeActivity extends ChartDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmCallBack(getIntent().getStringExtra("beginTime"), getIntent().getStringExtra("endTime"));
    }
}
