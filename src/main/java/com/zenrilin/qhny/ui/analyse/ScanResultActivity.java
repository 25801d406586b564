/*
 * Shows a just-run inspection result as five collapsible sections, all built from one JSON string
 * in the "result" Intent extra. initView parses it once: dt1 feeds the exception list and dt2 the
 * info list. dt3 is split by system name into safety-monitoring, personnel-positioning and
 * mine-information lists, each shown through a SafetyAdapter. Each section header shows a count
 * computed from its rows, and tapping a header toggles its body through onClick. Tapping an
 * exception row comes back through propertyCallBack, which opens the chart detail screen for that
 * device.
 */
package com.zenrilin.qhny.ui.analyse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.ExceptionAdapter;
import com.zenrilin.qhny.adapter.InfoAdapter;
import com.zenrilin.qhny.adapter.SafetyAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.safety.ChartDetailActivity;

public class ScanResultActivity extends BaseActivity implements ExceptionAdapter.ItemClickListener, View.OnClickListener {

    /**
     * Collapsible section bodies; onClick flips their visibility one at a time.
     */
    private LinearLayout ll_exception,ll_info,ll_safety,ll_location,ll_mine;
    private ListView exception,info,safety,location,mine;
    private TextView tv_exception_num,tv_info_num,tv_safety_num,tv_location_num,tv_mine_num;
    private ExceptionAdapter exceptionAdapter;
    private InfoAdapter infoAdapter;
    /**
     * One SafetyAdapter class serves all three system sections, since their rows all come from the
     * same dt3 array.
     */
    private SafetyAdapter safetyAdapter,locationAdapter,mineAdapter;
    private JSONArray exceptionList,infoList,safetyList,locationList,mineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        initView();
    }

    private void initView() {
        // The first two arrays are replaced by the parsed dt1 and dt2 below. safetyList,
        // locationList and mineList, however, must exist before the dt3 loop, because that loop
        // only appends to them.
        exceptionList = new JSONArray();
        infoList = new JSONArray();
        safetyList = new JSONArray();
        locationList = new JSONArray();
        mineList = new JSONArray();
        JSONObject object = JSONObject.parseObject(getIntent().getStringExtra("result"));
        exceptionList = object.getJSONArray("dt1");
        infoList = object.getJSONArray("dt2");
        JSONArray infoErrorList = new JSONArray();
        // The info header counts only rows whose IsOK is "0", while the info list still shows
        // every dt2 row.
        for (int i = 0; i < infoList.size(); i++) {
            if(infoList.getJSONObject(i).getString("IsOK").equals("0")){
                infoErrorList.add(infoList.getJSONObject(i));
            }
        }
        JSONArray sysList = object.getJSONArray("dt3");
        // Rows are routed by exact SysName match: "安全监控" (safety monitoring), "人员定位" (personnel
        // positioning) and "煤矿信息" (mine information). A row with any other name lands in none of
        // the three sections.
        for (int i = 0; i < sysList.size(); i++) {
            if(sysList.getJSONObject(i).getString("SysName").equals("安全监控")){
                safetyList.add(sysList.getJSONObject(i));
            }
            if(sysList.getJSONObject(i).getString("SysName").equals("人员定位")){
                locationList.add(sysList.getJSONObject(i));
            }
            if(sysList.getJSONObject(i).getString("SysName").equals("煤矿信息")){
                mineList.add(sysList.getJSONObject(i));
            }
        }

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("巡察结果");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ll_exception = findViewById(R.id.ll_exception);
        LinearLayout exce = findViewById(R.id.exception);
        exce.setOnClickListener(this);
        ll_info = findViewById(R.id.ll_info);
        LinearLayout inf = findViewById(R.id.info);
        inf.setOnClickListener(this);
        ll_safety = findViewById(R.id.ll_safety);
        LinearLayout saf = findViewById(R.id.safety);
        saf.setOnClickListener(this);
        ll_location = findViewById(R.id.ll_location);
        LinearLayout loca = findViewById(R.id.location);
        loca.setOnClickListener(this);
        ll_mine = findViewById(R.id.ll_mine);
        LinearLayout min = findViewById(R.id.mine);
        min.setOnClickListener(this);
        tv_exception_num = findViewById(R.id.tv_exception_num);
        exception = findViewById(R.id.exception_list);
        exceptionAdapter = new ExceptionAdapter(ScanResultActivity.this,exceptionList);
        exception.setAdapter(exceptionAdapter);
        exceptionAdapter.setItemClickListener(this);
        // The exception header shows the full dt1 row count, whereas the other headers count only
        // rows in a failing state.
        tv_exception_num.setText(exceptionList.size()+"");

        tv_info_num = findViewById(R.id.tv_info_num);
        info = findViewById(R.id.info_list);
        infoAdapter = new InfoAdapter(ScanResultActivity.this,infoList);
        info.setAdapter(infoAdapter);
        tv_info_num.setText(infoErrorList.size()+"");

        tv_safety_num = findViewById(R.id.tv_safety_num);
        safety = findViewById(R.id.safety_list);
        safetyAdapter = new SafetyAdapter(ScanResultActivity.this,safetyList);
        safety.setAdapter(safetyAdapter);
        // Counts rows whose Status is "0"; for example, three safety rows with statuses "1", "0"
        // and "0" show 2. The location and mine sections repeat the same rule.
        int s_s = 0;
        for (int i = 0; i < safetyList.size(); i++) {
            String status = safetyList.getJSONObject(i).getString("Status");
            if(status.equals("0")){
                s_s++;
            }
        }
        tv_safety_num.setText(s_s+"");

        tv_location_num = findViewById(R.id.tv_location_num);
        location = findViewById(R.id.location_list);
        locationAdapter = new SafetyAdapter(ScanResultActivity.this,locationList);
        location.setAdapter(locationAdapter);
        int l_s = 0;
        for (int i = 0; i < locationList.size(); i++) {
            String status = locationList.getJSONObject(i).getString("Status");
            if(status.equals("0")){
                l_s++;
            }
        }
        tv_location_num.setText(l_s+"");

        tv_mine_num = findViewById(R.id.tv_mine_num);
        mine = findViewById(R.id.mine_list);
        mineAdapter = new SafetyAdapter(ScanResultActivity.this,mineList);
        mine.setAdapter(mineAdapter);
        int m_s = 0;
        for (int i = 0; i < mineList.size(); i++) {
            String status = mineList.getJSONObject(i).getString("Status");
            if(status.equals("0")){
                m_s++;
            }
        }
        tv_mine_num.setText(m_s+"");
    }

    @Override
    public void propertyCallBack(JSONObject object) {
        Intent intent = new Intent(ScanResultActivity.this, ChartDetailActivity.class);
        intent.putExtra("deviceId",object.getString("DeviceId"));
        intent.putExtra("unitId",object.getString("UnitId"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.exception:
                if(ll_exception.isShown()){
                    ll_exception.setVisibility(View.GONE);
                }else {
                    ll_exception.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.info:
                if(ll_info.isShown()){
                    ll_info.setVisibility(View.GONE);
                }else {
                    ll_info.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.safety:
                if(ll_safety.isShown()){
                    ll_safety.setVisibility(View.GONE);
                }else {
                    ll_safety.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.location:
                if(ll_location.isShown()){
                    ll_location.setVisibility(View.GONE);
                }else {
                    ll_location.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mine:
                if(ll_mine.isShown()){
                    ll_mine.setVisibility(View.GONE);
                }else {
                    ll_mine.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void numberCallBack(int number) {

    }
}
