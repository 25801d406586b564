/*
 * Builds a menu screen for one mine unit out of several icon grids. Each grid is backed by a
 * fastjson array of name/image entries, and its click listener reads the clicked entry's name to
 * start a matching activity or switch the host's fragment. The unit id comes from the fragment
 * arguments and is attached to each launch, either as an extra or as a URL query on a base URL
 * read from PreferenceManager. After all grids are wired, initView posts the unit id to the
 * mine-data endpoint and keeps the returned unit name, which later launches from the function grid
 * pass on. A back key forwarded to onKeyDown finishes the host activity with a reverse slide.
 */
package com.zenrilin.qhny.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.FunctionAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.ui.analyse.OnlineCruiseActivity;
import com.zenrilin.qhny.ui.analyse.SafetyBriefingActivity;
import com.zenrilin.qhny.ui.danger.FocusActivity;
import com.zenrilin.qhny.ui.danger.HiddenDangerActivity;
import com.zenrilin.qhny.ui.danger.RiskManagementActivity;
import com.zenrilin.qhny.ui.danger.ThreeViolationSearchActivity;
import com.zenrilin.qhny.ui.device.DLStaticAnalysisActivity;
import com.zenrilin.qhny.ui.device.StaticAnalysisActivity;
import com.zenrilin.qhny.ui.safety.MineHomeActivity;
import com.zenrilin.qhny.ui.safety.MineInfoActivity;
import com.zenrilin.qhny.ui.video.VideoActivity;
import com.zenrilin.qhny.ui.web.Web2GISUpActivity;
import com.zenrilin.qhny.ui.web.Web2GISWaterActivity;
import com.zenrilin.qhny.ui.web.Web2GISWindActivity;
import com.zenrilin.qhny.ui.web.Web3GISUpActivity;
import com.zenrilin.qhny.ui.web.Web3GISWaterActivity;
import com.zenrilin.qhny.ui.web.Web3GISWindActivity;
import com.zenrilin.qhny.ui.web.WebActivity;
import com.zenrilin.qhny.ui.web.WebCommonActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CustomGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Fragment shown inside a host activity. The "安全监控" and "人员定位" entries cast that host to
 * MineHomeActivity, so the fragment must be attached to that activity for those two taps to work.
 */
public class MoreFragment extends BaseFragment {

    /**
     * Entries for the main function grid. It is kept as a field, unlike the other grids' local
     * arrays, and the FunctionAdapter and the click switch both read it by position.
     */
    private JSONArray dataList;
    /**
     * Unit id read once from the fragment arguments in initView. It goes into every launch, either
     * as an extra or appended to a URL, and is the body field of the mine-data request.
     */
    private String unitId;
    /**
     * Unit name taken from the mine-data response in setWarnData. It stays null until that
     * response succeeds, so taps made earlier send a null "unitName" extra.
     */
    private String unitName;

    /**
     * Inflates the layout and wires everything in initView before returning the view. The grids
     * are found on the inflated view, so initView must run after inflation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initView(view);
        return view;
    }

    /**
     * Builds each grid's entry list, sets its adapter and attaches a click listener, then starts
     * the mine-data request. Every grid follows the same pattern: a grid shows only the
     * JSONObjects passed to add on its array, and its click switch matches the entry's "name" text
     * exactly. Renaming an entry therefore also requires changing its case label, or the tap
     * silently does nothing.
     */
    private void initView(View view) {
        dataList = new JSONArray();
        // getArguments must carry a "unitId" string. Whoever creates this fragment supplies it,
        // and a missing key leaves unitId null, which then becomes the text "null" in the URLs
        // built below.
        unitId = getArguments().getString("unitId");
        // Monitoring subsystem grid. Each entry holds a display "name" and an "image" mipmap
        // resource id, and the same item variable is reused for every new JSONObject throughout
        // the method.
        JSONArray monitorList = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("name", "皮带运输");
        item.put("image", R.mipmap.pd);
        monitorList.add(item);
        item = new JSONObject();
        item.put("name", "主通风");
        item.put("image", R.mipmap.tf);
        monitorList.add(item);
        item = new JSONObject();
        item.put("name", "压风机");
        item.put("image", R.mipmap.yf);
        item = new JSONObject();
        item.put("name", "主排水");
        item.put("image", R.mipmap.ps);
        monitorList.add(item);
        item = new JSONObject();
        item.put("name", "瓦斯抽采");
        item.put("image", R.mipmap.gas);
        item = new JSONObject();
        item.put("name", "电力系统");
        item.put("image", R.mipmap.dl);
        item = new JSONObject();
        item.put("name", "提升机");
        item.put("image", R.mipmap.ts);
        monitorList.add(item);
        item = new JSONObject();
        item.put("name", "水文监测");
        item.put("image", R.mipmap.ccdb);
        CustomGridView gridMonitor = view.findViewById(R.id.grid_monitor);
        // CommonAdapter binds each JSONObject to adapter_more_grid_item through convert. Every
        // grid except the function grid uses this same anonymous binding.
        gridMonitor.setAdapter(new CommonAdapter<JSONObject>(getActivity(), monitorList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                // getIntValue reads back the Integer resource id stored from R.mipmap; fastjson
                // returns 0 for a missing key.
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        // The position from the click is an index into monitorList, which works because the
        // adapter was built from the same array in the same order.
        gridMonitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Each case starts a static-analysis screen with a fixed "subSysId" string that
                // names the subsystem to that activity, a title, and the unit id. The title can
                // differ from the grid label: "主通风" opens with the title "主通风机".
                switch (monitorList.getJSONObject(position).getString("name")) {
                    case "皮带运输":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1004");
                        intent.putExtra("title", "皮带运输");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主通风":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1016");
                        intent.putExtra("title", "主通风机");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "压风机":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1010");
                        intent.putExtra("title", "压风机");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主排水":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1009");
                        intent.putExtra("title", "主排水");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "瓦斯抽采":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1015");
                        intent.putExtra("title", "瓦斯抽采");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "电力系统":
                        // Only the power-system entry opens DLStaticAnalysisActivity. Every other
                        // case here uses StaticAnalysisActivity.
                        intent = new Intent(getActivity(), DLStaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1003");
                        intent.putExtra("title", "电力系统");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "提升机":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1007");
                        intent.putExtra("title", "提升机");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "水文监测":
                        intent = new Intent(getActivity(), StaticAnalysisActivity.class);
                        intent.putExtra("subSysId", "1025");
                        intent.putExtra("title", "水文监测");
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Hidden-danger task grid. The "message" key is set to 0 on each entry, but the
        // CommonAdapter binding here reads only "name" and "image".
        JSONArray taskList = new JSONArray();
        item = new JSONObject();
        item.put("name", "隐患录入");
        item.put("image", R.mipmap.swlr);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "隐患指派");
        item.put("image", R.mipmap.rwzp);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "整改确认");
        item.put("image", R.mipmap.aqjk);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "申诉处理");
        item.put("image", R.mipmap.mllrb);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "结束处理");
        item.put("image", R.mipmap.deal);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "整改验收");
        item.put("image", R.mipmap.yhlrtj);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "隐患查询");
        item.put("image", R.mipmap.yhlrtj);
        item.put("message", 0);
        taskList.add(item);
        item = new JSONObject();
        item.put("name", "三违查询");
        item.put("image", R.mipmap.gz);
        item.put("message", 0);
        taskList.add(item);
        CustomGridView gridTask = view.findViewById(R.id.grid_task);
        gridTask.setAdapter(new CommonAdapter<JSONObject>(getActivity(), taskList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        // Two names launch screens: "隐患查询" sends only the unit id, while "三违查询" also sends the
        // label as "title". A name with no matching case leaves the tap without effect.
        gridTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = taskList.getJSONObject(position).getString("name");
                switch (title) {
                    case "隐患查询":
                        intent = new Intent(getActivity(), HiddenDangerActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "三违查询":
                        intent = new Intent(getActivity(), ThreeViolationSearchActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Staff violation grid, bound and dispatched the same way as the task grid above.
        JSONArray taskListStaff = new JSONArray();
        item = new JSONObject();
        item.put("name", "三违录入");
        item.put("image", R.mipmap.pwlr);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "三违查询");
        item.put("image", R.mipmap.fxcx);
        item.put("message", 0);
        taskListStaff.add(item);
        item = new JSONObject();
        item.put("name", "部门三违查询");
        item.put("image", R.mipmap.fxcx);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "部门分析图表");
        item.put("image", R.mipmap.kttj1);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "三违案例");
        item.put("image", R.mipmap.jgcx);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "三违标准");
        item.put("image", R.mipmap.zhcx);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "罚款统计");
        item.put("image", R.mipmap.kttj1);
        item.put("message", 0);
        CustomGridView gridTaskStaff = view.findViewById(R.id.grid_task_staff);
        gridTaskStaff.setAdapter(new CommonAdapter<JSONObject>(getActivity(), taskListStaff, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridTaskStaff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // "三违查询" is the only name handled here, and it opens the same
                // ThreeViolationSearchActivity as the task grid does.
                String title = taskListStaff.getJSONObject(position).getString("name");
                switch (title) {
                    case "三违查询":
                        intent = new Intent(getActivity(), ThreeViolationSearchActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Work-face grid. Its taps open WebActivity with a title and a URL.
        JSONArray workFaceList = new JSONArray();
        item = new JSONObject();
        item.put("name", "工作面统计");
        item.put("message", 0);
        item.put("image", R.mipmap.yxjl);
        item = new JSONObject();
        item.put("name", "采煤工作面");
        item.put("message", 0);
        item.put("image", R.mipmap.cmgzm);
        workFaceList.add(item);
        item = new JSONObject();
        item.put("name", "掘进工作面");
        item.put("message", 0);
        item.put("image", R.mipmap.gzm);
        workFaceList.add(item);
        item = new JSONObject();
        item.put("name", "我的工作");
        item.put("message", 0);
        item.put("image", R.mipmap.staff_search);
        item = new JSONObject();
        item.put("name", "工作面查询");
        item.put("message", 0);
        item.put("image", R.mipmap.fxcx);
        CustomGridView gridMonitor2 = view.findViewById(R.id.grid_monitor2);
        gridMonitor2.setAdapter(new CommonAdapter<JSONObject>(getActivity(), workFaceList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridMonitor2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = workFaceList.getJSONObject(position).getString("name");
                switch (title) {
                    case "采煤工作面":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        // URL built as base + "?unitId=" + unitId. With a base of ".../face" and a
                        // unitId of "12", this gives ".../face?unitId=12". The base from
                        // PreferenceManager must therefore not already contain a query string, or
                        // a second "?" is appended.
                        intent.putExtra("url", PreferenceManager.getInstance().getMiningWorkFace() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "掘进工作面":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getDingWorkFace() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Key project/work grid. Both handled names open WebActivity with a base URL plus the
        // unitId query.
        JSONArray operationList = new JSONArray();
        item = new JSONObject();
        item.put("name", "重点工程");
        item.put("image", R.mipmap.gccx);
        item.put("message", 0);
        operationList.add(item);
        item = new JSONObject();
        item.put("name", "重点工作");
        item.put("image", R.mipmap.zdgz);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "计划查询");
        item.put("image", R.mipmap.dl);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "进度汇报");
        item.put("image", R.mipmap.gzjl);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "公司工程验收");
        item.put("image", R.mipmap.xtzt);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "矿里工程验收");
        item.put("image", R.mipmap.rwzp);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "验收结果查询");
        item.put("image", R.mipmap.jgcx);
        item.put("message", 0);
        CustomGridView gridOperation = view.findViewById(R.id.grid_operation);
        gridOperation.setAdapter(new CommonAdapter<JSONObject>(getActivity(), operationList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridOperation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = operationList.getJSONObject(position).getString("name");
                switch (title) {
                    case "重点工程":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getMajorProject() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "重点工作":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getMajorPlan() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Risk grid. Each handled name maps to its own PreferenceManager URL getter, and all of
        // them get the same "?unitId=" suffix.
        JSONArray otherList = new JSONArray();
        item = new JSONObject();
        item.put("name", "风险查询");
        item.put("image", R.mipmap.zhcx);
        item.put("message", 0);
        otherList.add(item);
        item = new JSONObject();
        item.put("name", "风险辨识查询");
        item.put("image", R.mipmap.gz);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "专项辨识查询");
        item.put("image", R.mipmap.wdrw);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "风险点统计");
        item.put("image", R.mipmap.gzmfx);
        item.put("message", 0);
        item = new JSONObject();
        item.put("name", "管控培训");
        item.put("image", R.mipmap.dbgb);
        item.put("message", 0);
        otherList.add(item);
        item = new JSONObject();
        item.put("name", "风险统计");
        item.put("image", R.mipmap.kttj);
        item.put("message", 0);
        otherList.add(item);
        CustomGridView gridOther = view.findViewById(R.id.grid_other);
        gridOther.setAdapter(new CommonAdapter<JSONObject>(getActivity(), otherList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridOther.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = otherList.getJSONObject(position).getString("name");
                switch (title) {
                    case "风险查询":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getRiskData() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "专项辨识查询":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getRiskDistinguish() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "管控培训":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getRiskTrain() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "风险统计":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getRiskStatistic() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Standardization check grid. The two handled cases build their URLs differently, as noted
        // below.
        JSONArray standardList = new JSONArray();
        item = new JSONObject();
        item.put("name", "检查结果");
        item.put("image", R.mipmap.aqjb);
        item.put("message", 0);
        standardList.add(item);
        item = new JSONObject();
        item.put("name", "标准规范");
        item.put("image", R.mipmap.jjtj);
        item.put("message", 0);
        standardList.add(item);
        item = new JSONObject();
        item.put("name", "检查季度统计");
        item.put("image", R.mipmap.kttj);
        item.put("message", 0);
        CustomGridView gridStandard = view.findViewById(R.id.grid_standard);
        gridStandard.setAdapter(new CommonAdapter<JSONObject>(getActivity(), standardList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridStandard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = standardList.getJSONObject(position).getString("name");
                switch (title) {
                    case "标准规范":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        // The standard-detail page receives its base URL unchanged, with no unit
                        // id attached.
                        intent.putExtra("url", PreferenceManager.getInstance().getCheckStandardDetail());
                        startActivity(intent);
                        break;
                    case "检查结果":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        // This query key is "UnitId" with a capital U, unlike the "unitId" key the
                        // other web entries use. The server side decides whether the casing
                        // matters.
                        intent.putExtra("url", PreferenceManager.getInstance().getCheckDetail() + "?UnitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Accident grid with a single entry, opened as a web page for the unit.
        JSONArray accidentList = new JSONArray();
        item = new JSONObject();
        item.put("name", "事故管理");
        item.put("image", R.mipmap.aqjb);
        item.put("message", 0);
        accidentList.add(item);
        CustomGridView gridAccident = view.findViewById(R.id.grid_accident);
        gridAccident.setAdapter(new CommonAdapter<JSONObject>(getActivity(), accidentList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridAccident.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = accidentList.getJSONObject(position).getString("name");
                switch (title) {
                    case "事故管理":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getAccidentList() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Assessment grid. The standard and department-check pages each take the unitId query.
        JSONArray checkList = new JSONArray();
        item = new JSONObject();
        item.put("name", "考核标准");
        item.put("image", R.mipmap.aqjb);
        item.put("message", 0);
        checkList.add(item);
        item = new JSONObject();
        item.put("name", "部门考核");
        item.put("image", R.mipmap.jjtj);
        item.put("message", 0);
        checkList.add(item);
        CustomGridView gridDuty = view.findViewById(R.id.grid_duty);
        gridDuty.setAdapter(new CommonAdapter<JSONObject>(getActivity(), checkList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridDuty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = checkList.getJSONObject(position).getString("name");
                switch (title) {
                    case "考核标准":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getCheckStandard() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "部门考核":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getDepartCheck() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Safety culture grid. Each handled name maps to one PreferenceManager URL getter with the
        // unitId query.
        JSONArray safetyList = new JSONArray();
        item = new JSONObject();
        item.put("name", "安全文化");
        item.put("image", R.mipmap.aqwh);
        item.put("message", 0);
        safetyList.add(item);
        item = new JSONObject();
        item.put("name", "安全活动");
        item.put("image", R.mipmap.aqhd);
        item.put("message", 0);
        safetyList.add(item);
        item = new JSONObject();
        item.put("name", "安全资料");
        item.put("image", R.mipmap.aqzl);
        item.put("message", 0);
        CustomGridView gridCulture = view.findViewById(R.id.grid_culture);
        gridCulture.setAdapter(new CommonAdapter<JSONObject>(getActivity(), safetyList, R.layout.adapter_more_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_item, item.getString("name"));
                holder.setImageResource(R.id.iv_icon, item.getIntValue("image"));
            }
        });
        gridCulture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                String title = safetyList.getJSONObject(position).getString("name");
                switch (title) {
                    case "安全文化":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getSafetyCulture() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "安全活动":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getSafetyActivity() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                    case "安全资料":
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", PreferenceManager.getInstance().getSafetyMaterial() + "?unitId=" + unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Main function grid entries. This grid's dispatch switch mixes activity launches with
        // fragment switches on the host.
        item = new JSONObject();
        item.put("name", "煤矿信息");
        item.put("image", R.mipmap.qyxx);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "安全监控");
        item.put("image", R.mipmap.aqjk);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "人员定位");
        item.put("image", R.mipmap.person_location);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "视频监控");
        item.put("image", R.mipmap.video_monitor);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "在线巡察");
        item.put("image", R.mipmap.self_diagnose);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "风险查询");
        item.put("image", R.mipmap.fxcx);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "隐患查询");
        item.put("image", R.mipmap.yhcx);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "重点关注");
        item.put("image", R.mipmap.zdgz);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "每日安全简报");
        item.put("image", R.mipmap.aqjb);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "设备管理");
        item.put("image", R.mipmap.sw);
        dataList.add(item);

        item = new JSONObject();
        item.put("name", "抽采达标评判");
        item.put("image", R.mipmap.aqjk);

        item = new JSONObject();
        item.put("name", "主通风组态图");
        item.put("image", R.mipmap.tf);
        item = new JSONObject();
        item.put("name", "主提升组态图");
        item.put("image", R.mipmap.ts);
        item = new JSONObject();
        item.put("name", "主排水组态图");
        item.put("image", R.mipmap.ps);
        item = new JSONObject();
        item.put("name", "主通风三维GIS");
        item.put("image", R.mipmap.sw);
        item = new JSONObject();
        item.put("name", "主提升三维GIS");
        item.put("image", R.mipmap.sw);
        item = new JSONObject();
        item.put("name", "主排水三维GIS");
        item.put("image", R.mipmap.sw);

        // Unlike the other grids, this one uses FunctionAdapter over the dataList field.
        final CustomGridView gridFunction = view.findViewById(R.id.grid_function);
        gridFunction.setAdapter(new FunctionAdapter(getActivity(), dataList));
        gridFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unit-info, patrol, risk, hidden-danger, briefing and focus launches also pass
                // unitName, and they play the right_in/left_out slide after starting. The video,
                // device and GIS cases start without an override animation.
                switch (dataList.getJSONObject(position).getString("name")) {
                    case "煤矿信息":
                        // The intent variable is declared inside this first case. Later cases
                        // assign it without redeclaring, because all cases of the switch share one
                        // scope.
                        Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    // No activity is started here. The host MineHomeActivity swaps to its fragment
                    // at index 1; "人员定位" below uses index 2. These indices must match the host's
                    // fragment order.
                    case "安全监控":
                        ((MineHomeActivity) getActivity()).showFragment(1);
                        break;
                    case "人员定位":
                        ((MineHomeActivity) getActivity()).showFragment(2);
                        break;
                    case "视频监控":
                        intent = new Intent(getActivity(), VideoActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        // "enterType" is passed as the string "2" to VideoActivity, which alone
                        // interprets it.
                        intent.putExtra("enterType", "2");
                        startActivity(intent);
                        break;
                    case "在线巡察":
                        intent = new Intent(getActivity(), OnlineCruiseActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    case "风险查询":
                        intent = new Intent(getActivity(), RiskManagementActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    case "隐患查询":
                        intent = new Intent(getActivity(), HiddenDangerActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    case "每日安全简报":
                        intent = new Intent(getActivity(), SafetyBriefingActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    case "重点关注":
                        intent = new Intent(getActivity(), FocusActivity.class);
                        intent.putExtra("unitId", unitId);
                        intent.putExtra("unitName", unitName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        break;
                    case "设备管理":
                        intent = new Intent(getActivity(), WebCommonActivity.class);
                        // The unit id is concatenated directly onto the device-list base, with no
                        // "?unitId=" key. The stored base must therefore already end in whatever
                        // should come right before the id.
                        intent.putExtra("url", PreferenceManager.getInstance().getDeviceList() + unitId);
                        intent.putExtra("title", "设备管理");
                        startActivity(intent);
                        break;
                    // The three "组态图" and three "三维GIS" cases each open their own web activity and
                    // pass only the unit id.
                    case "主通风组态图":
                        intent = new Intent(getActivity(), Web2GISWindActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主提升组态图":
                        intent = new Intent(getActivity(), Web2GISUpActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主排水组态图":
                        intent = new Intent(getActivity(), Web2GISWaterActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主通风三维GIS":
                        intent = new Intent(getActivity(), Web3GISWindActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主提升三维GIS":
                        intent = new Intent(getActivity(), Web3GISUpActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                    case "主排水三维GIS":
                        intent = new Intent(getActivity(), Web3GISWaterActivity.class);
                        intent.putExtra("unitId", unitId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Runs last, after every grid is wired, so all grids are already shown while the request
        // is in flight.
        getMineData(unitId);
    }

    //请求煤矿数据
    private void getMineData(String unitId) {
        // showProgress comes from BaseFragment. Both callbacks below hide the base class's dialog,
        // so every request path ends by hiding it.
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        // Posts {"unitId": ...} as a JSON body to the mine-data URL. The result arrives
        // asynchronously through the StringCallback.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineData())
                .content(object.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                // The toast is skipped once the fragment has no activity, which happens when the
                // user has left before the error arrives.
                if (getActivity() != null)
                    toast("服务器繁忙，请稍后再试！");
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                //解析返回的json
                JSONObject object = JSONObject.parseObject(response);
                // The response must be a JSON object containing "IsSuccess". getBoolean yields a
                // Boolean, and its unboxing here fails if the key is absent.
                boolean isSuccess = object.getBoolean("IsSuccess");
                if (isSuccess) {//请求成功
                    JSONObject data = object.getJSONObject("Data");
                    setWarnData(data);
                } else {//请求失败
                    // On failure, the server's "Message" value is passed through
                    // EscapeUtils.unescape before it is shown in a dialog.
                    showDialog(EscapeUtils.unescape(object.get("Message").toString()));
                }
            }
        });
    }

    //从返回数据中取煤矿名称
    private void setWarnData(JSONObject data) {
        // Takes "Name" from the first element of Data.unitBasicInfo. An empty or missing array
        // throws here instead of leaving unitName null.
        unitName = data.getJSONArray("unitBasicInfo").getJSONObject(0).getString("Name");
    }

    /**
     * This is not a Fragment callback, because fragments do not receive key events themselves. It
     * acts only when the host forwards its key events here.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        // The check on ACTION_DOWN means only the press is handled, so a single back press
        // finishes the activity once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Sets a flag on the application singleton before finishing. Whatever screen reads
            // that flag next can then tell that it was reached by backing out of this mine view.
            CMSApplication.getInstance().setIsMineBack(true);
            getActivity().finish();
            // left_in/right_out mirrors the right_in/left_out animation used when entering screens
            // from this menu.
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
