/*
 * Builds the home dashboard: six grids of tiles whose counts start as "*" placeholders and are
 * filled in by HTTP loaders that write into the backing JSONArrays and then pass them back to each
 * grid's adapter. Tile taps open detail activities with filter extras, mostly unitId "-1" and
 * today's date range. The initial pass in initView, pull-to-refresh and a broadcast carrying
 * isUpdate 1 through the shared handler all run largely the same loaders. When platformTag is 1 or
 * 2 it also logs into a video server and walks its resource tree, summing camera counts into the
 * shared total and onLine fields. The receiver registered in onCreateView is unregistered, and
 * queued handler messages dropped, in onDestroy.
 */
package com.zenrilin.qhny.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.ui.analyse.NetWorkNormalActivity;
import com.zenrilin.qhny.ui.analyse.UpLoadRecordActivity;
import com.zenrilin.qhny.ui.danger.DangerRiskActivity;
import com.zenrilin.qhny.ui.danger.HiddenDangerActivity;
import com.zenrilin.qhny.ui.danger.InterviewActivity;
import com.zenrilin.qhny.ui.danger.PunishmentActivity;
import com.zenrilin.qhny.ui.danger.ReportActivity;
import com.zenrilin.qhny.ui.danger.SafetyRiskActivity;
import com.zenrilin.qhny.ui.danger.SummaryActivity;
import com.zenrilin.qhny.ui.danger.ThreeViolationSearchActivity;
import com.zenrilin.qhny.ui.danger.TipActivity;
import com.zenrilin.qhny.ui.safety.HomeExceptionHistoryActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.safety.MineInfoActivity;
import com.zenrilin.qhny.ui.safety.OverLoadActivity;
import com.zenrilin.qhny.ui.safety.RealTimeExceptionActivity;
import com.zenrilin.qhny.ui.staff.AllDutyOfDayActivity;
import com.zenrilin.qhny.ui.staff.DownHolePersonActivity;
import com.zenrilin.qhny.ui.staff.DownWellLeaderListActivity;
import com.zenrilin.qhny.ui.staff.DownWellListActivity;
import com.zenrilin.qhny.ui.video.VideoMonitorActivity;
import com.zenrilin.qhny.ui.web.WebVideoActivity;
import com.zenrilin.qhny.ui.web.WebX5Activity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.video.MacUtil;
import com.zenrilin.qhny.view.CustomGridView;
import com.hikvision.sdk.VMSNetSDK;
import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.bean.RootCtrlCenter;
import com.hikvision.sdk.net.bean.SubResourceNodeBean;
import com.hikvision.sdk.net.bean.SubResourceParam;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;
import com.hikvision.sdk.utils.SDKUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 描述:  首页
 */

public class HomeFragment extends BaseFragment{

    /**
     * Pull-to-refresh container; the callbacks of every HTTP loader except getNetWorkMessage call
     * finishRefresh on it, so with several requests in flight the spinner stops as soon as the
     * first of them returns.
     */
    private RefreshLayout refreshLayout;
    /**
     * Adapters for the grids that receive live numbers; the quick-menu grid's adapter is built
     * inline and not kept in a field, and nothing updates that grid after initView.
     */
    private CommonAdapter safeAdapter,staffAdapter,coordinateAdapter,focusAdapter,settingAdapter;
    /**
     * Backing arrays of tile JSONObjects, each holding name and number keys plus subSysId or image
     * where used; loaders address tiles by fixed index, so reordering or inserting a tile in
     * initView shifts which count lands on which tile.
     */
    private JSONArray safeList,staffList,coordinateList,focusList,settingList;
    /**
     * Overwritten in initView with the logged-in user's unit id as text, so the "-1" default only
     * lasts until then; some intents pass this field while others pass a literal "-1".
     */
    private String unitId="-1";
    /**
     * Read from preferences in initView and sent as the regionId filter by every dashboard loader.
     */
    private int regionId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initView(rootView);
        // initBroadCastReceiver returns early when the receiver field is already set, so a
        // recreated view does not register a second receiver on the activity.
        initBroadCastReceiver();
        return rootView;
    }

    /**
     * Runs once per created view: reads region and unit, stamps today's date in the header, wires
     * pull-to-refresh, builds six tile grids with their click routing, starts the video login when
     * enabled, and fires the first round of all six loaders.
     */
    @SuppressLint("SimpleDateFormat")
    private void initView(View rootView){
        regionId=PreferenceManager.getInstance().getRegionId();
        // Appending "" converts whatever getUnitId returns into the text form used by intent
        // extras and the summary URL.
        unitId=PreferenceManager.getInstance().getUserInfo().getUnitId()+"";
        TextView textView = (TextView) rootView.findViewById(R.id.tv_time);
        // EEEE appends the full weekday name in the device's default locale after the date part.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
        Date date = new Date(System.currentTimeMillis());
        textView.setText(simpleDateFormat.format(date));
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);//是否启用自动加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Waits one second and then fires five loaders in parallel; getAreaOverloadData is
                // not among them, so the area overload tile keeps the value from the first load
                // across pull-to-refresh.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRiskData();
                        getLeaderData();
                        getFocusData(regionId);
                        getMonitorData(regionId);
                        getNetWorkMessage(regionId);
                    }
                }, 1000);
            }
        });
        //1、安全监控
        safeList=new JSONArray();
        // Each safety tile carries a subSysId that the tap handler sends as typeId; number starts
        // as "*" so the adapter can tell an unloaded tile from a real count, and setMonitorData
        // later fills indexes 0 to 3 from Gas, CO, Smog and Wind in this order.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name","瓦斯报警");
        jsonObject.put("subSysId","1010");
        jsonObject.put("number","*");
        safeList.add(jsonObject);
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("name","CO报警");
        jsonObject2.put("subSysId","1031");
        jsonObject2.put("number","*");
        safeList.add(jsonObject2);
        JSONObject jsonObject3 = new JSONObject();
        jsonObject3.put("name","烟雾报警");
        jsonObject3.put("subSysId","2002");
        jsonObject3.put("number","*");
        safeList.add(jsonObject3);
        JSONObject jsonObject4 = new JSONObject();
        jsonObject4.put("name","风速报警");
        jsonObject4.put("subSysId","1051");
        jsonObject4.put("number","*");
        safeList.add(jsonObject4);
        CustomGridView safeGridView = (CustomGridView) rootView.findViewById(R.id.grid_safety);
        safeAdapter = new CommonAdapter<JSONObject>(getActivity(), safeList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                TextView tvCount = (TextView) holder.getView(R.id.tv_number);
                // The colour is only set once a real count has arrived, which keeps the "*"
                // placeholder out of the numeric comparison; for example "3" turns red and "0"
                // uses the normal font colour.
                if(!item.getString("number").equals("*")){
                    if(item.getIntValue("number")>0){
                        tvCount.setTextColor(getResources().getColor(R.color.color_font_red));
                    }else{
                        tvCount.setTextColor(getResources().getColor(R.color.color_font_01));
                    }
                }
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
            }
        };
        safeGridView.setAdapter(safeAdapter);
        safeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the real-time exception list with statusId "3", the tile's subSysId
                // as typeId and its label as title.
                String name=safeList.getJSONObject(position).getString("name");
                String subSysId=safeList.getJSONObject(position).getString("subSysId");
                Intent intent = new Intent(getActivity(), RealTimeExceptionActivity.class);
                intent.putExtra("unitId",unitId);
                intent.putExtra("statusId","3");
                intent.putExtra("typeId",subSysId);
                intent.putExtra("title",name);
                startActivity(intent);
            }
        });
        //2、人员管控
        staffList = new JSONArray();
        // Four staff tiles: setMonitorData fills indexes 0, 1 and 3 and the leader loaders fill
        // index 2, so this order must match those writers and the position switch below.
        JSONObject jsonObject5 = new JSONObject();
        jsonObject5.put("name", "当日出勤");
        jsonObject5.put("number", "*");
        staffList.add(jsonObject5);
        JSONObject jsonObject6 = new JSONObject();
        jsonObject6.put("name", "人员异常");
        jsonObject6.put("number", "*");
        staffList.add(jsonObject6);
        JSONObject jsonObject7 = new JSONObject();
        jsonObject7.put("name", "领导带班");
        jsonObject7.put("number", "*");
        staffList.add(jsonObject7);
        JSONObject jsonObject8 = new JSONObject();
        jsonObject8.put("name", "当前井下");
        jsonObject8.put("number", "*");
        staffList.add(jsonObject8);

        CustomGridView staffGridView = (CustomGridView) rootView.findViewById(R.id.grid_staff);
        staffAdapter = new CommonAdapter<JSONObject>(getActivity(), staffList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
            }
        };
        staffGridView.setAdapter(staffAdapter);
        staffGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = staffList.getJSONObject(position).getString("name");
                // Routing is by position, not by name; cases 1 and 2 both pass the user's unitId
                // and followType "-1" but differ in statusId ("15" versus "-1") and in the target
                // list activity.
                switch (position) {//0、1、2、3
                    case 0:
                        startActivity(new Intent(getActivity(), AllDutyOfDayActivity.class));
                        break;
                    case 1:
                        Intent intent = new Intent(getActivity(), DownWellListActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("statusId","15");
                        intent.putExtra("followType", "-1");
                        intent.putExtra("title",name);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent01 = new Intent(getActivity(), DownWellLeaderListActivity.class);
                        intent01.putExtra("unitId", unitId);
                        intent01.putExtra("statusId","-1");
                        intent01.putExtra("followType", "-1");
                        intent01.putExtra("title",name);
                        startActivity(intent01);
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), DownHolePersonActivity.class));
                        break;
                }
            }
        });
        //3、协同管理
        coordinateList=new JSONArray();
        // Shortcut tiles hold a drawable resource id under image instead of a count; the adapter
        // reads it back with getIntValue.
        JSONObject jsonObject9 = new JSONObject();
        jsonObject9.put("name","视频监控");
        jsonObject9.put("image",R.mipmap.video_monitor);
        coordinateList.add(jsonObject9);
        JSONObject jsonObject10 = new JSONObject();
        jsonObject10.put("name","隐患管理");
        jsonObject10.put("image",R.mipmap.gz);
        coordinateList.add(jsonObject10);
        JSONObject jsonObject11 = new JSONObject();
        jsonObject11.put("name","三违管理");
        jsonObject11.put("image",R.mipmap.aqjb);
        coordinateList.add(jsonObject11);
        JSONObject jsonObject12 = new JSONObject();
        jsonObject12.put("name","生产简报");
        jsonObject12.put("image",R.mipmap.yhlrtj);
        coordinateList.add(jsonObject12);
        JSONObject jsonObject13 = new JSONObject();
        jsonObject13.put("name","上传状态");
        jsonObject13.put("image",R.mipmap.ic_function_switch);
        coordinateList.add(jsonObject13);
        CustomGridView coordinateGridView = (CustomGridView) rootView.findViewById(R.id.grid_coordination);
        // Renders only the label and the icon, using the more-grid item layout rather than the
        // counted-tile layout.
        coordinateAdapter=new CommonAdapter<JSONObject>(getActivity(), coordinateList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item,item.getString("name"));
                holder.setImageResource(R.id.iv_icon,item.getIntValue("image"));
            }
        };
        coordinateGridView.setAdapter(coordinateAdapter);
        coordinateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The hidden-danger and three-violation screens get unitId "-1" rather than the
               // user's unit, and the production report opens the web view with a URL read from
               // preferences.
               switch (position) {//0、1、2、3、4
                   case 0://视频监控
                       startActivity(new Intent(getActivity(),WebVideoActivity.class));
                       break;
                   case 1://隐患
                       Intent intent = new Intent(getActivity(), HiddenDangerActivity.class);
                       intent.putExtra("unitId","-1");
                       startActivity(intent);
                       break;
                   case 2://三违
                       Intent intent2 = new Intent(getActivity(), ThreeViolationSearchActivity.class);
                       intent2.putExtra("title","三违管理");
                       intent2.putExtra("unitId","-1");
                       startActivity(intent2);
                       break;
                   case 3://生产简报
                       Intent intent3 = new Intent(getActivity(), WebX5Activity.class);
                       intent3.putExtra("title","生产简报");
                       intent3.putExtra("url",PreferenceManager.getInstance().getProduceReport());
                       startActivity(intent3);
                       break;
                   case 4://上传异常状态
                       startActivity(new Intent(getActivity(), NetWorkNormalActivity.class));
                       break;
               }
           }
       });

        //4、指标数据
        focusList=new JSONArray();
        // Focus tiles: indexes 0, 1 and 3 come from setFocusData and index 2 from
        // setAreaOverloadData; the thresholds shown in the first two labels are also the minValue
        // strings sent when those tiles are tapped.
        JSONObject jsonObject14 = new JSONObject();
        jsonObject14.put("name","瓦斯≥1.0%");
        jsonObject14.put("number", "*");
        jsonObject14.put("image", R.mipmap.ic_focus_gas);
        focusList.add(jsonObject14);
        JSONObject jsonObject15 = new JSONObject();
        jsonObject15.put("name", "CO≥24PPM");
        jsonObject15.put("number", "*");
        jsonObject15.put("image", R.mipmap.ic_focus_co);
        focusList.add(jsonObject15);
        JSONObject jsonObject35 = new JSONObject();
        jsonObject35.put("name", "区域超员");
        jsonObject35.put("number", "*");
        jsonObject35.put("image", R.mipmap.ic_focus_area);
        focusList.add(jsonObject35);
        JSONObject jsonObject16 = new JSONObject();
        jsonObject16.put("name", "上传中断");
        jsonObject16.put("number", "*");
        jsonObject16.put("image", R.mipmap.ic_focus_break);
        focusList.add(jsonObject16);

        CustomGridView focusGridView = (CustomGridView) rootView.findViewById(R.id.grid_focus);
        focusAdapter = new CommonAdapter<JSONObject>(getActivity(), focusList, R.layout.adapter_home_grid_focus_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                RelativeLayout linearLayout = (RelativeLayout) holder.getView(R.id.ll_content);
                // When the position field inherited from CommonAdapter is odd, the item gets the
                // lighter background image, so tiles alternate between the two looks.
                if(position%2==1){
                   linearLayout.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_alarm_item_light50));
                }
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
                TextView tvTitle=(TextView)holder.getView(R.id.tv_title);
                // The icon is drawn to the left of the title text, from the resource id stored on
                // the tile.
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(item.getIntValue("image")),null,null,null);
            }
        };
        focusGridView.setAdapter(focusAdapter);
        focusGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = focusList.getJSONObject(position).getString("name");
                // Tiles 0 and 1 open the same history screen with statusId "20,21,22" and empty
                // maxValue and time bounds, differing in typeId, minValue ("1" versus "24") and
                // isOnlyGas ("1" versus "0"); tiles 2 and 3 pass the user's unitId instead of
                // "-1".
                switch (position) {//0、1、2、3
                    case 0:
                        Intent intent = new Intent(getActivity(), HomeExceptionHistoryActivity.class);
                        intent.putExtra("unitId", "-1");
                        intent.putExtra("statusId","20,21,22");
                        intent.putExtra("title","重点指标"+"("+name+")");
                        intent.putExtra("typeId", "1010");
                        intent.putExtra("minValue", "1");
                        intent.putExtra("maxValue", "");
                        intent.putExtra("minTime","");
                        intent.putExtra("maxTime", "");
                        intent.putExtra("isOnlyGas", "1");
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent01 = new Intent(getActivity(), HomeExceptionHistoryActivity.class);
                        intent01.putExtra("unitId", "-1");
                        intent01.putExtra("statusId","20,21,22");
                        intent01.putExtra("title","重点指标"+"("+name+")");
                        intent01.putExtra("typeId", "1031");
                        intent01.putExtra("minValue", "24");
                        intent01.putExtra("maxValue", "");
                        intent01.putExtra("minTime","");
                        intent01.putExtra("maxTime", "");
                        intent01.putExtra("isOnlyGas", "0");
                        startActivity(intent01);
                        break;
                    case 2:
                        Intent intent02 = new Intent(getActivity(), OverLoadActivity.class);
                        intent02.putExtra("unitId", unitId);
                        intent02.putExtra("title","重点指标"+"("+name+")");
                        startActivity(intent02);
                        break;
                    case 3:
                        Intent intent03 = new Intent(getActivity(), UpLoadRecordActivity.class);
                        intent03.putExtra("unitId", unitId);
                        intent03.putExtra("title","重点指标"+"("+name+")");
                        startActivity(intent03);
                        break;

                }
            }
        });

        //5、快捷菜单
        //本地配置文件获取
        final JSONArray mineList = PreferenceManager.getInstance().getMineList();
        // The quick-menu grid lists the mine entries stored in preferences, read through their
        // capitalised Name and Id keys; mineList is final so the click listener can read the same
        // array.
        CustomGridView gridView5 = (CustomGridView) rootView.findViewById(R.id.grid_mine);
        gridView5.setAdapter(new CommonAdapter<JSONObject>(getActivity(), mineList, R.layout.adapter_more_grid_horizontal_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item,item.getString("Name"));
            }
        });
        gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name=mineList.getJSONObject(position).getString("Name");
                String id2=mineList.getJSONObject(position).getString("Id");
                Intent intent = null;
                // Only the entry at position 1 opens the info screen with unitId and unitName;
                // every other entry opens the mine home screen with name and unitId, so the order
                // of the stored list decides which mine gets the info screen.
                if(position==1){
                    intent = new Intent(getActivity(), MineInfoActivity.class);
                    intent.putExtra("unitId", id2);
                    intent.putExtra("unitName", name);
                }else{
                   intent = new Intent(getActivity(), MineHomeActivity.class);
                   intent.putExtra("name", name);
                   intent.putExtra("unitId", id2);
                }
                startActivity(intent);
            }
        });

        //6、风险隐患
        settingList=new JSONArray();

        // Seven tiles; getRiskData fills indexes 0 to 5 and leaves index 6 at "*", and the adapter
        // hides the number on the "汇总统计" tile by matching its name.
        JSONObject jsonObject17 = new JSONObject();
        jsonObject17.put("name", "安全风险");
        jsonObject17.put("number", "*");
        jsonObject17.put("image", R.mipmap.aqfx);
        settingList.add(jsonObject17);
        JSONObject jsonObject18 = new JSONObject();
        jsonObject18.put("name", "安全隐患");
        jsonObject18.put("number", "*");
        jsonObject18.put("image", R.mipmap.aqyh);
        settingList.add(jsonObject18);
        JSONObject jsonObject19 = new JSONObject();
        jsonObject19.put("name", "处罚情况");
        jsonObject19.put("number", "*");
        jsonObject19.put("image", R.mipmap.fk);
        settingList.add(jsonObject19);
        JSONObject jsonObject20 = new JSONObject();
        jsonObject20.put("name","通报情况");
        jsonObject20.put("number","*");
        jsonObject20.put("image", R.mipmap.tb);
        settingList.add(jsonObject20);
        JSONObject jsonObject21 = new JSONObject();
        jsonObject21.put("name", "举报情况");
        jsonObject21.put("number", "*");
        jsonObject21.put("image", R.mipmap.jb);
        settingList.add(jsonObject21);
        JSONObject jsonObject22 = new JSONObject();
        jsonObject22.put("name", "约谈情况");
        jsonObject22.put("number", "*");
        jsonObject22.put("image", R.mipmap.yt);
        settingList.add(jsonObject22);
        JSONObject jsonObject23 = new JSONObject();
        jsonObject23.put("name", "汇总统计");
        jsonObject23.put("number", "*");
        jsonObject23.put("image", R.mipmap.gzm);
        settingList.add(jsonObject23);

        CustomGridView settingGridView = (CustomGridView) rootView.findViewById(R.id.grid_setting);
        settingAdapter = new CommonAdapter<JSONObject>(getActivity(), settingList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_title, item.getString("name"));
                holder.setText(R.id.tv_number, item.getString("number"));
                // Because grid views are recycled, the else branch restores visibility on any
                // other tile drawn into a view that previously showed the hidden "汇总统计" number.
                if(item.getString("name").equals("汇总统计")){
                    holder.getView(R.id.tv_number).setVisibility(View.INVISIBLE);
                }else{
                    holder.getView(R.id.tv_number).setVisibility(View.VISIBLE);
                }
            }
        };
        settingGridView.setAdapter(settingAdapter);
        settingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title=settingList.getJSONObject(position).getString("name");
                Intent intent;
                // Cases 0 to 5 send the same filter set, namely unitId "-1", an empty key, isOut
                // "-1" and today's date as both beginDate and endDate, and differ only in the
                // target activity; case 6 sends just unitId and title.
                switch (position) {
                    case 0://安全风险
                        intent = new Intent(getActivity(), SafetyRiskActivity.class);
                        intent.putExtra("title",title);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 1://风险隐患
                        intent = new Intent(getActivity(), DangerRiskActivity.class);
                        intent.putExtra("title",title);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 2://处罚情况
                        intent = new Intent(getActivity(), PunishmentActivity.class);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("title",title);
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 3://通报情况
                        intent = new Intent(getActivity(), ReportActivity.class);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("title",title);
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 4://举报情况
                        intent = new Intent(getActivity(), TipActivity.class);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("title",title);
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 5://约谈情况
                        intent = new Intent(getActivity(), InterviewActivity.class);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("title",title);
                        intent.putExtra("key", "");
                        intent.putExtra("isOut", "-1");
                        intent.putExtra("beginDate",DateUtil.getCurrentDate());
                        intent.putExtra("endDate", DateUtil.getCurrentDate());
                        startActivity(intent);
                        break;
                    case 6://汇总统计
                        intent = new Intent(getActivity(), SummaryActivity.class);
                        intent.putExtra("unitId","-1");
                        intent.putExtra("title",title);
                        startActivity(intent);
                        break;
                }
            }
        });

        //登录视频
        if(CMSApplication.platformTag==1||CMSApplication.platformTag==2){
            // With the auto-login flag set, the login runs first and the resource tree is read
            // through getRootControlCenter; otherwise the tree is read directly, and getVideoPoint
            // falls back to loginOpt when that read fails.
            if(PreferenceManager.getInstance().getAutoLoginTag()){
                loginOpt();
            } else {
                getVideoPoint();
            }
        }
        // First load of all six dashboard sources; they run concurrently and each writes only its
        // own tile indexes, so they may finish in any order. The area overload loader runs only
        // from here.
        getRiskData();
        getLeaderData();
        getFocusData(regionId);
        getMonitorData(regionId);
        getNetWorkMessage(regionId);
        getAreaOverloadData(regionId);
    }

    /**
     * Requests today's summary (beginDate and endDate both from DateUtil.getCurrentDate, an empty
     * search key, external-unit filter "-1", up to 100 rows on page 1) and reads only the row
     * whose UnitName is "合计", which supplies the risk grid's counts.
     */
    private void getRiskData(){
        showProgress(false);
        String url= PreferenceManager.getInstance().getSummaryList()+"?"+"unitId="+unitId+"&beginDate="+ DateUtil.getCurrentDate()+"&endDate="+DateUtil.getCurrentDate()+"&searchKey=&"+"ifExternalUnit=-1&page=1&rows=100";
        OkHttpUtils
            .get()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(url)
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Every loader hides the shared dialog and ends the refresh in both callbacks,
                    // so with several requests in flight the first to return already hides it.
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    // getResources needs the fragment to be attached, so the failure dialog is
                    // shown only while an activity is present.
                    if (getActivity() != null)
                        showDialog(getResources().getString(R.string.request_failure));
                }
                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    JSONObject jsonObject1 = JSONObject.parseObject(response);
                    // Tiles change only when IsSuccess is true; otherwise the placeholders or the
                    // previous counts stay on screen.
                    boolean isSuccess = jsonObject1.getBoolean("IsSuccess");
                    if(isSuccess){
                        JSONObject jsonObject = jsonObject1.getJSONObject("Result");
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            if(jsonArray.getJSONObject(i).getString("UnitName").equals("合计")){
                                // The risk count sums four levels and the danger count two, and
                                // fastjson's getIntValue yields 0 for a missing field. Example:
                                // SafetyRiskCntL1 to L4 of 2, 0, 1 and 3 show "6";
                                // SafetyHazardCntL1 and L2 of 4 and 1 show "5".
                                int riskCount=jsonArray.getJSONObject(i).getIntValue("SafetyRiskCntL1")+jsonArray.getJSONObject(i).getIntValue("SafetyRiskCntL2")
                                    +jsonArray.getJSONObject(i).getIntValue("SafetyRiskCntL3")+jsonArray.getJSONObject(i).getIntValue("SafetyRiskCntL4");
                                int dangerCount=jsonArray.getJSONObject(i).getIntValue("SafetyHazardCntL1")+jsonArray.getJSONObject(i).getIntValue("SafetyHazardCntL2");
                                settingList.getJSONObject(0).put("number",""+riskCount);
                                settingList.getJSONObject(1).put("number",""+dangerCount);

                                // The remaining four counts are copied as the server's text,
                                // unchanged.
                                settingList.getJSONObject(2).put("number",jsonArray.getJSONObject(i).getString("PunishmentCnt"));
                                settingList.getJSONObject(3).put("number",jsonArray.getJSONObject(i).getString("NotificationCnt"));
                                settingList.getJSONObject(4).put("number",jsonArray.getJSONObject(i).getString("TipOffCnt"));
                                settingList.getJSONObject(5).put("number",jsonArray.getJSONObject(i).getString("AdmonitionCnt"));
                            }
                        }
                        // setData is called whether or not a total row was found, handing the same
                        // mutated array back to the adapter.
                        settingAdapter.setData(settingList);
                    }
                }
            });
    }

    //2、监控数据
    private void getMonitorData(int regionId1){
        // Posts the region id as a JSON body; one response feeds both the safety grid and the
        // staff grid through setMonitorData.
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId",regionId1);
        OkHttpUtils
            .postString()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getMonitorData())
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=UTF-8"))
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        toast(getResources().getString(R.string.request_failure));
                }
                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    if (isSuccess) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("Result");
                        setMonitorData(jsonObject1);
                    }
                }
            });
    }

    /**
     * Writes the four alarm counts into safety tiles 0 to 3 and the attendance, help and
     * current-underground counts into staff tiles 0, 1 and 3; staff tile 2 is left to the leader
     * loaders.
     */
    private void setMonitorData(JSONObject jsonObject1){
        safeList.getJSONObject(0).put("number",jsonObject1.getString("Gas"));
        safeList.getJSONObject(1).put("number",jsonObject1.getString("CO"));
        safeList.getJSONObject(2).put("number",jsonObject1.getString("Smog"));
        safeList.getJSONObject(3).put("number",jsonObject1.getString("Wind"));
        safeAdapter.setData(safeList);
        //人员管控
        staffList.getJSONObject(0).put("number",jsonObject1.getString("DayWellNum"));
        staffList.getJSONObject(1).put("number",jsonObject1.getString("HelpNum"));
        staffList.getJSONObject(3).put("number",jsonObject1.getString("RealWellNum"));
        staffAdapter.setData(staffList);
    }

    //3、获取指定单位的领导数据
    private void getLeaderData1(){
        // Fetches the leader count for one fixed unit id and merges it into leader tile 2: a tile
        // still at "*" becomes LeaderNum, otherwise LeaderNum is added, e.g. a tile at 3 with
        // LeaderNum 2 becomes 5.
        showProgress(false);
        OkHttpUtils
            .get()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getLeaderData1()+"?"+"regionId="+regionId+"&unitId="+"63022801")
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        toast(getResources().getString(R.string.request_failure));
                }
                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    // A null or empty body shows a failure dialog; a parse error or a missing
                    // Result throws inside the try, is printed, and leaves the tile unchanged.
                    if(response!=null&&!response.isEmpty()) {
                        try {
                            JSONObject jsonObject1 = JSONObject.parseObject(response);
                            JSONObject jsonObject = jsonObject1.getJSONObject("Result");
                            int leaderNum=jsonObject.getIntValue("LeaderNum");
                            int totalCount=leaderNum;
                            if(!staffList.getJSONObject(2).getString("number").equals("*")){
                                totalCount=leaderNum+staffList.getJSONObject(2).getIntValue("number");
                            }
                            // Stores an int where the placeholders were strings; the later
                            // getString and getIntValue reads accept either.
                            staffList.getJSONObject(2).put("number",totalCount);
                            staffAdapter.setData(staffList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showDialog("获取领导数据失败！");
                    }
                }
            });
    }

    /**
     * Same request and merge as getLeaderData1 but for a second fixed unit id; when both complete,
     * their LeaderNum values are summed onto whatever the tile held.
     */
    private void getLeaderData2(){
        showProgress(false);
        OkHttpUtils
                .get()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getLeaderData1()+"?"+"regionId="+regionId+"&unitId="+"63022809")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if(response!=null&&!response.isEmpty()) {
                            try {
                                JSONObject jsonObject1 = JSONObject.parseObject(response);
                                JSONObject jsonObject = jsonObject1.getJSONObject("Result");
                                int leaderNum=jsonObject.getIntValue("LeaderNum");
                                int totalCount=leaderNum;
                                if(!staffList.getJSONObject(2).getString("number").equals("*")){
                                    totalCount=leaderNum+staffList.getJSONObject(2).getIntValue("number");
                                }
                                staffList.getJSONObject(2).put("number",totalCount);
                                staffAdapter.setData(staffList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            showDialog("获取领导数据失败！");
                        }
                    }
                });
    }

    /**
     * Counts leaders as the number of rows returned for region-wide filters (all units, devices,
     * statuses and follow types) with WorkTypeName "管理人员"; the tile is replaced rather than added
     * to, so a value summed by the other two leader loaders would be overwritten.
     */
    private void getLeaderData(){
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId",regionId);
        jsonObject.put("unitId",-1);
        jsonObject.put("deviceId",-1);
        jsonObject.put("statusId",-1);
        jsonObject.put("followType",-1);
        jsonObject.put("WorkTypeName","管理人员");
        OkHttpUtils
            .get()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getLeaderData()+"?"+"regionId="+regionId+"&unitId=-1&deviceId=-1&statusId=-1&followType=-1&WorkTypeName=管理人员")
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        toast(getResources().getString(R.string.request_failure));
                }
                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if(response!=null&&!response.isEmpty()) {
                        try {
                            JSONObject jsonObject1 = JSONObject.parseObject(response);
                            // The count is the length of the top-level rows array, so seven rows
                            // show 7; a response without rows throws at size(), which the catch
                            // prints while the tile stays as it was.
                            JSONArray jsonArray = jsonObject1.getJSONArray("rows");
                            staffList.getJSONObject(2).put("number",jsonArray.size());
                            staffAdapter.setData(staffList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showDialog("获取领导数据失败！");
                    }
                }
            });
    }

    //4、指标数据——focus
    private void getFocusData(int regionId2){
        // Posts the region id to the coordinate-data endpoint and hands Result.rows to
        // setFocusData.
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId",regionId2);
        OkHttpUtils
            .postString()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getCoordinateData())
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=UTF-8"))
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        toast(getResources().getString(R.string.request_failure));
                }

                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    if (isSuccess) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("Result");
                        setFocusData(jsonObject1.getJSONArray("rows"));
                    }
                }
            });
    }

    //重点指标
    private void setFocusData(JSONArray jsonArray){
        // Only the first row is read and an empty array leaves the tiles as they are; index 2 is
        // skipped because setAreaOverloadData owns that tile.
        if(jsonArray.size()>0){
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            focusList.getJSONObject(0).put("number", jsonObject1.getIntValue("GasLt3Num"));
            focusList.getJSONObject(1).put("number", jsonObject1.getIntValue("COGt24Num"));
            focusList.getJSONObject(3).put("number", jsonObject1.getIntValue("upErr1hour"));
            focusAdapter.setData(focusList);//设置数据
        }
    }

    //区域超员
    private void getAreaOverloadData(int regionId3){
        // Area overload has its own endpoint and is the only writer of focus tile 2.
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId",regionId3);
        OkHttpUtils
            .postString()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getAreaOverLoadData())
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=UTF-8"))
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        toast(getResources().getString(R.string.request_failure));
                }

                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    refreshLayout.finishRefresh();
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    boolean isSuccess = jsonObject.getBoolean("IsSuccess");
                    if (isSuccess) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("Result");
                        setAreaOverloadData(jsonObject1.getJSONArray("rows"));
                    }
                }
            });
    }

    private void setAreaOverloadData(JSONArray jsonArray){
        // Reads exNum from the first row only; an empty rows array leaves the tile untouched.
        if(!jsonArray.isEmpty()){
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            focusList.getJSONObject(2).put("number",jsonObject1.getIntValue("exNum"));
            focusAdapter.setData(focusList);
        }
    }

    /**
     * Unlike the other loaders, neither callback calls finishRefresh, a failure shows a dialog
     * rather than a toast, and the payload is read from Data rather than Result.
     */
    private void getNetWorkMessage(int regionId1){
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId",regionId1);
        OkHttpUtils
            .postString()
            .addHeader("Content-Type","application/json;charset=UTF-8")
            .url(PreferenceManager.getInstance().getNetWorkMessage())
            .content(jsonObject.toString())
            .mediaType(MediaType.parse("application/json; charset=UTF-8"))
            .build()
            .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialog.hide();
                    if (getActivity() != null)
                        showDialog(getResources().getString(R.string.request_failure));
                }
                @Override
                public void onResponse(String response, int id) {
                    dialog.hide();
                    JSONObject jsonObjectTemp = JSONObject.parseObject(response);
                    boolean isSuccess = jsonObjectTemp.getBoolean("IsSuccess");
                    if (isSuccess) {
                        JSONObject data = jsonObjectTemp.getJSONObject("Data");
                        setNetWorkData(data);
                    }
                }
            });
    }

    /**
     * Stores upOkUnitCount as the number of shortcut tile 4 and hands the list back to its
     * adapter.
     */
    private void setNetWorkData(JSONObject data){
        coordinateList.getJSONObject(4).put("number", data.getString("upOkUnitCount"));
        coordinateAdapter.setData(coordinateList);
    }

    /**
     * Opens the video monitor for the user's unit with an empty unitName and enterType "2".
     */
    private void playVideo(){
        Intent intent = new Intent(getActivity(), VideoMonitorActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", "");
        intent.putExtra("enterType","2");
        startActivity(intent);
    }

    /**
     * Camera counters shared by the video SDK callbacks: both are zeroed when a root control
     * center arrives and then accumulate across every later sub-resource callback, which can
     * complete in any order.
     */
    private int onLine=0 ,total=0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Only
     * what == 1 reloads, running five loaders without the area overload one; messages arrive from
     * the broadcast receiver and onResume.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                getRiskData();
                getLeaderData();
                getFocusData(regionId);
                getMonitorData(regionId);
                getNetWorkMessage(regionId);
            }
        }
    };

    //获取根节点信息----汇总视频在线数量
    public void getVideoPoint(){
        // Reads the root control center with fixed arguments; failure falls back to loginOpt and
        // ends the refresh, while success resets both counters and lists the root's direct
        // children.
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 999, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                loginOpt();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Object objects) {
                super.onSuccess(objects);
                total=0;
                onLine=0;
                if(objects instanceof RootCtrlCenter){
                    RootCtrlCenter rootCtrlCenter = (RootCtrlCenter) objects;
                    // The SDK supplies the node type as text, so parseInt throws here if it is not
                    // numeric.
                    int parentNodeType = Integer.parseInt(rootCtrlCenter.getNodeType());
                    int parentId = rootCtrlCenter.getId();
                    getSubResourceList2(parentNodeType,parentId);
                }
            }
        });
    }

    /**
     * One level below the root: the children listed here are summed directly without descending
     * further, whereas the login path through getChildList asks for each child's own children.
     */
    private void getSubResourceList2(final int parentNodeType, final int parentId) {
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(parentId), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onSuccess(Object objects) {
                // The refresh ends only on success; on failure this callback only calls super.
                refreshLayout.finishRefresh();
                super.onSuccess(objects);
                if (objects instanceof SubResourceParam) {
                    SubResourceParam subResourceParam = (SubResourceParam) objects;
                    List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                    if(nodeList!=null&&!nodeList.isEmpty()){
                        // Users whose typeId is 200 or 60 count every node; all others count only
                        // nodes whose names match one of their stored mines.
                        if(PreferenceManager.getInstance().getUserInfo().getTypeId()==200||PreferenceManager.getInstance().getUserInfo().getTypeId()==60){
                            setAllData2(nodeList);
                        }else{
                            setData2(nodeList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds every node's totals to the shared counters and formats them as online over total, e.g.
     * 12 online of 20 cameras gives "12/20".
     */
    private void setAllData2(List<SubResourceNodeBean> nodeList){
        for(SubResourceNodeBean bean:nodeList){
            total+=bean.getCameraTotal();
            onLine+=bean.getCameraOnline();
        }
        int temp=total;
        String videoCount=onLine+"/"+temp;
    }

    /**
     * Sums cameras only for nodes matching a stored mine name: a node name of up to 2 characters
     * must appear whole in the mine name, a 3-character name matches on its first 2 characters,
     * and a longer name on its first 3. Example: node "ABCD" matches mine "XABC" through "ABC". A
     * node matching several mines is added once per matching mine.
     */
    private void setData2(List<SubResourceNodeBean> nodeList){
        JSONArray mineList = PreferenceManager.getInstance().getMineList();
        for(int j=0;j<mineList.size();j++){
            String minName = mineList.getJSONObject(j).getString("Name");
            if(minName!=null){//矿名与节点名或其前缀匹配
                for(SubResourceNodeBean bean:nodeList){
                    // Mines without a Name and nodes without a name are skipped, so the length
                    // checks and substring calls below never see null.
                    if(bean.getName()==null){
                        continue;
                    }
                    if(bean.getName().length()<=2){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName())){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }else if(bean.getName().length()>2&&bean.getName().length()<=3){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName().substring(0,2))){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }else if(bean.getName().length()>3){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName().substring(0,3))){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }
                }
            }
        }
        int temp=total;
        String videoCount=onLine+"/"+temp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts, five seconds later, a message with what 0 to the shared handler,
        // whose what check decides whether any data reloads.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what=0;
                handler.sendMessage(message);
            }
        }, 5000);
    }

    /**
     * 获取RootCtrlCenter
     */
    public void getRootControlCenter(){
        // Same root lookup as getVideoPoint but failure is ignored, and success descends two
        // levels through getChildList; this is the path taken after loginOpt succeeds.
        VMSNetSDK.getInstance().getRootCtrlCenterInfo(1, 1, 999, new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object objects) {
                super.onSuccess(objects);
                total=0;
                onLine=0;
                if (objects instanceof RootCtrlCenter) {
                    RootCtrlCenter rootCtrlCenter = (RootCtrlCenter) objects;
                    int parentNodeType = Integer.parseInt(rootCtrlCenter.getNodeType());
                    int parentId = rootCtrlCenter.getId();
                    getChildList(parentNodeType, parentId);
                }
            }
        });
    }

    /**
     * Issues one getSubResourceList call per child of the root, so the counters end up summed over
     * grandchild nodes in whatever order those calls complete.
     */
    private void getChildList(final int parentNodeType1, final int parentId1) {
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType1, String.valueOf(parentId1), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
            }
            @Override
            public void onSuccess(Object objects) {
                super.onSuccess(objects);
                if (objects instanceof SubResourceParam) {
                    SubResourceParam subResourceParam = (SubResourceParam) objects;
                    List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                    for(int k=0;k<nodeList.size();k++){
                        SubResourceNodeBean subResourceNodeBean = nodeList.get(k);
                        int nodeType = subResourceNodeBean.getNodeType();
                        int id = subResourceNodeBean.getId();
                        getSubResourceList(nodeType, id);
                    }
                }
            }
        });
    }

    /**
     * Last step of the login path: stops the refresh on either outcome and routes a non-empty node
     * list to setAllData or setData by the user's typeId, as getSubResourceList2 does.
     */
    private void getSubResourceList(final int parentNodeType, final int parentId) {
        VMSNetSDK.getInstance().getSubResourceList(1, 999, 1, parentNodeType, String.valueOf(parentId), new OnVMSNetSDKBusiness() {
            @Override
            public void onFailure() {
                super.onFailure();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Object objects) {
                refreshLayout.finishRefresh();
                super.onSuccess(objects);
                if (objects instanceof SubResourceParam) {
                    SubResourceParam subResourceParam = (SubResourceParam) objects;
                    List<SubResourceNodeBean> nodeList = subResourceParam.getNodeList();
                    if(nodeList!=null&&!nodeList.isEmpty()){
                        if(PreferenceManager.getInstance().getUserInfo().getTypeId()==200||PreferenceManager.getInstance().getUserInfo().getTypeId()==60){
                            setAllData(nodeList);
                        }else{
                            setData(nodeList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same name matching as setData2, applied to grandchild nodes; several getSubResourceList
     * calls feed it, so total and onLine grow with each call until the next root lookup resets
     * them.
     */
    private void setData(List<SubResourceNodeBean> nodeList){
        JSONArray mineList = PreferenceManager.getInstance().getMineList();
        for(int j=0;j<mineList.size();j++){
            String minName = mineList.getJSONObject(j).getString("Name");
            if(minName!=null){//矿名与节点名或其前缀匹配
                for(SubResourceNodeBean bean:nodeList){
                    if(bean.getName()==null){
                        continue;
                    }
                    if(bean.getName().length()<=2){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName())){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }else if(bean.getName().length()>2&&bean.getName().length()<=3){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName().substring(0,2))){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }else if(bean.getName().length()>3){
                        if(minName.equals(bean.getName())||minName.contains(bean.getName().substring(0,3))){
                            total+=bean.getCameraTotal();
                            onLine+=bean.getCameraOnline();
                        }
                    }
                }
            }
        }
        int temp=total;
        String videoCount=onLine+"/"+temp;
    }

    /**
     * Unfiltered sum used for typeId 200 or 60; each call adds its node list to the running
     * counters.
     */
    private void setAllData(List<SubResourceNodeBean> nodeList){
        for(SubResourceNodeBean bean:nodeList){
            total+=bean.getCameraTotal();
            onLine+=bean.getCameraOnline();
        }
        int temp=total;
        String videoCount=onLine+"/"+temp;
    }

    /**
     * 自动登录
     */
    private void loginOpt() {
        // Address, account and password come from preferences and the device MAC from MacUtil; on
        // success the login data's version string goes to SDKUtil.analystVersionInfo before the
        // resource tree is read through getRootControlCenter.
        String ip = PreferenceManager.getInstance().getVideoServerAddress();
        String name = PreferenceManager.getInstance().getVideoServerAccount();
        String psw = PreferenceManager.getInstance().getVideoServerPassword();
        String mac = MacUtil.getMac(getActivity());
        VMSNetSDK.getInstance().Login(ip, name, psw, mac, new OnVMSNetSDKBusiness() {
            @Override
            public void onSuccess(Object objects) {
                if (objects instanceof LoginData) {
                    LoginData loginData = (LoginData) objects;
                    String version = loginData.getVersion();
                    SDKUtil.analystVersionInfo(version);
                    getRootControlCenter();
                }
            }

            @Override
            public void onFailure() {
                // The failure toast is shown only while the fragment still has an activity.
                if (getActivity() != null)
                    showToast("视频服务器登录异常");
            }
        });
    }

    /**
     * Set once in initBroadCastReceiver; it serves both as the registration guard and as the
     * handle passed to unregisterReceiver in onDestroy.
     */
    private MyBroadcastReceiver broadcastReceiver;
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the int extra isUpdate, 0 when absent, as the message's what, so only
            // senders passing 1 cause the handler to reload.
            if(intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)){
                Message message = Message.obtain();
                message.what= intent.getIntExtra("isUpdate", 0);
                if (null != handler) {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    private void initBroadCastReceiver() {
        // Returning early keeps the activity from receiving the same broadcast twice when
        // onCreateView runs again.
        if(broadcastReceiver!=null){
            return;
        }
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Registered on the host activity, so onDestroy must unregister it against that same
        // activity.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and then clears every message and callback already queued on
        // the shared handler, so none of them reaches handleMessage after destruction.
        if(broadcastReceiver!=null){
            getActivity().unregisterReceiver(broadcastReceiver);//取消广播
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
