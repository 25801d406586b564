/*
 * Shows a paged list of report entries from the report-list endpoint, filtered by unit, date
 * range, search key and external-unit flag taken from the launching intent. initView wires up the
 * list, the header buttons and pull-to-refresh, then calls getRiskData for page 1. Pulling down
 * reloads page 1 and replaces the list, while pulling up calls loadMoreData to append the next
 * page. dataList is shared by the adapter and the item click handler, so it must always hold
 * exactly the rows on screen. A result from the filter screen resets paging and reloads.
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

public class ReportActivity extends BaseActivity {

    /**
     * Page number sent as "page". It starts at 1 and is set back to 1 before each full reload. It
     * is raised by one before loadMoreData and lowered again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page, sent as "rows".
     */
    private int pageSize = 100;

    /**
     * Filter defaults. initView replaces them with intent extras, which are null when an extra is
     * absent, and onActivityResult replaces some of them with the filter screen's result.
     */
    private String unitId = "-1";
    private String beginDate = "";
    private String endDate = "";
    private String key = "";
    private String isOutUnit = "-1";
    private RefreshLayout refreshLayout;
    private ListView dangerList;
    /**
     * Rows currently displayed. A full load replaces the array and load more appends to it, so the
     * click handler's index i matches the adapter position.
     */
    private JSONArray dataList;
    private CommonAdapter adapter;
    private TextView tv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // Starts empty so the adapter has a list to show before the first response arrives.
        dataList = new JSONArray();
        unitId = getIntent().getStringExtra("unitId");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        key = getIntent().getStringExtra("key");
        isOutUnit = getIntent().getStringExtra("isOut");
        String title = getIntent().getStringExtra("title");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // The filter button opens DangerRiskSearchActivity with request code 105, and its result
        // is handled in onActivityResult.
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReportActivity.this, DangerRiskSearchActivity.class);
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        dangerList = findViewById(R.id.risk_list);
        // Renders each row from one JSONObject of dataList using the item layout. Optional fields
        // that are null show "-".
        adapter = new CommonAdapter(ReportActivity.this, dataList, R.layout.adapter_punishment_list_item) {
            @Override
            public void convert(ViewHolder helper, JSONObject item) {
                //设置奇偶不同的背景色
                LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.ll_content);
                // Alternates row backgrounds by the parity of the adapter's position: positions 0,
                // 2 and 4 are white, and 1 and 3 are gray.
                if (adapter.getPosition() % 2 == 0) {
                    linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                // The name line reads "(UnitName)Detail".
                helper.setText(R.id.tv_name, "(" + item.getString("UnitName") + ")" + item.getString("Detail"));
                if (item.getString("CheckDate") != null) {
                    // Only the first 11 characters of CheckDate are shown.
                    helper.setText(R.id.tv_date, "通报时间: " + item.getString("CheckDate").substring(0, 11));
                } else {
                    helper.setText(R.id.tv_date, "通报时间: " + "-");
                }
                if (item.getString("PersonOfInspect") != null) {
                    // The key PersonOfInspect fills the reporting-unit label and PersonInCharge
                    // fills the work-requirements label below it, so keep the server keys as they
                    // are when relabelling.
                    helper.setText(R.id.tv_finish, "通报单位: " + item.getString("PersonOfInspect"));
                } else {
                    helper.setText(R.id.tv_finish, "通报单位: " + "-");
                }
                if (item.getString("PersonInCharge") != null) {
                    helper.setText(R.id.tv_content, "工作要求: " + item.getString("PersonInCharge"));
                } else {
                    helper.setText(R.id.tv_content, "工作要求: " + "-");
                }
            }
        };
        dangerList.setAdapter(adapter);
        // Opens ReportDetailActivity with the tapped row serialized to JSON text in the "content"
        // extra, which that activity parses back.
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                intent.putExtra("content", dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Lets the load-more listener fire on its own when the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadMore(true);
        //定义下拉刷新监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Posting with zero delay runs the reload as a separate message on the layout's
                // thread, after this listener has returned.
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // A pull-down always starts again from page 1, so getRiskData replaces the
                        // rows rather than appending.
                        pageIndex = 1;
                        getRiskData();
                    }
                }, 0);
            }
        });
        //定义上拉加载监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The page is advanced before the request so that loadMoreData sends the
                        // next page number.
                        pageIndex += 1;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        // First load of page 1, using the filters from the intent.
        getRiskData();
    }

    //获取列表数据
    private void getRiskData() {
        // Each callback below hides the dialog on both success and failure.
        showProgress(true);
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("ifExternalUnit", -1);
        jsonObject.put("searchKey", key);
        jsonObject.put("page", pageIndex);
        jsonObject.put("rows", pageSize);
        // Filter values other than the search key are concatenated without URL encoding, so they
        // must already be valid in a query string.
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getReportList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // Stops the pull-down indicator on both outcomes; on error the rows already shown
                // stay as they are.
                refreshLayout.finishRefresh();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishRefresh();
                // The response is an object carrying IsSuccess and, on success, the rows under
                // Result.rows.
                JSONObject jsonObject = JSONObject.parseObject(response);
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject jsonObject_result = jsonObject.getJSONObject("Result");
                    // The reference is replaced with the server array, so the earlier rows are
                    // dropped.
                    dataList = jsonObject_result.getJSONArray("rows");
                    // Zero rows hides the list and shows tv_no_data, for example after a filter
                    // change that matches nothing.
                    if (dataList.size() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                        dangerList.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        dangerList.setVisibility(View.GONE);
                    }
                    // The adapter gets the same array the click handler reads, which keeps tapped
                    // indices in step with the rows.
                    adapter.setData(dataList);
                } else {
                    // The server's message is passed through EscapeUtils.unescape before it is
                    // shown, and the list is left unchanged.
                    showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                }
            }
        });
    }

    //获取列表数据
    private void loadMoreData() {
        // Same request as getRiskData, except that pageIndex has already been incremented by the
        // load-more listener.
        showProgress(true);
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("beginDate", beginDate);
        jsonObject.put("endDate", endDate);
        jsonObject.put("ifExternalUnit", isOutUnit);
        jsonObject.put("searchKey", key);
        jsonObject.put("page", pageIndex);
        jsonObject.put("rows", pageSize);
        OkHttpUtils.get().addHeader("Content-Type", "application/json;charset=UTF-8").url(PreferenceManager.getInstance().getReportList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                // Undoes the increment so the next pull-up asks for the same page. For example, if
                // page 2 fails, pageIndex returns to 1 and the next pull-up retries page 2.
                pageIndex -= 1;
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                refreshLayout.finishLoadMore();
                JSONObject jsonObject = JSONObject.parseObject(response);
                boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONObject jsonObject_result = jsonObject.getJSONObject("Result");
                    JSONArray result_data = jsonObject_result.getJSONArray("rows");
                    // Appends in place. For example, 100 rows from page 1 plus 100 from page 2
                    // give 200 rows, and positions 100–199 map to page 2. The no-data text is not
                    // changed here.
                    dataList.addAll(result_data);
                    adapter.setData(dataList);
                } else {
                    showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 105 with result code 112 reloads; any other result is ignored, and data is
        // read only in this case.
        if (requestCode == 105 && resultCode == 112) {
            // Paging is reset so that the reload replaces the list.
            pageIndex = 1;
            beginDate = data.getStringExtra("beginDate");
            endDate = data.getStringExtra("endDate");
            key = data.getStringExtra("key");
            // The returned riskTypeId becomes the unit filter, while isOutUnit keeps the value
            // from the intent.
            unitId = data.getStringExtra("riskTypeId");
            getRiskData();
        }
    }
}
