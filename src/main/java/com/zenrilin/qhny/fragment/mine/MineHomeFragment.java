/*
 * Shows a dashboard for one mine unit whose id arrives in the fragment arguments: header facts,
 * counts of staff underground, alarm counts and three icon grids, where each tile or row opens a
 * detail activity carrying unitId and filter extras. initView wires the views, builds the grid
 * data and then starts four independent JSON POST requests (getMineData, getPowerData,
 * getOtherAlarmData, getDeviceRealListData). Pull-to-refresh reruns the same four after a
 * one-second delay. Responses may arrive in any order and each writes only its own views, except
 * that the power and device responses both rewrite the shared deviceList. The mine-data response
 * also fills unitName and may post a daily safety-briefing notification through the channel that
 * onCreateView creates.
 */
package com.zenrilin.qhny.fragment.mine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.analyse.NetWorkNormalActivity;
import com.zenrilin.qhny.ui.analyse.OnlineCruiseActivity;
import com.zenrilin.qhny.ui.analyse.SafetyBriefingActivity;
import com.zenrilin.qhny.ui.device.DLRealDataActivity;
import com.zenrilin.qhny.ui.device.DeviceRealExceptionActivity;
import com.zenrilin.qhny.ui.safety.HistoryCruiseActivity;
import com.zenrilin.qhny.ui.safety.MineInfoActivity;
import com.zenrilin.qhny.ui.safety.RealTimeExceptionActivity;
import com.zenrilin.qhny.ui.safety.RealTimeListActivity;
import com.zenrilin.qhny.ui.staff.DownWellListActivity;
import com.zenrilin.qhny.ui.staff.LocationActivity;
import com.zenrilin.qhny.ui.video.VideoActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.ChooseDateDialog;
import com.zenrilin.qhny.view.CustomGridView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Implements View.OnClickListener so that most count rows can register this fragment and be told
 * apart by view id in onClick.
 */
public class MineHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Count and header views. The mine-data response fills almost all of them; tv_other_fan is set
     * only by the getOtherAlarmData response.
     */
    private TextView tv_name, tv_address, tv_level, tv_production, tv_property, tv_total, tv_leader, tv_follow, tv_exception,
            tv_point, tv_gas, tv_fan, tv_other_fan, tv_working, tv_captain, tv_monitor_follow, tv_other_follow;
    /**
     * unitId is read from the arguments once. unitName stays null until setWarnData runs, so a tap
     * made before the mine data arrives sends a null unitName to the opened activity.
     */
    private String unitId,unitName;

    /**
     * Each adapter holds one of the arrays below. Code that changes an entry must call setData
     * afterwards for the grid to redraw.
     */
    private CommonAdapter deviceAdapter, safeAdapter;
    /**
     * Each entry holds a "name" and a "number". The number starts as the string "*", meaning no
     * count has loaded yet, and is later replaced by an int count.
     */
    private JSONArray deviceList, safeList;

    /**
     * Shared by the refresh callbacks of three of the requests. Whichever of them finishes first
     * ends the pull-to-refresh animation.
     */
    private RefreshLayout refreshLayout;

    /**
     * Read from PreferenceManager in initView and sent only in the device real-data request.
     */
    private int regionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView only starts the requests. initNotification runs right after it, so the
        // safetyBriefing channel is normally in place before a mine-data response reaches
        // sendChatMsg.
        View view = inflater.inflate(R.layout.fragment_mine_home, container, false);
        initView(view);

        initNotification();
        return view;
    }

    private void initView(View view) {
        // Requires arguments from the hosting code; a null Bundle makes this line throw before any
        // view is wired.
        unitId = getArguments().getString("unitId");
        regionId = PreferenceManager.getInstance().getRegionId();

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used here; loading more on scroll is switched off.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // After a one-second delay the same four loads as the first screen run again.
                // getOtherAlarmData has no finishRefresh call, so the spinner is closed by the
                // mine, power or device callback that returns first.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMineData(unitId);
                        getOtherAlarmData();
                        getPowerData();
                        getDeviceRealListData();
                    }
                }, 1000);
            }
        });


        view.findViewById(R.id.tv_choose_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the hosting activity, which goes back to whatever screen started it.
                getActivity().finish();
            }
        });
        // These three rows have empty cases in onClick, so a tap on them is taken but does
        // nothing.
        view.findViewById(R.id.ll_level).setOnClickListener(this);
        view.findViewById(R.id.ll_production).setOnClickListener(this);
        view.findViewById(R.id.ll_property).setOnClickListener(this);

        tv_name = view.findViewById(R.id.tv_name);
        tv_address = view.findViewById(R.id.tv_address);
        tv_level = view.findViewById(R.id.tv_level);
        tv_production = view.findViewById(R.id.tv_production);
        tv_property = view.findViewById(R.id.tv_property);

        // The mine name and the address both open the same MineInfoActivity with the same extras.
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                startActivity(intent);
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                startActivity(intent);
            }
        });

        // Each of these rows is handled by onClick through its view id; the matching tv_ views
        // below show the counts.
        view.findViewById(R.id.ll_total).setOnClickListener(this);
        view.findViewById(R.id.ll_leader).setOnClickListener(this);
        view.findViewById(R.id.ll_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_exception).setOnClickListener(this);
        view.findViewById(R.id.ll_point).setOnClickListener(this);
        view.findViewById(R.id.ll_working).setOnClickListener(this);
        view.findViewById(R.id.ll_captain).setOnClickListener(this);
        view.findViewById(R.id.ll_monitor_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_other_follow).setOnClickListener(this);
        view.findViewById(R.id.ll_gas).setOnClickListener(this);
        view.findViewById(R.id.ll_fan).setOnClickListener(this);
        view.findViewById(R.id.ll_other_fan).setOnClickListener(this);

        tv_total = view.findViewById(R.id.tv_total);
        tv_leader = view.findViewById(R.id.tv_leader);
        tv_follow = view.findViewById(R.id.tv_follow);
        tv_exception = view.findViewById(R.id.tv_exception);
        tv_working = view.findViewById(R.id.tv_working);
        tv_captain = view.findViewById(R.id.tv_captain);
        tv_monitor_follow = view.findViewById(R.id.tv_monitor_follow);
        tv_other_follow = view.findViewById(R.id.tv_other_follow);
        tv_point = view.findViewById(R.id.tv_point);
        tv_gas = view.findViewById(R.id.tv_gas);
        tv_fan = view.findViewById(R.id.tv_fan);
        tv_other_fan = view.findViewById(R.id.tv_other_fan);

        // The order of entries matters: onItemClick of gv1 maps the position to a subsystem id by
        // index, and initDeviceExceptionData finds entries by name. Reordering or renaming entries
        // means changing both places.
        deviceList = new JSONArray();
        JSONObject obj = new JSONObject();
        obj.put("name", "皮带运输");
        obj.put("number", "*");
        deviceList.add(obj);

        obj = new JSONObject();
        obj.put("name", "主通风");
        obj.put("number", "*");
        deviceList.add(obj);

        obj = new JSONObject();
        obj.put("name", "主排水");
        obj.put("number", "*");
        deviceList.add(obj);

        obj = new JSONObject();
        obj.put("name", "提升机");
        obj.put("number", "*");
        deviceList.add(obj);

        CustomGridView gv1 = view.findViewById(R.id.grid_home_device);
        // Draws one device tile. A red number marks a tile with at least one live alarm.
        deviceAdapter = new CommonAdapter<JSONObject>(getActivity(), deviceList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                TextView tv_number = (TextView) holder.getView(R.id.tv_number);
                // The "*" placeholder skips colouring, so getIntValue only ever reads a real
                // count. A count of 0 gets the normal font colour and anything above 0 gets red.
                if (!item.getString("number").equals("*")) {
                    if (item.getIntValue("number") > 0) {
                        tv_number.setTextColor(getResources().getColor(R.color.color_font_red));
                    } else {
                        tv_number.setTextColor(getResources().getColor(R.color.color_font_01));
                    }
                }
                holder.setText(R.id.tv_title, item.getString("name"));
                // fastjson's getString turns the int counts stored later back into text, so the
                // same call shows both "*" and numbers.
                holder.setText(R.id.tv_number, item.getString("number"));
            }
        };
        gv1.setAdapter(deviceAdapter);
        gv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title comes from the tapped entry, and setRedirect adds "实时异常" to it for the
                // detail page title.
                String title = deviceList.getJSONObject(position).getString("name");
                // These ids match the SubSystemId values counted in initDeviceExceptionData:
                // position 0 皮带运输 is "1004", 1 主通风 is "1016", 2 主排水 is "1009" and 3 提升机 is "1007".
                switch (position) {
                    case 0:
                        setRedirect("1004", title);
                        break;
                    case 1:
                        setRedirect("1016", title);

                        break;
                    case 2:
                        setRedirect("1009", title);
                        break;
                    case 3:
                        setRedirect("1007", title);
                        break;
                }
            }
        });

        // Safety tiles use the same name/number shape and the same placeholder handling as
        // deviceList.
        safeList = new JSONArray();
        obj = new JSONObject();
        obj.put("name", "视频");
        obj.put("number", "*");
        safeList.add(obj);

        obj = new JSONObject();
        obj.put("name", "风险");
        obj.put("number", "*");
        safeList.add(obj);

        obj = new JSONObject();
        obj.put("name", "隐患");
        obj.put("number", "*");
        safeList.add(obj);

        obj = new JSONObject();
        obj.put("name", "产量");
        obj.put("number", "*");
        safeList.add(obj);

        CustomGridView gv2 = view.findViewById(R.id.grid_safety);
        safeAdapter = new CommonAdapter<JSONObject>(getActivity(), safeList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                TextView tv_number = (TextView) holder.getView(R.id.tv_number);
                if (!item.getString("number").equals("*")) {
                    if (item.getIntValue("number") > 0) {
                        tv_number.setTextColor(getResources().getColor(R.color.color_font_red));
                    } else {
                        tv_number.setTextColor(getResources().getColor(R.color.color_font_01));
                    }
                }
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
            }
        };
        gv2.setAdapter(safeAdapter);
        gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first tile (视频) starts an activity: the video screen for this unit,
                // with enterType "2". The same extras are used by the third tile of the lower
                // grid.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        intent.putExtra("enterType", "2");
                        startActivity(intent);
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        });

        // Only the objects passed to ja.add become tiles, so this grid holds 安全简报, 在线巡察 and 历史巡察
        // in that order. The positions in the click handler below follow this order.
        JSONArray ja = new JSONArray();
        obj = new JSONObject();
        obj.put("name", "安全简报");
        obj.put("image", R.mipmap.aqjb);
        ja.add(obj);

        obj = new JSONObject();
        obj.put("name", "GIS融合");
        obj.put("image", R.mipmap.icon_gis);

        obj = new JSONObject();
        obj.put("name", "在线巡察");
        obj.put("image", R.mipmap.wyyl);
        ja.add(obj);

        obj = new JSONObject();
        obj.put("name", "生产简报");
        obj.put("image", R.mipmap.yhlrtj);

        obj = new JSONObject();
        obj.put("name", "历史巡察");
        obj.put("image", R.mipmap.yhlrtj);
        ja.add(obj);

        obj = new JSONObject();
        obj.put("name", "联网状态");
        obj.put("image", R.mipmap.ic_function_switch);

        obj = new JSONObject();
        obj.put("name", "视频监控");
        obj.put("image", R.mipmap.video_monitor);

        CustomGridView gv4 = view.findViewById(R.id.grid_other);
        gv4.setAdapter(new com.zenrilin.qhny.adapter.CommonAdapter<JSONObject>(getActivity(), ja, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                // The "image" value was stored as a drawable resource int and is read back with
                // getIntValue.
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gv4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the safety briefing, 1 opens the online patrol screen, and 2
                // asks for a date range before opening the history patrol screen.
                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), SafetyBriefingActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(getActivity(), OnlineCruiseActivity.class);
                        intent2.putExtra("unitId", unitId);
                        intent2.putExtra("unitName", unitName);
                        startActivity(intent2);
                        break;
                    case 2:
                        chooseTime();
                        break;
                    case 3:
                        Intent intent3 = new Intent(getActivity(), VideoActivity.class);
                        intent3.putExtra("unitId", unitId);
                        intent3.putExtra("unitName", unitName);
                        intent3.putExtra("enterType", "2");
                        startActivity(intent3);
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), NetWorkNormalActivity.class));
                        break;
                }
            }
        });

        // The first load of all four data sources. They are independent async requests, so their
        // order here does not fix the order in which the views update.
        getMineData(unitId);
        getPowerData();
        getOtherAlarmData();
        getDeviceRealListData();
    }

//    打开子系统实时异常页面
    private void setRedirect(String subId, String title){
                    Intent intent = null;
                    // Subsystem "1003" opens the power-system real-data page with a fixed title
                    // and onlyAlarm set to true. Any other id opens the general device-exception
                    // page titled after the tile. Both pages receive the subId as subSysId
                    // together with unitId.
                    if(subId.equals("1003")) {
                        intent = new Intent(getActivity(), DLRealDataActivity.class);
                        intent.putExtra("title","电力系统实时异常");
                        intent.putExtra("subSysId", subId);
                        intent.putExtra("onlyAlarm",true);
                    }else{
                        intent = new Intent(getActivity(), DeviceRealExceptionActivity.class);
                        intent.putExtra("title",title+"实时异常");
                        intent.putExtra("subSysId", subId);
                    }
                    intent.putExtra("unitId", unitId);
                    startActivity(intent);

    }

    /**
     * 获取开始时间
     * @return 开始时间
     */
    private String getBeginTime() {
        // Returns yesterday's date as yyyy-MM-dd, not today's; sendChatMsg puts this date in the
        // briefing text.
        SimpleDateFormat dateFormat =new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);

        Calendar end = Calendar.getInstance();
        // Calendar is lenient by default, so on the first of a month day - 1 = 0 rolls back to the
        // last day of the previous month; for example, the first of March becomes the last day of
        // February.
        end.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                day-1);

        String endTime = dateFormat.format(end.getTime());

        return endTime;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each branch builds an Intent, starts it, then calls overridePendingTransition right
        // after startActivity so the slide-in animation applies to that launch.
        switch (v.getId()) {
            // These ids are registered in initView, but their cases take no action.
            case R.id.ll_level:
                break;
            case R.id.ll_production:
                break;
            case R.id.ll_property:
                break;
            case R.id.ll_total:
                // LocationActivity receives the unit name under the key "name", not "unitName" as
                // most other targets do.
                intent = new Intent(getActivity(), LocationActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("name", unitName);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_leader:
                // The staff rows all open DownWellListActivity and differ only in statusId,
                // followType and title. followType is "10" for 矿领导, "1" for 带班跟班, "0" for 作业人员,
                // "20" for 队干跟班, "30" for 安监跟班 and "90" for 其他跟班, all with statusId "-1".
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "10");
                intent.putExtra("title", "矿领导");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_follow:
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "1");
                intent.putExtra("title", "带班跟班");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_exception:
                // The exception row does the reverse of the others: it sets statusId to "15" and
                // followType to "-1".
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "15");
                intent.putExtra("followType", "-1");
                intent.putExtra("title", "异常");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_working:
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "0");
                intent.putExtra("title", "作业人员");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_captain:
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "20");
                intent.putExtra("title", "队干跟班");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_monitor_follow:
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "30");
                intent.putExtra("title", "安监跟班");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_other_follow:
                intent = new Intent(getActivity(), DownWellListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("followType", "90");
                intent.putExtra("title", "其他跟班");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_point:
                // Opens the monitoring-point list; its count, tv_point, comes from the mine data
                // field "allCount".
                intent = new Intent(getActivity(), RealTimeListActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "-1");
                intent.putExtra("title", "监测点");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_gas:
                // The three alarm rows open RealTimeExceptionActivity with statusId "20" and
                // differ in typeId: "1010" for gas, "2007" for the local fan and "-1" for other
                // alarms.
                intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "20");
                intent.putExtra("typeId", "1010");
                intent.putExtra("title", "瓦斯报警");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_fan:
                intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "20");
                intent.putExtra("typeId", "2007");
                intent.putExtra("title", "局扇报警");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.ll_other_fan:
                intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("statusId", "20");
                intent.putExtra("typeId", "-1");
                intent.putExtra("title", "其他报警");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    private void getMineData(String unitId) {
        // Shows the inherited progress display; both callbacks below hide the inherited dialog
        // field, so it does not stay up after either success or failure.
        showProgress(true);

        com.alibaba.fastjson.JSONObject postData = new com.alibaba.fastjson.JSONObject();
        postData.put("unitId", unitId);

        // The unit id is sent as a JSON body to the URL held by PreferenceManager. The other three
        // requests use the same pattern with their own URLs and bodies.
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineData())
                .content(postData.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The toast runs only while the fragment is still attached, since a
                        // response can arrive after the user has left.
                        if (getActivity() != null)
                            toast("服务器繁忙，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();

                        // The reply is expected as {IsSuccess, Data, Message}. On failure the
                        // server's Message is unescaped and shown in a dialog instead of updating
                        // the screen.
                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getBoolean("IsSuccess")) {
                            setWarnData(jb.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(jb.get("Message").toString()));
                        }
                    }
                });
    }

    private void setWarnData(JSONObject result) {
        // Returns early when the fragment is detached, because the code below reads resources and
        // would start notifications without an activity.
        if (getActivity() == null) return;

        // unitBasicInfo must hold at least one entry; only the first one is used for the header.
        JSONArray basicInfo = result.getJSONArray("unitBasicInfo");
        JSONObject UnitInfo = basicInfo.getJSONObject(0);
        // unitName is set before sendChatMsg so the notification text and its PendingIntent carry
        // the name and not null.
        unitName = UnitInfo.getString("Name");

        // Posts the briefing notification at most once per stored date: it is skipped while the
        // saved tag equals today's date.
        if(!isMessageHasSend()){
            sendChatMsg();
        }

        tv_name.setText(UnitInfo.getString("Name"));
        tv_address.setText("地址: " + UnitInfo.getString("Address"));

        // GasLevelId "10", "20" and "30" each get their own label and colour. Any other string
        // falls through to 其他 in the neutral font colour.
        if (UnitInfo.getString("GasLevelId").equals("10")) {
            tv_level.setText("低瓦斯");
            tv_level.setTextColor(getResources().getColor(R.color.color_level_0));
        } else if (UnitInfo.getString("GasLevelId").equals("20")) {
            tv_level.setText("高瓦斯");
            tv_level.setTextColor(getResources().getColor(R.color.color_level_1));
        } else if (UnitInfo.getString("GasLevelId").equals("30")) {
            tv_level.setText("突出");
            tv_level.setTextColor(getResources().getColor(R.color.color_level_2));
        } else {
            tv_level.setText("其他");
            tv_level.setTextColor(getResources().getColor(R.color.color_font_06));
        }

        // CheckCapacity is shown as received, with the unit 万吨 appended.
        tv_production.setText(UnitInfo.getString("CheckCapacity") + "万吨");
        tv_property.setText(UnitInfo.getString("MineTypeName"));

        tv_total.setText(result.getString("staffInWellNum"));

        // staffInWellNum is shown as raw text above and read here as an int for the arithmetic
        // below.
        int totalNum = result.getIntValue("staffInWellNum");
        int leaderNum = 0;
        // A null or empty minerStr leaves leaderNum at 0, and tv_leader then shows 0.
        if (result.getString("minerStr") != null && !result.getString("minerStr").equals("")) {
            String minerStr = result.getString("minerStr");
            // The leader count is the number of comma-separated items. String.split drops trailing
            // empty items, so "a,b," counts 2.
            String[] ar = minerStr.split(",");
            leaderNum = ar.length;
        }
        tv_leader.setText(leaderNum + "");

        // The follower total adds the leaders to the three other follow counts. For example,
        // staffInWellNum 50, minerStr "a,b,c", followNum 4, ajFollowNum 2 and otherFollowNum 1
        // give followNum 3 + 4 + 2 + 1 = 10 and a worker count of 50 - 10 = 40.
        int followNum = leaderNum + result.getIntValue("followNum") + result.getIntValue("ajFollowNum") + result.getIntValue("otherFollowNum");
        tv_follow.setText(followNum + "");
        // Nothing clamps this value, so if the reported followers exceed staffInWellNum the worker
        // count shows as negative.
        tv_working.setText((totalNum - followNum) + "");
        tv_captain.setText(result.getString("followNum"));
        tv_monitor_follow.setText(result.getString("ajFollowNum"));
        tv_other_follow.setText(result.getString("otherFollowNum"));
        tv_exception.setText(result.getString("staffInWellAlarmNum"));
        tv_point.setText(result.getString("allCount"));

        // Any gasAlarmCount text other than exactly "0" turns the count red; fanAlarmCount below
        // follows the same rule.
        if (result.getString("gasAlarmCount").equals("0")) {
            tv_gas.setTextColor(getResources().getColor(R.color.color_font_01));
        } else {
            tv_gas.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_gas.setText(result.getString("gasAlarmCount"));

        if (result.getString("fanAlarmCount").equals("0")) {
            tv_fan.setTextColor(getResources().getColor(R.color.color_font_01));
        } else {
            tv_fan.setTextColor(getResources().getColor(R.color.color_font_red));
        }
        tv_fan.setText(result.getString("fanAlarmCount"));
    }

    private String setStatus(String status) {
        // Maps status codes "1", "2" and "3" to 正常, 部分异常 and 中断. Every other value, including
        // unknown codes, reads 未接入.
        switch (status) {
            case "1":
                return "正常";
            case "2":
                return "部分异常";
            case "3":
                return "中断";
            default:
                return "未接入";
        }
    }

    private int setColor(String status) {
        // Returns the colour that goes with the setStatus label for the same code: "2" and "3"
        // share the red colour, and unknown codes get grey.
        switch (status) {
            case "1":
                return getResources().getColor(R.color.color_font_green);
            case "2":
                return getResources().getColor(R.color.color_font_red);
            case "3":
                return getResources().getColor(R.color.color_font_red);
            default:
                return getResources().getColor(R.color.color_font_gray);
        }
    }

    /**
     * Fragments do not receive key events themselves, so this runs only when the hosting activity
     * forwards them. Checking ACTION_DOWN makes one back press finish the activity once and not
     * again on key up.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Sets a flag on the application object before finishing, then plays the reverse slide
            // animation.
            CMSApplication.getInstance().setIsMineBack(true);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /*选择历史巡察时间*/
    public void chooseTime() {
        ChooseDateDialog dateDialog = new ChooseDateDialog(getActivity(), true);
        dateDialog.setCancelable(true);
        dateDialog.setCanceledOnTouchOutside(true);
        // The start and end strings come from the dialog and are passed to HistoryCruiseActivity
        // unchanged, together with unitId and unitName.
        dateDialog.setConfirmClickListener(new ChooseDateDialog.OnSweetClickListener() {
            @Override
            public void onClick(ChooseDateDialog sweetAlertDialog, String startTime, String endTime) {
                Intent intent = new Intent(getActivity(), HistoryCruiseActivity.class);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // The dialog is dismissed after the new activity has been started.
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        dateDialog.setCancelClickListener(new ChooseDateDialog.OnSweetClickListener() {
            @Override
            public void onClick(ChooseDateDialog sweetAlertDialog, String startTime, String endTime) {
                // Cancel only closes the dialog; no activity is started.
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        dateDialog.show();
    }

    private boolean isMessageHasSend(){
        String dateTag = PreferenceManager.getInstance().getSafetyBriefingDateTag();
        // True only when the stored briefing tag equals today's date string from DateUtil; a tag
        // from any earlier day lets setWarnData post the notification again.
        return dateTag.equals(DateUtil.getCurrentDate());
    }

    private void getPowerData() {
        // Asks for alarm rows only, page 1 with up to 100 rows, so the count written below is at
        // most 100.
        JSONObject postData = new JSONObject();
        postData.put("unitId", unitId);
        postData.put("stationId", "-1");
        postData.put("isOnlyAlarm", true);
        postData.put("filter", "");
        postData.put("pageIndex", 1);
        postData.put("pageSize", 100);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPowerRealTimeData())
                .content(postData.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error this load only ends the refresh animation; no message
                        // is shown.
                        refreshLayout.finishRefresh();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.finishRefresh();

                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getBoolean("IsSuccess")) {
                            JSONArray ja = jb.getJSONArray("Data");
                            for (int i = 0; i < deviceList.size(); i++) {
                                // The row count is written into the deviceList entry named 电力系统,
                                // if there is one, and then the adapter redraws with setData.
                                if (deviceList.getJSONObject(i).getString("name").equals("电力系统")) {
                                    deviceList.getJSONObject(i).put("number",ja.size());
                                }
                            }
                            deviceAdapter.setData(deviceList);

                        } else {
                            showDialog(EscapeUtils.unescape(jb.get("Message").toString()));
                        }
                    }
                });
    }

    private void getDeviceRealListData() {
        JSONObject postData = new JSONObject();
        // Alarm-only device rows for this unit and region, page 1 with up to 2000 rows. Rows past
        // the first page are not counted.
        postData.put("regionId", regionId);
        postData.put("unitId", unitId);
        postData.put("subSysId", "-1");
        postData.put("deviceId", "-1");
        postData.put("onlyAlarm", true);
        postData.put("pageIndex", 1);
        postData.put("pageSize", 2000);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceRealData())
                .content(postData.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        refreshLayout.finishRefresh();

                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getBoolean("IsSuccess")) {
                            JSONArray ja = jb.getJSONArray("Data");
                            // Passes the raw rows on to be counted per subsystem and written into
                            // the device tiles.
                            initDeviceExceptionData(ja);
                        } else {
                            showDialog(EscapeUtils.unescape(jb.getString("Message")));
                        }
                    }
                });
    }

    private void initDeviceExceptionData(JSONArray data){
        // One counter per SubSystemId value: 1004 belt, 1016 main ventilation, 1010, 1009 main
        // drainage, 1015, 1007 hoist and 1025. Rows with any other id are ignored.
        int beltCount = 0;//皮带运输
        int fanCount=0;//主通风
        int gasCount =0;
        int waterCount=0;
        int drawCount=0;
        int liftCount=0;
        int waterWatchCount=0;

        // For example, three rows with SubSystemId "1004" and one with "1009" leave beltCount 3
        // and waterCount 1, so 皮带运输 shows a red 3, 主排水 a red 1, and 主通风 and 提升机 show 0 in the
        // normal colour.
        for(int i=0;i<data.size();i++){
            JSONObject object = data.getJSONObject(i);
            if(object.getString("SubSystemId").equals("1004")){
                beltCount = beltCount +1;
            }else if(object.getString("SubSystemId").equals("1016")){
                fanCount = fanCount +1;
            }else if(object.getString("SubSystemId").equals("1010")){
                gasCount = gasCount +1;
            }else if(object.getString("SubSystemId").equals("1009")){
                waterCount = waterCount +1;
            }else if(object.getString("SubSystemId").equals("1015")){
                drawCount = drawCount +1;
            }else if(object.getString("SubSystemId").equals("1007")){
                liftCount = liftCount +1;
            }else if(object.getString("SubSystemId").equals("1025")){
                waterWatchCount=waterWatchCount+1;
            }
        }

        // Each count is written only into the entry whose name matches. A count whose name has no
        // entry in deviceList is not shown anywhere.
        for(int i=0;i<deviceList.size();i++){
            if(deviceList.getJSONObject(i).getString("name").equals("皮带运输")){
                deviceList.getJSONObject(i).put("number",beltCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("主通风")){
                deviceList.getJSONObject(i).put("number",fanCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("压风机")){
                deviceList.getJSONObject(i).put("number",gasCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("主排水")){
                deviceList.getJSONObject(i).put("number",waterCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("瓦斯抽采")){
                deviceList.getJSONObject(i).put("number",drawCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("提升机")){
                deviceList.getJSONObject(i).put("number",liftCount);
            }
            if(deviceList.getJSONObject(i).getString("name").equals("水文监测")){
                deviceList.getJSONObject(i).put("number",waterWatchCount);
            }
        }
        // setData makes the grid redraw with the new numbers, which replace the "*" placeholders.
        deviceAdapter.setData(deviceList);
    }

    private void getOtherAlarmData() {
        JSONObject postData = new JSONObject();
        // Asks for subsystem "1001" rows with statusId 20, page 1 with up to 50 rows, so the count
        // shown in tv_other_fan is at most 50.
        postData.put("unitId", unitId);
        postData.put("subSysId", "1001");
        postData.put("typeId", "-1");
        postData.put("statusId", 20);
        postData.put("pageIndex", 1);
        postData.put("pageSize", 50);
        postData.put("conText", "");

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getRealTimeData())
                .content(postData.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new com.zhy.http.okhttp.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks return early once the fragment is detached, since they
                        // read resources and touch views.
                        if (getActivity() == null) return;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        JSONObject jb = JSONObject.parseObject(response);
                        if (jb.getBoolean("IsSuccess")) {
                            JSONArray ja = jb.getJSONArray("Data");
                            // A non-empty list colours the count red and an empty one uses the
                            // normal colour; the number shown is the size of the returned page.
                            if (ja.size() > 0) {
                                tv_other_fan.setTextColor(getResources().getColor(R.color.color_font_red));
                            } else {
                                tv_other_fan.setTextColor(getResources().getColor(R.color.color_font_01));
                            }
                            tv_other_fan.setText(ja.size()+"");
                        } else {
                            showDialog(EscapeUtils.unescape(jb.getString("Message")));
                        }
                    }
                });
    }

//    消息推送
    private void initNotification() {
        // Notification channels exist only from API 26 on. Below that, NotificationCompat ignores
        // the channel id passed in sendChatMsg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //支持8.0版本
            createNotificationChannel("safetyBriefing", "每日安全简报", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * 8.0以上需要创建Channel
     */
    private void createNotificationChannel(String channelId, String name, int i) {
        // Running this on every onCreateView does no harm: creating a channel with an id that
        // already exists keeps the importance the user has set for it.
        NotificationChannel channel = new NotificationChannel(channelId, name, i);
        /**
         设置是否显示角标
         */
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * 发送通知
     */
    public void sendChatMsg() {
        // sendChatMsg is reached from setWarnData's response path, so it checks again that an
        // activity is still attached before using it as a Context.
        if(getActivity()==null) return;

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //通知渠道的id
            String id = "safetyBriefing";
            // Looks up the channel made in createNotificationChannel. If the user has set it to
            // IMPORTANCE_NONE, their channel settings screen is opened with a hint toast, and the
            // notification is still built and posted below.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);
            if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                startActivity(intent);
                Toast.makeText(getActivity(), "请手动将通知打开", Toast.LENGTH_SHORT).show();
            }
        }

        Intent intent = new Intent(getActivity(), SafetyBriefingActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName",unitName);
        // Tapping the notification opens the safety briefing for this unit. FLAG_CANCEL_CURRENT
        // replaces any earlier matching PendingIntent, so the tap carries the current extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The text uses yesterday's date, so the notification reads unit name + yesterday + 安全简报.
        String endTime = getBeginTime();

        Notification notification = new NotificationCompat.Builder(getActivity(), "safetyBriefing")
                .setContentTitle("每日安全简报")
                .setContentText(unitName +endTime+"安全简报")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .build();
        // The fixed id 1 means a new briefing replaces one still showing instead of stacking.
        notificationManager.notify(1, notification);

    }

    private void setNotification(String content) {
        // Builds a fault notification with the given text as both content and ticker, opening the
        // same briefing screen when tapped.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
        Intent intent = new Intent(getActivity(), SafetyBriefingActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        PendingIntent pd = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pd);

        builder.setContentTitle("故障通知")
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo))
                .setSmallIcon(R.mipmap.logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(content)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);

        Notification result = builder.build();
        // Uses id 10, which differs from the briefing's id 1, so a fault notice and a briefing can
        // show at the same time.
        notificationManager.notify(10, result);
    }
}
