/*
 * Lists the status entries for one subsystem of a unit. It reads the unit and subsystem from the
 * launching intent, posts them as JSON to the upload-detail endpoint, and shows the returned Data
 * array through UpLoadDetailAdapter, or a no-data text when the array is empty. Pull-to-refresh
 * repeats the same request. Tapping a row opens OtherUploadDetailActivity for that row, passing
 * its Id as the new subsystem and its FullName as the title, so dataList has to stay the array the
 * adapter is showing.
 */
package com.zenrilin.qhny.ui.analyse;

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
import com.zenrilin.qhny.adapter.UpLoadDetailAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Registers itself with AppManager on creation and uses the activity_upload_detail layout.
 */
public class OtherUploadActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView list_alarm;
    private UpLoadDetailAdapter adapter;
    /**
     * Starts empty to seed the adapter and is replaced by each successful reply; the item click
     * handler indexes into it, so it must match what adapter.setData last received.
     */
    private JSONArray dataList;

    private int page = 1;
    private int pageSize = 50;
    private String typeId;
    private String typeName;
    private String statusId;
    private String key;
    private String unitName;
    /**
     * These "0" defaults are overwritten in initView by the intent extras, which are null if
     * absent.
     */
    private String unitId = "0";
    private String subSysId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_detail);
        AppManager.getAppManager().addActivity(this);

        initView();
    }

    private void initView() {
        dataList = new JSONArray();
        Intent intent = getIntent();
        unitId = intent.getStringExtra("unitId");
        subSysId = intent.getStringExtra("systemId");
        String title = intent.getStringExtra("title");
        unitName = intent.getStringExtra("unitName");

        TextView tv_title = findViewById(R.id.tv_title);
        // If an extra is missing, the title text includes "null".
        tv_title.setText(unitName + title + "传输状态");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Auto load-more is off, so only a pull reloads the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A zero delay defers the reload to a later pass of the layout's message queue, so
                // onRefresh returns first; page goes back to 1 and the same subsystem and unit are
                // requested again.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getDetailList(subSysId, unitId);
                    }
                }, 0);
            }
        });

        tv_no_data = findViewById(R.id.tv_no_data);
        list_alarm = findViewById(R.id.list_alarm);
        // Adapter starts on the empty array; later data reaches it through setData.
        adapter = new UpLoadDetailAdapter(this, dataList);
        list_alarm.setAdapter(adapter);
        list_alarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes dataList directly, which lines up with the adapter because both
                // were set from the same reply.
                JSONObject object = dataList.getJSONObject(position);
                Intent intent = new Intent(OtherUploadActivity.this, OtherUploadDetailActivity.class);
                intent.putExtra("unitId", unitId);
                // Row Id becomes the next screen's subsystem id, while the unit id stays the same.
                intent.putExtra("systemId", object.getString("Id"));
                intent.putExtra("title", object.getString("FullName"));
                intent.putExtra("unitName", unitName);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        getDetailList(subSysId, unitId);
    }

    /**
     * Posts {"subSysId", "unitId"} to the upload-detail URL; both outcomes hide the dialog and end
     * the refresh, so another pull is possible.
     */
    private void getDetailList(String systemId, String unitId) {
        showProgress(true);

        JSONObject object = new JSONObject();
        object.put("subSysId", systemId);
        object.put("unitId", unitId);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")//添加标题
                .url(PreferenceManager.getInstance().getUpLoadDetail())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String str, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject object = JSONObject.parseObject(str);
                        boolean flag = object.getBoolean("IsSuccess");
                        if (flag) {
                            // Data replaces dataList; an empty array shows the no-data text
                            // instead of the list.
                            dataList = object.getJSONArray("Data");
                            if (dataList.size() > 0) {
                                list_alarm.setVisibility(View.VISIBLE);
                                tv_no_data.setVisibility(View.GONE);
                            } else {
                                tv_no_data.setVisibility(View.VISIBLE);
                                list_alarm.setVisibility(View.GONE);
                            }

                            adapter.setData(dataList);
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }
}
