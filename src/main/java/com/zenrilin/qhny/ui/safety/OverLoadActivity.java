/*
 * Shows headcount records per area for one unit, each marked as over the approved limit or normal.
 * initView reads the unit from the launching intent and the region and unit name from
 * PreferenceManager, wires the header, refresh layout and list, then calls getOverLoadData. That
 * method sends a GET whose query string carries region, unit, the only-over-limit flag, page and
 * row count, and replaces dataList with the response's "rows" array. A result from the filter
 * screen with code 101 overwrites the filter fields and repeats the request.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.ui.danger.ThreeFilterActivity;
import com.zenrilin.qhny.ui.danger.ThreeViolationDetailActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class OverLoadActivity extends BaseActivity {

    private ListView list_real;
    private JSONArray dataList;
    private CommonAdapter adapter;
    private RefreshLayout refreshLayout;
    private TextView tv_no_data;

    /**
     * pageIndex starts at 1 and pull-to-refresh puts it back to 1; pageSize goes out as "rows";
     * isOverLoad goes out as "isOnlyEx" and stays 0 in this class.
     */
    private int pageIndex = 1;
    private int pageSize = 200;
    private int isOverLoad = 0;

    /**
     * Overwritten in initView by the "unitId" intent extra; if that extra is absent,
     * getStringExtra returns null and the query string carries the text "null".
     */
    private String unitId = "-1";
    private String unitName = "";

    /**
     * Set in initView to the start of the year and today, then passed to and read back from the
     * filter screen; neither is sent with the request.
     */
    private String checkStart = "";
    private String checkEnd = "";

    private String key = "";

    /**
     * Default only; initView replaces it with the region stored in PreferenceManager before the
     * first request.
     */
    private int regionId = 63;
    private String departName = "";
    private String departId = "";
    private String address = "";
    private String staffName = "";
    private String proId = "";
    private String proName = "";
    private String levelId = "";
    private String levelName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_over_load);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();

        // Date range for the filter screen: from DateUtil's start-of-year value up to the current
        // date.
        checkEnd = DateUtil.getCurrentDate();
        checkStart = DateUtil.getTimeOfYearStart();
        unitId = getIntent().getStringExtra("unitId");
        unitName = PreferenceManager.getInstance().getUserInfo().getUnitName();
        regionId = PreferenceManager.getInstance().getRegionId();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OverLoadActivity.this, ThreeFilterActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("checkStart", checkStart);
                intent.putExtra("checkEnd", checkEnd);
                intent.putExtra("proId", proId);
                intent.putExtra("proName", proName);
                intent.putExtra("levelId", levelId);
                intent.putExtra("levelName", levelName);
                intent.putExtra("address", address);
                intent.putExtra("staffName", staffName);
                // Request code 100 is the one onActivityResult checks, together with result code
                // 101.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more off, the footer is triggered only when the user pulls up past the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Runs one second after the pull; pageIndex returns to 1 first so the query asks
                // for the first page again.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getOverLoadData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        list_real = (ListView)findViewById(R.id.data_list);

        // Each row shows "UnitName-AreaName", the shift, the approved MaxPeople, CountPeople2 as
        // the current count and CountPeople as the count that includes people under check.
        adapter = new CommonAdapter<JSONObject>(this,dataList,R.layout.adapter_over_load_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject object) {
                holder.setText(R.id.tv_title,object.getString("UnitName") + "-" + object.getString("AreaName"));
                holder.setText(R.id.tv_class,"班次: " + object.getString("ClassName"));
                holder.setText(R.id.tv_limit_number,"核定人数: " + object.getString("MaxPeople"));
                holder.setText(R.id.tv_current_number,"当前人数: " + object.getString("CountPeople2"));
                holder.setText(R.id.tv_current_total,"当前人数(包含被排查人员): " + object.getString("CountPeople"));

                // fastjson's getBooleanValue yields false when IsEx is missing or null, so such
                // rows show "正常" in color_level_0; true shows "超员" in color_level_2.
                if (object.getBooleanValue("IsEx")) {
                    holder.setText(R.id.tv_status, "超员");
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_level_2));
                } else {
                    holder.setText(R.id.tv_status, "正常");
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.color_level_0));
                }

            }
        };

        list_real.setAdapter(adapter);

        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field dataList at click time, which after a response is the same array
                // handed to the adapter, so positions line up with the rows shown.
                String record = dataList.getJSONObject(position).toJSONString();
                Intent intent = new Intent(OverLoadActivity.this, ThreeViolationDetailActivity.class);
                intent.putExtra("content",record);
            }
        });
        getOverLoadData();
    }

    /**
     * The query string is built by plain concatenation onto the address from PreferenceManager,
     * e.g. "?regionId=63&unitId=5&isOnlyEx=0&page=1&rows=200".
     */
    private void getOverLoadData() {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId",regionId);
        json.put("unitId",unitId);
        json.put("isOnlyEx",isOverLoad);
        json.put("page",pageIndex);
        json.put("rows",pageSize);

        String url = PreferenceManager.getInstance().getOverLoadData() + "?regionId="
                + regionId + "&unitId=" + unitId + "&isOnlyEx=" + isOverLoad + "&page=" + pageIndex + "&rows=" + pageSize;
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Closes the progress dialog and ends the refresh header so the layout can
                        // be pulled again, then reports the failure text.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The body must be a JSON object with a "rows" array; without it
                        // getJSONArray returns null and the size check throws.
                        JSONObject json = JSONObject.parseObject(response);
                        // Replaces the list instead of appending, so a refresh never keeps rows
                        // from earlier pages.
                        dataList = json.getJSONArray("rows");
                        // An empty "rows" array hides the list and shows the no-data text; any row
                        // reverses that.
                        if (dataList.size() > 0) {
                            list_real.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            list_real.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(dataList);
                    }
                });
    }

    /**
     * Same GET as getOverLoadData for the current pageIndex, but shows progress with false and
     * closes the footer instead of the header.
     */
    private void loadMoreData() {
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("regionId",regionId);
        json.put("unitId",unitId);
        json.put("isOnlyEx",isOverLoad);
        json.put("page",pageIndex);
        json.put("rows",pageSize);

        String url = PreferenceManager.getInstance().getOverLoadData() + "?regionId="
                + regionId + "&unitId=" + unitId + "&isOnlyEx=" + isOverLoad + "&page=" + pageIndex + "&rows=" + pageSize;

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        JSONArray temp = json.getJSONArray("rows");
                        // Appends the new page to the existing array, so earlier rows stay and
                        // positions keep counting on.
                        dataList.addAll(temp);
                        adapter.setData(dataList);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result leaves the filters and list unchanged.
        if (requestCode == 100)
            if (resultCode == 101) {
                // Twelve fields are copied from the returned intent; of these only unitId feeds
                // the request URL.
                unitId = data.getStringExtra("unitId");
                unitName = data.getStringExtra("unitName");
                checkStart = data.getStringExtra("checkStart");
                checkEnd = data.getStringExtra("checkEnd");
                proId = data.getStringExtra("proId");
                proName = data.getStringExtra("proName");
                levelId = data.getStringExtra("levelId");
                levelName = data.getStringExtra("levelName");
                address = data.getStringExtra("address");
                staffName = data.getStringExtra("staffName");
                departId = data.getStringExtra("departId");
                departName = data.getStringExtra("departName");
                getOverLoadData();
            }
    }
}
