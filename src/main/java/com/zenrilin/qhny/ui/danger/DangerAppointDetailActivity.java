/*
 * Shows a hazard record, passed as JSON in the intent extra "content", and lets the user assign
 * who reforms it and who accepts it, each with a department, a person and a deadline, then posts
 * the assignment. initView fills the read-only labels and the editable fields from that JSON, then
 * starts the department request and the first staff request. onClick opens popup pickers. Choosing
 * a department sets the shared departId filter and reloads staffList. A person picker first checks
 * that staffList was loaded for its own department; if not, it reloads and reopens itself through
 * pendingStaffPicker. submit validates the fields and builds the payload, and commitTask posts it
 * and closes the screen on success.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.PopupWindow;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class DangerAppointDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private so the view binding class can assign it; initView looks it up again with
     * findViewById.
     */
    RefreshLayout refreshLayout;
    private EditText edt_fix_unit;
    private EditText edt_fix_person;
    private EditText edt_fix_time;
    private CheckBox cb_reform;
    private EditText edt_check_unit;
    private CheckBox cb_accept;
    private EditText edt_check_person;
    private EditText edt_check_time;
    /**
     * Each successful staff response clears and refills this list, so it holds only the staff of
     * the last departId sent.
     */
    private List<PopupInfo> staffList;
    /**
     * Filled once from the department request and never cleared; each entry's id is its list
     * position and its tag is the department ID string.
     */
    private List<PopupInfo> departList;
    private int unitId;
    /**
     * Department filter for the staff query. It starts at "-1" and is overwritten by whichever
     * department picker, reform or acceptance, was confirmed last, or by a person picker opened
     * for the other department, which reloads the staff first.
     */
    private String departId = "-1";
    /**
     * The person field whose click was deferred while staff for its department loaded;
     * getStaffData clears it on every response and replays the click only on success.
     */
    private View pendingStaffPicker;
    private int userId;
    //接口所需参数
    private String hazardId;
    /**
     * These three are copied from the intent and sent back unchanged in the payload.
     */
    private String CheckedDepartId;
    private String RespDepartId;
    private String RespStaffId;
    /**
     * The four ID fields below start as the record's own, beside the names prefilled from the
     * intent, and the picker callbacks replace them.
     */
    private String reformUnitId;
    private String reformerId;
    /**
     * The reform plan, fund, fund detail and goal are not editable here; they come from the intent
     * and are echoed in submit.
     */
    private String reformMethod;
    private String reformMoney;
    private String reformMoneyDetail;
    private String reformTarget;
    private String acceptUnitId;
    private String acceptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_appoint_detail);
        initView();
    }

    private void initView() {
        staffList = new ArrayList<>();
        departList = new ArrayList<>();
        // unitId scopes both the department and the staff requests, and submit sends it as UnitId.
        userId = PreferenceManager.getInstance().getUserInfo().getId();
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        ((TextView) findViewById(R.id.tv_title)).setText("隐患指派详情");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        // Refresh and load-more fetch nothing; each only finishes its animation after 1000 ms.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });
        edt_fix_unit = findViewById(R.id.edt_fix_unit);
        edt_fix_unit.setOnClickListener(this);
        edt_fix_person = findViewById(R.id.edt_fix_person);
        edt_fix_person.setOnClickListener(this);
        edt_fix_time = findViewById(R.id.edt_fix_time);
        edt_fix_time.setOnClickListener(this);
        cb_reform = findViewById(R.id.cb_finish);
        edt_check_unit = findViewById(R.id.edt_check_unit);
        edt_check_unit.setOnClickListener(this);
        edt_check_person = findViewById(R.id.edt_check_person);
        edt_check_person.setOnClickListener(this);
        edt_check_time = findViewById(R.id.edt_check_time);
        edt_check_time.setOnClickListener(this);
        cb_accept = findViewById(R.id.cb_pass);
        // Every record value below is read from this object by key; a key the record lacks yields
        // null, which shows as "null" in the labels that have no empty check.
        JSONObject object = JSONObject.parseObject(getIntent().getStringExtra("content"));
        hazardId = object.getString("ID");
        CheckedDepartId = object.getString("CheckedDepartId");
        RespDepartId = object.getString("RespDepartId");
        RespStaffId = object.getString("RespStaffId");
        reformUnitId = object.getString("ReformDepartId");
        reformerId = object.getString("ReformStaffId");
        acceptUnitId = object.getString("AcceptDepartId");
        acceptId = object.getString("AcceptStaffId");
        reformMoney = object.getString("ReformFund");
        reformTarget = object.getString("ReformGoal");
        reformMethod = object.getString("ReformProgram");
        reformMoneyDetail = object.getString("ReformFundDetail");
        TextView code = findViewById(R.id.code);
        code.setText("隐患代码: " + object.getString("StdUniqueCode"));
        TextView address = findViewById(R.id.address);
        address.setText("隐患地点: " + object.getString("AreaName"));
        TextView level = findViewById(R.id.level);
        level.setText("隐患分级: " + object.getString("StdDescrip"));
        TextView record = findViewById(R.id.record);
        // A missing or empty value leaves the layout's default text.
        if (!TextUtils.isEmpty(object.getString("Descrip"))) {
            record.setText("隐患记录: " + object.getString("Descrip"));
        }
        TextView checked_unit = findViewById(R.id.check_unit);
        if (!TextUtils.isEmpty(object.getString("CheckedDepartName"))) {
            checked_unit.setText("被检单位: " + object.getString("CheckedDepartName"));
        }
        TextView check_type = findViewById(R.id.check_type);
        check_type.setText("检查类型: " + object.getString("CheckTypeName"));
        TextView checker = findViewById(R.id.checker);
        checker.setText("检查人员: " + object.getString("CheckStaffs"));
        TextView escort_checker = findViewById(R.id.accompany_checker);
        if (!TextUtils.isEmpty(object.getString("CheckPartners"))) {
            escort_checker.setText("陪检人员: " + object.getString("CheckPartners"));
        }
        TextView check_time = findViewById(R.id.check_time);
        check_time.setText("检查时间: " + object.getString("CheckDate"));
        // Prefilled names leave the field tags null, so the first picker opened for them
        // preselects nothing (-1).
        if (!TextUtils.isEmpty(object.getString("ReformDepartName"))) {
            edt_fix_unit.setText(object.getString("ReformDepartName"));
        }
        if (!TextUtils.isEmpty(object.getString("ReformStaffName"))) {
            edt_fix_person.setText(object.getString("ReformStaffName"));
        }
        if (!TextUtils.isEmpty(object.getString("ReformDeadline"))) {
            edt_fix_time.setText(object.getString("ReformDeadline"));
        }
        if (!TextUtils.isEmpty(object.getString("AcceptDepartName"))) {
            edt_check_unit.setText(object.getString("AcceptDepartName"));
        }
        if (!TextUtils.isEmpty(object.getString("AcceptStaffName"))) {
            edt_check_person.setText(object.getString("AcceptStaffName"));
        }
        if (!TextUtils.isEmpty(object.getString("AcceptDeadline"))) {
            edt_check_time.setText(object.getString("AcceptDeadline"));
        }
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both requests start together; the staff request uses the initial departId "-1".
        getDepartList(unitId);
        getStaffData(unitId);
    }

    @Override
    public void onClick(View v) {
        PopupWindow popupWindow;
        switch (v.getId()) {
            case R.id.edt_fix_unit:
                // The preselected id is the tag's id, which for departments is the list position,
                // or -1 when nothing was chosen on this screen.
                popupWindow = new PopupWindow(this, departList, edt_fix_unit.getTag() != null
                        ? ((PopupInfo) edt_fix_unit.getTag()).id : -1, "选择部门");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // A different department invalidates the chosen person. Example: the
                        // record has ReformDepartId "12" and the user picks tag "15", so the
                        // reformer is cleared; picking "12" keeps the reformer. With no reform
                        // department, equals against null is false and the person is cleared.
                        if (!popupInfo.tag.equals(reformUnitId)) {
                            reformerId = null;
                            edt_fix_person.setText("");
                            edt_fix_person.setTag(null);
                        }
                        departId = popupInfo.tag;
                        reformUnitId = popupInfo.tag;
                        edt_fix_unit.setText(popupInfo.name);
                        edt_fix_unit.setTag(popupInfo);
                        edt_fix_unit.setTextColor(getResources().getColor(R.color.color_font_black));
                        // Staff are reloaded for the newly chosen department. A person chosen for
                        // another department was cleared above.
                        getStaffData(unitId);
                    }
                });
                popupWindow.show(this);
                break;
            case R.id.edt_fix_person:
                // The staff list is only valid when departId equals this side's department, with
                // null counting as "-1". Example: after the acceptance department "20" was chosen,
                // departId is "20"; tapping the reform person with reformUnitId "12" sets departId
                // to "12", reloads, and the response replays this click, which now passes the
                // check and opens the picker.
                if (!(reformUnitId != null ? reformUnitId : "-1").equals(departId)) {
                    departId = reformUnitId != null ? reformUnitId : "-1";
                    pendingStaffPicker = v;
                    getStaffData(unitId);
                    break;
                }
                popupWindow = new PopupWindow(this, staffList, edt_fix_person.getTag() != null
                        ? ((PopupInfo) edt_fix_person.getTag()).id : -1, "选择人员");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // The numeric staff ID is kept as a string for the payload.
                        reformerId = popupInfo.id + "";
                        edt_fix_person.setText(popupInfo.name);
                        edt_fix_person.setTag(popupInfo);
                        edt_fix_person.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow.show(this);
                break;
            case R.id.edt_fix_time:
                // 0 writes the reform deadline field, 1 the acceptance deadline field.
                showDatePickDialog(0);
                break;
            case R.id.edt_check_unit:
                popupWindow = new PopupWindow(this, departList, edt_check_unit.getTag() != null
                        ? ((PopupInfo) edt_check_unit.getTag()).id : -1, "选择部门");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        // Same rule as the reform side: a different acceptance department clears
                        // the acceptance person.
                        if (!popupInfo.tag.equals(acceptUnitId)) {
                            acceptId = null;
                            edt_check_person.setText("");
                            edt_check_person.setTag(null);
                        }
                        departId = popupInfo.tag;
                        acceptUnitId = popupInfo.tag;
                        edt_check_unit.setText(popupInfo.name);
                        edt_check_unit.setTag(popupInfo);
                        edt_check_unit.setTextColor(getResources().getColor(R.color.color_font_black));
                        getStaffData(unitId);
                    }
                });
                popupWindow.show(this);
                break;
            case R.id.edt_check_person:
                // Mirrors the reform person check, using the acceptance department as the filter.
                if (!(acceptUnitId != null ? acceptUnitId : "-1").equals(departId)) {
                    departId = acceptUnitId != null ? acceptUnitId : "-1";
                    pendingStaffPicker = v;
                    getStaffData(unitId);
                    break;
                }
                popupWindow = new PopupWindow(this, staffList, edt_check_person.getTag() != null
                        ? ((PopupInfo) edt_check_person.getTag()).id : -1, "选择人员");
                popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo popupInfo) {
                        acceptId = popupInfo.id + "";
                        edt_check_person.setText(popupInfo.name);
                        edt_check_person.setTag(popupInfo);
                        edt_check_person.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                popupWindow.show(this);
                break;
            case R.id.edt_check_time:
                showDatePickDialog(1);
                break;
        }
    }

    /**
     * 日时选择器
     */
    private void showDatePickDialog(final int timeType) {
        TimePickerBuilder timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                String time = DateUtil.getStringDate(date, "yyyy-MM-dd HH:mm:ss");
                if (timeType == 0) {
                    edt_fix_time.setText(time);
                } else if (timeType == 1) {
                    edt_check_time.setText(time);
                }
            }
        });
        // All six columns are enabled, so the picked date carries the hours, minutes and seconds
        // that the format writes out.
        timePickerView.setType(new boolean[]{true, true, true, true, true, true})
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false)
                .build().show();
    }

    /**
     * 获取部门列表
     */
    private void getDepartList(int unitId) {
        showProgress(false);
        JSONObject object = new JSONObject();
        object.put("unitId", unitId);
        // The department ID list is requested by unitId in the query string.
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartList() + "?unitId=" + unitId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The progress dialog is hidden before parsing on both success and error.
                        dialog.hide();
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Result");
                            for (int i = 0; i < array.size(); i++) {
                                // Department entries use their position as id and the server ID as
                                // tag, which the department pickers store in reformUnitId,
                                // acceptUnitId and departId.
                                departList.add(new PopupInfo(i, array.getJSONObject(i).getString("Name"),
                                        array.getJSONObject(i).getString("ID")));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * The query combines the unit parameter with the departId field, so callers set departId
     * before calling; one page of up to 1000 staff is fetched.
     */
    private void getStaffData(int unit) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStaffList() + "?unitID=" + unit + "&departID=" + departId
                        + "&dutyID=-1&workID=-1&conStr=&Page=1&PageSize=1000")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        // Dropping the pending picker on a failed request keeps a later reload
                        // from unexpectedly opening it.
                        pendingStaffPicker = null;
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        // The picker is taken and cleared before parsing, so it is replayed at
                        // most once and only by the response to the request it waited for.
                        View picker = pendingStaffPicker;
                        pendingStaffPicker = null;
                        JSONObject object = JSONObject.parseObject(response);
                        if (object.getBoolean("IsSuccess")) {
                            JSONArray array = object.getJSONArray("Data");
                            // Clearing first keeps staff from an earlier department out of the
                            // list.
                            staffList.clear();
                            for (int i = 0; i < array.size(); i++) {
                                staffList.add(new PopupInfo(array.getJSONObject(i).getIntValue("ID"),
                                        array.getJSONObject(i).getString("Name")));
                            }
                            // The replayed click is skipped while the activity is finishing, so no
                            // popup is shown on a closing screen.
                            if (picker != null && !isFinishing()) {
                                onClick(picker);
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }

    /**
     * 提交任务
     */
    private void submit() {
        // The two checkbox states are sent as CurCheckReform and CurCheckAccept.
        boolean reformState = cb_reform.isChecked();
        boolean acceptState = cb_accept.isChecked();
        String reformUnit = edt_fix_unit.getText().toString();
        String reformer = edt_fix_person.getText().toString();
        String reformTime = edt_fix_time.getText().toString();
        String acceptUnit = edt_check_unit.getText().toString();
        String accepter = edt_check_person.getText().toString();
        String acceptTime = edt_check_time.getText().toString();
        // The checks run in form order and the first empty field stops submission with its own
        // message.
        if (reformUnit.isEmpty()) {
            toast("请选择整改单位");
            return;
        } else if (reformer.isEmpty()) {
            toast("请选择整改负责人");
            return;
        } else if (reformTime.isEmpty()) {
            toast("请选择整改时间");
            return;
        } else if (acceptUnit.isEmpty()) {
            toast("请选择复查验收单位");
            return;
        } else if (accepter.isEmpty()) {
            toast("请选择复查验收责任人");
            return;
        } else if (acceptTime.isEmpty()) {
            toast("请选择复查验收时间");
            return;
        }
        if (!edt_fix_time.getText().toString().isEmpty() && !edt_check_time.getText().toString().isEmpty()) {
            // The acceptance time is passed first and the reform deadline second; a true result
            // stops submission with the message that acceptance may not be earlier than reform.
            boolean isTrue = DateUtil.EndLgStart(edt_check_time.getText().toString(), edt_fix_time.getText().toString());
            if (isTrue) {
                toast("验收时间不能小于整改时间");
                return;
            }
        }
        // IDs come from the pickers when the user changed them, otherwise from the intent;
        // deadlines are the field text, either picked or prefilled.
        JSONObject object = new JSONObject();
        object.put("HazardId", hazardId);
        object.put("CheckedDepartId", CheckedDepartId);
        object.put("RespDepartId", RespDepartId);
        object.put("RespStaffId", RespStaffId);
        object.put("ReformDepartId", reformUnitId);
        object.put("ReformStaffId", reformerId);
        object.put("ReformDeadline", edt_fix_time.getText().toString());
        object.put("ReformProgram", reformMethod);
        object.put("ReformFund", reformMoney);
        object.put("ReformFundDetail", reformMoneyDetail);
        object.put("ReformGoal", reformTarget);
        object.put("CurCheckReform", reformState);
        object.put("AcceptDepartId", acceptUnitId);
        object.put("AcceptStaffId", acceptId);
        object.put("AcceptDeadline", edt_check_time.getText().toString());
        object.put("CurCheckAccept", acceptState);
        object.put("UserId ", userId);
        object.put("UnitId", unitId);
        // The operator ID is read again from stored user info, the same source as userId.
        object.put("OpeStaffID", PreferenceManager.getInstance().getUserInfo().getId());
        commitTask(object);
    }

    /**
     * 隐患指派提交
     */
    private void commitTask(JSONObject object) {
        showProgress(true);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().dangerAppoint())
                .content(object.toString())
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
                        JSONObject object = JSONObject.parseObject(response);
                        // Only a successful response closes the screen; a server failure shows its
                        // unescaped Message and keeps the form for another try.
                        if (object.getBoolean("IsSuccess")) {
                            toast("提交成功！");
                            finish();
                        } else {
                            showDialog(EscapeUtils.unescape(object.getString("Message")));
                        }
                    }
                });
    }
}
