/*
 * Builds a filter screen for a hazard search and hands the chosen filters back to the screen that
 * opened it. Current values arrive as Intent extras, each as a display name plus an int id, and
 * are shown in read-only-style EditText fields. Tapping a field opens either a date picker or a
 * PopupWindow list. The server fills five of the lists, and the sixth is built in code. Each pick
 * updates both the field text and the matching name/id pair. The confirm button sends every pair
 * back through setResult.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.timepicker.DatePickDialogFull;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.PopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Acts as the click listener for all eight filter fields, so onClick dispatches on the view id.
 * The back button and confirm button use their own anonymous listeners.
 */
public class HiddenDangerSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Option lists for the six popups. They stay empty until getSearchCondition's response
     * arrives, so a popup opened before that shows no server options. The company list is filled
     * synchronously in initView.
     */
    private List<PopupInfo> dangerTypeList;
    private List<PopupInfo> fixStatusList;
    private List<PopupInfo> dangerLevelList;
    private List<PopupInfo> dangerResourceList;
    private List<PopupInfo> fixTypeList;
    private List<PopupInfo> companyList;
    /**
     * Filter fields. Each is clickable and opens a picker rather than being typed into.
     */
    private EditText edit_start_date;
    private EditText edit_end_date;
    private EditText edit_danger_type;
    private EditText edit_fix_status;
    private EditText edit_danger_level;
    private EditText edit_danger_resource;
    private EditText edit_fix_type;
    private EditText edit_coal;
    /**
     * Current filter state, sent back on confirm. Each name is paired with the id field of the
     * same topic below, and a picker callback always writes both together.
     */
    private String beginDate;
    private String endDate;
    private String dangerType;
    private String fixStatus;
    private String dangerLevel;
    private String dangerResource;
    private String fixType;
    /**
     * Ids default to 0 when the caller passes no extra. In the server-fed lists, 0 is the id of
     * the prepended "全部" entry.
     */
    private int dangerTypeId;
    private int fixStatusId;
    private int dangerLevelId;
    private int dangerResourceId;
    private int fixTypeId;
    private int unitId;
    private String unitName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with AppManager before building the view, so the app-wide activity stack
        // includes this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_danger_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * Order matters here: the lists are created before any request can add to them, and the state
     * is read from the Intent before the fields are filled from it.
     */
    private void initView() {
        dangerTypeList = new ArrayList<>();
        fixStatusList = new ArrayList<>();
        dangerLevelList = new ArrayList<>();
        dangerResourceList = new ArrayList<>();
        fixTypeList = new ArrayList<>();
        companyList = new ArrayList<>();
        // Any extra the caller omits comes back null for strings and 0 for ints. Confirm passes
        // these values back unchanged unless the user picks something.
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        dangerType = getIntent().getStringExtra("dangerType");
        fixStatus = getIntent().getStringExtra("fixStatus");
        dangerLevel = getIntent().getStringExtra("dangerLevel");
        dangerResource = getIntent().getStringExtra("dangerResource");
        fixType = getIntent().getStringExtra("fixType");
        dangerTypeId = getIntent().getIntExtra("dangerTypeId", 0);
        fixStatusId = getIntent().getIntExtra("fixStatusId", 0);
        dangerLevelId = getIntent().getIntExtra("dangerLevelId", 0);
        dangerResourceId = getIntent().getIntExtra("dangerResourceId", 0);
        fixTypeId = getIntent().getIntExtra("fixTypeId", 0);
        unitId = getIntent().getIntExtra("unitId", 0);
        unitName = getIntent().getStringExtra("unitName");
        ((TextView) findViewById(R.id.tv_title)).setText("筛选条件");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller receives no filter data. The
                // slide animation replaces the default exit transition.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every name and id into the result Intent under the same keys that
                // initView reads. The caller can therefore pass the result straight back in when
                // it reopens this screen.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                data.putExtra("beginDate", beginDate);
                data.putExtra("endDate", endDate);
                data.putExtra("dangerType", dangerType);
                data.putExtra("fixStatus", fixStatus);
                data.putExtra("dangerLevel", dangerLevel);
                data.putExtra("dangerResource", dangerResource);
                data.putExtra("fixType", fixType);
                data.putExtra("unitName", unitName);
                data.putExtra("dangerTypeId", dangerTypeId);
                data.putExtra("fixStatusId", fixStatusId);
                data.putExtra("dangerLevelId", dangerLevelId);
                data.putExtra("dangerResourceId", dangerResourceId);
                data.putExtra("fixTypeId", fixTypeId);
                data.putExtra("unitId", unitId);
                data.putExtras(bundle);
                // The caller must check for result code 111 in onActivityResult to tell a
                // confirmed filter from a plain back press.
                setResult(111, data);
                finish();
            }
        });
        // Each field routes its clicks to this activity's onClick, which branches on the view id.
        edit_danger_type = ((EditText) findViewById(R.id.edit_danger_type));
        edit_danger_type.setOnClickListener(this);
        edit_fix_status = ((EditText) findViewById(R.id.edit_fix_status));
        edit_fix_status.setOnClickListener(this);
        edit_danger_level = ((EditText) findViewById(R.id.edit_danger_level));
        edit_danger_level.setOnClickListener(this);
        edit_danger_resource = ((EditText) findViewById(R.id.edit_danger_resource));
        edit_danger_resource.setOnClickListener(this);
        edit_fix_type = ((EditText) findViewById(R.id.edit_fix_type));
        edit_fix_type.setOnClickListener(this);
        edit_start_date = ((EditText) findViewById(R.id.edit_begin_date));
        edit_start_date.setOnClickListener(this);
        edit_end_date = ((EditText) findViewById(R.id.edit_end_date));
        edit_end_date.setOnClickListener(this);
        edit_coal = ((EditText) findViewById(R.id.edit_coal));
        edit_coal.setOnClickListener(this);
        // Only non-empty names replace the field's layout text. A null or empty name leaves
        // whatever the layout defines.
        if (dangerType != null && !dangerType.isEmpty()) {
            edit_danger_type.setText(dangerType);
        }
        if (fixStatus != null && !fixStatus.isEmpty()) {
            edit_fix_status.setText(fixStatus);
        }
        if (dangerLevel != null && !dangerLevel.isEmpty()) {
            edit_danger_level.setText(dangerLevel);
        }
        if (dangerResource != null && !dangerResource.isEmpty()) {
            edit_danger_resource.setText(dangerResource);
        }
        if (fixType != null && !fixType.isEmpty()) {
            edit_fix_type.setText(fixType);
        }
        if (unitName != null && !unitName.isEmpty()) {
            edit_coal.setText(unitName);
        }
        // Dates are set without a check. A null date extra therefore shows as an empty field.
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);

        // getSearchCondition is asynchronous and returns before its lists are filled.
        // getCoalMineData fills the company list immediately.
        getSearchCondition();
        getCoalMineData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_begin_date:
                // The second argument tells the shared date callback which field to update: 0
                // updates the begin date, and any other value updates the end date.
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
            case R.id.edit_danger_type:
                // The popup's preselected id comes from the PopupInfo stored as the field's tag.
                // The tag is set only by a pick in this session, so a value restored from the
                // Intent is not preselected. With no tag, -1 is passed as the preselected id.
                PopupWindow dangerTypePopup = new PopupWindow(this, dangerTypeList, edit_danger_type.getTag() == null ? -1 : ((PopupInfo) edit_danger_type.getTag()).id, "选择隐患类型");
                dangerTypePopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // Stores the name and id for the result, and puts the PopupInfo in the tag
                        // so the next opening of this popup can preselect it.
                        dangerType = info.name;
                        dangerTypeId = info.id;
                        edit_danger_type.setText(info.name);
                        edit_danger_type.setTag(info);
                        edit_danger_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                dangerTypePopup.show(this);
                break;
            case R.id.edit_fix_status:
                PopupWindow fixStatusPopup = new PopupWindow(this, fixStatusList, edit_fix_status.getTag() == null ? -1 : ((PopupInfo) edit_fix_status.getTag()).id, "选择整改情况");
                fixStatusPopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        fixStatus = info.name;
                        fixStatusId = info.id;
                        edit_fix_status.setText(info.name);
                        edit_fix_status.setTag(info);
                        edit_fix_status.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                fixStatusPopup.show(this);
                break;
            case R.id.edit_danger_level:
                // Level, source and fix-type popups pass -2, not -1, as the preselected id when
                // the field has no tag yet.
                PopupWindow dangerLevelPopup = new PopupWindow(this, dangerLevelList, edit_danger_level.getTag() == null ? -2 : ((PopupInfo) edit_danger_level.getTag()).id, "选择隐患级别");
                dangerLevelPopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        dangerLevel = info.name;
                        dangerLevelId = info.id;
                        edit_danger_level.setText(info.name);
                        edit_danger_level.setTag(info);
                        edit_danger_level.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                dangerLevelPopup.show(this);
                break;
            case R.id.edit_danger_resource:
                PopupWindow dangerResourcePopup = new PopupWindow(this, dangerResourceList, edit_danger_resource.getTag() == null ? -2 : ((PopupInfo) edit_danger_resource.getTag()).id, "选择隐患来源");
                dangerResourcePopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        dangerResource = info.name;
                        dangerResourceId = info.id;
                        edit_danger_resource.setText(info.name);
                        edit_danger_resource.setTag(info);
                        edit_danger_resource.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                dangerResourcePopup.show(this);
                break;
            case R.id.edit_fix_type:
                PopupWindow fixTypePopup = new PopupWindow(this, fixTypeList, edit_fix_type.getTag() == null ? -2 : ((PopupInfo) edit_fix_type.getTag()).id, "选择整改类型");
                fixTypePopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        fixType = info.name;
                        fixTypeId = info.id;
                        edit_fix_type.setText(info.name);
                        edit_fix_type.setTag(info);
                        edit_fix_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                fixTypePopup.show(this);
                break;
            case R.id.edit_coal:
                // Company choices set unitId and unitName, which confirm returns under "unitId"
                // and "unitName".
                PopupWindow companyPopup = new PopupWindow(this, companyList, edit_coal.getTag() == null ? -1 : ((PopupInfo) edit_coal.getTag()).id, "选择所属煤矿");
                companyPopup.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        unitId = info.id;
                        unitName = info.name;
                        edit_coal.setText(info.name);
                        edit_coal.setTag(info);
                        edit_coal.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                companyPopup.show(this);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a full date picker limited to 20 years around the current year. The tag argument
     * decides which of beginDate and endDate the confirm callback updates.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        //设置上下年分限制
        dialog.setYearLimit(20);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd");
        //设置选择回调
        dialog.setOnChangeListener(null);
        //设置点击确定按钮回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // Turns the picked Date into a string with a four-digit year, two-digit month and
                // two-digit day joined by hyphens. That same string is both shown in the field and
                // returned as the date value.
                String time = dateToString(date, "yyyy-MM-dd");
                if (tag == 0) {
                    beginDate = time;
                    edit_start_date.setText(time);
                } else {
                    endDate = time;
                    edit_end_date.setText(time);
                }
            }
        });
        dialog.show();
    }

    private String dateToString(Date date, String rule) {
        // Builds a new formatter on each call with the device's default locale, so no formatter
        // instance is shared between calls.
        SimpleDateFormat format = new SimpleDateFormat(rule);
        return format.format(date);
    }

    /**
     * Posts an empty JSON object to the URL that PreferenceManager supplies. The progress
     * indicator is shown before the request and hidden on both the error path and the response
     * path.
     */
    private void getSearchCondition() {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        OkHttpUtils.postString().
                addHeader("Content-Type", "application/json;charset=UTF-8").
                url(PreferenceManager.getInstance().getSearchConditionData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure leaves all five server-fed lists empty for the rest of this
                // screen's life, because the request is sent only once, from initView.
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject jsonObject = JSONObject.parseObject(response);
                // The response envelope carries IsSuccess, Data and Message. Only a successful
                // response reaches setData, and a failed one shows Message after unescaping.
                if (jsonObject.getBoolean("IsSuccess")) {
                    setData(jsonObject.getJSONObject("Data"));
                } else {
                    showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                }
            }
        });
    }

    /**
     * Appends the options to the lists instead of replacing them. This is correct only because the
     * request runs once per activity instance. Each entry keeps the server's Id and Name as the
     * PopupInfo id and name.
     */
    private void setData(JSONObject data) {
        JSONArray arrayDangerType = data.getJSONArray("HazardTypeList");
        // The type, source, fix-type and fix-status lists each start with an id-0 "全部" entry
        // before the server items. A response with three types therefore yields four options.
        dangerTypeList.add(new PopupInfo(0, "全部"));
        for (int i = 0; i < arrayDangerType.size(); i++) {
            int id = arrayDangerType.getJSONObject(i).getIntValue("Id");
            String name = arrayDangerType.getJSONObject(i).getString("Name");
            dangerTypeList.add(new PopupInfo(id, name));
        }
        JSONArray arrayDangerSource = data.getJSONArray("HazardSourceList");
        dangerResourceList.add(new PopupInfo(0, "全部"));
        for (int i = 0; i < arrayDangerSource.size(); i++) {
            int id = arrayDangerSource.getJSONObject(i).getIntValue("Id");
            String name = arrayDangerSource.getJSONObject(i).getString("Name");
            dangerResourceList.add(new PopupInfo(id, name));
        }
        JSONArray arrayReformType = data.getJSONArray("HazardReformTypeList");
        fixTypeList.add(new PopupInfo(0, "全部"));
        for (int i = 0; i < arrayReformType.size(); i++) {
            int id = arrayReformType.getJSONObject(i).getIntValue("Id");
            String name = arrayReformType.getJSONObject(i).getString("Name");
            fixTypeList.add(new PopupInfo(id, name));
        }
        JSONArray arrayReformStatus = data.getJSONArray("HazardReformStatusList");
        fixStatusList.add(new PopupInfo(0, "全部"));
        for (int i = 0; i < arrayReformStatus.size(); i++) {
            int id = arrayReformStatus.getJSONObject(i).getIntValue("Id");
            String name = arrayReformStatus.getJSONObject(i).getString("Name");
            fixStatusList.add(new PopupInfo(id, name));
        }
        // The level list gets no prepended id-0 entry, so it holds only what the server sends. Its
        // key begins with a lowercase h, unlike the four keys above.
        JSONArray arrayDangerLevel = data.getJSONArray("hazardLevelList");
        for (int i = 0; i < arrayDangerLevel.size(); i++) {
            int id = arrayDangerLevel.getJSONObject(i).getIntValue("Id");
            String name = arrayDangerLevel.getJSONObject(i).getString("Name");
            dangerLevelList.add(new PopupInfo(id, name));
        }
    }

    /**
     * Fills the company list from fixed ids and names in code, with no request. The "全部" entry
     * comes first and carries id -1, unlike the id-0 entries used in the server-fed lists.
     */
    private void getCoalMineData() {
        companyList.add(new PopupInfo(-1, "全部"));
        companyList.add(new PopupInfo(63022801, "鱼卡一矿"));
        companyList.add(new PopupInfo(63022808, "团鱼山矿"));
        companyList.add(new PopupInfo(63022809, "鱼卡二矿"));
        companyList.add(new PopupInfo(63022850, "销售公司"));
        companyList.add(new PopupInfo(63022851, "物资供应公司"));
        companyList.add(new PopupInfo(63022853, "西宁能发物业公司"));
        companyList.add(new PopupInfo(63022854, "海西物业分公司"));
        companyList.add(new PopupInfo(63022852, "民圣物流公司"));
    }
}
