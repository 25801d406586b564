/*
 * Lets the user edit the risk-list filters and returns them to the screen that opened it. initView
 * reads the current filters from the intent extras, fills the search and date fields, and loads
 * the type and level choices. onClick opens a popup picker for type or level, or a date dialog for
 * either date, and each choice is written into both the field and its backing member. Confirm
 * copies the search text into key and returns all filters with result code 112, which the caller
 * checks before applying them; the back button just finishes without a result.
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
import com.zenrilin.qhny.view.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 筛选条件
 */

public class RiskSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_search;
    private EditText edit_risk_type;
    private EditText edit_risk_level;
    private EditText edit_start_date;
    private EditText edit_end_date;
    /**
     * Choices for the type and level pickers, filled once by setData. Each PopupInfo pairs the id
     * sent to the server with the name shown.
     */
    private List<PopupInfo> riskTypeList;
    private List<PopupInfo> riskLevelList;

    /**
     * Filter values returned on confirm. They start as the caller's values and change only through
     * the pickers, except key, which is read from the search field.
     */
    private String key;
    private String beginDate;
    private String endDate;
    private String riskType;
    private String riskLevel;
    private int riskTypeId;
    private int riskLevelId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        riskTypeList = new ArrayList<>();
        riskLevelList = new ArrayList<>();
        key = getIntent().getStringExtra("key");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        riskType = getIntent().getStringExtra("riskType");
        riskLevel = getIntent().getStringExtra("riskLevel");
        riskTypeId = getIntent().getIntExtra("riskTypeId",0);
        // Defaults to 0 when the caller sent no riskLevelId.
        riskLevelId = getIntent().getIntExtra("riskLevelId",0);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");
        LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        });
        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search field is filled from the incoming key, so the key returned is
                // whatever the field holds now.
                key = edit_search.getText().toString();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate",endDate);
                intent.putExtra("riskType",riskType);
                intent.putExtra("riskLevel",riskLevel);
                intent.putExtra("riskTypeId",riskTypeId);
                intent.putExtra("riskLevelId",riskLevelId);
                intent.putExtra("key",key);
                intent.putExtras(bundle);
                // 112 is the result code the list screen requires before it applies these filters.
                setResult(112, intent);//设置返回数据
                finish();
            }
        });

        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_search.setOnClickListener(this);

        edit_risk_type = (EditText) findViewById(R.id.edit_risk_type);
        edit_risk_type.setOnClickListener(this);

        edit_risk_level = (EditText) findViewById(R.id.edit_risk_level);
        edit_risk_level.setOnClickListener(this);

        edit_start_date = (EditText) findViewById(R.id.edit_begin_date);
        edit_start_date.setOnClickListener(this);

        edit_end_date = (EditText) findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        // Only the key and the dates are shown on open. The type and level fields stay empty until picked
        // again, even though their incoming values are still returned.
        edit_search.setText(key);
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
        // The choice lists are only appended to, so setData must run once per activity or the
        // entries repeat.
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_risk_type:
                // The preselection is read from the PopupInfo tag the picker stores on the field.
                // It is -1 until something is picked on this screen, even if the caller passed a
                // type id.
                int typeValue = (edit_risk_type.getTag() == null ? -1 : ((PopupInfo)edit_risk_type.getTag()).id);
                PopupWindow window1 = new PopupWindow(this,riskTypeList, typeValue, "选择风险类型");

                window1.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo bean) {
                        // A choice updates the returned name and id, the text shown, and the tag
                        // read back the next time the picker opens.
                        riskType = bean.name;
                        riskTypeId = bean.id;
                        edit_risk_type.setText(bean.name);
                        edit_risk_type.setTag(bean);
                        edit_risk_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                window1.show(this);
                break;
            case R.id.edit_risk_level:
                int statusValue = (edit_risk_level.getTag()==null ? -1 : ((PopupInfo)edit_risk_level.getTag()).id);
                PopupWindow window2 = new PopupWindow(this,riskLevelList, statusValue, "选择风险等级");

                window2.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo bean) {
                        riskLevel = bean.name;
                        riskLevelId = bean.id;
                        edit_risk_level.setText(bean.name);
                        edit_risk_level.setTag(bean);
                        edit_risk_level.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                window2.show(this);
                break;
            case R.id.edit_begin_date:
                // The second argument picks which date to set: 0 sets the start date, and any
                // other value sets the end date.
                showDatePickDialog(DateType.TYPE_ALL,0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL,1);
                break;
            default:
                break;
        }
    }

    private void showDatePickDialog(DateType type, final int dateField) {
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd");
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                // Chosen dates are stored as yyyy-MM-dd, the same format the list screen uses for
                // its default window.
                String strDate = dateToString(date, "yyyy-MM-dd");
                if (dateField == 0) {
                    beginDate = strDate;
                    edit_start_date.setText(strDate);
                } else {
                    endDate = strDate;
                    edit_end_date.setText(strDate);
                }
            }
        });
        dialog.show();
    }

    private String dateToString(Date date, String format) {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    private void setData(){
        // Level ids run from 0 to 4, with 0 as the "all" entry. The chosen id is what the list
        // screen sends as levelId.
        riskLevelList.add(new PopupInfo(0, "全部"));
        riskLevelList.add(new PopupInfo(1, "轻微风险"));
        riskLevelList.add(new PopupInfo(2, "一般风险"));
        riskLevelList.add(new PopupInfo(3, "较大风险"));
        riskLevelList.add(new PopupInfo(4, "重大风险"));

        // Type ids are what the list screen sends as TypeId. 0 is the "all" entry and also the
        // default riskTypeId there.
        riskTypeList.add(new PopupInfo(0,"全部"));
        riskTypeList.add(new PopupInfo(1010,"瓦斯"));
        riskTypeList.add(new PopupInfo(1020,"水灾"));
        riskTypeList.add(new PopupInfo(1030,"火灾"));
        riskTypeList.add(new PopupInfo(1040,"煤尘爆炸"));
        riskTypeList.add(new PopupInfo(1050,"冲击地压"));
        riskTypeList.add(new PopupInfo(1060,"顶板"));
        riskTypeList.add(new PopupInfo(1099,"放炮"));
        riskTypeList.add(new PopupInfo(1100,"机电"));
        riskTypeList.add(new PopupInfo(1101,"运输"));
        riskTypeList.add(new PopupInfo(1102,"物体打击"));
        riskTypeList.add(new PopupInfo(1103,"起"));
        riskTypeList.add(new PopupInfo(1104,"淹溺"));
        riskTypeList.add(new PopupInfo(1105,"灼烫"));
        riskTypeList.add(new PopupInfo(1106,"高处坠落"));
        riskTypeList.add(new PopupInfo(1107,"坍塌"));
        riskTypeList.add(new PopupInfo(1108,"锅炉爆炸"));
        riskTypeList.add(new PopupInfo(1109,"容器爆炸"));
        riskTypeList.add(new PopupInfo(1110,"职业病危害"));
        riskTypeList.add(new PopupInfo(1111,"其他"));

    }
}
