/*
 * Collects staff filter criteria (department, duty, device label, follow type, person status and a
 * search keyword) and hands them back to the calling screen as an activity result. Starting values
 * arrive as intent extras and prefill the matching fields. The unitId extra drives three
 * independent POST requests whose responses fill the department, device-label and duty lists.
 * Tapping a field opens a PopupWindow over one of those lists, or over a fixed list from
 * PopupInfo, and its callback writes the choice into both the field and the matching String
 * member. The confirm button packs those members plus the search text into the result intent.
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
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.PopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class PersonSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_search,edit_department, edit_type, edit_label, edit_position, edit_status;
    /**
     * Current filter values, seeded from the intent extras of the same names and overwritten only
     * by picker callbacks. department and dutyName hold display or server names, while deviceId,
     * statusId and followType hold ids converted to strings.
     */
    private String department,deviceId,dutyName,statusId,followType;
    /**
     * Department entries built by setData; each id is the entry's index in the server response,
     * not a server key.
     */
    private List<PopupInfo> list;
    /**
     * Device-label entries built by setLabelData; each id is the server's DeviceId.
     */
    private List<PopupInfo> labelList;
    /**
     * Duty entries whose ids are indexes into positionArray, so the duty picker can recover the
     * raw server record.
     */
    private List<PopupInfo> positionList;
    /**
     * Raw duty response, kept so the duty picker callback can map a selected index back to the
     * server's DutyName.
     */
    private JSONArray positionArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_search);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        list = new ArrayList<>();
        labelList = new ArrayList<>();
        positionList = new ArrayList<>();

        // unitId only scopes the three list requests and is not passed back in the result.
        String unitId = getIntent().getStringExtra("unitId");

        department = getIntent().getStringExtra("department");
        deviceId = getIntent().getStringExtra("deviceId");
        dutyName = getIntent().getStringExtra("dutyName");
        statusId = getIntent().getStringExtra("statusId");
        followType = getIntent().getStringExtra("followType");

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Back slides out with the left_in/right_out animation and sets no result, so the
                // caller gets none of the edits made here.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });


        edit_search = findViewById(R.id.edit_search);
        edit_department = findViewById(R.id.edit_department);
        edit_department.setOnClickListener(this);
        edit_position = findViewById(R.id.edit_position);
        edit_position.setOnClickListener(this);
        edit_type = findViewById(R.id.edit_type);
        edit_type.setOnClickListener(this);
        edit_label = findViewById(R.id.edit_label);
        edit_label.setOnClickListener(this);
        edit_status = findViewById(R.id.edit_status);
        edit_status.setOnClickListener(this);



        // Only non-empty incoming values are displayed. These prefilled fields get no tag, so
        // their pickers open with the default id (-1 or -2) rather than a matched entry.
        if(department!=null&&!department.equals("")){
            edit_department.setText(department);
        }

        if(dutyName!=null&&!dutyName.equals("")){
            edit_position.setText(dutyName);
        }
        // statusId is an id, so its visible text is looked up through PopupInfo.getStatusName
        // instead of being shown directly.
        if(statusId!=null&&!statusId.equals("")){
            edit_status.setText(PopupInfo.getStatusName(statusId));
        }

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Filters the user never picked pass back whatever came in through the intent,
                // which may be null. key is the current search text, an empty string when the box
                // is empty.
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putString("statusId", statusId);
                data.putString("department", department);
                data.putString("dutyName", dutyName);
                data.putString("deviceId", deviceId);
                data.putString("followType", followType);
                data.putString("key", edit_search.getText().toString());
                intent.putExtras(data);
                // The caller tells this result apart by result code 111.
                setResult(111, intent);
                finish();

            }
        });

        // The three requests run independently. Until each one answers, its list stays empty and
        // the matching picker opens with no entries.
        getMessage(unitId);
        getLabelData(unitId);
        getPositionData(unitId);

    }

    @Override
    public void onClick(View v) {

        // Each picker receives the id of the PopupInfo stored in the field's tag as the current
        // choice, and falls back to a default id when nothing has been picked in this screen yet.
        switch (v.getId()) {


            case R.id.edit_type:
                PopupWindow departmentWindow = new PopupWindow(this, PopupInfo.getType(), edit_type.getTag() != null ? ((PopupInfo) edit_type.getTag()).id : -2, "选择跟班带班类型");
                departmentWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The type id is kept as text. The field shows a shortened label: if the
                        // chosen name contains one of the four fixed phrases, only that phrase is
                        // displayed; otherwise the full name is.
                        followType = info.id+"";
                        String inputName = "";
                        if(info.name.contains("矿领导带班人员")){
                            inputName = "矿领导带班人员";
                        }else if(info.name.contains("跟班对干人员")){
                            inputName = "跟班对干人员";
                        }else if(info.name.contains("跟班安监人员")){
                            inputName = "跟班安监人员";
                        }else if(info.name.contains("其他跟班人员")){
                            inputName = "其他跟班人员";
                        }else {
                            inputName = info.name;
                        }
                        edit_type.setText(inputName);
                        // The tag holds the whole PopupInfo so the next opening of this picker can
                        // preselect it by id.
                        edit_type.setTag(info);
                        edit_type.setTextColor(getResources().getColor(R.color.color_font_black));

                    }
                });
                departmentWindow.show(this);
                break;


            case R.id.edit_department:
                PopupWindow windowDepartment = new PopupWindow(this, list, edit_department.getTag() != null ? ((PopupInfo) edit_department.getTag()).id : -1, "选择部门");
                windowDepartment.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The department is returned by name, so the index-based id only matters
                        // for preselecting the entry next time.
                        department = info.name;
                        edit_department.setText(info.name);
                        edit_department.setTag(info);
                        edit_department.setTextColor(getResources().getColor(R.color.color_font_black));

                    }
                });
                windowDepartment.show(this);
                break;
            case R.id.edit_label:
                PopupWindow windowLabel = new PopupWindow(this, labelList, edit_label.getTag() != null ? ((PopupInfo) edit_label.getTag()).id : -1, "选择设备标签");
                windowLabel.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The id here is the server DeviceId that setLabelData put into labelList,
                        // turned into a string.
                        deviceId = info.id+"";
                        edit_label.setText(info.name);
                        edit_label.setTag(info);
                        edit_label.setTextColor(getResources().getColor(R.color.color_font_black));

                    }
                });
                windowLabel.show(this);
                break;
            case R.id.edit_position:
                PopupWindow windowPosition = new PopupWindow(this, positionList, edit_position.getTag() != null ? ((PopupInfo) edit_position.getTag()).id : -1, "选择职务");
                windowPosition.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        // The duty is returned by its server name. An entry the server sent with
                        // an empty DutyName comes back as an empty string, not as "其他".
                        dutyName = positionArray.getJSONObject(info.id).getString("DutyName");
                        // The field shows the list's display name, which can differ from the
                        // dutyName just stored.
                        edit_position.setText(info.name);
                        edit_position.setTag(info);
                        edit_position.setTextColor(getResources().getColor(R.color.color_font_black));

                    }
                });
                windowPosition.show(this);
                break;
            case R.id.edit_status:
                PopupWindow windowStatus = new PopupWindow(this, PopupInfo.getStatus(), edit_status.getTag() != null ? ((PopupInfo) edit_status.getTag()).id : -2, "选择人员状态");
                windowStatus.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {
                        // The status list comes from PopupInfo.getStatus() rather than the server;
                        // only the id is kept as the filter value.
                        statusId = info.id+"";
                        edit_status.setText(info.name);
                        edit_status.setTag(info);
                        edit_status.setTextColor(getResources().getColor(R.color.color_font_black));

                    }
                });
                windowStatus.show(this);
                break;



        }
    }


    private void getMessage(String unitId) {
        // Each request shows the progress dialog, and both of its callbacks hide it before doing
        // anything else.
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartmentData())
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
                // The response is expected to be a JSON object carrying IsSuccess, plus Data on
                // success or Message on failure.
                JSONObject obj = JSONObject.parseObject(response);
                boolean isSuccess = obj.getBoolean("IsSuccess");
                if (isSuccess) {
                    JSONArray array = obj.getJSONArray("Data");
                    setData(array);
                } else {
                    String msg = obj.getString("Message");
                    // Failure messages are passed through EscapeUtils.unescape before being shown
                    // in the dialog.
                    showDialog(EscapeUtils.unescape(msg));
                }

            }

        });
    }

    /**
     * Appends to list without clearing it, so a repeated call would add entries after the existing
     * ones.
     */
    private void setData(JSONArray array) {

        for (int i = 0; i < array.size(); i++) {
            // Index i becomes the id; for example, the third department in Data gets id 2 and is
            // returned by its DepartName.
            list.add(new PopupInfo(i, array.getJSONObject(i).getString("DepartName")));
        }
    }

    private void getLabelData(String unitId) {
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDeviceDefinitionData())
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
                    setLabelData(array);
                } else {
                    String msg = obj.getString("Message");
                    showDialog(EscapeUtils.unescape(msg));
                }

            }

        });
    }

    private void setLabelData(JSONArray array) {

        for (int i = 0; i < array.size(); i++) {
            // The display text is the Code in parentheses followed by the Address; for example,
            // Code A1 and Address X give (A1)X.
            labelList.add(new PopupInfo(array.getJSONObject(i).getIntValue("DeviceId"), "(" + array.getJSONObject(i).getString("Code") + ")" + array.getJSONObject(i).getString("Address")));
        }
    }

    private void getPositionData(String unitId) {
        showProgress(false);
        JSONObject json = new JSONObject();
        json.put("unitId", unitId);
        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getPositionPlatData())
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
                    setPositionData(array);
                } else {
                    String msg = obj.getString("Message");
                    showDialog(EscapeUtils.unescape(msg));
                }

            }

        });
    }

    private void setPositionData(JSONArray array) {
        // Stored before the loop so the duty callback can read the raw DutyName at any picked
        // index.
        positionArray = array;

        for (int i = 0; i < array.size(); i++) {
            // Blank duty names get a fixed display name in the list, while positionArray keeps the
            // raw empty value.
            if (array.getJSONObject(i).getString("DutyName").equals("")){
                positionList.add(new PopupInfo(i, "其他"));
            }else {
                positionList.add(new PopupInfo(i, array.getJSONObject(i).getString("DutyName")));
            }

        }
    }



}
