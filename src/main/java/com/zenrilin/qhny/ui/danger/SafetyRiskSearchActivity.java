/*
 * Collects search filters for safety risks and returns them to the calling screen: a keyword, a
 * risk type, a risk level and a begin/end date range. Picking from a popup or the date dialog
 * writes the choice into both a field and the matching input box. The confirm button packs the
 * fields into an Intent with result code 112. Both dates start as the current date. The two option
 * lists are fixed in setData.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class SafetyRiskSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selection state that is sent on confirm; each field keeps its default until the user picks
     * something.
     */
    private String key = "" ;
    private String riskLevel = "";
    private String beginDate =  DateUtil.getCurrentDate();
    private String endDate =  DateUtil.getCurrentDate();
    /**
     * -1 is also the id of the "全部" entry in riskTypeList, so confirming without choosing a type
     * sends the same value as choosing "全部".
     */
    private int riskTypeId = -1;
    private EditText edit_search;
    private EditText edit_risk_type; //风险类型
    private EditText edit_risk_level; //风险等级
    private EditText edit_start_date; //开始日期
    private EditText edit_end_date; //结束日期
    private List<PopupInfo> riskTypeList;
    private List<PopupInfo> riskLevelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_risk_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * The lists must be created here before setData fills them at the end, because the popups read
     * these same list objects.
     */
    private void initView(){
        riskTypeList = new ArrayList<>();
        riskLevelList = new ArrayList<>();
        ((TextView)findViewById(R.id.tv_title)).setText("筛选条件");
        ((LinearLayout)findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        ((Button)findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword is read only at confirm time; typing alone does not change key.
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate",endDate);
                intent.putExtra("riskLevel",riskLevel);
                // Sent as a string, so an unchosen or "全部" type arrives as "-1".
                intent.putExtra("riskTypeId",riskTypeId + "");
                intent.putExtra("key",key);
                intent.putExtras(bundle);
                // Any screen reading this result must match code 112 to find these extras.
                setResult(112,intent);
                finish();
            }
        });
        // The confirm listener above uses edit_search only when it is clicked, by which time this
        // assignment has run, so the order is safe.
        edit_search = (EditText)findViewById(R.id.edit_search);
        edit_search.setOnClickListener(this);
        edit_risk_type = (EditText)findViewById(R.id.edit_risk_type);
        edit_risk_type.setOnClickListener(this);
        edit_risk_level = (EditText)findViewById(R.id.edit_risk_level);
        edit_risk_level.setOnClickListener(this);
        edit_start_date = (EditText)findViewById(R.id.edit_begin_date);
        edit_start_date.setOnClickListener(this);
        edit_end_date = (EditText)findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
        setData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.edit_risk_type:
                //风险类型
                PopupWindow popupWindow1 = new PopupWindow(this, riskTypeList, edit_risk_type.getTag() != null ? ((PopupInfo) edit_risk_type.getTag()).id : -1, "选择风险类型");
                // The popup gets the id of the entry picked last time, taken from the view's tag,
                // or -1 before any pick.
                popupWindow1.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The id goes to the result and the whole entry goes into the tag, so the
                        // next popup opens with the same id.
                        riskTypeId = info.id;
                        edit_risk_type.setText(info.name);
                        edit_risk_type.setTag(info);
                        edit_risk_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow1.show(this);
                break;
            case R.id.edit_risk_level:
                //风险等级
                PopupWindow popupWindow2 = new PopupWindow(this, riskLevelList, edit_risk_level.getTag() != null ? ((PopupInfo) edit_risk_level.getTag()).id : -1, "选择风险等级");
                // Before any pick this popup also gets -1, which matches no entry in
                // riskLevelList, because its ids run from 0 to 4.
                popupWindow2.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The level is stored by name, not id, so choosing "全部" sends "全部" rather
                        // than the empty default.
                        riskLevel = info.name;
                        edit_risk_level.setText(info.name);
                        edit_risk_level.setTag(info);
                        edit_risk_level.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow2.show(this);
                break;
            //开始日期
            case R.id.edit_begin_date:
                // The second argument is passed on as tag; onSure writes to beginDate when it is 0
                // and to endDate otherwise.
                showDatePickDialog(DateType.TYPE_ALL,0);
                break;
            //结束日期
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL,1);
                break;
        }
    }
    //时间选择Dialog
    private void showDatePickDialog(DateType type,final int tag) {
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // Both dates use the same yyyy-MM-dd pattern as the dialog's message format.
                String strTime = dateToString(date,"yyyy-MM-dd");
                if(tag == 0){
                    beginDate = strTime;
                    edit_start_date.setText(beginDate);
                }else{
                    endDate = strTime;
                    edit_end_date.setText(endDate);
                }

            }
        });
        dialog.show();
    }

    private String dateToString(Date data, String formatType) {
        // A new formatter is built on each call with the pattern and the default locale.
        return new SimpleDateFormat(formatType).format(data);
    }
    /**
     * Fixed choices for the two popups. Level ids run from 0 for "全部" to 4. The first risk type,
     * "全部", uses -1 so that it equals the riskTypeId default.
     */
    private void setData(){
        riskLevelList.add(new PopupInfo(0,"全部"));
        riskLevelList.add(new PopupInfo(1,"低风险"));
        riskLevelList.add(new PopupInfo(2,"一般"));
        riskLevelList.add(new PopupInfo(3,"较大"));
        riskLevelList.add(new PopupInfo(4,"重大"));

        riskTypeList.add(new PopupInfo(-1,"全部"));
        riskTypeList.add(new PopupInfo(63022801,"甲一矿"));
        riskTypeList.add(new PopupInfo(63022808,"乙山矿"));
        riskTypeList.add(new PopupInfo(63022809,"甲二矿"));
        riskTypeList.add(new PopupInfo(63022850,"销售公司"));
        riskTypeList.add(new PopupInfo(63022851,"物资供应公司"));
        riskTypeList.add(new PopupInfo(63022853,"丙市丁发物业公司"));
        riskTypeList.add(new PopupInfo(63022854,"戊地物业分公司"));
        riskTypeList.add(new PopupInfo(63022852,"己庚物流公司"));
    }
}
