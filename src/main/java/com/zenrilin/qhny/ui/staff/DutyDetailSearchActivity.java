/*
 * Shows a filter form prefilled from the launching intent and, on confirm, hands the chosen
 * filters back to the caller with result code 111 before closing. Department options are fetched
 * once at start from a server endpoint into a list that the department popup reads. Until that
 * request succeeds, the list is empty. The type popup uses the fixed list from
 * PopupInfo.getType(). Department, type and both dates live in fields that the popup and
 * date-picker callbacks overwrite, while the time range and keyword are read straight from their
 * text boxes when confirm is pressed.
 */
package com.zenrilin.qhny.ui.staff;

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

public class DutyDetailSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The department, type and date boxes are filled through pickers opened from onClick; the
     * search box and the two time boxes are read as they stand when confirm is pressed.
     */
    private EditText edit_search, edit_department, edit_long_start, edit_long_end, edit_type, edit_start_date, edit_end_date;

    /**
     * Seeded from the intent in initView and then overwritten by the picker callbacks. beginTime,
     * endTime and key only prefill their boxes, because confirm reads those boxes instead.
     */
    private String department, beginDate, endDate, beginTime, endTime, followType, key;
    /**
     * Department options built by setData from the server reply. The department popup is given
     * this list together with the id of the previous choice.
     */
    private List<PopupInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_detail_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        list = new ArrayList<>();
        // unitId is needed only for the department request at the end of initView, so it stays
        // local.
        String unitId = getIntent().getStringExtra("unitId");
        department = getIntent().getStringExtra("department");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");
        key = getIntent().getStringExtra("key");
        followType = getIntent().getStringExtra("followType");

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("筛选条件");

        LinearLayout backLL = (LinearLayout) findViewById(R.id.ll_back);
        // Back finishes without calling setResult, so the caller gets the default cancelled result
        // and none of these values; the slide-out animation is applied right after finish.
        backLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                DutyDetailSearchActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        edit_search = (EditText) findViewById(R.id.edit_search);
        edit_department = (EditText) findViewById(R.id.edit_department);
        edit_department.setOnClickListener(this);
        edit_long_start = (EditText) findViewById(R.id.edit_long_start);
        edit_long_start.setOnClickListener(this);
        edit_long_end = (EditText) findViewById(R.id.edit_long_end);
        edit_long_end.setOnClickListener(this);
        edit_type = (EditText) findViewById(R.id.edit_type);
        edit_type.setOnClickListener(this);
        edit_start_date = (EditText) findViewById(R.id.edit_start_date);
        edit_start_date.setOnClickListener(this);
        edit_end_date = (EditText) findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        // Only a non-empty department is written, so an absent one leaves the box as the layout
        // defines it.
        if (department != null && !department.equals("")) {
            edit_department.setText(department);
        }

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Department, type and dates come from the fields, which hold either the intent
                // values or picker choices. Time range and keyword come from the boxes, so typed
                // edits there count. Example: if no picker is opened, the original beginDate and
                // endDate extras go back unchanged.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("department", department);
                bundle.putString("followType", followType);
                bundle.putString("beginDate", beginDate);
                bundle.putString("endDate", endDate);
                bundle.putString("beginTime", edit_long_start.getText().toString());
                bundle.putString("endTime", edit_long_end.getText().toString());
                bundle.putString("key", edit_search.getText().toString());
                intent.putExtras(bundle);
                setResult(111, intent);
                finish();
            }
        });
        // TextView.setText treats a null extra as empty text, so a missing value just leaves its
        // box blank.
        edit_start_date.setText(beginDate);
        edit_end_date.setText(endDate);
        edit_long_start.setText(beginTime);
        edit_long_end.setText(endTime);
        edit_search.setText(key);

        // Fetched last, once all views exist, because the callbacks hide the progress dialog and
        // may show an error dialog.
        getMessage(unitId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_department:
                // The id of the earlier choice is taken from the view's tag, which determine()
                // sets; -1 is passed while nothing has been chosen.
                PopupWindow popupWindow = new PopupWindow(this, list,
                        edit_department.getTag() == null ? -1 :
                                ((PopupInfo) edit_department.getTag()).id, "选择部门");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The name goes into the field that confirm returns, and the whole
                        // PopupInfo goes into the tag so reopening the popup passes its id.
                        department = info.name;
                        edit_department.setText(info.name);
                        edit_department.setTag(info);
                        edit_department.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow.show(this);
                break;
            case R.id.edit_type:
                // Same pattern as the department popup, using the fixed type list and -2 as the
                // no-choice id.
                PopupWindow popupWindow2 = new PopupWindow(this, PopupInfo.getType(),
                        edit_type.getTag() == null ? -2 :
                                ((PopupInfo) edit_type.getTag()).id, "选择跟班带班类型");
                popupWindow2.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The result carries the entry's numeric id as a string, not its name; an
                        // entry with id 3 is returned as "3".
                        followType = info.id + "";
                        String type;
                        // The box shows only the category label when the name contains one of
                        // these four labels, and the full name otherwise. The labels are tried in
                        // this order, so the first match wins.
                        if (info.name.contains("矿领导带班人员")) {
                            type = "矿领导带班人员";
                        } else if (info.name.contains("跟班对干人员")) {
                            type = "跟班对干人员";
                        } else if (info.name.contains("跟班安监人员")) {
                            type = "跟班安监人员";
                        } else if (info.name.contains("其他跟班人员")) {
                            type = "其他跟班人员";
                        } else {
                            type = info.name;
                        }
                        edit_type.setText(type);
                        edit_type.setTag(info);
                        edit_type.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow2.show(this);
                break;
            case R.id.edit_start_date:
                // Tag 0 fills the start date and 1 fills the end date.
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
        }
    }

    /**
     * Posts {"unitId": ...} as JSON to the department URL held by PreferenceManager. A reply with
     * IsSuccess true fills the list from Data; otherwise its Message is shown.
     */
    private void getMessage(String unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartmentData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Both callbacks hide the progress dialog first, so it is gone whether the
                        // request fails or answers.
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        dialog.hide();
                        JSONObject object = JSONObject.parseObject(s);
                        if (object.getBoolean("IsSuccess")) {
                            setData(object.getJSONArray("Data"));
                        } else {
                            // On an unsuccessful reply the Message is unescaped before display,
                            // and the department list stays as it was.
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Appends one option per element, with the array index as id and DepartName as label. The list
     * is not cleared first, so each call adds to earlier entries. Example: a reply with two
     * departments yields ids 0 and 1.
     */
    private void setData(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            list.add(new PopupInfo(i, array.getJSONObject(i).getString("DepartName")));
        }
    }

    /**
     * Opens the full date-time picker with setYearLimit(20). On confirm the chosen moment is
     * formatted to the minute; 5 minutes past 8 gives 08:05 after the yyyy-MM-dd date. The result
     * is stored by tag.
     */
    private void showDatePickDialog(DateType type, final int tag) {
        final DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setOnChangeListener(null);
        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                String time = dateToString(date, "yyyy-MM-dd HH:mm");
                // Tag 0 means start; any other value means end.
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

    /**
     * A new formatter is built on each call and uses the device's default locale and time zone.
     */
    private String dateToString(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

}
