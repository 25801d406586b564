/*
 * Lists the transmission status rows of one subsystem at one unit, fetched from a server endpoint.
 * initView reads the unit and system ids from the Intent, wires pull-to-refresh and the adapter,
 * then calls getDetailList. That request's callback hands the returned array to initData, which
 * filters it into dataList and switches between the list and the empty-state text. A
 * pull-to-refresh repeats the same request and replaces the shown rows.
 */
package com.zenrilin.qhny.ui.analyse;

import android.os.Bundle;
import android.view.View;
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

public class UpLoadDetailActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView list_alarm;
    private JSONArray dataList;
    private UpLoadDetailAdapter adapter;
    private String key, statusId, typeId, typeName;
    private int page = 1, pageSize = 50;
    /**
     * These are only defaults: initView overwrites both with the "unitId" and "systemId" extras
     * before the first request.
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
        unitId = getIntent().getStringExtra("unitId");
        subSysId = getIntent().getStringExtra("systemId");
        String systemName = getIntent().getStringExtra("title");
        String unitName = getIntent().getStringExtra("unitName");
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(unitName+systemName+"传输状态");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Posting with zero delay runs the reload from the layout's message queue after
                // onRefresh has returned, rather than inside it.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getDetailList(subSysId,unitId);
                    }
                }, 0);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        list_alarm = findViewById(R.id.list_alarm);
        adapter = new UpLoadDetailAdapter(UpLoadDetailActivity.this, dataList);
        list_alarm.setAdapter(adapter);
        getDetailList(subSysId,unitId);
    }

    private void getDetailList(String systemID, String unitId) {
        // Sends {"subSysId": ..., "unitId": ...} as a JSON body by POST to the URL from
        // PreferenceManager.getUpLoadDetail.
        showProgress(true);
        JSONObject object = new JSONObject();
        object.put("subSysId",systemID);
        object.put("unitId",unitId);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getUpLoadDetail())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks first hide the dialog and end the refresh animation, so
                        // neither stays on screen whatever the outcome.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // Data is read only when IsSuccess is true. Otherwise the server's Message
                        // is unescaped through EscapeUtils and shown in a dialog.
                        boolean success = jsonObject.getBoolean("IsSuccess");
                        if (success) {
                            JSONArray array = jsonObject.getJSONArray("Data");
                            initData(array);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    private void initData(JSONArray array) {
        // Clearing first makes each response replace the previous rows, and dataList is the same
        // array the adapter was built with. Rows with an empty UploadStatusName are skipped, so a
        // response made up only of such rows shows the no-data text.
        dataList.clear();
        for (int i = 0; i < array.size(); i++) {
            if(!array.getJSONObject(i).getString("UploadStatusName").equals("")){
                dataList.add(array.getJSONObject(i));
            }
        }
        if (dataList.size() > 0) {
            list_alarm.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_alarm.setVisibility(View.GONE);
        }
        adapter.setData(dataList);
    }

}
