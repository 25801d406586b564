/*
 * Shows a paged list of hidden-danger records fetched from the server, filtered by unit, reform
 * department, check date range, status, level and project. Filters start from the user's unit and
 * the last month. They are edited in DangerFilterActivity and come back through onActivityResult,
 * which resets to page 1 and reloads. getData replaces the list with page 1, while loadMoreData
 * appends the next page to the same JSONArray the adapter shows. Both build their query from the
 * shared filter fields and pageIndex, and tapping a row opens the detail screen with that row's
 * ID.
 */
package com.zenrilin.qhny.ui.danger;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 隐患查询
 */

public class DangerSearchActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView list_real;

    /**
     * pageIndex is 1-based and is sent as Page. Pull-to-refresh resets it to 1, and load-more
     * increments it before the request. unitId starts as the user's own unit.
     */
    private int pageIndex = 1, pageSize = 20, unitId;

    /**
     * Filter state passed to and returned from the filter screen. Only the id fields and the two
     * dates go into the query; the Name fields just travel to and from that screen. statusId
     * starts at "-1".
     */
    private String unitName = "", reformName = "", reformId = "",
            acceptName = "", acceptId = "", checkStart = "", checkEnd = "",
            statusId = "-1", statusName = "", proId = "", proName = "",
            levelId = "", levelName = "";

    /**
     * Holds the rows currently shown. getData replaces the reference with the server's array, and
     * loadMoreData appends to whatever it holds.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_search);
        AppManager.getAppManager().addActivity(DangerSearchActivity.this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // Default check range runs from one month ago (per DateUtil) to today.
        checkEnd = DateUtil.getCurrentDate();//结束日期默认当天
        checkStart = DateUtil.getDateMonthAgo();
        // The user's own unit, read from stored user info, is the initial unit filter.
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        unitName = PreferenceManager.getInstance().getUserInfo().getUnitName();

        ((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((LinearLayout)findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every current filter value goes to the filter screen so it can show the present
                // selection. unitId is sent as a string and parsed back to int in
                // onActivityResult.
                Intent intent = new Intent(DangerSearchActivity.this, DangerFilterActivity.class);
                intent.putExtra("unitId", unitId + "");
                intent.putExtra("unitName", unitName);
                intent.putExtra("reformId", reformId);
                intent.putExtra("reformName", reformName);
                intent.putExtra("acceptId", acceptId);
                intent.putExtra("acceptName", acceptName);
                intent.putExtra("checkStart", checkStart);
                intent.putExtra("checkEnd", checkEnd);
                intent.putExtra("proId", proId);
                intent.putExtra("proName", proName);
                intent.putExtra("statusId", statusId);
                intent.putExtra("statusName", statusName);
                intent.putExtra("levelId", levelId);
                intent.putExtra("levelName", levelName);

                // Request code 100 pairs with the check in onActivityResult, which also requires
                // result code 101.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more happens only on an explicit pull-up, not automatically when the list end is
        // reached.
        refreshLayout.setEnableAutoLoadMore(false);//关闭自动加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Both refresh and load-more wait 1000 ms before requesting.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts from the first page, and getData then replaces the
                        // whole list.
                        pageIndex = 1;
                        getData();
                    }
                }, 1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request; loadMoreData's error path steps
                        // it back.
                        pageIndex++;
                        loadMoreData();
                    }
                }, 1000);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        list_real = findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(DangerSearchActivity.this, dataList, R.layout.adapter_danger_search_list_item) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(ViewHolder holder, JSONObject obj) {
                // Shows the unit in parentheses followed by the area, so UnitName A and AreaName B
                // give "(A)B".
                holder.setText(R.id.tv_address, "(" + obj.getString("UnitName") + ")" + obj.getString("AreaName"));

                TextView tv_status = (TextView) holder.getView(R.id.tv_status);
                holder.setText(R.id.tv_status, obj.getString("StatusName"));
                // The first matching substring picks the colour, so a name containing "完成" always
                // gets level_0. A status matching none gets the view's original colour.
                if (tv_status.getTag(R.id.tv_status) == null)
                    tv_status.setTag(R.id.tv_status, tv_status.getTextColors());
                if (obj.getString("StatusName").contains("完成")) {
                    tv_status.setTextColor(getResources().getColor(R.color.color_level_0));
                }else if (obj.getString("StatusName").contains("验收中") || obj.getString("StatusName").contains("整改中")){
                    tv_status.setTextColor(getResources().getColor(R.color.color_level_7));
                }else if (obj.getString("StatusName").contains("待确认")){
                    tv_status.setTextColor(getResources().getColor(R.color.color_level_2));
                }else {
                    tv_status.setTextColor((ColorStateList) tv_status.getTag(R.id.tv_status));
                }

                holder.setText(R.id.tv_standard, "隐患分级: " + obj.getString("StdDescrip"));
                holder.setText(R.id.tv_code, "隐患代码: " + obj.getString("StdUniqueCode"));
                // Each of these labels shows its value only when the field is non-empty.
                if(!obj.getString("CheckTypeName").isEmpty())
                    holder.setText(R.id.tv_type, "检查类型: " + obj.getString("CheckTypeName"));
                else holder.setText(R.id.tv_type, "检查类型: ");
                if(!obj.getString("ReformDepartName").isEmpty())
                    holder.setText(R.id.tv_reform_unit, "整改单位: " + obj.getString("ReformDepartName"));
                else holder.setText(R.id.tv_reform_unit, "整改单位: ");
                if(!obj.getString("ReformStaffName").isEmpty())
                    holder.setText(R.id.tv_reform_charger, "整改负责人: " + obj.getString("ReformStaffName"));
                else holder.setText(R.id.tv_reform_charger, "整改负责人: ");
                // The deadline is shown cut to its first 11 characters only when it is longer than
                // 11. A null, empty or shorter value leaves just the label.
                if((obj.getString("AcceptDeadline") != null && !obj.getString("AcceptDeadline").equals(""))
                        && obj.getString("AcceptDeadline").length() > 11)
                    holder.setText(R.id.tv_check_date, "检查日期: " + obj.getString("AcceptDeadline").substring(0, 11));
                else holder.setText(R.id.tv_check_date, "检查日期: ");
                if(!obj.getString("AcceptStaffName").isEmpty()) holder.setText(R.id.tv_accept_person, "验收人: " + obj.getString("AcceptStaffName"));
                else holder.setText(R.id.tv_accept_person, "验收人: ");
            }
        };
        list_real.setAdapter(adapter);
        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes dataList directly, relying on it holding the same rows in the same order
                // as the adapter.
                String dangerId = dataList.getJSONObject(position).getString("ID");
                Intent intent = new Intent(DangerSearchActivity.this, DangerDetailActivity.class);
                intent.putExtra("dangerId", dangerId);
                startActivity(intent);
            }
        });

        getData();
    }

    private void getData() {
        // Both callbacks hide the dialog and stop the refresh indicator before handling the
        // result, so the spinner ends on success and failure alike.
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerData() + "?unitID=" + unitId + "&departId=" + reformId +
                        "&checkStart=" + checkStart + "&checkEnd=" + checkEnd + "&statusType=" + statusId + "&levelId=" +
                        levelId + "&proId=" + proId + "&Page=" + pageIndex + "&PageSize=" + pageSize)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();

                JSONObject jsonObject = JSONObject.parseObject(response);
                // Data is read only when IsSuccess is true; otherwise the raw response text is
                // shown in a dialog.
                if (jsonObject.getBoolean("IsSuccess")) {
                    // The server array replaces dataList, so page 1 discards all earlier rows.
                    dataList = jsonObject.getJSONArray("Data");
                    // An empty first page shows the no-data text in place of the list.
                    if(dataList.size() > 0){
                        list_real.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                    }else{
                        tv_no_data.setVisibility(View.VISIBLE);
                        list_real.setVisibility(View.GONE);
                    }
                    adapter.setData(dataList);
                } else {
                    showDialog(response);
                }
            }
        });
    }

    private void loadMoreData() {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerData() + "?unitID=" + unitId + "&departId=" + reformId +
                        "&checkStart=" + checkStart + "&checkEnd=" + checkEnd + "&statusType=" + statusId + "&levelId=" +
                        levelId + "&proId=" + proId + "&Page=" + pageIndex + "&PageSize=" + pageSize)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoes the increment made before the call, so the next pull-up requests the same
                // page again.
                pageIndex--;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();

                JSONObject jsonObject = JSONObject.parseObject(response);
                if (jsonObject.getBoolean("IsSuccess")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // Appends to the current rows without touching the list and no-data
                    // visibility, which keep the state set by the last getData.
                    dataList.addAll(jsonArray);
                    adapter.setData(dataList);
                } else {
                    showDialog(response);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returned filters are applied only for request 100 with result 101. Any other result,
        // such as backing out, keeps the current filters.
        if (requestCode == 100 && resultCode == 101) {

            // unitId comes back as a string and is parsed with Integer.parseInt; it was sent as
            // unitId + "".
            unitId = Integer.parseInt(data.getStringExtra("unitId"));
            unitName = data.getStringExtra("unitName");
            reformId = data.getStringExtra("reformId");
            acceptId = data.getStringExtra("acceptId");
            reformName = data.getStringExtra("reformName");
            acceptName = data.getStringExtra("acceptName");
            checkStart = data.getStringExtra("checkStart");
            checkEnd = data.getStringExtra("checkEnd");
            proId = data.getStringExtra("proId");
            proName = data.getStringExtra("proName");
            statusId = data.getStringExtra("statusId");
            statusName = data.getStringExtra("statusName");
            levelId = data.getStringExtra("levelId");
            levelName = data.getStringExtra("levelName");

            // New filters always restart from page 1 with a full reload.
            pageIndex = 1;
            getData();
        }
    }
}
