/*
 * Shows a paged, pull-to-refresh list of hazard records that it fetches from a server for the
 * current user and unit. initView wires the views, the row adapter and the refresh and load-more
 * listeners, then starts the first fetch. getDangerData replaces the list with one page, and
 * loadMoreData appends the next page. Both build the same GET URL from the shared unitId, userId,
 * searchType, pageIndex and pageSize fields. Tapping a row sends that record as a JSON string to
 * the detail screen.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class DangerAppointActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView list_real;
    private TextView tv_no_data;
    /**
     * The adapter shows this array and the item click reads it by position. getDangerData replaces
     * it with the server's array, while loadMoreData appends into whichever array it holds at the
     * time.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;
    private int userId;
    private int unitId;
    /**
     * The 1-based page number sent as pageIndex. A refresh sets it back to 1, and a load-more
     * raises it before the request. A failed load-more undoes the raise, so a failed request for
     * page 3 leaves it at 2.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Sent unchanged as SearchType in every request, because no code here reassigns it.
     */
    private String searchType="9";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_appoint);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // The user and unit ids are read only once, here, and then reused for every later request
        // from this screen.
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        TextView tv_title = findViewById(R.id.tv_title);
        // The title text comes from the "title" extra of the launching intent.
        tv_title.setText(getIntent().getStringExtra("title"));
        final LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 下拉上拉刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page is requested only when the user pulls up at the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both listeners wait 1000 ms on the layout before they request, so the refresh
                // animation shows for at least a second.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The list restarts from page 1, so a later load-more continues with page
                        // 2.
                        pageIndex = 1;
                        getDangerData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request so that the URL carries the new page. Both
                        // failure paths in loadMoreData subtract one again.
                        pageIndex = pageIndex + 1;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        list_real = findViewById(R.id.data_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_danger_appoint_list_item) {
            @Override
            public void convert(final ViewHolder holder, JSONObject jsonObject) {
                // 列表信息
                holder.setText(R.id.tv_name, "("+jsonObject.getString("UnitName")+")"+jsonObject.getString("AreaName"));
                holder.setText(R.id.tv_code, "隐患代码: " +jsonObject.getString("StdUniqueCode") );
                // The check date line is filled only when the field is present and not empty;
                // otherwise it is cleared.
                if (!(jsonObject.getString("CheckDate")==null||jsonObject.getString("CheckDate").equals(""))){
                    // A value longer than 11 characters is cut to its first 11, from index 0
                    // through 10. A value of 11 characters or fewer is shown whole.
                    if (jsonObject.getString("CheckDate").length()>11){
                        holder.setText(R.id.tv_check_date, "检查日期: " + jsonObject.getString("CheckDate").substring(0,11));
                    }else{
                        holder.setText(R.id.tv_check_date, "检查日期: " + jsonObject.getString("CheckDate"));
                    }
                }else{
                    holder.setText(R.id.tv_check_date, "");
                }
                holder.setText(R.id.tv_resource, "隐患来源: " + getInputType(jsonObject));
                holder.setText(R.id.tv_record_person, "录入人员: " + jsonObject.getString("RecordStaffName"));
                holder.setText(R.id.tv_record_date, "录入时间: " + jsonObject.getString("RecordTime"));
                holder.setText(R.id.tv_level, jsonObject.getString("StdDescrip"));
            }
        };
        list_real.setAdapter(adapter);
        // 列表点击事件
        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes dataList directly. This holds only while dataList is the same
                // array that was last passed to adapter.setData.
                String strTmp =dataList.getJSONObject(i).toJSONString();
                Intent intent = new Intent(DangerAppointActivity.this, DangerAppointDetailActivity.class);
                // The whole record goes to DangerAppointDetailActivity as the "content" string
                // extra.
                intent.putExtra("content", strTmp);
                startActivity(intent);
            }
        });
        getDangerData();
    }

    private void getDangerData(){
        showProgress(true);
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerByStatus()+"?UnitID="+unitId+"&UserId="+userId+"&SearchType="+searchType+"&pageIndex="+pageIndex+"&pageSize="+pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hiding the dialog and finishing the refresh happen before any other
                        // handling, so the spinner stops on failure as well as on success.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject datas = JSONObject.parseObject(response);
                        boolean isSuccess=datas.getBoolean("IsSuccess");
                        if (isSuccess){
                            // The server's "Data" array replaces dataList instead of being merged
                            // into it, so pages loaded earlier are dropped. An empty array hides
                            // the list and shows the no-data text.
                            dataList=datas.getJSONArray("Data");
                            if (dataList.size()>0){
                                list_real.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            }else {
                                list_real.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            // The adapter gets the new array so that rows and item clicks both
                            // read the same data.
                            adapter.setData(dataList);
                        }else{
                            // The server's Message is passed through EscapeUtils.unescape before
                            // it is shown in the dialog.
                            showDialog(EscapeUtils.unescape(datas.getString("Message")));
                        }
                    }
                });
    }

    private void loadMoreData(){
        showProgress(false);
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerByStatus()+"?UnitID="+unitId+"&UserId="+userId+"&SearchType="+searchType+"&pageIndex="+pageIndex+"&pageSize="+pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoing the raise lets the next pull-up ask for the same page again.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject datas = JSONObject.parseObject(response);
                        boolean isSuccess=datas.getBoolean("IsSuccess");
                        if (isSuccess){
                            JSONArray jsonArray=datas.getJSONArray("Data");
                            // The new page is appended after the existing rows. The visibility of
                            // the list and of the no-data text is not touched here, so whatever
                            // the last refresh set stays in place.
                            dataList.addAll(jsonArray);
                            adapter.setData(dataList);
                        }else{
                            // A server-side failure also undoes the page raise, the same as a
                            // network error.
                            pageIndex = pageIndex - 1;
                            showDialog(EscapeUtils.unescape(datas.getString("Message")));
                        }
                    }
                });

    }
    // 隐患来源
    private String getInputType(JSONObject json){
        // SrcType "0", "1" and "2" map to the mine, company and smart-device entry labels. Any
        // other value shows a dash.
        if (json.getString("SrcType").equals("0")){
            return "矿录入";
        }else if(json.getString("SrcType").equals("1")){
            return "公司录入";
        }else if(json.getString("SrcType").equals("2")){
            return  "智能设备录入";
        }else{
            return "—";
        }
    }
}
