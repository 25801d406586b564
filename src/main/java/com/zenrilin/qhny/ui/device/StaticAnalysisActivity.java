/*
 * Shows a grid of seven monitoring functions for one unit and opens the matching screen when a
 * tile is tapped. The title, unitId and subSysId come from the starting intent, and the two ids
 * are passed on unchanged to every destination. The menu is built once in initView as a JSONArray
 * of name and image pairs. That array backs both the adapter and the click handler, so list
 * position and label stay in step. Pull-to-refresh is enabled but only plays its animation.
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
import com.zenrilin.qhny.ui.web.WebGKActivity;
import com.zenrilin.qhny.ui.web.WebSVGActivity;
import com.zenrilin.qhny.util.AppManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class StaticAnalysisActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private GridView grid_menu;
    /**
     * Backs the grid. Each entry holds a display name and a drawable resource id, and the click
     * handler reads entries by position, so the array order is the on-screen order.
     */
    private JSONArray tableList;
    private CommonAdapter adapter;

    /**
     * Read from the launching intent in initView and added as an extra to every screen this menu
     * opens.
     */
    private String subSysId;
    private String unitId;
    private String unitName;

    private int pageIndex = 1;
    private int pageSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static_analysis);
        // Registers this activity with the shared AppManager instance.
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Appends the fixed suffix only when the passed title does not already contain it, so the
        // suffix is never doubled.
        if(title.contains("监测")){
            tvTitle.setText(title);
        }else{
            tvTitle.setText(title + "监测");
        }
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tableList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        subSysId = getIntent().getStringExtra("subSysId");
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Auto load-more is off because the grid is a fixed menu with nothing further to page in.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Nothing is reloaded. The handler waits 1000 ms on the layout's view and then
                // closes the refresh animation.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                        //不论触发刷新成功、失败都需要调用finishRefresh()
                        //才能收起刷新的动画、显示刷新成功或者失败
                    }
                }, 1000);

            }
        });

        // Each tile is a JSONObject with a name label and an image resource id. The name is also
        // the key in the click switch below, so renaming a tile means changing its case label too.
        JSONObject rep1 = new JSONObject();
        rep1.put("name", "实时数据");
        rep1.put("image", R.mipmap.sssj);
        tableList.add(rep1);

        JSONObject rep2 = new JSONObject();
        rep2.put("name", "实时异常");
        rep2.put("image", R.mipmap.ssyc);
        tableList.add(rep2);

        JSONObject rep4 = new JSONObject();
        rep4.put("name", "工况曲线");
        rep4.put("image", R.mipmap.qxtb);
        tableList.add(rep4);

        JSONObject rep5 = new JSONObject();
        rep5.put("name", "运行记录");
        rep5.put("image", R.mipmap.gzjl);
        tableList.add(rep5);

        JSONObject rep6 = new JSONObject();
        rep6.put("name", "异常统计");
        rep6.put("image", R.mipmap.kttj);
        tableList.add(rep6);

        JSONObject rep7 = new JSONObject();
        rep7.put("name", "异常明细");
        rep7.put("image", R.mipmap.yxjl);
        tableList.add(rep7);

        JSONObject rep8 = new JSONObject();
        rep8.put("name", "监测组态图");
        rep8.put("image", R.mipmap.bjtj2);
        tableList.add(rep8);

        grid_menu = (GridView) findViewById(R.id.grid_menu);
        // convert binds one entry to a cell: the name goes into tv_item, and the image id is read
        // back as an int for iv_icon.
        adapter = new CommonAdapter<JSONObject>(this, tableList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject info) {
                holder.setText(R.id.tv_item, info.getString("name"));
                holder.setImageResource(R.id.iv_icon, info.getIntValue("image"));
            }
        };
        grid_menu.setAdapter(adapter);
        grid_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same tableList the adapter shows. For example, tapping
                // the third tile (i = 2) yields the curve entry and opens WebGKActivity.
                JSONObject info = tableList.getJSONObject(i);
                String name = info.getString("name");
                // Dispatch is by label, not position, and a name with no matching case leaves the
                // tap without effect. Every branch passes title, subSysId and unitId.
                switch (name) {
                    case "实时数据":
                        Intent intent = new Intent(StaticAnalysisActivity.this, DeviceRealTimeActivity.class);
                        intent.putExtra("title", "实时数据");
                        intent.putExtra("subSysId", subSysId);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "实时异常":
                        Intent intent2 = new Intent(StaticAnalysisActivity.this, DeviceRealExceptionActivity.class);
                        intent2.putExtra("title", "实时异常");
                        intent2.putExtra("subSysId", subSysId);
                        intent2.putExtra("unitId", unitId);
                        startActivity(intent2);
                        break;
                    case "工况曲线":
                        // The curve screen is the only destination that also receives unitName.
                        Intent intent4 = new Intent(StaticAnalysisActivity.this, WebGKActivity.class);
                        intent4.putExtra("title", "工况曲线");
                        intent4.putExtra("unitName", unitName);
                        intent4.putExtra("subSysId", subSysId);
                        intent4.putExtra("unitId", unitId);
                        startActivity(intent4);
                        break;
                    case "异常统计":
                        Intent intent6 = new Intent(StaticAnalysisActivity.this, DeviceExceptionStatisticActivity.class);
                        intent6.putExtra("title", "异常统计");
                        intent6.putExtra("subSysId", subSysId);
                        intent6.putExtra("unitId", unitId);
                        startActivity(intent6);
                        break;
                    case "运行记录":
                        Intent intent5 = new Intent(StaticAnalysisActivity.this, DeviceRunRecordActivity.class);
                        intent5.putExtra("title", "运行记录");
                        intent5.putExtra("subSysId", subSysId);
                        intent5.putExtra("unitId", unitId);
                        startActivity(intent5);
                        break;
                    case "异常明细":
                        Intent intent7 = new Intent(StaticAnalysisActivity.this, DeviceExceptionDetailActivity.class);
                        intent7.putExtra("title", "异常明细");
                        intent7.putExtra("subSysId", subSysId);
                        intent7.putExtra("unitId", unitId);
                        startActivity(intent7);
                        break;
                    case "监测组态图":
                        Intent intent8 = new Intent(StaticAnalysisActivity.this, WebSVGActivity.class);
                        intent8.putExtra("title", "监测组态图");
                        intent8.putExtra("subSysId", subSysId);
                        intent8.putExtra("unitId", unitId);
                        startActivity(intent8);
                        break;
                }
            }
        });
    }

}
