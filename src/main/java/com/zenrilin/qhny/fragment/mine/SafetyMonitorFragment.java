/*
 * Builds a safety-monitoring screen for one unit, whose id comes from the fragment arguments, as
 * three grids: four alarm-status counts, twelve per-subsystem device counts, and a menu of
 * function pages. Tapping an entry opens another activity, passing the unitId plus status and type
 * filters, or unitName. getMineData fetches the unit's name into unitName, and getRealData fetches
 * the counts. setSafety writes those counts into the same JSONObjects the two count adapters were
 * built on, matched by fixed list positions. Pull-to-refresh calls getRealData again after a
 * one-second delay, and each request reports failure with a toast or a dialog.
 */
package com.zenrilin.qhny.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.analyse.FaultStatisticActivity;
import com.zenrilin.qhny.ui.analyse.UpLoadRecordActivity;
import com.zenrilin.qhny.ui.danger.FocusActivity;
import com.zenrilin.qhny.ui.device.DeviceListActivity;
import com.zenrilin.qhny.ui.safety.AnalogCurveChartActivity;
import com.zenrilin.qhny.ui.safety.ExceptionHistoryActivity;
import com.zenrilin.qhny.ui.safety.RealTimeExceptionActivity;
import com.zenrilin.qhny.ui.safety.SwitchBarMapActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CustomGridView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

//安全监测
public class SafetyMonitorFragment extends BaseFragment {

    /**
     * Kept as a field because the getRealData callbacks must call finishRefresh to end the
     * pull-to-refresh animation, whichever request they answer.
     */
    private RefreshLayout refreshLayout;
    /**
     * unitId is read once from the arguments and sent with every request and intent; unitName
     * stays null until getMineData succeeds, so intents sent before then carry a null unitName.
     */
    private String unitId, unitName;

    /**
     * Backing data for the alarm grid and the device grid; setSafety changes the entries' "number"
     * values in place, so the position of each entry must not change after initView builds it.
     */
    private JSONArray deviceList, alarmList;

    //页码
    private int pageIndex = 1;

    //每页条数
    private int pageSize = 100;

    /**
     * Adapters for the two count grids, kept so setSafety can hand them the updated lists after
     * each response.
     */
    private CommonAdapter deviceAdapter, alarmAdapter;

    /**
     * Each time the view is created, initView runs again, rebuilding every list and firing both
     * network requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_safety_monitor, container, false);
        initView(view);
        return view;
    }

    /**
     * Sets up the three grids and their click handlers first, and only then starts the two
     * requests, so the response handlers always find deviceList, alarmList and both adapters
     * already built.
     */
    private void initView(View view) {
        // Requires the fragment to have been created with an arguments Bundle; without one,
        // getArguments() returns null and this line throws.
        unitId = getArguments().getString("unitId");
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only the pull-down refresh gesture is used; auto-loading more content at the bottom is
        // turned off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // The reload is posted with a 1000 ms delay on the layout's view, so the refresh
                // header stays visible for at least a second before getRealData's callback calls
                // finishRefresh.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRealData(unitId);
                    }
                }, 1000);
            }
        });
        // The four alarm entries are held in the order alarm, fault, power cut, warning (statusId
        // 3, 4, 5, 2); setSafety writes the server totals back by these positions 0 to 3.
        alarmList = new JSONArray();
        JSONObject alarmData = new JSONObject();
        alarmData.put("name", "报警");
        // "*" is the placeholder count shown until the server answers; the adapter below checks
        // for it before treating the value as a number.
        alarmData.put("number", "*");
        alarmData.put("statusId", "3");
        alarmList.add(alarmData);
        JSONObject faultData = new JSONObject();
        faultData.put("name", "故障");
        faultData.put("statusId", "4");
        faultData.put("number", "*");
        alarmList.add(faultData);
        JSONObject cutData = new JSONObject();
        cutData.put("name", "断电");
        cutData.put("statusId", "5");
        cutData.put("number", "*");
        alarmList.add(cutData);
        JSONObject warnData = new JSONObject();
        warnData.put("name", "预警");
        warnData.put("statusId", "2");
        warnData.put("number", "*");
        alarmList.add(warnData);
        CustomGridView alarmGrid = (CustomGridView) view.findViewById(R.id.grid_alarm);
        // Colours each count by its value: once a real number has arrived, a count above zero
        // turns red and zero or less uses the normal font colour; the "*" placeholder leaves the
        // colour unchanged.
        alarmAdapter = new CommonAdapter<JSONObject>(getActivity(), alarmList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject json) {
                TextView NumberTv = holder.getView(R.id.tv_number);
                if (!json.getString("number").equals("*")) {
                    // getIntValue parses the string count, so "3" gives 3 and shows red, while "0"
                    // gives 0 and shows the normal colour.
                    if (json.getIntValue("number") > 0) {
                        NumberTv.setTextColor(getResources().getColor(R.color.color_font_red));
                    } else {
                        NumberTv.setTextColor(getResources().getColor(R.color.color_font_01));
                    }
                }
                holder.setText(R.id.tv_title, json.getString("name"));
                holder.setText(R.id.tv_number, json.getString("number"));
            }
        };
        alarmGrid.setAdapter(alarmAdapter);
        // Opens the real-time list filtered by this entry's status and by no subsystem type.
        alarmGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes alarmList directly, which holds because the adapter shows the list
                // in the same order.
                String title = alarmList.getJSONObject(pos).getString("name");
                String statusId = alarmList.getJSONObject(pos).getString("statusId");
                Intent intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", statusId);
                // "-1" for typeId means no subsystem filter, matching the "查全部" convention used in
                // the menu handler below.
                intent.putExtra("typeId", "-1");
                // The title shown on the opened page is the entry name plus "监测", so 报警 becomes
                // "报警监测".
                intent.putExtra("title", title + "监测");
                startActivity(intent);
            }
        });
        // Twelve subsystem entries, each with a subSysId that setSafety matches against the
        // server's Id field; setSafety also writes to hard-coded positions 0 to 11, so adding or
        // reordering an entry here means changing setSafety to match.
        deviceList = new JSONArray();
        JSONObject gasSensor = new JSONObject();
        gasSensor.put("name", "瓦斯");
        gasSensor.put("number", "*");
        gasSensor.put("subSysId", "1010");
        deviceList.add(gasSensor);
        JSONObject coSensor = new JSONObject();
        coSensor.put("name", "一氧化碳");
        coSensor.put("number", "*");
        coSensor.put("subSysId", "1031");
        deviceList.add(coSensor);
        JSONObject windSensor = new JSONObject();
        windSensor.put("name", "风速");
        windSensor.put("number", "*");
        windSensor.put("subSysId", "1051");
        deviceList.add(windSensor);
        JSONObject mainFanObj = new JSONObject();
        mainFanObj.put("name", "主扇");
        mainFanObj.put("number", "*");
        mainFanObj.put("subSysId", "2008");
        deviceList.add(mainFanObj);
        JSONObject localFanObj = new JSONObject();
        localFanObj.put("name", "局扇");
        localFanObj.put("number", "*");
        localFanObj.put("subSysId", "2007");
        deviceList.add(localFanObj);
        JSONObject smokeObj = new JSONObject();
        smokeObj.put("name", "烟雾");
        smokeObj.put("number", "*");
        smokeObj.put("subSysId", "2002");
        deviceList.add(smokeObj);
        JSONObject tempObj = new JSONObject();
        tempObj.put("name", "温度");
        tempObj.put("number", "*");
        tempObj.put("subSysId", "1021");
        deviceList.add(tempObj);
        JSONObject oxyObj = new JSONObject();
        oxyObj.put("name", "氧气");
        oxyObj.put("number", "*");
        oxyObj.put("subSysId", "1131");
        deviceList.add(oxyObj);
        JSONObject dustObj = new JSONObject();
        dustObj.put("name", "粉尘");
        dustObj.put("number", "*");
        dustObj.put("subSysId", "1111");
        deviceList.add(dustObj);
        JSONObject computerObj = new JSONObject();
        computerObj.put("name", "分站");
        computerObj.put("number", "*");
        computerObj.put("subSysId", "2012");
        deviceList.add(computerObj);
        JSONObject windGateObj = new JSONObject();
        windGateObj.put("name", "风门");
        windGateObj.put("number", "*");
        windGateObj.put("subSysId", "2003");
        deviceList.add(windGateObj);
        JSONObject feederSwitchBtn = new JSONObject();
        feederSwitchBtn.put("name", "馈电");
        feederSwitchBtn.put("number", "*");
        feederSwitchBtn.put("subSysId", "2006");
        deviceList.add(feederSwitchBtn);
        CustomGridView deviceGrid = (CustomGridView) view.findViewById(R.id.grid_safety);
        // Unlike the alarm grid, device counts are shown as plain text with no colouring.
        deviceAdapter = new CommonAdapter<JSONObject>(getActivity(), deviceList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, final JSONObject json) {
                holder.setText(R.id.tv_title, json.getString("name"));
                holder.setText(R.id.tv_number, json.getString("number"));
            }
        };
        deviceGrid.setAdapter(deviceAdapter);
        // Opens the real-time list for one subsystem: statusId "-1" asks for every status, and
        // typeId carries the tapped entry's subSysId, for example "1031" for the 一氧化碳 entry.
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String title = deviceList.getJSONObject(pos).getString("name");
                String subSysId = deviceList.getJSONObject(pos).getString("subSysId");
                Intent intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("typeId", subSysId);
                // The page title is the entry name plus "实时监测".
                intent.putExtra("title", title + "实时监测");
                startActivity(intent);
            }
        });
        //功能跳转列表
        final JSONArray tableList = new JSONArray();
        // Each menu entry holds a display name and a mipmap icon resource id; clicks are
        // dispatched on the name text, so a name changed here must also be changed in the matching
        // switch case.
        JSONObject ssData = new JSONObject();
        ssData.put("name", "实时数据");
        ssData.put("image", R.mipmap.sssj);
        tableList.add(ssData);
        JSONObject sycData = new JSONObject();
        sycData.put("name", "实时异常");
        sycData.put("image", R.mipmap.ssgz);
        tableList.add(sycData);
        JSONObject zdgz = new JSONObject();
        zdgz.put("name", "重点关注");
        zdgz.put("image", R.mipmap.wyyl);
        tableList.add(zdgz);
        JSONObject qstb = new JSONObject();
        qstb.put("name", "趋势曲线");
        qstb.put("image", R.mipmap.qxtb);
        tableList.add(qstb);
        JSONObject zztb = new JSONObject();
        zztb.put("name", "状态柱图");
        zztb.put("image", R.mipmap.zztb);
        tableList.add(zztb);
        JSONObject lsycbtn = new JSONObject();
        lsycbtn.put("name", "历史异常");
        lsycbtn.put("image", R.mipmap.lsyc);
        tableList.add(lsycbtn);
        JSONObject cqtjbtn = new JSONObject();
        cqtjbtn.put("name", "异常统计");
        cqtjbtn.put("image", R.mipmap.cqtj);
        tableList.add(cqtjbtn);
        JSONObject sbdybtn = new JSONObject();
        sbdybtn.put("name", "设备定义");
        sbdybtn.put("image", R.mipmap.sbdy);
        tableList.add(sbdybtn);
        JSONObject upLoadbtn = new JSONObject();
        upLoadbtn.put("name", "上传中断");
        upLoadbtn.put("image", R.mipmap.sbdy);
        CustomGridView tableGrid = (CustomGridView) view.findViewById(R.id.grid_table);
        // The menu grid uses a different item layout, with an icon and a label instead of a title
        // and a count.
        tableGrid.setAdapter(new CommonAdapter<JSONObject>(getActivity(), tableList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject json) {
                holder.setText(R.id.tv_item, json.getString("name"));
                // The icon was stored as an int resource id, so getIntValue returns it unchanged
                // for setImageResource.
                holder.setImageResource(R.id.iv_icon, json.getIntValue("image"));
            }
        });
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // The tapped entry's name picks the target page; a name with no matching case does
                // nothing.
                String itemStr = tableList.getJSONObject(pos).getString("name");
                switch (itemStr) {
                    case "实时数据":
                        final Intent bjs = new Intent(getActivity(), RealTimeExceptionActivity.class);
                        bjs.putExtra("unitId", unitId);
                        bjs.putExtra("statusId", "-1"); //查全部
                        bjs.putExtra("typeId", "-1"); //查全部
                        // Both statusId and typeId are "-1" here, so the real-time page lists
                        // every point; the next case changes only statusId, to ask for abnormal
                        // points alone.
                        bjs.putExtra("title", "实时数据");
                        startActivity(bjs);
                        break;
                    case "实时异常":
                        final Intent gz = new Intent(getActivity(), RealTimeExceptionActivity.class);
                        gz.putExtra("unitId", unitId);
                        gz.putExtra("statusId", "20"); //所有异常
                        gz.putExtra("typeId", "-1"); //查全部
                        gz.putExtra("title", "实时异常数据");
                        startActivity(gz);
                        break;
                    case "重点关注":
                        final Intent yl = new Intent(getActivity(), FocusActivity.class);
                        yl.putExtra("unitId", unitId);
                        // The unit name sent here comes from getMineData, so it is null if that
                        // request has not yet succeeded or has failed.
                        yl.putExtra("unitName", unitName);
                        startActivity(yl);
                        break;
                    case "趋势曲线":
                        final Intent qs = new Intent(getActivity(), AnalogCurveChartActivity.class);
                        qs.putExtra("unitId", unitId);
                        startActivity(qs);
                        break;
                    case "状态柱图":
                        final Intent zt = new Intent(getActivity(), SwitchBarMapActivity.class);
                        zt.putExtra("unitId", unitId);
                        startActivity(zt);
                        break;
                    case "历史异常":
                        final Intent lsyc = new Intent(getActivity(), ExceptionHistoryActivity.class);
                        lsyc.putExtra("unitId", unitId);
                        lsyc.putExtra("statusId", "-1"); //查历史全部
                        // The history page receives an empty typeId rather than the "-1" that the
                        // real-time pages get.
                        lsyc.putExtra("typeId", "");
                        lsyc.putExtra("title", "历史异常记录");
                        startActivity(lsyc);
                        break;
                    case "异常统计":
                        final Intent cq = new Intent(getActivity(), FaultStatisticActivity.class);
                        cq.putExtra("unitId", unitId);
                        cq.putExtra("unitName", unitName);
                        startActivity(cq);
                        break;
                    case "设备定义":
                        final Intent deviceDefineIntent = new Intent(getActivity(), DeviceListActivity.class);
                        deviceDefineIntent.putExtra("unitId", unitId);
                        startActivity(deviceDefineIntent);
                        break;
                    case "上传中断":
                        final Intent uploadIntent = new Intent(getActivity(), UpLoadRecordActivity.class);
                        uploadIntent.putExtra("unitId", unitId);
                        startActivity(uploadIntent);
                        break;
                }
            }
        });
        //获取煤矿基本信息
        getMineData(unitId);
        //获取安全等数据
        getRealData(unitId);
    }

    /**
     * Posts unitId, pageIndex and pageSize as a JSON body to the real-time data URL held by
     * PreferenceManager; pageIndex stays 1 and pageSize stays 100, since nothing in this class
     * changes them. Used both at start-up and by pull-to-refresh.
     */
    private void getRealData(String unitId) {
        // The progress dialog shown here is hidden in both callbacks through dialog.hide(), before
        // anything else runs.
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        json.put("pageIndex", pageIndex);
        json.put("pageSize", pageSize);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // finishRefresh is called on every outcome, so the pull-to-refresh header
                        // never stays stuck after a failed request.
                        refreshLayout.finishRefresh();
                        // The callback can arrive after the fragment has left its activity, so the
                        // toast is shown only while getActivity() is still non-null.
                        if (getActivity() != null)
                            toast("服务器繁忙，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The response must be a JSON object carrying an IsSuccess boolean and, on
                        // success, a Data array; on failure, its Message is unescaped by
                        // EscapeUtils and shown in a dialog.
                        JSONObject json = JSONObject.parseObject(response);
                        boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess) {
                            // An empty Data array leaves every count as it was, so on the first
                            // load the "*" placeholders stay visible.
                            if (json.getJSONArray("Data").size() > 0) {
                                setSafety(json.getJSONArray("Data"));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(json.get("Message").toString()));
                        }
                    }
                });
    }

    /**
     * Walks the server rows, and for each row compares its Id with the twelve subSysIds and the
     * summary Id "0"; a subsystem match stores DeviceCount at that entry's fixed position. For
     * example, {Id:"1031", DeviceCount:"7"} sets deviceList position 1 to "7", shown under 一氧化碳.
     * Rows with other Ids are ignored, and if an Id repeats, the last row wins. Every row must
     * carry an Id, because its value is compared with .equals.
     */
    private void setSafety(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            if (jsonArray.getJSONObject(i).getString("Id").equals("1010")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    // The count is stored as a string, which is what the adapters read back with
                    // getString.
                    deviceList.getJSONObject(0).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("1031")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(1).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("1051")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(2).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2008")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(3).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2007")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(4).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2002")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(5).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("1021")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(6).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("1131")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(7).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("1111")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(8).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2012")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(9).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2003")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(10).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            if (jsonArray.getJSONObject(i).getString("Id").equals("2006")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    deviceList.getJSONObject(11).put("number", safetyObj.getString("DeviceCount"));
                }
            }
            // The row with Id "0" holds the four alarm-grid totals rather than a subsystem count.
            if (jsonArray.getJSONObject(i).getString("Id").equals("0")) {
                JSONObject safetyObj = jsonArray.getJSONObject(i);
                if (safetyObj != null) {
                    // The fields map to the alarm grid by position: AlarmCount to 报警, FaultCount
                    // to 故障, CutCount to 断电 and WarnCount to 预警, matching the order built in
                    // initView.
                    alarmList.getJSONObject(0).put("number", safetyObj.getString("AlarmCount"));
                    alarmList.getJSONObject(1).put("number", safetyObj.getString("FaultCount"));
                    alarmList.getJSONObject(2).put("number", safetyObj.getString("CutCount"));
                    alarmList.getJSONObject(3).put("number", safetyObj.getString("WarnCount"));
                }
            }
        }
        // The JSONObjects were changed in place, so the lists passed here are the same instances
        // the adapters were built with; setData runs after the loop, so both grids get the full
        // set of updates at once.
        alarmAdapter.setData(alarmList);
        deviceAdapter.setData(deviceList);
    }

    /**
     * This is not a Fragment callback, so the host activity has to call it. Only the ACTION_DOWN
     * event of the back key acts, so one press does not finish the activity twice. It sets the
     * application-wide isMineBack flag to true and finishes the host activity.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            CMSApplication.getInstance().setIsMineBack(true);
            getActivity().finish();
            // overridePendingTransition must follow finish() to replace the default exit animation
            // with left_in/right_out.
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Posts unitId to the mine-data URL and, on success, passes the Data object to setWarnData;
     * this request is never started by the pull-to-refresh, so its callbacks have no refresh to
     * finish.
     */
    private void getMineData(String unitId) {
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineData())
                .content(json.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        if (getActivity() != null)
                            toast("服务器繁忙，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        // Expects the same envelope as getRealData, but here Data is a single JSON
                        // object rather than an array.
                        JSONObject json = JSONObject.parseObject(response);
                        boolean isSuccess = json.getBoolean("IsSuccess");
                        if (isSuccess) {
                            setWarnData(json.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(json.get("Message").toString()));
                        }
                    }
                });
    }

    /**
     * Despite its name, this only records the unit's name.
     */
    private void setWarnData(JSONObject jsonObject) {
        // Takes Name from the first element of Data's unitBasicInfo array; the array must have at
        // least one element. The value is then sent with the 重点关注 and 异常统计 menu intents.
        unitName = jsonObject.getJSONArray("unitBasicInfo").getJSONObject(0).getString("Name");
    }

}
