/*
 * Lists punishment records in a pull-to-refresh list, filtered by unit, date range, search key and
 * an external-unit flag from the launching intent, and opens PunishmentDetailActivity for a tapped
 * row. initView copies the intent extras into fields, sets up the adapter, the filter button and
 * the refresh listeners, then loads page 1. getRiskData swaps in a fresh dataList from the server,
 * loadMoreData appends the next page to it, and onActivityResult replaces the filters and reloads.
 * Every string query value passes through enc before it goes into the URL.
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
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

public class PunishmentActivity extends BaseActivity {

    /**
     * Page number sent as the page parameter, starting at 1. Refresh and filtering reset it, and
     * load-more increments it before fetching.
     */
    private int pageIndex = 1;
    private int pageSize = 100;

    /**
     * initView overwrites these defaults with intent extras, so an absent extra leaves the field
     * null, and enc then sends it as the text null.
     */
    private String unitId = "-1";
    private String beginDate = "";
    private String endDate = "";
    private String key = "";
    /**
     * Comes from the isOut extra and is sent as ifExternalUnit. onActivityResult leaves it
     * unchanged.
     */
    private String isOutUnit = "-1";

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView dangerList;
    private CommonAdapter adapter;
    /**
     * The list the adapter shows and that item clicks index into. getRiskData replaces it, and
     * loadMoreData grows it in place.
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

        ImageView iv_filter =findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PunishmentActivity.this, DangerRiskSearchActivity.class);
                // Code 105 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        dangerList = findViewById(R.id.risk_list);
        adapter = new CommonAdapter<JSONObject>(this, dataList, R.layout.adapter_punishment_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                LinearLayout ll_content = holder.getView(R.id.ll_content);
                // Even adapter positions get a white background and odd ones gray, so consecutive
                // rows alternate.
                if (adapter.getPosition() % 2 == 0) {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                } else {
                    ll_content.setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }

                // The title line is UnitName in parentheses followed by Detail. For example,
                // UnitName A with Detail B gives (A)B, and a missing value appears as the text
                // null.
                holder.setText(R.id.tv_name, "("+ item.getString("UnitName") + ")" + item.getString("Detail"));
                // The three optional fields below are set only when present. A missing one is
                // cleared.
                if (item.getString("EffectDate") != null) {
                    // Keeps characters 0 through 10 of EffectDate, so the date text must be at
                    // least 11 characters long.
                    holder.setText(R.id.tv_date, "处罚日期: " + item.getString("EffectDate").substring(0, 11));
                } else {
                    holder.setText(R.id.tv_date, "");
                }
                if (item.getString("EffectResult") != null) {
                    holder.setText(R.id.tv_finish, "处罚结果: " + item.getString("EffectResult"));
                } else {
                    holder.setText(R.id.tv_finish, "");
                }
                if (item.getString("PersonInCharge") != null) {
                    holder.setText(R.id.tv_content, "被罚单位: " + item.getString("PersonInCharge"));
                } else {
                    holder.setText(R.id.tv_content, "");
                }

            }
        };
        dangerList.setAdapter(adapter);

        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PunishmentActivity.this, PunishmentDetailActivity.class);
                // The tapped row is serialized to a JSON string and sent as the content extra.
                // position indexes dataList, the same array last given to the adapter through
                // setData.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        // Lets the layout call onLoadMore on its own once the list is scrolled to the bottom.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero-delay post defers the fetch to the UI thread's queue, after this listener
                // returns.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always starts over at page 1, and getRiskData replaces the
                        // list with that page.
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
                        // Moves to the next page before the request. A failed request undoes this
                        // in onError.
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
     * Loads the page at pageIndex and replaces dataList with it. It serves the first load,
     * pull-to-refresh and filter changes.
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
        // Each string filter is URL-encoded through enc, so spaces and reserved characters in the
        // search key or dates cannot split the query.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPunishmentList() + "?unitId=" + enc(unitId) +
                        "&beginDate=" + enc(beginDate) + "&endDate=" + enc(endDate) + "&searchKey=" + enc(key) +
                        "&ifExternalUnit=" + enc(isOutUnit) + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hides the progress dialog and stops the refresh spinner before the
                        // failure message is shown.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        boolean success = json.getBoolean("IsSuccess");
                        if (success) {
                            JSONObject result = json.getJSONObject("Result");
                            // A new array replaces dataList here, and setData below points the
                            // adapter at it so item clicks and rows stay aligned.
                            dataList = result.getJSONArray("rows");
                            // With no rows, the no-data text replaces the list; otherwise the list
                            // is shown again.
                            if (dataList.size() > 0) {
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        } else {
                            // When IsSuccess is false, the server's Message is shown after
                            // EscapeUtils.unescape, and the current list stays as it was.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Loads the page at pageIndex and adds its rows after the ones already in dataList.
     */
    private void loadMoreData() {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("ifExternalUnit", isOutUnit);
        json.put("searchKey", key);
        json.put("page", pageIndex);
        json.put("rows", pageSize);
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPunishmentList() + "?unitId=" + enc(unitId) +
                        "&beginDate=" + enc(beginDate) + "&endDate=" + enc(endDate) + "&searchKey=" + enc(key) +
                        "&ifExternalUnit=" + enc(isOutUnit) + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Returns pageIndex to the last page that loaded. For example, a failure
                        // on page 3 sets it back to 2, so the next attempt asks for page 3 again.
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
                            // Appends to the existing array instead of replacing it, so earlier
                            // pages remain visible and clickable.
                            dataList.addAll(array);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Percent-encodes a value as UTF-8 for use in a query string.
     */
    private static String enc(String value) {
        try {
            // String.valueOf turns null into the text null, so enc(null) returns null, and enc of
            // a b returns a+b, because URLEncoder writes spaces as plus signs.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this unencoded fallback is reached only
            // if that charset lookup fails.
            return String.valueOf(value);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New filters apply only when request 105 comes back with result code 112. Any other
        // result keeps the current list.
        if (requestCode == 105) {
            if (resultCode == 112) {
                pageIndex = 1;
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                key = data.getStringExtra("key");
                // The filter screen's riskTypeId value becomes unitId, and getRiskData then
                // reloads page 1 with the new filters.
                unitId = data.getStringExtra("riskTypeId");
                getRiskData();
            }
        }
    }
}
