/*
 * Shows the status entries for one subsystem of a unit; OtherUploadActivity opens it with a row's
 * Id as the subsystem and its FullName as the title. It posts the unit and subsystem ids as JSON
 * to the same upload-detail endpoint and shows the returned Data array in UpLoadDetailAdapter, or
 * a no-data text if the array is empty. Pull-to-refresh repeats the request. Its rows have no
 * click handler, so navigation stops at this screen.
 */
package com.zenrilin.qhny.ui.analyse;

import android.content.Intent;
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

/**
 * Registers with AppManager on creation and reuses the activity_upload_detail layout.
 */
public class OtherUploadDetailActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private TextView tv_no_data;
    private ListView list_alarm;
    private UpLoadDetailAdapter adapter;
    /**
     * Seeds the adapter as an empty array and is replaced by each successful reply.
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
        // If an extra is missing, the title includes the text "null".
        tv_title.setText(unitName+title+"传输状态");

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
                // onRefresh returns first; page is reset before the same ids are requested again.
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
        // Adapter starts on the empty array; later replies reach it through setData.
        adapter = new UpLoadDetailAdapter(this, dataList);
        list_alarm.setAdapter(adapter);

        getDetailList(subSysId, unitId);
    }

    /**
     * Posts {"subSysId", "unitId"} to the upload-detail URL; error and response both hide the
     * dialog and end the refresh, so another pull is possible.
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
                            // Data replaces dataList; an empty array hides the list and shows the
                            // no-data text.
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
