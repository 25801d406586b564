/*
 * Shows one staff member's profile. The caller passes the staff record as a JSON string extra, and
 * only its StaffId is used to request the full detail by POST. When the reply arrives, the first
 * Data entry is written into the text views and its photo into the header image. Blank values are
 * replaced by a dash and the ID number is masked by hideId.
 */
package com.zenrilin.qhny.ui.staff;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class StaffDetailActivity extends BaseActivity {
    private TextView tv_name,tv_card_number,tv_department,tv_duty,tv_address,tv_sex,tv_type,tv_birth,
            tv_education,tv_nation,tv_blood,tv_marry,tv_contact,tv_id_card,tv_join_time,tv_work_time,tv_polity;
    private ImageView iv_header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_info);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // The extra must be a JSON object string containing StaffId; no other field of it is
        // displayed.
        String strStaff = getIntent().getStringExtra("staff");
        JSONObject staff = JSONObject.parseObject(strStaff);
        String staffId = staff.getString("StaffId");

        tv_name = findViewById(R.id.tv_name);
        tv_card_number = findViewById(R.id.tv_card_number);
        tv_department = findViewById(R.id.tv_department);
        tv_duty = findViewById(R.id.tv_duty);
        tv_address = findViewById(R.id.tv_address);
        tv_sex = findViewById(R.id.tv_sex);
        tv_type = findViewById(R.id.tv_type);
        iv_header = findViewById(R.id.iv_header);
        tv_birth = findViewById(R.id.tv_birth);
        tv_education = findViewById(R.id.tv_education);
        tv_nation = findViewById(R.id.tv_nation);
        tv_blood = findViewById(R.id.tv_blood);
        tv_marry = findViewById(R.id.tv_marry);
        tv_contact = findViewById(R.id.tv_contact);
        tv_id_card = findViewById(R.id.tv_id_card);
        tv_join_time = findViewById(R.id.tv_join_time);
        tv_polity = findViewById(R.id.tv_polity);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("员工基本信息");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // The views are looked up before the request starts, so the response callback can fill
        // them directly.
        getStaffDetail(staffId);
    }

    private void getStaffDetail(String staffId) {
        showProgress(true);
        JSONObject json = new JSONObject();
        json.put("staffId", staffId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDownWellStaffDetail())
                .content(String.valueOf(json))
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));

            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject obj = JSONObject.parseObject(response);
                boolean isSuccess = obj.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONArray array = obj.getJSONArray("Data");
                    // Only the first record is shown; an empty Data array leaves every field as
                    // the layout defines it.
                    if(array.size()>0){
                        setData(array.getJSONObject(0));
                    }
                } else {
                    String msg = obj.getString("Message");
                    showDialog(EscapeUtils.unescape(msg));
                }

            }

        });
    }

    /**
     * Empty fields are shown as "—". The text fields are also checked for null.
     */
    private void setData(JSONObject staff) {
        // Name is set as-is, without the dash fallback the other text fields get.
        tv_name.setText(staff.getString("Name"));
        if(staff.getString("WorkNum") != null && !staff.getString("WorkNum").equals("")){
            tv_card_number.setText(staff.getString("WorkNum"));
        }else {
            tv_card_number.setText("—");
        }
        if(staff.getString("DepartName") != null && !staff.getString("DepartName").equals("")){
            tv_department.setText(staff.getString("DepartName"));
        }else {
            tv_department.setText("—");
        }
        if(staff.getString("DutyName") != null && !staff.getString("DutyName").equals("")){
            tv_duty.setText(staff.getString("DutyName"));
        }else {
            tv_duty.setText("—");
        }
        if(staff.getString("HomeAddress") == null || staff.getString("HomeAddress").equals("")){
            tv_address.setText("—");
        }else {
            tv_address.setText(staff.getString("HomeAddress"));
        }
        if(staff.getString("SexName") != null && !staff.getString("SexName").equals("")){
            tv_sex.setText(staff.getString("SexName"));
        }else {
            tv_sex.setText("—");
        }

        if(staff.getString("WorkTypeName") != null && !staff.getString("WorkTypeName").equals("")){
            tv_type.setText(staff.getString("WorkTypeName"));
        }else {
            tv_type.setText("—");
        }
        // The photo URL is the configured server address with PhotoUrl appended. If loading fails,
        // the default_header image is shown instead.
        Glide
                .with(this)
                .load(PreferenceManager.getInstance().getServerAddress()+staff.getString("PhotoUrl"))
                .error(R.mipmap.default_header)
                .into(iv_header);

        // Keeps only the first ten characters of the value. Any value containing 1900 anywhere is
        // displayed as a dash, the same as an empty one.
        if(staff.getString("BirthDate") != null && !staff.getString("BirthDate").equals("") && !staff.getString("BirthDate").contains("1900")){
            tv_birth.setText(staff.getString("BirthDate").substring(0,10));
        }else {
            tv_birth.setText("—");
        }

        if(staff.getString("EducationTypeName") != null && !staff.getString("EducationTypeName").equals("")){
            tv_education.setText(staff.getString("EducationTypeName"));
        }else {
            tv_education.setText("—");
        }

        if(staff.getString("ShiftTypeName") != null && !staff.getString("ShiftTypeName").equals("")){
            // ShiftTypeName is the value written into tv_nation.
            tv_nation.setText(staff.getString("ShiftTypeName"));
        }else {
            tv_nation.setText("—");
        }

        if (staff.getString("BloodType") != null && !staff.getString("BloodType").equals("")) {
            // The suffix 型 is appended; for example, A is displayed as A型.
            tv_blood.setText(staff.getString("BloodType") + "型");
        } else {
            tv_blood.setText("—");
        }


        if(staff.getString("MaritalStatus") == null || staff.getString("MaritalStatus").equals("")){
            tv_marry.setText("—");
        }else {
            tv_marry.setText(staff.getString("MaritalStatus"));
        }

        if(staff.getString("IDCardNo") != null && !staff.getString("IDCardNo").equals("")){
            // The ID number is masked with hideId before display, never shown in full.
            String idCard = hideId(staff.getString("IDCardNo"));
            tv_id_card.setText(idCard);
        }else {
            tv_id_card.setText("—");
        }
        // StartYear follows the same rule as BirthDate: first ten characters, or a dash when empty
        // or when it contains 1900.
        if(staff.getString("StartYear") != null && !staff.getString("StartYear").equals("") && !staff.getString("StartYear").contains("1900")){
            tv_join_time.setText(staff.getString("StartYear").substring(0,10));
        }else {
            tv_join_time.setText("—");
        }
    }

    /**
     * Masks the middle of a 15- or 18-character ID number and keeps the first two and last two
     * characters. For 15 characters, indexes 2 to 12 become 11 asterisks; for 18, indexes 2 to 15
     * become 14. Any other length is returned unchanged.
     */
    public String hideId(String idCard) {
        StringBuilder sb = new StringBuilder(idCard);
        if (idCard.length() == 15) {
            sb.replace(2, 13, "***********");
        } else if (idCard.length() == 18) {
            sb.replace(2, 16, "**************");
        }
        return sb.toString();
    }
}
