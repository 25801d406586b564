/*
 * Shows a paged, filterable list of people for one unit, fetched from the down-person address
 * stored in preferences. The current filter values live in fields. The filter icon passes them to
 * PersonSearchActivity with request code 120, and a result code of 111 copies the returned values
 * back and reloads from page 1. Pull-to-refresh resets pageIndex to 1 and replaces the list, while
 * load-more increments pageIndex and appends the next page. Both requests send the same JSON body
 * built from the current fields. Row taps and the adapter's two callbacks open StaffDetailActivity
 * or TrailActivity for the chosen person.
 */
package com.zenrilin.qhny.ui.staff;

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

public class DownHoleSearchActivity extends BaseActivity implements PersonAdapter.ItemClickListener {

    private RefreshLayout refreshLayout; // 分页
    private ListView list_person;
    private TextView tv_no_data;
    private PersonAdapter adapter;
    /**
     * Filter values sent with every request. They stay empty strings until the filter screen
     * returns values, and key is sent under the conTxt name.
     */
    private String department = "", deviceId = "", dutyName = "", key = "";
    /**
     * Both start at "-1". They are forwarded unchanged to the filter screen and the request body
     * until a filter result replaces them.
     */
    private String statusId = "-1", followType = "-1";
    /**
     * pageIndex is 1-based and pageSize is 5 rows per request. For example, after two successful
     * load-mores pageIndex is 3, which asks the server for rows 11 to 15.
     */
    private int pageIndex = 1, pageSize = 5;
    private String unitId;
    private int regionId;
    /**
     * Backing list for the adapter and for row-click lookups. A refresh swaps in the server's
     * array, and a load-more appends to whichever array is current.
     */
    private JSONArray dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list_search);
        // Nothing is requested here, so the list stays empty until a refresh gesture or a filter
        // result triggers a load.
        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        // Fixed for the life of the screen. It goes into every request and is handed on to the
        // filter screen.
        unitId = getIntent().getStringExtra("unitId");
        String title = getIntent().getStringExtra("name");
        regionId = PreferenceManager.getInstance().getRegionId();
        tv_no_data = findViewById(R.id.tv_no_data);
        TextView tv_title = findViewById(R.id.tv_title);
        // The "name" extra is shown with a fixed suffix appended to it.
        tv_title.setText(title + "人员查询");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Plays the reverse slide so leaving mirrors the right_in/left_out used when
                // screens open.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ImageView iv_filter = findViewById(R.id.iv_filter);
        iv_filter.setVisibility(View.VISIBLE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownHoleSearchActivity.this, PersonSearchActivity.class);
                // Sends the current filter values so the search screen can start from them; the
                // chosen values come back through onActivityResult under request code 120.
                intent.putExtra("type", "2");
                intent.putExtra("department",department);
                intent.putExtra("deviceId",deviceId);
                intent.putExtra("dutyName",dutyName);
                intent.putExtra("unitId",unitId);
                intent.putExtra("statusId",statusId);
                intent.putExtra("followType",followType);
                startActivityForResult(intent, 120);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page loads only when the user drags the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Waits 1000 ms before requesting. pageIndex is reset first so the response
                // replaces the list rather than extending it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDownHolePerson(regionId, unitId, department, deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request. loadMoreData steps it
                        // back on failure so the same page can be retried.
                        pageIndex++;
                        loadMoreData(regionId, unitId,department,deviceId, dutyName, pageIndex, pageSize);
                    }
                }, 1000);
            }
        });

        list_person = findViewById(R.id.list_person);
        // The adapter starts with the same JSONArray instance. Later responses are pushed to it
        // through setData.
        adapter = new PersonAdapter(this, dataList);
        list_person.setAdapter(adapter);
        adapter.setItemClickListener(this);

        list_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DownHoleSearchActivity.this, StaffDetailActivity.class);
                // Position i indexes dataList directly, so dataList must hold exactly what the
                // adapter is showing. Every response path calls setData with it for that reason.
                intent.putExtra("staff",dataList.getJSONObject(i).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    private void getDownHolePerson(int regionId, String unitId, String department, String deviceId,
                                   String dutyName, int pageIndex, int pageSize) {
        // Opens the progress dialog, which both callbacks hide with dialog.hide().
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        // Keys are sent exactly as written. Department and DutyName are capitalised, unlike the
        // field names and the other keys.
        json.put("Department", department);
        json.put("deviceId", deviceId);
        json.put("DutyName", dutyName);
        json.put("statusId", statusId);
        json.put("followType", followType);
        json.put("conTxt", key);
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
                        // Ends the refresh header in both outcomes so the spinner never stays
                        // visible.
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject json = JSONObject.parseObject(response);
                        // The response is read as an object carrying IsSuccess, with Data holding
                        // the rows on success and Message holding the error text otherwise.
                        Boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess) {
                            // Replaces the reference rather than merging into it, so a refresh
                            // drops any pages appended earlier.
                            dataList = json.getJSONArray("Data");
                            // An empty page hides the list and shows the no-data text instead.
                            if (dataList.size() > 0) {
                                list_person.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                list_person.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.VISIBLE);
                            }
                            adapter.setData(dataList);
                        } else {
                            // The server's Message is unescaped before it is shown in the dialog.
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }


    @Override
    public void itemCallBack(JSONObject item) {
        Intent intent = new Intent(this, TrailActivity.class);
        // Copies the person's id, unit and time fields into extras for the trail screen.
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
        intent.putExtra("staff", item.toJSONString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the filter screen's request 120 returning result 111. Any other result
        // leaves the previous filter in place.
        if (requestCode == 120 && resultCode == 111) {
            // Starting again at page 1 makes the new filter's results replace the old list instead
            // of continuing its paging.
            pageIndex = 1;
            dutyName = data.getStringExtra("dutyName");
            deviceId = data.getStringExtra("deviceId");
            department = data.getStringExtra("department");
            statusId = data.getStringExtra("statusId");
            key = data.getStringExtra("key");
            followType = data.getStringExtra("followType");
            // 重新请求搜索数据
            getDownHolePerson(regionId,unitId, department, deviceId, dutyName, pageIndex, pageSize);
        }
    }

    private void loadMoreData(int regionId, String unitId, String department, String deviceId,
                              String dutyName, int pageIndex, int pageSize) {
        // Passes false here, while a full reload passes true to the same helper.
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("regionId", regionId);
        json.put("unitId", unitId);
        json.put("Department", department);
        json.put("deviceId", deviceId);
        json.put("DutyName", dutyName);
        json.put("statusId", statusId);
        json.put("followType", followType);
        json.put("conTxt", key);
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
                        // Rolls the page back after a network error. For example, if pageIndex 3
                        // fails it returns to 2, so the next swipe requests page 3 again.
                        DownHoleSearchActivity.this.pageIndex--;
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
                            // Appends the new page to the current array, then hands the grown
                            // array back to the adapter.
                            dataList.addAll(list);
                            adapter.setData(dataList);
                        } else {
                            // A server-side failure also rolls the page number back, matching the
                            // network-error path.
                            DownHoleSearchActivity.this.pageIndex--;
                            showDialog(EscapeUtils.unescape(json.getString("Message")));
                        }
                    }
                });
    }
}
