/*
 * Shows a paged list of safety-risk records fetched with GET requests, and opens a detail page or
 * a filter page from it. initView reads the filter values from the launching intent, wires the
 * list adapter and the refresh and load-more listeners, then calls getRiskData for page 1.
 * getRiskData replaces the shared dataList and toggles the empty-state view, while loadMoreData
 * appends the next page to that same array. Both read pageIndex and the filter fields, which the
 * listeners and onActivityResult change before calling them. The item click handler reads dataList
 * directly, so it must stay the array the adapter was last given.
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

public class SafetyRiskActivity extends BaseActivity {
    private ListView         dangerList;
    private CommonAdapter    adapter;
    private JSONArray        dataList;
    private RefreshLayout    refreshLayout;
    /**
     * 1-based page number sent as page; refresh and filtering reset it to 1, and each load-more
     * attempt moves it by one.
     */
    private int              pageIndex = 1;
    /**
     * Rows per request, sent as rows; each page asks the server for up to 100 records.
     */
    private int              pageSize  = 100;
    private TextView         tv_no_data;
    /**
     * Filter values sent with every request; initView and onActivityResult overwrite them, except
     * isOutUnit, which only the launch intent sets.
     */
    private String           unitId    = "-1";
    private String           beginDate = "";
    private String           endDate   = "";
    private String           key       = "";
    private String           isOutUnit = "-1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_management);
        AppManager.getAppManager().addActivity(this);
        initView();
    }
    
    private void initView()
    {
        dataList = new JSONArray();
        // Each extra replaces the field's initial value; getStringExtra returns null for an absent
        // extra, so callers are expected to pass all of them.
        unitId = getIntent().getStringExtra("unitId");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        key = getIntent().getStringExtra("key");
        isOutUnit = getIntent().getStringExtra("isOut");
        String titleStr = getIntent().getStringExtra("title");
        TextView title = findViewById(R.id.tv_title);
        title.setText(titleStr);
        LinearLayout ll_back = findViewById(R.id.ll_back);
        // Finishes with the reverse of the opening slide, using left-in and right-out.
        ll_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    
        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //过滤页面
                Intent intent = new Intent(SafetyRiskActivity.this, SafetyRiskSearchActivity.class);
                // Request code 105 is matched, together with result code 112, in onActivityResult
                // to apply the chosen filters.
                startActivityForResult(intent, 105);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        dangerList = findViewById(R.id.risk_list);
        // Binds each row from its JSONObject; the adapter starts with the empty array and later
        // receives each server page through setData.
        adapter = new CommonAdapter(this, dataList, R.layout.adapter_safety_risk_list_item)
        {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject)
            {
                LinearLayout ll_content = (LinearLayout) holder.getView(R.id.ll_content);
                // Alternates row backgrounds by the position the adapter reports: rows 0, 2 and 4
                // are white, rows 1, 3 and 5 gray.
                if (adapter.getPosition() % 2 == 0)
                {
                    ll_content.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.color_white));
                }
                else
                {
                    ll_content.setBackgroundColor(mContext.getResources()
                            .getColor(R.color.color_bg_gray));
                }
                // The title line reads "(UnitName)Address"; for UnitName A1 and Address B2 it
                // shows "(A1)B2".
                holder.setText(R.id.tv_name, "("+jsonObject.getString("UnitName")+")"+jsonObject.getString("Address"));
                // An empty value clears the TextView, so no text from a recycled row stays.
                if (!jsonObject.getString("CheckDate")
                        .isEmpty())
                {
                    // Keeps the first 11 characters of CheckDate, so a non-empty value must be at
                    // least that long; CheckDate, Status and Detail must each be a non-null
                    // string, since isEmpty is called on them directly.
                    holder.setText(R.id.tv_date, "检查日期: " + jsonObject.getString("CheckDate")
                            .substring(0, 11));
                }
                else
                {
                    holder.setText(R.id.tv_date, "");
                }
                if (!jsonObject.getString("Status")
                        .isEmpty())
                {
                    holder.setText(R.id.tv_finish, "完成情况: " + jsonObject.getString("Status"));
                }
                else
                {
                    holder.setText(R.id.tv_finish, "");
                }
                if (!jsonObject.getString("Detail")
                        .isEmpty())
                {
                    holder.setText(R.id.tv_content, "风险内容: " + jsonObject.getString("Detail"));
                }
                else
                {
                    holder.setText(R.id.tv_content, "");
                }
            }
        };
        dangerList.setAdapter(adapter);
        dangerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Passes the tapped row, serialized as JSON, under content, and
                // SafetyRiskDetailActivity parses it back; position indexes dataList, so that
                // field must hold what the adapter shows.
                Intent intent = new Intent(SafetyRiskActivity.this,
                                           SafetyRiskDetailActivity.class);
                intent.putExtra("content", dataList.getJSONObject(position)
                        .toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // Lets the layout call onLoadMore by itself once the list reaches its end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // Posting with a zero delay runs the reload on a later pass of the main thread,
                // after this callback returns; pageIndex is reset first so the request asks for
                // page 1.
                refreshlayout.getLayout()
                        .postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pageIndex = 1;
                                getRiskData();
                            }
                        }, 0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                refreshLayout.getLayout()
                        .postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The page number is raised before the request, so loadMoreData
                                // sends the next page.
                                pageIndex++;
                                loadMoreData();
                            }
                        }, 0);
            }
        });
        getRiskData();
    }
    
    //获取风险列表
    private void getRiskData()
    {
        // The progress shown here is hidden through dialog in both callbacks, and both also end
        // the refresh, so the pull indicator closes on success and on failure alike.
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("beginDate", beginDate);
        json.put("endDate", endDate);
        json.put("ifExternalUnit", isOutUnit);
        json.put("searchKey", key);
        json.put("page", pageIndex);
        json.put("rows", pageSize);
        // The filters travel as query parameters of a GET request; only key goes through
        // Uri.encode, and the other values are appended as they are.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance()
                        .getSafetyRiskList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }
                    
                    @Override
                    public void onResponse(String response, int id)
                    {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The response must contain IsSuccess, because getBoolean yields a Boolean
                        // that the if unboxes.
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess"))
                        {
                            JSONObject resultJSON = result.getJSONObject("Result");
                            // Replaces dataList with the new page instead of adding to it, so a
                            // refresh or a new filter starts the list over; loadMoreData later
                            // appends to this same array.
                            dataList = resultJSON.getJSONArray("rows");
                            // Only this method switches the empty-state text and the list; pages
                            // added by loadMoreData leave their visibility as it is.
                            if (dataList.size() > 0)
                            {
                                tv_no_data.setVisibility(View.GONE);
                                dangerList.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                tv_no_data.setVisibility(View.VISIBLE);
                                dangerList.setVisibility(View.GONE);
                            }
                            adapter.setData(dataList);
                        }
                        else
                        {
                            String message = result.getString("Message");
                            // Server messages go through EscapeUtils.unescape before they are
                            // shown.
                            showDialog(EscapeUtils.unescape(message));
                        }
                    }
                });
    }
    
    //获取更多风险列表
    private void loadMoreData()
    {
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
                .url(PreferenceManager.getInstance()
                        .getSafetyRiskList() + "?unitId=" + unitId + "&beginDate=" + beginDate + "&endDate=" + endDate + "&searchKey=" + Uri.encode(key) + "&ifExternalUnit=" + isOutUnit + "&page=" + pageIndex + "&rows=" + pageSize)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoes the listener's increment so the same page is asked for next time:
                        // if page 3 fails, pageIndex returns to 2 and the next load-more asks for
                        // 3 again.
                        pageIndex--;
                        showDialog(getResources().getString(R.string.request_failure));
                    }
                    
                    @Override
                    public void onResponse(String response, int id)
                    {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess"))
                        {
                            JSONObject resultJSON = result.getJSONObject("Result");
                            JSONArray rows = resultJSON.getJSONArray("rows");
                            // Appends in place to the array that the adapter and the item click
                            // handler share; an empty page adds nothing and leaves the list
                            // unchanged.
                            dataList.addAll(rows);
                            adapter.setData(dataList);
                        }
                        else
                        {
                            String message = result.getString("Message");
                            showDialog(EscapeUtils.unescape(message));
                        }
                    }
                });
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code used to open SafetyRiskSearchActivity; only a result of 112
        // carries the filter extras read below, so other results leave the filters as they were.
        if (requestCode==105&& resultCode==112)
        {
            // Goes back to page 1 so the filtered result replaces the list instead of continuing
            // the old paging.
            pageIndex =1;
            beginDate =data.getStringExtra("beginDate");//开始时间
            endDate =data.getStringExtra("endDate");//结束时间
            key =data.getStringExtra("key");//搜索关键字
            // The search page's riskTypeId goes into unitId and is sent as the unitId parameter;
            // isOutUnit keeps its launch value.
            unitId =data.getStringExtra("riskTypeId");//风险类型id
            getRiskData();
        }
    }
}
