/*
 * Filter screen that collects a department, a person, an optional start and end time and a search
 * keyword, and returns them to the launching screen. initView prefills every field from intent
 * extras, requests the department list into list for the department popup, and wires the click
 * handlers. Picking a department clears the chosen person and reloads staffList for that
 * department. The person comes back from ChooseStaffActivity through onActivityResult, which sets
 * name, staffId and key. Confirm refuses to return anything until a person is filled in, then
 * finishes with result code 121.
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

public class TrailSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are clickable rather than typed into: each click opens a popup, another screen
     * or a date picker, and the choice is written back into the field.
     */
    private EditText edit_department, edit_person;
    private EditText edt_start_time, edt_end_time;
    private LinearLayout ll_start, ll_end;
    private List<PopupInfo> list, staffList;
    private String department, name, unitId;
    /**
     * The "" defaults do not survive initView, which overwrites these with intent extras;
     * getStringExtra gives null for any extra that was not sent.
     */
    private String staffId = "", beginDate = "", endDate = "", key = "";
    /**
     * Both requests send these values unchanged, so each one asks only for the first page of up to
     * 100 entries.
     */
    private int pageIndex = 1, pageSize = 100;
    private EditText edit_search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trail_search);
        AppManager.getAppManager().addActivity(this);

        initView();

    }

    private void initView() {
        list = new ArrayList<>();
        staffList = new ArrayList<>();
        unitId = getIntent().getStringExtra("unitId");
        department = getIntent().getStringExtra("department");
        name = getIntent().getStringExtra("name");
        String type = getIntent().getStringExtra("type");
        beginDate = getIntent().getStringExtra("beginDate");
        endDate = getIntent().getStringExtra("endDate");
        staffId = getIntent().getStringExtra("staffId");
        key = getIntent().getStringExtra("key");

        ((TextView) findViewById(R.id.tv_title)).setText("筛选条件");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        ll_end = (LinearLayout) findViewById(R.id.ll_end);

        edit_search = (EditText) findViewById(R.id.edit_search);

        edit_department = (EditText) findViewById(R.id.edit_department);
        edit_department.setOnClickListener(this);
        edit_person = (EditText) findViewById(R.id.edit_person);
        edit_person.setOnClickListener(this);

        edt_start_time = (EditText) findViewById(R.id.edt_start_time);
        edt_start_time.setOnClickListener(this);
        edt_end_time = (EditText) findViewById(R.id.edt_end_time);
        edt_end_time.setOnClickListener(this);

        // Only type "1" hides the two time rows; any other value shows them.
        if (type.equals("1")) {
            ll_start.setVisibility(View.GONE);
            ll_end.setVisibility(View.GONE);
        } else {
            ll_start.setVisibility(View.VISIBLE);
            ll_end.setVisibility(View.VISIBLE);
        }

        // A department passed in from the caller loads its staff at once, with showProgress(false)
        // instead of true. The edit_department tag stays unset, so the department popup preselects
        // nothing.
        if (department != null && !department.equals("")) {
            edit_department.setText(department);
            getStaffFromDepartment(unitId, department, false);
        }
        if (name != null && !name.equals("")) {
            edit_person.setText(name);
        }

        if (key != null && !key.equals("")) {
            edit_search.setText(key);
        }

        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check reads the visible person text, but the bundle carries the department,
                // name, staffId and date fields. The keyword is the exception: it is read from
                // edit_search, so text typed there is returned.
                if (edit_person.getText().toString().equals("")) {
                    toast("请选择人员");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("department", department);
                    bundle.putString("name", name);
                    bundle.putString("staffId", staffId);
                    bundle.putString("beginDate", beginDate);
                    bundle.putString("endDate", endDate);
                    bundle.putString("key", edit_search.getText().toString());
                    intent.putExtras(bundle);
                    setResult(121, intent);
                    finish();
                }
            }
        });

        edt_start_time.setText(beginDate);
        edt_end_time.setText(endDate);

        // The department list is requested once per creation, and setData appends the result to
        // list.
        getMessage(unitId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_department:
                // The tag holds the PopupInfo picked last time, so the popup can preselect it by
                // id; -1 means nothing has been picked yet.
                PopupInfo tag = edit_department.getTag() == null ? null : (PopupInfo) edit_department.getTag();
                PopupWindow popupWindowDepartment = new PopupWindow(TrailSearchActivity.this, list, tag == null ? -1 : tag.id, "选择部门");
                popupWindowDepartment.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo tag) {
                        // The person belongs to the old department, so the person text is cleared
                        // here. Confirm then stays blocked until a new person is chosen, and the
                        // staff reload shows progress.
                        department = tag.name;
                        edit_department.setText(tag.name);
                        edit_department.setTag(tag);
                        edit_department.setTextColor(getResources().getColor(R.color.color_font_black));
                        edit_person.setText("");
                        getStaffFromDepartment(unitId, department, true);
                    }
                });
                popupWindowDepartment.show(TrailSearchActivity.this);
                break;
            case R.id.edit_person:
                // The current filter goes to the chooser. Its answer arrives in onActivityResult,
                // matched on request code 160.
                Intent intent_person = new Intent(this, ChooseStaffActivity.class);
                intent_person.putExtra("department", department);
                intent_person.putExtra("unitId", unitId);
                intent_person.putExtra("staffId", staffId);
                intent_person.putExtra("key", key);
                startActivityForResult(intent_person,160);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.edt_start_time:
                // Index 0 writes the pick into beginDate and the start field; any other index
                // writes it into endDate and the end field.
                showDatePickDialog(DateType.TYPE_ALL, 0);
                break;
            case R.id.edt_end_time:
                showDatePickDialog(DateType.TYPE_ALL, 1);
                break;
        }

    }

    /**
     * unitId is the unit id sent to the department service.
     */
    private void getMessage(String unitId) {
        // Both callbacks hide dialog before they handle the reply, so a failed request also leaves
        // it hidden.
        showProgress(false);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitId);
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartmentData())
                .content(jsonObject.toString())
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
                        // The reply must be a JSON object with a boolean IsSuccess. On success
                        // Data is an array of departments; otherwise Message is unescaped with
                        // EscapeUtils before it is shown.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            setData(jsonArray);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Each PopupInfo gets its position as its id, not a server id, so the third department gets id
     * 2. The popup preselects by this id.
     */
    private void setData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            list.add(new PopupInfo(i, object.getString("DepartName")));
        }
    }

    private void showDatePickDialog(DateType type, int index) {
        DatePickDialogFull dialog = new DatePickDialogFull(this);
        dialog.setYearLimit(20);
        dialog.setTitle("选择时间");
        dialog.setType(type);
        // This display pattern matches the one dateToString uses, so the stored text has minute
        // precision and seconds are dropped.
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        dialog.setOnChangeListener(null);

        dialog.setOnSureListener(new OnSureListener() {
            @Override
            public void onSure(Date date) {
                String date_time = dateToString(date, "yyyy-MM-dd HH:mm");
                // index is captured from the call, so one listener type can serve both fields.
                if (index == 0) {
                    beginDate = date_time;
                    edt_start_time.setText(date_time);
                } else {
                    endDate = date_time;
                    edt_end_time.setText(date_time);
                }


            }

        });
        dialog.show();
    }

    private String dateToString(Date time, String dataFormat) {
        // A new formatter is built for each call, and it uses the device's default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(time);
    }

    // 获取某部门下的员工
    private void getStaffFromDepartment(String companyId, String departName, boolean progress) {
        // progress is passed straight to showProgress: false for the prefill during initView, true
        // after the user picks a department.
        showProgress(progress);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", companyId);
        jsonObject.put("departName", departName);
        // conTxt is always sent as an empty string, and the paging values are shared with
        // getMessage.
        jsonObject.put("conTxt", "");
        jsonObject.put("pageIndex", pageIndex);
        jsonObject.put("pageSize", pageSize);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStaffFromDepartment())
                .content(jsonObject.toString())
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
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            setStaffData(jsonArray);
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * The list is cleared first, so it holds only the latest department's staff. getIntValue turns
     * a missing Id into 0.
     */
    private void setStaffData(JSONArray jsonArray) {
        staffList.clear();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            staffList.add(new PopupInfo(object.getIntValue("Id"), object.getString("Name")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the person chooser with result code 122 is applied. Any other result,
        // such as leaving the chooser without picking, keeps the previous person.
        if(requestCode == 160 && resultCode == 122){
            key = data.getStringExtra("key");
            name = data.getStringExtra("name");
            staffId = data.getStringExtra("staffId");
            edit_person.setText(name);
            edit_person.setTextColor(getResources().getColor(R.color.color_font_black));
        }


    }
}
