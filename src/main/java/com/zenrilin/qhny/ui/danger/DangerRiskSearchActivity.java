/*
 * Collects filter criteria for a risk search (a keyword, a begin and end date, a risk level and a
 * risk type) and returns them to the calling activity. Both dates default to today and are changed
 * through a full date picker dialog. Level and type are picked from fixed in-memory lists shown in
 * a PopupWindow. Each pick updates both the field that will be returned and the text of the
 * matching EditText. The confirm button then packs those fields into an Intent, sets result code
 * 112 and finishes.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.timepicker.DatePickDialogFull;
import com.zenrilin.qhny.timepicker.OnSureListener;
import com.zenrilin.qhny.timepicker.bean.DateType;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.view.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 风险排查分析
 */

public class DangerRiskSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_search, edit_start_date, edit_end_date, edit_risk_type, edit_risk_level;
    /**
     * Both dates start as the current date from DateUtil, and initView shows them in the date
     * fields. riskLevel stays empty until a level is picked, and key stays empty until confirm.
     */
    private String key = "", riskLevel = "", beginDate = DateUtil.getCurrentDate(), endDate = DateUtil.getCurrentDate();

    /**
     * Option lists for the two pickers; initView creates them and setData fills them once, so they
     * exist before any popup can open.
     */
    private List<PopupInfo> riskTypeList, riskLevelList;
    /**
     * Set from the chosen type's id and returned as a string by the confirm button.
     */
    private int riskTypeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_risk_search);
        AppManager.getAppManager().addActivity(DangerRiskSearchActivity.this);
        initView();
    }

    private void initView() {
        riskTypeList = new ArrayList<>();
        riskLevelList = new ArrayList<>();
        ((TextView) findViewById(R.id.tv_title)).setText("筛选条件");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is read only at confirm time, unlike the other values, which are
                // stored as soon as they are picked.
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("riskLevel", riskLevel);
                // The type id is sent as a string, so 63022808 becomes "63022808" and no choice
                // becomes "-1". riskLevel, in contrast, is sent as the level's display name, not
                // its id.
                intent.putExtra("riskTypeId", riskTypeId+"");
                intent.putExtra("key", key);
                intent.putExtras(bundle);
                // Result code 112 is the value a caller checks in onActivityResult before reading
                // these extras.
                setResult(112, intent);
                finish();
            }
        });

        edit_search = findViewById(R.id.edit_search);
        edit_search.setOnClickListener(this);

        edit_risk_type = findViewById(R.id.edit_risk_type);
        edit_risk_type.setOnClickListener(this);

        edit_risk_level = findViewById(R.id.edit_risk_level);
        edit_risk_level.setOnClickListener(this);

        edit_start_date = findViewById(R.id.edit_begin_date);
        edit_start_date.setOnClickListener(this);

        edit_end_date = findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        // Shows the default dates so that the displayed text matches beginDate and endDate before
        // any pick.
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
        setData();
    }

    @Override
    public void onClick(View view) {
        // Only the date, level and type fields open a picker; a click on edit_search matches no
        // case and does nothing here.
        switch (view.getId()) {

            case R.id.edit_begin_date://开始时间

                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;

            case R.id.edit_end_date://结束时间

                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;

            case R.id.edit_risk_level:

                // The popup receives, as its current selection, the id of the option stored in the
                // field's tag, or -1 when nothing has been picked yet. The tag is set in the
                // callback below, so a later opening starts at the last choice.
                PopupWindow popupWindow = new PopupWindow(DangerRiskSearchActivity.this, riskLevelList, edit_risk_level.getTag()==null?-1:((PopupInfo) edit_risk_level.getTag()).id, "选择风险等级");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // The level is kept by name, so choosing 全部 returns that text rather than
                        // an empty value.
                        riskLevel = popupInfo.name;
                        edit_risk_level.setText(popupInfo.name);
                        edit_risk_level.setTag(popupInfo);

                        // Switches the text to the normal black font colour once a value is
                        // chosen.
                        edit_risk_level.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow.show(DangerRiskSearchActivity.this);
                break;

            case R.id.edit_risk_type:

                PopupWindow PopupWindow1 = new PopupWindow(DangerRiskSearchActivity.this, riskTypeList, edit_risk_type.getTag()==null?-1:((PopupInfo) edit_risk_type.getTag()).id, "选择风险类型");
                PopupWindow1.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // Unlike the level, the type is kept by numeric id.
                        riskTypeId = popupInfo.id;
                        edit_risk_type.setText(popupInfo.name);
                        edit_risk_type.setTag(popupInfo);

                        edit_risk_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                PopupWindow1.show(DangerRiskSearchActivity.this);
                break;
        }
    }

    /**
     * 时间选择
     * @param dateType
     * @param tag
     */
    private void showDatePickDialog(final DateType dateType, final int tag ) {
        // A tag of 0 writes the picked date into beginDate and the begin field; any other tag
        // writes the end ones.
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        //设置上下年分限制
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(dateType);
        dialog.setMessageFormat("yyyy-MM-dd");
        // No change listener is set, so only the sure callback below updates the activity's state.
        dialog.setOnChangeListener(null);
        //设置选择回调
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // Formats with the same yyyy-MM-dd pattern the dialog displays, so picked dates
                // have the same shape as the defaults.
                String DateStr = dateToString(date,"yyyy-MM-dd");
                if(tag == 0) {
                    beginDate = DateStr;
                    edit_start_date.setText(DateStr);
                }else{
                    endDate = DateStr;
                    edit_end_date.setText(DateStr);
                }
            }
        });
        dialog.show();
    }

    private String dateToString(Date date,String format) {
        // A new SimpleDateFormat is built on each call, using the device's default locale and time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Fills the two option lists with fixed entries; initView calls it once. Level ids 0 to 4 only
     * mark the current selection in the popup, because the level is returned by name.
     */
    private void setData(){
        riskLevelList.add(new PopupInfo(0, "全部"));
        riskLevelList.add(new PopupInfo(1,"低风险"));
        riskLevelList.add(new PopupInfo(2, "一般"));
        riskLevelList.add(new PopupInfo(3,"较大"));
        riskLevelList.add(new PopupInfo(4, "重大"));

        // The first type entry uses id -1, the same as the default riskTypeId, so an untouched
        // field and an explicit 全部 choice both return "-1".
        riskTypeList.add(new PopupInfo(-1,"全部"));
        riskTypeList.add(new PopupInfo(63022801,"鱼卡一矿"));
        riskTypeList.add(new PopupInfo(63022808,"团鱼山矿"));
        riskTypeList.add(new PopupInfo(63022809,"鱼卡二矿"));
        riskTypeList.add(new PopupInfo(63022850,"销售公司"));
        riskTypeList.add(new PopupInfo(63022851,"物资供应公司"));
        riskTypeList.add(new PopupInfo(63022853,"西宁能发物业公司"));
        riskTypeList.add(new PopupInfo(63022854,"海西物业分公司"));
        riskTypeList.add(new PopupInfo(63022852,"民勤物流公司"));

    }
}
