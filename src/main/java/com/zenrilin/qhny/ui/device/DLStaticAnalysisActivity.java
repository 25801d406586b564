/*
 * Shows a grid menu of seven monitoring functions for one unit and opens the matching screen when
 * an entry is tapped. onCreate sets the layout, registers the activity with AppManager and then
 * calls initView. initView wires the back button and a pull-to-refresh that only closes itself,
 * then builds the menu list that backs the grid adapter. The subSysId and unitId read from the
 * launching intent are forwarded to every target screen, so the tap handler relies on initView
 * having read those extras first.
 */
package com.zenrilin.qhny.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.setting.ChangePassWordActivity;
import com.zenrilin.qhny.ui.web.WebSVGActivity;
import com.zenrilin.qhny.util.AppManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Menu screen whose only state is the intent extras and the fixed list of menu entries.
 */
public class DLStaticAnalysisActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private String subSysId,unitId,unitName;
    private int pageIndex = 1, pageSize = 20;
    /**
     * Menu entries, each a JSONObject with a "name" label and an "image" drawable resource id;
     * list index equals grid position.
     */
    private JSONArray tableList;
    private GridView grid_menu;
    private CommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_analysis);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // getStringExtra returns null when the extra is absent, and string concatenation then
        // shows "null" before the suffix.
        String deviceBigType = getIntent().getStringExtra("title");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(deviceBigType + "监测");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tableList = new JSONArray();
        // Both ids are kept as fields because the item click handler runs later and passes them on
        // unchanged; either may be null if the caller omitted it.
        subSysId = getIntent().getStringExtra("subSysId");
        unitId = getIntent().getStringExtra("unitId");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);//关闭自动上拉加载
        // Pulling to refresh reloads nothing; it only dismisses the refresh indicator.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with a 1000 ms delay on the layout's view keeps the indicator visible
                // for one second before finishRefresh is called on the UI thread.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });

        // The order of the add calls is the order of the grid cells. Each name doubles as the key
        // matched by the switch in the click handler, so renaming an entry here without changing
        // its case leaves that cell doing nothing.
        JSONObject o1 = new JSONObject();
        o1.put("name", "实时数据");
        o1.put("image", R.mipmap.sssj);
        tableList.add(o1);

        JSONObject o2 = new JSONObject();
        o2.put("name", "实时异常");
        o2.put("image", R.mipmap.ssyc);
        tableList.add(o2);

        JSONObject o3 = new JSONObject();
        o3.put("name", "工况曲线");
        o3.put("image", R.mipmap.qxtb);
        tableList.add(o3);

        JSONObject o4 = new JSONObject();
        o4.put("name", "运行记录");
        o4.put("image", R.mipmap.gzjl);
        tableList.add(o4);

        JSONObject o5 = new JSONObject();
        o5.put("name", "异常统计");
        o5.put("image", R.mipmap.kttj);
        tableList.add(o5);

        JSONObject o6 = new JSONObject();
        o6.put("name", "异常明细");
        o6.put("image", R.mipmap.yxjl);
        tableList.add(o6);

        JSONObject o7 = new JSONObject();
        o7.put("name", "监测组态图");
        o7.put("image", R.mipmap.bjtj);
        tableList.add(o7);

        grid_menu = findViewById(R.id.grid_menu);
        // convert binds each entry's name to tv_item and reads "image" with getIntValue, so the
        // stored value must be a drawable resource id.
        adapter = new CommonAdapter<JSONObject>(this, tableList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject o) {
                holder.setText(R.id.tv_item, o.getString("name"));
                holder.setImageResource(R.id.iv_icon, o.getIntValue("image"));
            }
        };
        grid_menu.setAdapter(adapter);
        grid_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tableList directly, which holds because the adapter was
                // built on this same list.
                String name = tableList.getJSONObject(position).getString("name");
                // Dispatch is by label rather than by position, so entries can be reordered
                // safely. There is no default branch: a name without a case is ignored.
                switch (name) {
                    case "实时数据":
                        Intent intentRealData = new Intent(DLStaticAnalysisActivity.this, DLRealDataActivity.class);
                        intentRealData.putExtra("title", "实时数据");
                        intentRealData.putExtra("subSysId", subSysId);
                        // The realtime-data screen gets onlyAlarm false, while the
                        // realtime-exception screen below gets true.
                        intentRealData.putExtra("onlyAlarm", false);
                        intentRealData.putExtra("unitId", unitId);
                        startActivity(intentRealData);
                        break;
                    case "实时异常":
                        Intent intentRealException = new Intent(DLStaticAnalysisActivity.this, DLRealExceptionActivity.class);
                        intentRealException.putExtra("title", "实时异常");
                        intentRealException.putExtra("subSysId", subSysId);
                        intentRealException.putExtra("onlyAlarm", true);
                        intentRealException.putExtra("unitId", unitId);
                        startActivity(intentRealException);
                        break;
                    case "工况曲线":
                        // The curve screen is a class nested in ChangePassWordActivity. It is the
                        // only target that also receives unitName.
                        Intent intentCurve = new Intent(DLStaticAnalysisActivity.this, ChangePassWordActivity.WebDLGKActivity.class);
                        intentCurve.putExtra("title", "工况曲线");
                        intentCurve.putExtra("unitName", unitName);
                        intentCurve.putExtra("subSysId", subSysId);
                        intentCurve.putExtra("unitId", unitId);
                        startActivity(intentCurve);
                        break;
                    case "运行记录":
                        // The record, statistic and detail screens take the same title, subSysId
                        // and unitId extras as the others, with no onlyAlarm flag.
                        Intent intentRunRecord = new Intent(DLStaticAnalysisActivity.this, DLRunRecordActivity.class);
                        intentRunRecord.putExtra("title", "运行记录");
                        intentRunRecord.putExtra("subSysId", subSysId);
                        intentRunRecord.putExtra("unitId", unitId);
                        startActivity(intentRunRecord);
                        break;
                    case "异常统计":
                        Intent intentExceptionStatistic = new Intent(DLStaticAnalysisActivity.this, DLExceptionStatisticActivity.class);
                        intentExceptionStatistic.putExtra("title", "异常统计");
                        intentExceptionStatistic.putExtra("subSysId", subSysId);
                        intentExceptionStatistic.putExtra("unitId", unitId);
                        startActivity(intentExceptionStatistic);
                        break;
                    case "异常明细":
                        Intent intentExceptionDetail = new Intent(DLStaticAnalysisActivity.this, DLExceptionDetailActivity.class);
                        intentExceptionDetail.putExtra("title", "异常明细");
                        intentExceptionDetail.putExtra("subSysId", subSysId);
                        intentExceptionDetail.putExtra("unitId", unitId);
                        startActivity(intentExceptionDetail);
                        break;
                    case "监测组态图":
                        // The diagram entry opens the shared WebSVGActivity rather than a screen
                        // from this package, passing the same three extras.
                        Intent intentMonitorWeb = new Intent(DLStaticAnalysisActivity.this, WebSVGActivity.class);
                        intentMonitorWeb.putExtra("title", "监测组态图");
                        intentMonitorWeb.putExtra("subSysId", subSysId);
                        intentMonitorWeb.putExtra("unitId", unitId);
                        startActivity(intentMonitorWeb);
                        break;
                }
            }
        });
    }
}
