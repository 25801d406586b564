/*
 * Shows a paged list of three-violation records fetched from the server for a unit, region and
 * date window, which defaults to the last month up to today. initView reads the starting criteria,
 * wires the back, filter, refresh and load-more controls, builds the striped row adapter and
 * requests page 1. getThreeViolationData replaces the list with one page, and loadMoreData appends
 * the next page to it. The filter screen hands new criteria back through onActivityResult, which
 * resets to page 1 and refetches. All of these steps share pageIndex, dataList and the filter
 * fields, so each request reflects whatever criteria were set last.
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
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ThreeViolationSearchActivity extends BaseActivity {

    /**
     * Rows currently shown. A first-page fetch replaces it with the server's array, and load-more
     * appends to that same array. Item clicks read from it by position, so it must stay the array
     * last handed to the adapter.
     */
    private JSONArray dataList;
    private ListView list_real;
    private CommonAdapter adapter;
    private TextView tv_no_data;

    /**
     * Shared paging state: refresh and filter results reset it to 1, load-more raises it before
     * requesting, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;   //分页初始页码
    private int pageSize = 20;   //每页条数
    /**
     * These starting values are replaced in initView: unitId by the "unitId" intent extra,
     * regionId by the stored preference, and the dates by today and a month ago. Nothing in this
     * class assigns key, so the contxt query value stays empty.
     */
    private String unitId = "-1";
    private String unitName = "";
    private String checkStart = "";
    private String checkEnd = "";
    private String key = "";
    private int regionId = 63;

    private String departName = "";
    private String departId = "";
    private String violationName = "";
    /**
     * violationId and measureId are sent as the ViolationType and EducationType query values,
     * starting at "0". The matching name fields only travel to and from the filter screen.
     */
    private String violationId = "0";
    private String measureId = "0";
    private String measureName = "";
    /**
     * Product, level and department fields are set only from the filter result. Product and level
     * are handed back to the filter screen when it reopens, but none of them is part of the
     * request URL.
     */
    private String proId = "";
    private String proName = "";
    private String levelId = "";
    private String levelName = "";
    private RefreshLayout refreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_three_violation_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView(){

        dataList = new JSONArray();

        // The default window runs from one month ago to today, in whatever format DateUtil
        // returns.
        checkEnd = DateUtil.getCurrentDate();
        checkStart = DateUtil.getDateMonthAgo();
        unitId = getIntent().getStringExtra("unitId");
        // unitName comes from the stored user info rather than the intent, and is only forwarded
        // to the filter screen.
        unitName = PreferenceManager.getInstance().getUserInfo().getUnitName();
        regionId = PreferenceManager.getInstance().getRegionId();
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every current criterion is passed so the filter screen can start from the active
                // values. Request code 100 must match the check in onActivityResult.
                Intent intent = new Intent(ThreeViolationSearchActivity.this, ThreeFilterActivity.class);
                intent.putExtra("unitId",unitId);
                intent.putExtra("unitName",unitName);
                intent.putExtra("checkStart",checkStart);
                intent.putExtra("checkEnd",checkEnd);
                intent.putExtra("proId",proId);
                intent.putExtra("proName",proName);
                intent.putExtra("levelId",levelId);
                intent.putExtra("levelName",levelName);
                intent.putExtra("violationName",violationName);
                intent.putExtra("violationId",violationId);
                intent.putExtra("measureName",measureName);
                intent.putExtra("measureId",measureId);
                startActivityForResult(intent,100);
                overridePendingTransition(R.anim.right_in,R.anim.left_out);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        //是否在列表滑动到底部时自动加载更多
        refreshLayout.setEnableAutoLoadMore(false);
        // Pull-to-refresh waits 1000 ms on the layout's handler, then resets to page 1 and
        // refetches. The spinner is stopped by finishRefresh in either network callback.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getThreeViolationData();
                    }
                }, 1000);
            }
        });
        // Load-more raises the page before requesting it. After page 1, for example, a pull-up
        // asks for page=2, and if that fails onError steps back to 1 so the next pull asks for
        // page 2 again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = pageIndex + 1;
                        loadMoreData();
                    }
                }, 1000);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        list_real = (ListView) findViewById(R.id.data_list);
        //初始化adapter
        adapter = new CommonAdapter<JSONObject>(ThreeViolationSearchActivity.this, dataList, R.layout.adapter_violation_search_list_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject json) {
                // Rows alternate by position parity: rows 0 and 2 are white, rows 1 and 3 gray.
                if (holder.getPosition() % 2 == 0){
                    holder.getView(R.id.ll_content)
                            .setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                }else {
                    holder.getView(R.id.ll_content)
                            .setBackgroundColor(mContext.getResources().getColor(R.color.color_bg_gray));
                }
                // The keys must match the server's row field names exactly. A missing key makes
                // getString return null, which is concatenated into the text as "null".
                holder.setText(R.id.tv_title,json.getString("MineName"));
                holder.setText(R.id.tv_staff,"三违人员: "+json.getString("StatffName"));
                holder.setText(R.id.tv_type,"三违类型: "+json.getString("ViolationTypeName"));
                holder.setText(R.id.tv_time,"三违时间: "+json.getString("CheckDate"));
                holder.setText(R.id.tv_address,"三违描述: "+json.getString("DesText"));
                holder.setText(R.id.tv_deal_method,"处理方式: "+json.getString("DealModeName"));
            }
        };
        //加载adapter
        list_real.setAdapter(adapter);

        list_real.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole clicked row is serialized back to a JSON string and passed as the
                // "content" extra. This depends on dataList being the same array the adapter
                // displays.
                JSONObject jsonObject = dataList.getJSONObject(position);
                String content = jsonObject.toJSONString();
                Intent intent = new Intent(ThreeViolationSearchActivity.this
                        ,ThreeViolationDetailActivity.class);
                intent.putExtra("content",content);
                startActivity(intent);
            }
        });
        // First load, using page 1 and the defaults read above.
        getThreeViolationData();
    }
    //三违管理初始
    private void getThreeViolationData(){
        // Opens the progress dialog; both callbacks hide it. The query values are concatenated as
        // they are, with mineType and mineSize fixed at "0" and rows set to pageSize (20).
        showProgress(true);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getThreeViolation2()+"?unitId="+unitId
                        +"&beginDate="+checkStart
                        +"&endDate="+checkEnd
                        +"&regionId="+regionId
                        +"&mineType="+"0"
                        +"&mineSize="+"0"
                        +"&ViolationType="+violationId
                        +"&EducationType="+measureId
                        +"&contxt="+key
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
                        // The response is expected to be an object holding a "rows" array. That
                        // array replaces dataList, and an empty array hides the list and shows the
                        // no-data text instead.
                        JSONObject data = JSONObject.parseObject(response);
                        dataList = data.getJSONArray("rows");
                        if (!dataList.isEmpty()){
                            list_real.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        }else {
                            list_real.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.setData(dataList);
                    }
                });
    }
    //三违加载更多
    private void loadMoreData(){
        // Uses the same URL as the first-page fetch, differing only in the already incremented
        // pageIndex.
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getThreeViolation2()+"?unitId="+unitId
                        +"&beginDate="+checkStart
                        +"&endDate="+checkEnd
                        +"&regionId="+regionId
                        +"&mineType="+"0"
                        +"&mineSize="+"0"
                        +"&ViolationType="+violationId
                        +"&EducationType="+measureId
                        +"&contxt="+key
                        +"&page="+pageIndex
                        +"&rows="+pageSize)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        // Undoing the increment keeps pageIndex pointing at the last page actually
                        // loaded, so a retry requests the same page.
                        pageIndex = pageIndex - 1;
                        showDialog(getResources().getString(R.string.request_failure));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject data = JSONObject.parseObject(response);
                        JSONArray dataList1 = data.getJSONArray("rows");
                        // The new page is appended to the existing rows and the grown array is
                        // handed back to the adapter. The empty-state views are not touched here,
                        // so an empty page simply adds nothing.
                        dataList.addAll(dataList1);
                        adapter.setData(dataList);
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result of 101 for request 100 applies. Every criterion is then overwritten from
        // the returned extras, becoming null if an extra is absent, and the page is reset to 1 so
        // the refetch replaces the list.
        if (requestCode == 100 && resultCode == 101){
            pageIndex = 1;
            unitId = data.getStringExtra("unitId");
            unitName = data.getStringExtra("unitName");
            checkStart = data.getStringExtra("checkStart");
            checkEnd = data.getStringExtra("checkEnd");
            proId = data.getStringExtra("proId");
            proName = data.getStringExtra("proName");
            levelId = data.getStringExtra("levelId");
            levelName = data.getStringExtra("levelName");
            violationName = data.getStringExtra("violationName");
            violationId = data.getStringExtra("violationId");
            measureName = data.getStringExtra("measureName");
            measureId = data.getStringExtra("measureId");
            departId = data.getStringExtra("departId");
            departName = data.getStringExtra("departName");
            getThreeViolationData();

        }
    }
}
