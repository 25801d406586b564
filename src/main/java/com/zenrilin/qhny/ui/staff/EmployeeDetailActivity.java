/*
 * Shows one employee's profile from the JSON string passed in the "employee" extra. initView binds
 * every view first, then hands the parsed object to setData, which formats each field and masks
 * the ID number through hideId. getStaffDetail can fetch the same kind of record by card number,
 * taking the first row of the response and rendering it through setData. The activity registers
 * itself with AppManager on creation.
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

public class EmployeeDetailActivity extends BaseActivity {

    private TextView tv_name, tv_card_number, tv_department, tv_duty, tv_address;
    private TextView tv_sex, tv_type;
    private ImageView iv_header;
    private TextView tv_birth, tv_education, tv_nation, tv_blood;
    private TextView tv_marry, tv_contact, tv_id_card, tv_join_time, tv_polity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_info);
        // Registers this screen in the app-wide activity stack kept by AppManager.
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        String employee_string = getIntent().getStringExtra("employee");
        JSONObject employee = JSONObject.parseObject(employee_string);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card_number = (TextView) findViewById(R.id.tv_card_number);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_duty = (TextView) findViewById(R.id.tv_duty);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sex = (TextView) findViewById(R.id.tv_sex);

        tv_type = (TextView) findViewById(R.id.tv_type);
        iv_header = (ImageView) findViewById(R.id.iv_header);
        tv_birth = (TextView) findViewById(R.id.tv_birth);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_nation = (TextView) findViewById(R.id.tv_nation);

        tv_blood = (TextView) findViewById(R.id.tv_blood);
        tv_marry = (TextView) findViewById(R.id.tv_marry);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_id_card = (TextView) findViewById(R.id.tv_id_card);
        tv_join_time = (TextView) findViewById(R.id.tv_join_time);

        tv_polity = (TextView) findViewById(R.id.tv_polity);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("员工基本信息");
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // Must run after all findViewById calls above, since setData writes to every bound view.
        setData(employee);
    }

    /**
     * Posts the card number as CardNum and renders the first entry of Data.rows. An empty rows
     * array leaves the screen unchanged; a failed IsSuccess shows the unescaped server Message.
     */
    private void getStaffDetail(String CardNum) {
        showProgress(true);
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("CardNum", CardNum);
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStaffDetail())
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
                        com.alibaba.fastjson.JSONObject result = JSONObject.parseObject(response);
                        if (result.getBoolean("IsSuccess")) {
                            com.alibaba.fastjson.JSONArray data = result.getJSONObject("Data").getJSONArray("rows");
                            if (data.size() > 0) {
                                JSONObject staff = data.getJSONObject(0);
                                setData(staff);
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Each text field shows "—" when the server sends an empty string or null.
     */
    private void setData(JSONObject staff) {
        tv_name.setText(staff.getString("Name"));
        if (staff.getString("WorkNum") != null && !staff.getString("WorkNum").equals("")) {
            tv_card_number.setText(staff.getString("WorkNum"));
        } else {
            tv_card_number.setText("—");
        }
        if (staff.getString("DepartName") != null && !staff.getString("DepartName").equals("")) {
            tv_department.setText(staff.getString("DepartName"));
        } else {
            tv_department.setText("—");
        }
        if (staff.getString("DutyName") != null && !staff.getString("DutyName").equals("")) {
            tv_duty.setText(staff.getString("DutyName"));
        } else {
            tv_duty.setText("—");
        }
        if (staff.getString("HomeAddress") != null && !staff.getString("HomeAddress").equals("")) {
            tv_address.setText(staff.getString("HomeAddress"));
        } else {
            tv_address.setText("—");
        }
        if (staff.getString("SexName") != null && !staff.getString("SexName").equals("")) {
            tv_sex.setText(staff.getString("SexName"));
        } else {
            tv_sex.setText("—");
        }
        if (staff.getString("WorkTypeName") != null && !staff.getString("WorkTypeName").equals("")) {
            tv_type.setText(staff.getString("WorkTypeName"));
        } else {
            tv_type.setText("—");
        }
        // The photo URL is the server address with PhotoUrl appended; if loading fails, the
        // default header image is shown.
        Glide.with(this).load(PreferenceManager.getInstance().getServerAddress() + staff.getString("PhotoUrl"))
                .error(R.mipmap.default_header)
                .into(iv_header);

        // Dates containing "1900" are treated as absent. Otherwise the first 10 characters are
        // kept, for example "1985-03-12T00:00:00" becomes "1985-03-12"; a shorter non-empty string
        // would make substring throw.
        if (staff.getString("BirthDate") != null && !staff.getString("BirthDate").equals("") && !staff.getString("BirthDate").contains("1900")) {
            tv_birth.setText(staff.getString("BirthDate").substring(0, 10));
        } else {
            tv_birth.setText("—");
        }
        if (staff.getString("EducationTypeName") != null && !staff.getString("EducationTypeName").equals("")) {
            tv_education.setText(staff.getString("EducationTypeName"));
        } else {
            tv_education.setText("—");
        }
        if (staff.getString("ShiftTypeName") != null && !staff.getString("ShiftTypeName").equals("")) {
            // The shift type name is what fills tv_nation.
            tv_nation.setText(staff.getString("ShiftTypeName"));
        } else {
            tv_nation.setText("—");
        }
        if (staff.getString("BloodType") != null && !staff.getString("BloodType").equals("")) {
            // The character 型 is appended, so "A" is shown as "A型".
            tv_blood.setText(staff.getString("BloodType") + "型");
        } else {
            tv_blood.setText("—");
        }
        if (staff.getString("MaritalStatus") != null && !staff.getString("MaritalStatus").equals("")) {
            tv_marry.setText(staff.getString("MaritalStatus"));
        } else {
            tv_marry.setText("—");
        }
        if (staff.getString("IDCardNo") != null && !staff.getString("IDCardNo").equals("")) {
            // Only the masked form of the ID number reaches the screen.
            String id_card = hideId(staff.getString("IDCardNo"));
            tv_id_card.setText(id_card);
        } else {
            tv_id_card.setText("—");
        }
        // Same rule as the birth date: a value containing "1900" shows the dash, otherwise only
        // its first 10 characters are shown.
        if (staff.getString("StartYear") != null && !staff.getString("StartYear").equals("") && !staff.getString("StartYear").contains("1900")) {
            tv_join_time.setText(staff.getString("StartYear").substring(0, 10));
        } else {
            tv_join_time.setText("—");
        }
    }

    /**
     * 身份证号中间部分用*遮挡
     *
     * @param id 身份证号
     * @return 用*表示id
     */
    public String hideId(String id) {
        // Keeps the first two and last two characters and stars out the middle. For 18 characters,
        // indexes 2 to 15 become 14 stars, so "123456789012345678" becomes "12**************78".
        // For 15 characters, indexes 2 to 12 become 11 stars. Any other length is returned
        // unchanged.
        StringBuilder sb = new StringBuilder(id);
        if (id.length() == 15) {
            sb.replace(2, 13, "***********");
        } else if (id.length() == 18) {
            sb.replace(2, 16, "**************");
        }
        id = sb.toString();
        return id;
    }

}
