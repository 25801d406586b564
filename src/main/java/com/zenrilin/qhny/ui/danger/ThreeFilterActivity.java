/*
 * Lets the user choose a filter for violation records (a unit, a violation type, a handling
 * measure, and a start and end date) and hands the choices back to the screen that opened it.
 * initView reads the current filter from the launching intent, shows it in the edit fields and
 * fills three fixed option lists. A click on a field opens a PopupWindow or a date picker, and its
 * callback writes both the shared id/name fields and the field text. The confirm button packs
 * every id/name pair, plus the department pair, into a result intent with code 101 and closes the
 * screen. Choosing a unit also starts an address request and a staff request for that unit.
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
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

//三违筛选
public class ThreeFilterActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Option lists for the three pickers, filled once by getCoalMineData; each list starts with an
     * entry whose id is -1.
     */
    private List<PopupInfo> unitList,typeList,measureList;

    /**
     * The current filter is kept as id/name string pairs so they can go back as bundle extras
     * unchanged; picker callbacks overwrite them and the confirm button returns them.
     */
    private String unitId="";
    private String unitName="";

    /**
     * The department pair is not read from the intent: departName stays empty, and departId
     * becomes "-1" once a unit is picked; both are returned on confirm.
     */
    private String departName="";
    private String departId="";

    private String violationName="";
    private String violationId="";

    private String measureId="";
    private String measureName="";
    /**
     * The dates are either the caller's strings or yyyy-MM-dd strings written by
     * showDatePickDialog.
     */
    private String checkStart="";
    private String checkEnd="";

    /**
     * The project and level pairs only travel from the launching intent to the result; no control
     * on this screen changes them.
     */
    private String proId="";
    private String proName="";
    private String levelId="";
    private String levelName="";

    /**
     * These fields act as click targets for the pickers, and their text mirrors the matching name
     * field.
     */
    private EditText edit_unit;
    private EditText edit_type;
    private EditText edit_measure;
    private EditText edit_start_date;
    private EditText edit_end_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_filter);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    //初始化控件
    private void initView(){
        unitList = new ArrayList<>();
        typeList = new ArrayList<>();
        measureList = new ArrayList<>();

        // A key the caller did not set comes back null and is returned as null on confirm unless a
        // picker replaces it.
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        checkStart = getIntent().getStringExtra("checkStart");
        checkEnd = getIntent().getStringExtra("checkEnd");
        proId = getIntent().getStringExtra("proId");
        proName = getIntent().getStringExtra("proName");
        levelId = getIntent().getStringExtra("levelId");
        levelName = getIntent().getStringExtra("levelName");
        violationName = getIntent().getStringExtra("violationName");
        violationId = getIntent().getStringExtra("violationId");
        measureName = getIntent().getStringExtra("measureName");
        measureId = getIntent().getStringExtra("measureId");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back closes without calling setResult, so the caller receives the default
                // cancelled result instead of code 101.
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        edit_unit = findViewById(R.id.edit_unit);
        edit_unit.setOnClickListener(this);
        edit_type = findViewById(R.id.edit_type);
        edit_type.setOnClickListener(this);
        edit_measure = findViewById(R.id.edit_measure);
        edit_measure.setOnClickListener(this);
        edit_start_date = findViewById(R.id.edit_start_date);
        edit_start_date.setOnClickListener(this);
        edit_end_date = findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // All fourteen extras are sent even when unchanged, so the caller can rebuild its
                // whole filter from this one bundle.
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("unitId",unitId);
                mBundle.putString("unitName",unitName);
                mBundle.putString("checkStart",checkStart);
                mBundle.putString("checkEnd",checkEnd);
                mBundle.putString("proId",proId);
                mBundle.putString("proName",proName);
                mBundle.putString("levelId",levelId);
                mBundle.putString("levelName",levelName);
                mBundle.putString("violationName",violationName);
                mBundle.putString("violationId",violationId);
                mBundle.putString("measureName",measureName);
                mBundle.putString("measureId",measureId);
                mBundle.putString("departId", departId);
                mBundle.putString("departName", departName);
                intent.putExtras(mBundle);
                // The caller must check for result code 101 in its result handler to read these
                // extras.
                setResult(101, intent);
                finish();
            }
        });

        // Only text is restored here and no tags are set, so the pickers open with preselected id
        // -1 until the user picks something on this screen.
        edit_start_date.setText(checkStart);
        edit_end_date.setText(checkEnd);

        edit_unit.setText(unitName);
        edit_type.setText(violationName);
        edit_measure.setText(measureName);

        // The lists were created empty above; they are only read when a field is clicked, so
        // filling them last is enough.
        getCoalMineData();
    }

    @Override
    public void onClick(View view){
        // Each of the three list fields opens a PopupWindow over its own list; the two date fields
        // share showDatePickDialog and differ only by tag 0 or 1.
        switch (view.getId()) {
            case R.id.edit_unit:{
                PopupWindow unitpopupWindow = null;
                // The preselected id comes from the PopupInfo stored in the field's tag by an
                // earlier pick, or -1 when there is none, which is the id of the 全部 entry.
                unitpopupWindow = new PopupWindow(this, unitList,
                        edit_unit.getTag() != null ? ((PopupInfo) edit_unit.getTag()).id : -1 , "选择所属煤矿");

                unitpopupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {

                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // The id is turned into a string, so picking 全部 stores "-1" and picking
                        // the entry with id 63022808 stores "63022808".
                        unitId = popupInfo.id+"";
                        unitName = popupInfo.name;
                        edit_unit.setText(popupInfo.name);
                        // The tag keeps the picked PopupInfo so the next opening of this picker
                        // preselects it.
                        edit_unit.setTag(popupInfo);
                        edit_unit.setTextColor(getResources().getColor(R.color.color_font_black));
                        // departId must be reset before getStaffData, because that request reads
                        // the field rather than a parameter; the staff query then goes out with
                        // departID=-1.
                        departId = "-1";
                        getAddressList(unitId);
                        getStaffData(unitId);
                    }
                });
                unitpopupWindow.show(this);
                break;
            }

            case R.id.edit_type:{
                PopupWindow typepopupWindow = null;
                typepopupWindow = new PopupWindow(this, typeList,
                        edit_type.getTag() != null ? ((PopupInfo) edit_type.getTag()).id : -1 , "选择三违类型");

                typepopupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {

                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // Same pattern as the unit picker: the entry with id 20 sets violationId
                        // to "20" and shows its name in the field.
                        violationId = popupInfo.id+"";
                        violationName = popupInfo.name;
                        edit_type.setText(popupInfo.name);
                        edit_type.setTag(popupInfo);
                        edit_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                typepopupWindow.show(this);
                break;
            }

            case R.id.edit_measure:{
                PopupWindow measurepopupWindow = null;
                measurepopupWindow = new PopupWindow(this, measureList,
                        edit_measure.getTag() != null ? ((PopupInfo) edit_measure.getTag()).id : -1 , "选择处理方式");

                measurepopupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {

                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // Only the measure pair and the field change; no request follows this
                        // choice.
                        measureId = popupInfo.id+"";
                        measureName = popupInfo.name;
                        edit_measure.setText(popupInfo.name);
                        edit_measure.setTag(popupInfo);
                        edit_measure.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                measurepopupWindow.show(this);
                break;
            }

            case R.id.edit_start_date: {
                showDatePickDialog(0);
                break;
            }
            case R.id.edit_end_date: {
                showDatePickDialog(1);
                break;
            }
        }
    }

    //获取煤矿数据
    private void getMineList(String unitID){
        showProgress(false);
        JSONObject bodyParams = new JSONObject();

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineList2() + "?"+ "unitID="+unitID)
                .content(bodyParams.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);

                        if(jsonObject.getBoolean("IsSuccess")){
                            JSONArray Data = jsonObject.getJSONArray("Data");

                            for (int i = 0; i < Data.size(); i++) {
                                unitList.add(new PopupInfo(Data.getJSONObject(i).getIntValue("ID"),Data.getJSONObject(i).getString("Name")));
                            }

                        }
                        else{
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    //获取矿级区域
    private void getAddressList(final String unitId){
        showProgress(false);

        // Both of the unit follow-up requests hide the shared progress dialog on either path; a
        // network error or an IsSuccess of false is shown to the user as a dialog.
        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getAddressList() +"?unitId="+unitId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();

                        JSONObject jsonObject = JSONObject.parseObject(response);

                        if(!jsonObject.getBoolean("IsSuccess")){
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    //获取人员数据
    private void getStaffData(String unitId){
        showProgress(false);

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStaffList() +"?unitID="+unitId+"&departID="+departId+"&dutyID=-1&workID=-1&conStr=&Page=1&PageSize=1000")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();

                        JSONObject jsonObject = JSONObject.parseObject(response);

                        if(!jsonObject.getBoolean("IsSuccess")){
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * 点击事件 弹出时间选择框
     */
    private void showDatePickDialog(final int tag) {

        // Only the date part of the picked value is kept: DateUtil formats it as yyyy-MM-dd
        // (four-digit year, two-digit month and day) before it is stored and shown.
        TimePickerView pvTime = new TimePickerBuilder(ThreeFilterActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String timeString = DateUtil.getStringDate(date,"yyyy-MM-dd");
                // Tag 0 writes the start date; any other tag value writes the end date.
                if(tag==0){
                    checkStart = timeString;
                    edit_start_date.setText(timeString);
                }
                else{
                    checkEnd = timeString;
                    edit_end_date.setText(timeString);
                }
            }

        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false)
                .build();

        pvTime.show();
    }

    private String dateToString(Date date, String str){
        SimpleDateFormat sdf = new SimpleDateFormat(str);
        return sdf.format(date);
    }

    private void getCoalMineData(){
        // The option lists are fixed in code rather than loaded. Entries are only appended, so
        // this relies on being called once, right after initView creates the lists.
        unitList.add(new PopupInfo(-1,"全部"));
        unitList.add(new PopupInfo(63022801,"鱼卡一矿"));
        unitList.add(new PopupInfo(63022808,"团鱼山矿"));
        unitList.add(new PopupInfo(63022809,"鱼卡二矿"));
        unitList.add(new PopupInfo(63022850,"销售公司"));
        unitList.add(new PopupInfo(63022851,"物资供应公司"));
        unitList.add(new PopupInfo(63022853,"西宁能发物业公司"));
        unitList.add(new PopupInfo(63022854,"海西物业分公司"));
        unitList.add(new PopupInfo(63022852,"民圣物流公司"));

        typeList.add(new PopupInfo(-1,"全部"));
        // Type ids step by 10 after the -1 entry; a pick returns the id as a string, for example
        // "30".
        typeList.add(new PopupInfo(10,"违章作业"));
        typeList.add(new PopupInfo(20,"违反劳动纪律"));
        typeList.add(new PopupInfo(30,"违章指挥"));

        // Measure ids also step by 10, from 10 to 50, after the -1 entry.
        measureList.add(new PopupInfo(-1,"全部"));
        measureList.add(new PopupInfo(10,"现场教育"));
        measureList.add(new PopupInfo(20,"书面检查"));
        measureList.add(new PopupInfo(30,"帮扶教育"));
        measureList.add(new PopupInfo(40,"学习培训"));
        measureList.add(new PopupInfo(50,"其他"));
    }
}
