/*
 * Shows, for each unit returned by the network-data endpoint, which monitored subsystems report an
 * upload status, and opens a detail screen for a tapped subsystem. initView wires the back button,
 * pull-to-refresh and the list adapter, then calls getDownHolePerson. That method posts regionId,
 * pageIndex and pageSize as JSON to the URL from PreferenceManager. On success the Data array goes
 * to setStatusData, which rebuilds the shared dataList into one row per unit, each with a
 * childList of subsystem entries, and hands it to the adapter. Taps come back through
 * itemCallBack, because this activity registers itself as the adapter's ItemClickListener.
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
import com.zenrilin.qhny.adapter.NetWorkAdapter;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class NetWorkNormalActivity extends BaseActivity implements NetWorkAdapter.ItemClickListener {

    private ListView list_network;
    private TextView tv_no_data;

    /**
     * Rows shown by the list. It is created once in initView and passed to the adapter, then
     * cleared and refilled in place by each successful response, so the same instance is kept
     * throughout.
     */
    private JSONArray dataList;

    private NetWorkAdapter adapter;
    private RefreshLayout refreshLayout;

    private int regionId = 50;
    /**
     * Neither paging field is changed anywhere in this class, so every request, refreshes
     * included, asks for page 1 with up to 60 entries.
     */
    private int pageIndex = 1;
    private int pageSize = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_normal);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        dataList = new JSONArray();
        regionId = PreferenceManager.getInstance().getRegionId();

        ((TextView) findViewById(R.id.tv_title)).setText("上传状态监测");

        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing screen uses the left_in/right_out slide
                // instead of the default transition.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used, since paging stays on the first page and there is
        // nothing further to load.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The request is posted to the layout's view queue with no delay, so it runs after
                // this callback returns. It reuses the regionId field read in initView.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDownHolePerson(regionId);
                    }
                }, 0);
            }
        });
        tv_no_data = findViewById(R.id.tv_no_data);
        list_network = (ListView) findViewById(R.id.list_network);
        // The adapter and its listener are set up before the first request, because the response
        // handler calls adapter.setData and the tap path depends on setItemClickListener.
        adapter = new NetWorkAdapter(this, dataList);
        list_network.setAdapter(adapter);
        this.adapter.setItemClickListener(this);
        getDownHolePerson(regionId);
    }

    /**
     * Sends one POST with a JSON body such as {"regionId":50,"pageIndex":1,"pageSize":60} and
     * handles the reply in the callbacks below. The regionId parameter shadows the field of the
     * same name.
     */
    private void getDownHolePerson(int regionId) {
        showProgress(true);

        JSONObject requestJson = new JSONObject();
        requestJson.put("regionId", regionId);
        requestJson.put("pageIndex", pageIndex);
        requestJson.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getNetWorkData())
                .content(requestJson.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks first hide the dialog and end the refresh animation, so a
                        // pull-to-refresh stops spinning whether the call fails or answers.
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // dataList is left untouched here, so rows from an earlier successful load
                        // stay on screen.
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();

                        JSONObject jsonObject = JSONObject.parseObject(response);

                        // Only an IsSuccess of true rebuilds the rows. Otherwise the server's
                        // Message is shown after EscapeUtils.unescape, and the current rows are
                        // kept.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray dataStr = jsonObject.getJSONArray("Data");
                            setStatusData(dataStr);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Turns each unit in array into a row holding its Name, Id and a childList. For each of nine
     * Sys_ fields whose value is exactly "1", "2" or "3", a child entry copies the unit's Id and
     * Name, keeps that value as statusId, and adds a fixed SystemId and SystemName. Any other
     * value, including null or "0", leaves that subsystem out.
     */
    private void setStatusData(JSONArray array) {
        // a refresh reloads the same page, so replace the previous entries
        dataList.clear();
        for (int i = 0; i < array.size(); i++) {
            JSONObject itemData = new JSONObject();
            JSONObject itemJSON = array.getJSONObject(i);
            JSONArray childList = new JSONArray();
            itemData.put("Name", itemJSON.getString("Name"));
            itemData.put("Id", itemJSON.getString("Id"));
            // Example: with Sys_安全监控 "2", Sys_提升 "0" and the other Sys_ fields absent, this block
            // adds an entry with statusId "2" and SystemId "1001". The Sys_提升 block adds nothing,
            // and the fixed entry at the end follows, giving two children.
            if (itemJSON.getString("Sys_安全监控") != null && (itemJSON.getString("Sys_安全监控").equals("1") || itemJSON.getString("Sys_安全监控").equals("2") || itemJSON.getString("Sys_安全监控").equals("3"))) {
                JSONObject safetyJson = new JSONObject();
                safetyJson.put("Id", itemJSON.getString("Id"));
                safetyJson.put("Name", itemJSON.getString("Name"));
                safetyJson.put("statusId", itemJSON.getString("Sys_安全监控"));
                safetyJson.put("SystemId", "1001");
                safetyJson.put("SystemName", "安全监控");
                childList.add(safetyJson);
            }

            // Children are appended in the order of these blocks, and that is the order the
            // adapter receives. The null check comes first so equals is never called on a missing
            // field.
            if (itemJSON.getString("Sys_人员定位") != null && (itemJSON.getString("Sys_人员定位").equals("1") || itemJSON.getString("Sys_人员定位").equals("2") || itemJSON.getString("Sys_人员定位").equals("3"))) {
                JSONObject pepoleJson = new JSONObject();
                pepoleJson.put("Id", itemJSON.getString("Id"));
                pepoleJson.put("Name", itemJSON.getString("Name"));
                pepoleJson.put("statusId", itemJSON.getString("Sys_人员定位"));
                pepoleJson.put("SystemId", "1002");
                pepoleJson.put("SystemName", "人员定位");
                childList.add(pepoleJson);
            }

            if (itemJSON.getString("Sys_皮带运输") != null && (itemJSON.getString("Sys_皮带运输").equals("1") || itemJSON.getString("Sys_皮带运输").equals("2") || itemJSON.getString("Sys_皮带运输").equals("3"))) {
                JSONObject beltJson = new JSONObject();
                beltJson.put("Id", itemJSON.getString("Id"));
                beltJson.put("Name", itemJSON.getString("Name"));
                beltJson.put("statusId", itemJSON.getString("Sys_皮带运输"));
                beltJson.put("SystemId", "1004");
                beltJson.put("SystemName", "皮带运输");
                childList.add(beltJson);
            }

            // The SystemName here differs from the Sys_ key it reads. itemCallBack passes this
            // SystemName on as the detail screen's title.
            if (itemJSON.getString("Sys_提升") != null && (itemJSON.getString("Sys_提升").equals("1") || itemJSON.getString("Sys_提升").equals("2") || itemJSON.getString("Sys_提升").equals("3"))) {
                JSONObject liftJson = new JSONObject();
                liftJson.put("Id", itemJSON.getString("Id"));
                liftJson.put("Name", itemJSON.getString("Name"));
                liftJson.put("statusId", itemJSON.getString("Sys_提升"));
                liftJson.put("SystemId", "1007");
                liftJson.put("SystemName", "提升系统");
                childList.add(liftJson);
            }

            if (itemJSON.getString("Sys_主排水") != null && (itemJSON.getString("Sys_主排水").equals("1") || itemJSON.getString("Sys_主排水").equals("2") || itemJSON.getString("Sys_主排水").equals("3"))) {
                JSONObject pumpJson = new JSONObject();
                pumpJson.put("Id", itemJSON.getString("Id"));
                pumpJson.put("Name", itemJSON.getString("Name"));
                pumpJson.put("statusId", itemJSON.getString("Sys_主排水"));
                pumpJson.put("SystemId", "1009");
                pumpJson.put("SystemName", "排水系统");
                childList.add(pumpJson);
            }

            if (itemJSON.getString("Sys_压风") != null && (itemJSON.getString("Sys_压风").equals("1") || itemJSON.getString("Sys_压风").equals("2") || itemJSON.getString("Sys_压风").equals("3"))) {
                JSONObject pressJson = new JSONObject();
                pressJson.put("Id", itemJSON.getString("Id"));
                pressJson.put("Name", itemJSON.getString("Name"));
                pressJson.put("statusId", itemJSON.getString("Sys_压风"));
                pressJson.put("SystemId", "1010");
                pressJson.put("SystemName", "压风系统");
                childList.add(pressJson);
            }
            if (itemJSON.getString("Sys_瓦斯抽采") != null && (itemJSON.getString("Sys_瓦斯抽采").equals("1") || itemJSON.getString("Sys_瓦斯抽采").equals("2") || itemJSON.getString("Sys_瓦斯抽采").equals("3"))) {
                JSONObject wsJson = new JSONObject();
                wsJson.put("Id", itemJSON.getString("Id"));
                wsJson.put("Name", itemJSON.getString("Name"));
                wsJson.put("statusId", itemJSON.getString("Sys_瓦斯抽采"));
                wsJson.put("SystemId", "1015");
                wsJson.put("SystemName", "瓦斯抽采");
                childList.add(wsJson);
            }

            if (itemJSON.getString("Sys_主通风") != null && (itemJSON.getString("Sys_主通风").equals("1") || itemJSON.getString("Sys_主通风").equals("2") || itemJSON.getString("Sys_主通风").equals("3"))) {
                JSONObject fanJson = new JSONObject();
                fanJson.put("Id", itemJSON.getString("Id"));
                fanJson.put("Name", itemJSON.getString("Name"));
                fanJson.put("statusId", itemJSON.getString("Sys_主通风"));
                fanJson.put("SystemId", "1016");
                fanJson.put("SystemName", "通风系统");
                childList.add(fanJson);
            }

            if (itemJSON.getString("Sys_架空人车") != null && (itemJSON.getString("Sys_架空人车").equals("1") || itemJSON.getString("Sys_架空人车").equals("2") || itemJSON.getString("Sys_架空人车").equals("3"))) {
                JSONObject carJson = new JSONObject();
                carJson.put("Id", itemJSON.getString("Id"));
                carJson.put("Name", itemJSON.getString("Name"));
                carJson.put("statusId", itemJSON.getString("Sys_架空人车"));
                carJson.put("SystemId", "1023");
                carJson.put("SystemName", "架空人车");
                childList.add(carJson);
            }
            // Appended for every unit whatever the response holds, always with statusId "1", so
            // each row has at least one child. itemCallBack matches it by its SystemName and
            // ignores taps on it.
            JSONObject liveJson = new JSONObject();
            liveJson.put("Id", itemJSON.getString("Id"));
            liveJson.put("Name", itemJSON.getString("Name"));
            liveJson.put("statusId", "1");
            liveJson.put("SystemId", "10000");
            liveJson.put("SystemName", "工业视频");
            childList.add(liveJson);

            itemData.put("childList", childList);
            dataList.add(itemData);
        }

        // An empty Data array leaves dataList empty after the clear, which shows the no-data text
        // in place of the list.
        if (dataList.size() > 0) {
            list_network.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            list_network.setVisibility(View.GONE);
        }
        // Passes back the same dataList instance the adapter was constructed with.
        this.adapter.setData(dataList);
    }

    @Override
    public void itemCallBack(String id, String name, String systemId, String systemName) {
        // Taps on the fixed video entry do nothing. Every other child opens UpLoadDetailActivity
        // with the unit and subsystem identifiers, using SystemName as its title.
        if (systemName.equals("工业视频")) {

        } else {
            Intent intent = new Intent(this, UpLoadDetailActivity.class);
            intent.putExtra("unitId", id);
            intent.putExtra("systemId", systemId);
            intent.putExtra("unitName", name);
            intent.putExtra("title", systemName);
            startActivity(intent);
            // Paired with startActivity so the detail screen slides in, the reverse of the back
            // animation set in initView.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
