/*
 * Shows a pull-to-refresh list of interview records for the unit, date range and search key passed
 * in by the launching intent, and lets the user narrow them through DangerRiskSearchActivity.
 * initView copies the intent extras into fields, wires the list adapter and the refresh callbacks,
 * then fetches page 1. getRiskData replaces dataList with the server's rows, while loadMoreData
 * appends the next page to it. Both requests read the same filter fields and pageIndex, so a
 * change to those fields, as onActivityResult makes, takes effect on the next fetch.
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

public class InterviewActivity extends BaseActivity {

    /**
     * Page number sent as the page query parameter, starting at 1. Refresh and new filters reset
     * it to 1, and load-more increments it.
     */
    private int pageIndex = 1;
    /**
     * Sent as the rows parameter on every request, for both the first page and later pages.
     */
    private int pageSize = 100;

    /**
     * These defaults are overwritten in initView by intent extras, so a missing extra leaves the
     * field null rather than these values.
     */
    private String unitId = "-1";
    private String beginDate = "";
    private String endDate = "";
    private String key = "";
    /**
     * Sent as ifExternalUnit. It comes from the isOut extra, and the filter screen never changes
     * it.
     */
    private String isOutUnit = "-1";

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView dangerList;
    private CommonAdapter adapter;
    /**
     * Rows currently shown. The adapter is built on the first instance, and getRiskData later
     * swaps in a new array and hands it to the adapter through setData.
     */
    private JSONArray dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // getStringExtra yields null for an absent extra, and a null field is later concatenated
        // into the URL as the text null.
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
                // Reverse slide animation, the mirror of the one used when the filter screen
                // opens.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter =findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InterviewActivity.this, DangerRiskSearchActivity.class);
                // Request code 105 is matched in onActivityResult, where result code 112 carries
                // the new filter values.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        dangerList = findViewById(R.id.risk_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_interview_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Row backgrounds alternate by the adapter's current position: position 0 is
                // white, 1 is gray, 2 is white again.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                // UnitName is set as is, with no placeholder. The labelled fields below show a
                // dash when their value is missing.
                holder.setText(R.id.tv_name, item.getString("UnitName"));

                if (item.getString("PersonInCharge") != null) {
                    holder.setText(R.id.tv_interview_unit, "被约谈单位: " + item.getString("PersonInCharge"));
                } else {
                    holder.setText(R.id.tv_interview_unit, "被约谈单位: -");
                }

                if (item.getString("CheckDate") != null) {
                    // Keeps characters 0 through 10 of CheckDate, so the text must be at least 11
                    // characters long for substring to succeed.
                    holder.setText(R.id.tv_interview_date, "约谈时间: " + item.getString("CheckDate").substring(0, 11));
                } else {
                    holder.setText(R.id.tv_interview_date, "约谈时间: -");
                }

                if (item.getString("Detail") != null) {
                    holder.setText(R.id.tv_interview_content, "约谈内容: " + item.getString("Detail"));
                } else {
                    holder.setText(R.id.tv_interview_content, "约谈内容: -");
                }

                if (item.getString("PersonOfInspect") != null) {
                    holder.setText(R.id.tv_interview_depart, "约谈单位及人员: " + item.getString("PersonOfInspect"));
                } else {
                    holder.setText(R.id.tv_interview_depart, "约谈单位及人员: -");
                }

                if (item.getString("Reportor") != null) {
                    holder.setText(R.id.tv_reporter, "审核人与填报人: " + item.getString("Reportor"));
                } else {
                    holder.setText(R.id.tv_reporter, "审核人与填报人: -");
                }
            }
        };
        dangerList.setAdapter(adapter);

        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        // Auto load-more lets the layout fire onLoadMore by itself when the list is scrolled to
        // its end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the fetch on the UI thread after the listener call
                // returns, rather than inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts at page 1 so that the response replaces the list rather
                        // than extending it.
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
                        // Incremented before the request so loadMoreData asks for the next page.
                        // Its onError decrements it again.
                        pageIndex++;
                        loadMoreData();
                    }
                }, 0);
            }
        });
        //刷新数据
        getRiskData();
    }

    /**
     * Fetches the page that pageIndex points to and replaces the whole list with it. It serves the
     * first load, pull-to-refresh and new filters.
     */
    private void getRiskData() {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("ifExternalUnit", -1);
        json.put("searchKey", key);
        json.put("page", pageIndex);
        json.put("rows", pageSize);
        // The filter fields go into the query string. Only key is percent-encoded, with
        // Uri.encode; the other values are appended as they are.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getInterviewList() + "?unitId=" + unitId +
                        "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) +
                        "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Each callback first hides the progress dialog and ends the refresh
                        // animation, so the spinner stops on both failure and success.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        // IsSuccess decides between showing the returned rows and showing the
                        // server's Message text after EscapeUtils.unescape.
                        boolean success = json.getBoolean("IsSuccess");
                        if (success) {
                            JSONObject result = json.getJSONObject("Result");
                            // Replaces dataList with the response array. Later load-more calls
                            // append to this array, not to the one the adapter was first built
                            // with.
                            dataList = result.getJSONArray("rows");
                            // An empty page hides the list and shows the no-data text. One or more
                            // rows reverse that.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Fetches the page that pageIndex already points to and appends its rows to dataList, so
     * earlier pages stay on screen.
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("ifExternalUnit", -1);
        json.put("searchKey", key);
        json.put("page", pageIndex);
        json.put("rows", pageSize);
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getInterviewList() + "?unitId=" + unitId +
                        "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) +
                        "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Rolls back the increment made in onLoadMore so the next load-more asks
                        // for the same page. For example, a failed request for page 2 leaves
                        // pageIndex at 1.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        boolean success = json.getBoolean("IsSuccess");
                        if (success) {
                            JSONObject result = json.getJSONObject("Result");
                            JSONArray array = result.getJSONArray("rows");
                            // Appends in place; setData then passes the same grown array to the
                            // adapter.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New filters apply only when the filter screen, started with code 105, returns result
        // code 112. Any other result leaves the list as it is.
        if (requestCode == 105) {
            if (resultCode == 112) {
                // Paging is reset before reloading so the filtered results start from page 1.
                pageIndex = 1;
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                key = data.getStringExtra("key");
                // The filter screen's riskTypeId value replaces unitId, while isOutUnit keeps the
                // value from the launching intent.
                unitId = data.getStringExtra("riskTypeId");
                getRiskData();
            }
        }
    }
}
