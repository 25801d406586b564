/*
 * Shows a paged list of hazard records fetched from a server, lets the user narrow it through a
 * search screen, and opens a detail screen for a tapped row. Query values arrive as intent extras
 * and are kept in fields. Pull-to-refresh and a returned filter reset pageIndex to 1 and call
 * getRiskData, which replaces dataList. Load-more increments pageIndex and calls loadMoreData,
 * which appends to dataList. The adapter and the click handler share dataList, and each response
 * hands the current array to adapter.setData so row positions match the data.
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

public class DangerRiskActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;

    private int pageIndex = 1;
    /**
     * Sent as rows with every request, so each page holds up to 100 records.
     */
    private int pageSize = 100;

    /**
     * Filter values. initView replaces the defaults with intent extras. The search screen's result
     * later replaces unitId, beginDate, endDate and key, while isOutUnit comes only from the isOut
     * extra.
     */
    private String unitId = "-1";
    private String beginDate = "";
    private String endDate = "";
    private String key = "";
    private String isOutUnit = "-1";

    private JSONArray dataList;
    private ListView dangerList;
    private CommonAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // Starts empty so the adapter has an array before the first response arrives.
        dataList = new JSONArray();

        unitId = getIntent().getStringExtra("unitId");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        key = getIntent().getStringExtra("key");
        isOutUnit = getIntent().getStringExtra("isOut");
        String title = getIntent().getStringExtra("title");

        ((TextView) findViewById(R.id.tv_title)).setText(title);

        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DangerRiskActivity.this, DangerRiskSearchActivity.class);
                // Request code 105 is matched in onActivityResult to pick up the chosen filters.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        dangerList = (ListView) findViewById(R.id.risk_list);
        adapter = new CommonAdapter(DangerRiskActivity.this, dataList, R.layout.adapter_safety_risk_list_item) {

            @Override
            public void convert(ViewHolder holder, JSONObject object) {

                LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
                // Even positions get white and odd ones gray, which stripes the rows. Position 0
                // is white.
                if (adapter.getPosition() % 2 == 0){
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                // Each row is expected to carry UnitName, Address, CheckDate, Status and Detail as
                // strings. An empty string blanks the matching line.
                holder.setText(R.id.tv_name, "(" + object.getString("UnitName") + ")" + object.getString("Address"));
                if (!object.getString("CheckDate").isEmpty()){
                    // Keeps the first 11 characters of CheckDate, so a non-empty value must be at
                    // least that long.
                    holder.setText(R.id.tv_date, "检查日期: " + object.getString("CheckDate").substring(0,11));
                } else {
                    holder.setText(R.id.tv_date, "");
                }
                if (!object.getString("Status").isEmpty()){
                    holder.setText(R.id.tv_finish, "完成情况: " + object.getString("Status"));
                } else {
                    holder.setText(R.id.tv_finish, "");
                }
                if (!object.getString("Detail").isEmpty()){
                    holder.setText(R.id.tv_content, "隐患内容: " + object.getString("Detail"));
                } else {
                    holder.setText(R.id.tv_content, "");
                }
            }
        };

        dangerList.setAdapter(adapter);
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DangerRiskActivity.this, DangerRiskDetailActivity.class);
                // Passes the tapped row on as a JSON string. The position indexes dataList
                // directly; this works because every adapter update is given that same array.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay still posts the reload to the layout's message queue, so it runs
                // after this listener returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Back to the first page. getRiskData replaces the list rather than
                        // appending to it.
                        pageIndex = 1;
                        getRiskData();
                    }
                }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Advances the page before the request. loadMoreData's error path steps it
                        // back.
                        pageIndex = pageIndex + 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });

        getRiskData();
    }

    private void getRiskData(){
        showProgress(true);

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("unitId",unitId);
        jsonObject.put("beginDate",beginDate);
        jsonObject.put("endDate",endDate);
        jsonObject.put("ifExternalUnit",isOutUnit);
        jsonObject.put("searchKey",key);
        jsonObject.put("page",pageIndex);
        jsonObject.put("rows",pageSize);

        // The string filters are percent-encoded with Uri.encode, so spaces or ampersands in the
        // search key cannot split the query. page and rows are integers and go in unchanged.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerRiskList() + "?unitId=" + Uri.encode(unitId)
                        + "&beginDate=" + Uri.encode(beginDate) + "&endDate=" + Uri.encode(endDate) + "&searchKey=" + Uri.encode(key)
                        + "&ifExternalUnit=" + Uri.encode(isOutUnit) + "&page=" + pageIndex + "&rows=" + pageSize)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                dialog.hide();
                // Ends the pull-to-refresh animation on failure as well as on success.
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {

                dialog.hide();
                refreshLayout.finishRefresh();
                // The body is expected to be JSON with a boolean IsSuccess. On success the rows
                // are under Result.rows. Otherwise Message holds escaped text, which
                // EscapeUtils.unescape turns back into readable text for the dialog.
                JSONObject obj = JSONObject.parseObject(response);
                if (obj.getBoolean("IsSuccess")){
                    JSONObject result = obj.getJSONObject("Result");
                    // Replaces the array outright, so rows loaded from later pages are dropped on
                    // refresh.
                    dataList = result.getJSONArray("rows");

                    // An empty page hides the list and shows the no-data label. Any rows reverse
                    // that.
                    if (dataList.size() > 0){
                        tv_no_data.setVisibility(View.GONE);
                        dangerList.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        dangerList.setVisibility(View.GONE);
                    }
                    adapter.setData(dataList);

                } else {
                    showDialog(EscapeUtils.unescape(obj.getString("Message")));
                }
            }
        });
    }

    private void loadMoreData(){
        showProgress(true);

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("unitId",unitId);
        jsonObject.put("beginDate",beginDate);
        jsonObject.put("endDate",endDate);
        jsonObject.put("ifExternalUnit",isOutUnit);
        jsonObject.put("searchKey",key);
        jsonObject.put("page",pageIndex);
        jsonObject.put("rows",pageSize);

        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDangerRiskList() + "?unitId=" + Uri.encode(unitId)
                        + "&beginDate=" + Uri.encode(beginDate) + "&endDate=" + Uri.encode(endDate) + "&searchKey=" + Uri.encode(key)
                        + "&ifExternalUnit=" + Uri.encode(isOutUnit) + "&page=" + pageIndex + "&rows=" + pageSize)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoes the increment made in onLoadMore so the failed page is requested again.
                // Failing on page 3 leaves pageIndex at 2, and the next load-more asks for page 3
                // again.
                pageIndex = pageIndex - 1;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {

                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject obj = JSONObject.parseObject(response);
                if (obj.getBoolean("IsSuccess")){
                    JSONObject result = obj.getJSONObject("Result");
                    JSONArray data = result.getJSONArray("rows");
                    // Appends to the shown array. The no-data label is not touched here, so it
                    // keeps the state the last refresh left.
                    dataList.addAll(data);

                    adapter.setData(dataList);
                } else {
                    showDialog(EscapeUtils.unescape(obj.getString("Message")));
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when returning from the filter screen started with 105, and only if that
        // screen set result code 112; data must then carry the extras. The unit filter is read
        // from riskTypeId, and isOutUnit keeps its intent value.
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
