/*
 * Shows a paged list of risk records fetched from a JSON POST endpoint, filtered by date range,
 * unit, region, type, level and a search key. initView builds the list and wires pull-to-refresh
 * to getDangerData, which replaces the list with page 1, and load-more to loadMoreData, which
 * appends the next page; it then fetches the first page. The filter icon opens RiskSearchActivity
 * with the current filters, and when that screen returns result code 112 for request 105,
 * onActivityResult copies the new filters back, resets pageIndex to 1 and fetches again. Both
 * fetches share pageIndex, dataList and the adapter, and tapping a row passes that row's JSON to
 * RiskDetailActivity.
 */
package com.zenrilin.qhny.ui.danger;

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
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 安全风险管理
 */

public class RiskManagementActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    /**
     * One-based page number sent as "page". Refresh and new filters reset it to 1, load-more
     * raises it before fetching, and a failed load-more lowers it again.
     */
    private int pageIndex =1;
    /**
     * Rows per page, sent as "rows".
     */
    private int pageSize = 20;
    private CommonAdapter adapter;
    /**
     * Rows currently shown. getDangerData swaps in the response's array, loadMoreData appends to
     * it, and the row click handler indexes it by list position, so it must hold the same rows the
     * adapter shows.
     */
    private JSONArray dataList;
    private ListView dangerList;
    private TextView tv_no_data;
    /**
     * Default only: initView replaces it with the region stored in PreferenceManager before any
     * request is sent.
     */
    private int regionId = 63;
    private String unitId = "";
    private String beginDate = "";
    private String endDate  = "";
    private String key = "";
    /**
     * riskType and riskLevel are display names that only travel to and from the search screen. The
     * request uses riskTypeId and riskLevelId.
     */
    private String riskType = "";
    private String riskLevel = "2";
    private int riskTypeId = 0;
    /**
     * The first request sends -1 as levelId. After a search returns, the id comes from the search
     * screen instead.
     */
    private int riskLevelId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        dataList = new JSONArray();
        // Whatever the caller put in the "unitId" extra, null included, is sent as unitId in every
        // request.
        unitId = getIntent().getStringExtra("unitId");
        regionId = PreferenceManager.getInstance().getRegionId();
        // Default date window: from the start of the year, as DateUtil gives it, up to today.
        beginDate = DateUtil.getTimeOfYearStart();
        endDate = getCurrentDate();
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("风险查询");
        LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });

        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current filters to the search screen so it can prefill them. Request
                // code 105 is checked in onActivityResult.
                Intent intent = new Intent(RiskManagementActivity.this, RiskSearchActivity.class);
                intent.putExtra("key",key);
                intent.putExtra("riskType",riskType);
                intent.putExtra("riskLevel",riskLevel);
                intent.putExtra("riskTypeId",riskTypeId);
                intent.putExtra("riskLevelId",riskLevelId);
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate",endDate);
                startActivityForResult(intent,105);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        dangerList = (ListView) findViewById(R.id.risk_list);
        adapter = new CommonAdapter(this, dataList, R.layout.adapter_risk_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject data) {

                LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);

                // Even positions get white and odd positions get gray, giving striped rows. This
                // relies on the adapter exposing the position of the row being bound.
                if (adapter.getPosition()%2==0){
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                }else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                // Without a UnitName the title is just Name; otherwise it is "UnitName-Name".
                if (data.getString("UnitName") == null){
                    tv_name.setText(data.getString("Name"));
                }else {
                    tv_name.setText(data.getString("UnitName") + "-" + data.getString("Name"));
                }
                // The place, type and level lines are each written only when their field is
                // non-empty.
                if (!(data.getString("Name").isEmpty())){
                    holder.setText(R.id.tv_address, "风险地点: " + data.getString("Name"));
                }
                if (!(data.getString("RiskPointTypeName").isEmpty())){
                    holder.setText(R.id.tv_type, "风险类型: " + data.getString("RiskPointTypeName"));
                }
                if (!(data.getString("RiskPointLevelName").isEmpty())){
                    holder.setText(R.id.tv_level, "风险等级: " + data.getString("RiskPointLevelName"));
                }
                TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                // Only dates longer than 12 characters are shown, cut to their first 11. A
                // 19-character "yyyy-MM-dd HH:mm:ss" value keeps the date and the space after it,
                // and a value of 12 characters or fewer shows as empty.
                tv_date.setText("风  险 期: " + (data.getString("StartDate").length() > 12 ? data.getString("StartDate").substring(0,11) : "" )+ "—" +
                        (data.getString("EndDate").length() > 12 ? data.getString("EndDate").substring(0,11) : ""));
            }
        };
        dangerList.setAdapter(adapter);
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RiskManagementActivity.this,RiskDetailActivity.class);
                // Passes the tapped row as a JSON string. The position indexes dataList, which
                // must be the same array the adapter holds.
                intent.putExtra("content",dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Lets the layout start a load-more by itself when the list is scrolled to the end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // Posted with zero delay, so the fetch runs on a later pass of the UI queue rather
                // than inside the listener call.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always restarts at page 1 and replaces the whole list.
                        pageIndex = 1;
                        getDangerData();
                    }
                }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request so loadMoreData sends the next page. Its error
                        // path steps it back.
                        pageIndex ++;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        // Initial load, using the default date window and the region and unit read above.
        getDangerData();
    }

    /**
     * 获取数据
     */
    private void getDangerData(){
        // The progress dialog shown here is hidden in both callbacks.
        showProgress(true);
        JSONObject params = new JSONObject();
        // The request body holds a fixed AllDate of 0 and an empty status, plus the current
        // filters and page, with the search key as staffTxt. loadMoreData builds the same body, so
        // the two must be changed together.
        params.put("AllDate",0);
        params.put("startDate",beginDate);
        params.put("endDate",endDate);
        params.put("unitId",unitId);
        params.put("regionId",regionId);
        params.put("TypeId",riskTypeId);
        params.put("levelId",riskLevelId);
        params.put("status","");
        params.put("staffTxt",key);
        params.put("page",pageIndex);
        params.put("rows",pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRiskList2())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks hide the dialog and end the refresh animation first, so the
                // spinner stops even when the request fails.
                dialog.hide();
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                // The response is expected as {IsSuccess, Result:{rows:[...]}, Message}. On
                // success, the whole list is replaced by this page's rows.
                JSONObject json = JSONObject.parseObject(response);
                boolean isSuccess = json.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject result = json.getJSONObject("Result");
                    dataList = result.getJSONArray("rows");
                    // An empty page hides the list and shows the no-data text instead.
                    if (dataList.size() > 0){
                        tv_no_data.setVisibility(View.GONE);
                        dangerList.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        dangerList.setVisibility(View.GONE);
                    }
                    // The adapter receives the new array object, which keeps it and dataList the
                    // same instance for the click handler.
                    adapter.setData(dataList);
                } else {
                    // Failure messages arrive escaped and are unescaped before they are shown. The
                    // list is left as it was.
                    String errorMessage = EscapeUtils.unescape(json.getString("Message"));
                    showDialog(errorMessage);
                }

            }
        });
    }
    /**
     * 上拉加载更多
     */
    private void loadMoreData(){
        // Sends the same request as getDangerData for the already advanced pageIndex. The rows it
        // gets are appended instead of replacing the list, and the no-data view is not touched.
        showProgress(true);
        JSONObject params = new JSONObject();
        params.put("AllDate",0);
        params.put("startDate",beginDate);
        params.put("endDate",endDate);
        params.put("unitId",unitId);
        params.put("regionId",regionId);
        params.put("TypeId",riskTypeId);
        params.put("levelId",riskLevelId);
        params.put("status","");
        params.put("staffTxt",key);
        params.put("page",pageIndex);
        params.put("rows",pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRiskList2())
                .content(params.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoes the increment from the load-more listener, so the next attempt asks for
                // the same page again.
                pageIndex --;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject json = JSONObject.parseObject(response);
                boolean isSuccess = json.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject result = json.getJSONObject("Result");
                    JSONArray dataList2 = result.getJSONArray("rows");
                    // Appends into the existing array. For example, page 2 with a pageSize of 20
                    // adds rows 21–40 after the first 20.
                    dataList.addAll(dataList2);
                    adapter.setData(dataList);
                } else {
                    String errorMessage = EscapeUtils.unescape(json.getString("Message"));
                    showDialog(errorMessage);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code used when opening RiskSearchActivity, and 112 is the code that
        // screen sets on confirm. Going back from that screen returns neither, so the filters stay
        // unchanged.
        if (requestCode == 105 && resultCode == 112) {
            // New filters start again from page 1 and replace the list.
            pageIndex = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            key = data.getStringExtra("key");
            riskType = data.getStringExtra("riskType");
            riskLevel = data.getStringExtra("riskLevel");
            riskTypeId = data.getIntExtra("riskTypeId",0);
            // A missing level id becomes 0 here, not the initial -1.
            riskLevelId = data.getIntExtra("riskLevelId",0);
            getDangerData();
        }
    }

    private String getCurrentDate(){
        // Today as yyyy-MM-dd in the device's default time zone, the same format used for endDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = Calendar.getInstance().getTime();//获取当前时间
        return sdf.format(curDate);
    }
}
