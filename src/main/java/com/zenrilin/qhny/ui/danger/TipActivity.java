/*
 * Lists tip-off reports fetched from the server, with pull-to-refresh and automatic load-more at
 * the bottom of the list. The launching intent supplies the unit, the date range, the search key
 * and the external-unit flag. initView sets up the list and then calls getRiskData for page 1,
 * which replaces the rows, while loadMoreData appends later pages. Both read a response envelope
 * with IsSuccess and Result.rows, and show the unescaped Message when IsSuccess is false. The
 * filter screen returns new dates, a new key and a new unit through onActivityResult, which resets
 * to page 1 and refetches.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.net.Uri;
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
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class TipActivity extends BaseActivity {
    /**
     * Rows shown. getRiskData replaces it with the server's array, and loadMoreData appends to
     * whichever array was loaded last.
     */
    private JSONArray dataList;
    private ListView dangerList;
    private TextView tv_no_data;
    private CommonAdapter adapter;

    private int pageIndex = 1;   //分页初始页码
    /**
     * Pages hold up to 100 rows, so load-more is only needed past the first 100 results.
     */
    private int pageSize = 100;   //每页条数
    private RefreshLayout refreshLayout;
    /**
     * These defaults are overwritten in initView by the intent extras; getStringExtra yields null
     * when an extra is missing.
     */
    private String unitId = "-1";
    private String beginDate = "";
    private String endDate = "";
    private String key = "";
    private String isOutUnit = "-1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView(){

        dataList = new JSONArray();

        unitId = getIntent().getStringExtra("unitId");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        key = getIntent().getStringExtra("key");
        // The "isOut" extra becomes the ifExternalUnit query value, and the filter result never
        // changes it.
        isOutUnit = getIntent().getStringExtra("isOut");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation mirrors the right_in/left_out pair used when the filter
                // screen is opened.
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen opens without the current criteria. Its result is matched by
                // request code 105.
                Intent intent = new Intent(TipActivity.this, DangerRiskSearchActivity.class);
                startActivityForResult(intent,105);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        dangerList = (ListView) findViewById(R.id.risk_list);
        //初始化adapter
        adapter = new CommonAdapter<JSONObject>(TipActivity.this, dataList, R.layout.adapter_tip_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject json) {
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.ll_content);
                // Rows alternate by the parity of the adapter's position: even positions are
                // white, odd ones gray.
                if (adapter.getPosition() % 2 == 0){
                    linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                }else {
                    linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                // The title is the unit name in parentheses followed by the detail text, for
                // example "(Unit)text".
                holder.setText(R.id.tv_name,"("+json.getString("UnitName")+")"+json.getString("Detail"));
                // Each optional field falls back to "-" when its key is missing or null, so the
                // row reads "label: -" instead of "label: null".
                if (json.getString("TipOffMethod") != null){
                    holder.setText(R.id.tv_date,"举报方式: "+json.getString("TipOffMethod"));
                }else {
                    holder.setText(R.id.tv_date,"举报方式: -");
                }
                if (json.getString("IsReal") != null){
                    holder.setText(R.id.tv_finish,"是否属实: "+json.getString("IsReal"));
                }else {
                    holder.setText(R.id.tv_finish,"是否属实: -");
                }
                if (json.getString("PersonInCharge") != null){
                    holder.setText(R.id.tv_content,"举报单位/人员: "+json.getString("PersonInCharge"));
                }else {
                    holder.setText(R.id.tv_content,"举报单位/人员: -");
                }
                if (json.getString("Measure") != null){
                    holder.setText(R.id.tv_measure,"核实处理: "+json.getString("Measure"));
                }else {
                    holder.setText(R.id.tv_measure,"核实处理: -");
                }
                if (json.getString("PersonOfInspect") != null){
                    holder.setText(R.id.tv_accept_unit,"受理单位: "+json.getString("PersonOfInspect"));
                }else {
                    holder.setText(R.id.tv_accept_unit,"受理单位: -");
                }
                if (json.getString("Reportor") != null ){
                    holder.setText(R.id.tv_reporter,"审核人与填报人: "+json.getString("Reportor"));
                }else{
                    holder.setText(R.id.tv_reporter,"审核人与填报人: -");
                }
            }
        };
        //加载adapter
        dangerList.setAdapter(adapter);

        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //是否在列表滑动到底部时自动加载更多
        refreshLayout.setEnableAutoLoadMore(true);
        // Refresh posts with a 0 ms delay, so it runs on the next pass of the layout's message
        // queue rather than inside the listener call. It then resets to page 1.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getRiskData();
                    }
                }, 0);
            }
        });
        // Auto load-more is enabled, so reaching the bottom of the list also fires this listener.
        // pageIndex is raised before the request is sent.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = pageIndex + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        getRiskData();
    }

    //举报信息初始化
    private void getRiskData(){
        // Shows the progress dialog and requests page pageIndex. Text values pass through
        // Uri.encode, so a key of "a b" is sent as "a%20b", while page and rows are numbers
        // appended as they are.
        showProgress(true);
        JSONObject postData = new JSONObject();
        postData.put("unitId",unitId);
        postData.put("beginDate",beginDate);
        postData.put("endDate",endDate);
        postData.put("ifExternalUnit",-1);
        postData.put("searchKey",key);
        postData.put("page",pageIndex);
        postData.put("rows",pageSize);
        // The filters travel as encoded query parameters.
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTipList()+"?unitId="+Uri.encode(unitId)
                        +"&beginDate="+Uri.encode(beginDate)
                        +"&endDate="+Uri.encode(endDate)
                        +"&searchKey="+Uri.encode(key)
                        +"&ifExternalUnit="+Uri.encode(isOutUnit)
                        +"&page="+pageIndex
                        +"&rows="+pageSize)
                .build()
                .execute(new StringCallback() {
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
                        JSONObject data = JSONObject.parseObject(response);
                        // On success the page is read from Result.rows. On failure the Message is
                        // unescaped and shown, and the current list stays as it was.
                        if (data.getBoolean("IsSuccess")){
                            JSONObject result = data.getJSONObject("Result");
                            // The result replaces dataList, and the size check switches between
                            // the list and the no-data text.
                            dataList = result.getJSONArray("rows");
                            if (dataList.size()>0){
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            }else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(data.getString("Message")));
                        }
                    }
                });
    }
    //举报信息加载更多
    private void loadMoreData(){
        // Sends the same request as getRiskData with the incremented pageIndex.
        showProgress(true);
        JSONObject postData = new JSONObject();
        postData.put("unitId",unitId);
        postData.put("beginDate",beginDate);
        postData.put("endDate",endDate);
        postData.put("ifExternalUnit",-1);
        postData.put("searchKey",key);
        postData.put("page",pageIndex);
        postData.put("rows",pageSize);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getTipList()+"?unitId="+Uri.encode(unitId)
                        +"&beginDate="+Uri.encode(beginDate)
                        +"&endDate="+Uri.encode(endDate)
                        +"&searchKey="+Uri.encode(key)
                        +"&ifExternalUnit="+Uri.encode(isOutUnit)
                        +"&page="+pageIndex
                        +"&rows="+pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Stepping back after a failed request lets the next load-more request the
                        // same page again.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject data = JSONObject.parseObject(response);
                        if (data.getBoolean("IsSuccess")){
                            JSONObject result = data.getJSONObject("Result");
                            JSONArray dataList1 = result.getJSONArray("rows");
                            // The page is appended to the current rows and the whole array is
                            // handed back to the adapter. The empty-state views stay as they are.
                            dataList.addAll(dataList1);
                            adapter.setData(dataList);
                        }else {
                            showDialog(EscapeUtils.unescape(data.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 112 for request 105 applies. The new unit id is read from the
        // "riskTypeId" extra, while isOutUnit keeps its value from the intent. The page is reset
        // to 1 so the refetch replaces the list.
        if (requestCode == 105 && resultCode == 112){
            pageIndex = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            key = data.getStringExtra("key");
            unitId = data.getStringExtra("riskTypeId");
            getRiskData();
        }
    }
}
