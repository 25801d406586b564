/*
 * Lists management personnel for the region in a single request of up to 200 rows, made once on
 * start and again on every pull-to-refresh. The request is a GET to the leader-data address from
 * preferences, and the response's "rows" array replaces the shown list. Row taps open
 * StaffDetailActivity with the row's JSON. The adapter callbacks open TrailActivity with the
 * person's ids and times, or StaffDetailActivity with the whole item.
 */
package com.zenrilin.qhny.ui.staff;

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
import com.zenrilin.qhny.adapter.PersonAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class DownWellLeaderListActivity extends BaseActivity implements PersonAdapter.ItemClickListener {

    private RefreshLayout refreshLayout; // 分页
    private ListView list_person;
    private TextView tv_no_data;
    private PersonAdapter adapter;
    /**
     * pageIndex is sent as the page query parameter and pageSize as rows, so the first load asks
     * for up to 200 rows of page 1.
     */
    private int pageIndex = 1, pageSize = 200;
    private JSONArray dataList;
    /**
     * Read from the intent extras and passed into getDownHolePerson on every load.
     */
    private String unitId, statusId, followType;
    private int regionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // Read once from preferences; it is the only caller-specific value placed in the leader
        // query string.
        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = getIntent().getStringExtra("unitId");
        statusId = getIntent().getStringExtra("statusId");
        followType = getIntent().getStringExtra("followType");
        String title = getIntent().getStringExtra("title");
        tv_no_data = findViewById(R.id.tv_no_data);
        TextView tv_title = findViewById(R.id.tv_title);
        // Unlike the search screen, the title comes verbatim from the "title" extra.
        tv_title.setText(title);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        list_person = findViewById(R.id.list_person);
        adapter = new PersonAdapter(this, dataList);
        list_person.setAdapter(adapter);
        adapter.setItemClickListener(this);

        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DownWellLeaderListActivity.this, StaffDetailActivity.class);
                // Position i indexes dataList, which each successful load replaces and pushes to
                // the adapter, keeping the two aligned.
                intent.putExtra("staff",dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // Auto load-more is on, so the footer fires as soon as the list is scrolled to its end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Posted with a 0 ms delay, so it runs on the next pass of the main loop.
                // pageIndex is reset to 1 so the reload starts from the first page.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDownHolePerson(regionId, unitId, statusId, followType);
                    }
                }, 0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        refreshLayout.finishLoadMore();
                    }
                }, 0);
            }
        });

        // Loads immediately on creation, so the list is filled without waiting for a gesture.
        getDownHolePerson(regionId, unitId, statusId, followType);
    }

    private void getDownHolePerson(int regionId, String unitId, String statusId, String followType) {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        json.put("statusId", statusId);
        json.put("followType", followType);
        json.put("pageIndex", pageIndex);
        json.put("pageSize", pageSize);

        // Builds the query from the regionId argument and the current pageIndex and pageSize.
        // unitId, deviceId, statusId and followType are fixed at -1 and WorkTypeName is a fixed
        // value. For example, with regionId 7 on first load, the query ends in page=1&rows=200.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getLeaderData()
                        + "?regionId=" + regionId + "&unitId=-1&deviceId=-1&statusId=-1&followType=-1&WorkTypeName=管理人员&page="
                        + pageIndex+"&rows="+pageSize)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Ends the refresh header on failure as well as on success.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // A null or empty body gets a fixed failure message, since it cannot be
                        // parsed.
                        if (response != null && !response.isEmpty()) {
                            JSONObject json = JSONObject.parseObject(response);
                            // Success is judged by the presence of a "rows" key rather than an
                            // IsSuccess flag; without that key, the raw response text is shown in
                            // the dialog.
                            if (json.containsKey("rows")){
                                // Replaces the list reference on each load, so earlier rows are
                                // discarded.
                                dataList = json.getJSONArray("rows");
                                // An empty result hides the list and shows the no-data text.
                                if (dataList.size() > 0) {
                                    list_person.setVisibility(View.VISIBLE);
                                    tv_no_data.setVisibility(View.GONE);
                                } else {
                                    list_person.setVisibility(View.GONE);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }
                                adapter.setData(dataList);
                            }else {
                                showDialog(response);
                            }
                        } else {
                            showDialog("获取领导数据失败！");
                        }
                    }
                });
    }

    private void loadMoreData(int regionId, String unitId, String statusId, String followType) {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        json.put("statusId", statusId);
        json.put("followType", followType);
        json.put("pageIndex", pageIndex);
        json.put("pageSize", pageSize);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownPerson())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        showDialog(getResources().getString(R.string.request_failure));

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishLoadMore();
                        JSONObject json = JSONObject.parseObject(response);
                        Boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray list = json.getJSONArray("Data");
                            dataList.addAll(list);
                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }

    @Override
    public void itemCallBack(JSONObject item) {
        Intent intent = new Intent(this, TrailActivity.class);
        // Copies the person's id, unit, time fields and name into extras for the trail screen.
        intent.putExtra("staffId", item.getString("StaffId"));
        intent.putExtra("unitId", item.getString("UnitId"));
        intent.putExtra("downTime", item.getString("DownTime"));
        intent.putExtra("passTime", item.getString("PassTime"));
        intent.putExtra("staffName",item.getString("StaffName"));
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void nameCallBack(JSONObject item) {
        Intent intent = new Intent(this, StaffDetailActivity.class);
        // Passes the whole item as a JSON string, the same form the row-tap handler uses.
        intent.putExtra("staff", item.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
