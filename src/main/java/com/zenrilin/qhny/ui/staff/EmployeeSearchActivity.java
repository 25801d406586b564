/*
 * Filter screen for the employee list. It receives the current department, duty name, education
 * id, keyword and unit id as extras, then loads the department, position and education choices
 * with three POST requests started together in initView. Each choice is picked from a popup:
 * department and position entries use their index in the server array as the popup id, so a pick
 * is mapped back to the server's name, while education entries carry the server's Id. Confirm
 * returns all four values with result code 121 and closes the screen; back closes without a
 * result. The fields hold the values to return, seeded from the intent and overwritten by each
 * pick.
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

public class EmployeeSearchActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Department choices whose ids are indexes into departArray.
   */
  private List<PopupInfo> list;
  /**
   * Education choices whose ids are the server's education Id.
   */
  private List<PopupInfo> educationList;
  private List<PopupInfo> positionList;
  /**
   * Raw server arrays kept so a popup index can be turned back into the exact server name.
   */
  private JSONArray departArray;
  private JSONArray positionArray;
  private EditText edit_search;
  private EditText edit_department;
  private EditText edit_position;
  private EditText edit_education;
  /**
   * Values returned on confirm. They start as the intent extras, which getStringExtra leaves null
   * if an extra was absent, and change only when a popup pick is made.
   */
  private String department;
  private String dutyName;
  private String educationId;
  private String key;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_employee_search);
    // Registers the screen with the app's AppManager.
    AppManager.getAppManager().addActivity(EmployeeSearchActivity.this);
    initView();
  }

  private void initView() {
    list = new ArrayList<>();
    educationList = new ArrayList<>();
    positionList = new ArrayList<>();
    String unitId = getIntent().getStringExtra("unitId");
    department = getIntent().getStringExtra("department");
    dutyName = getIntent().getStringExtra("dutyName");
    educationId = getIntent().getStringExtra("educationId");
    key = getIntent().getStringExtra("key");
    TextView tv_title = findViewById(R.id.tv_title);
    tv_title.setText("筛选条件");
    LinearLayout ll_back = findViewById(R.id.ll_back);
    ll_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
      }
    });
    edit_search = findViewById(R.id.edit_search);
    edit_department = findViewById(R.id.edit_department);
    edit_department.setOnClickListener(this);
    edit_position = findViewById(R.id.edit_position);
    edit_position.setOnClickListener(this);
    edit_education = findViewById(R.id.edit_education);
    edit_education.setOnClickListener(this);
    // Only non-empty preset values are written into the boxes. The education text is filled later
    // by setLabelData, once its choices have loaded.
    if (department != null && !department.equals("")) {
      edit_department.setText(department);
    }
    if (dutyName != null && !dutyName.equals("")) {
      edit_position.setText(dutyName);
    }
    if (key != null && !key.equals("")) {
      edit_search.setText(key);
    }
    Button btn_confirm = findViewById(R.id.btn_confirm);
    btn_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("educationId", educationId);
        bundle.putString("department", department);
        bundle.putString("dutyName", dutyName);
        // The keyword is read from the box at confirm time, unlike the other three values, which
        // are held in fields.
        bundle.putString("key", edit_search.getText().toString());
        intent.putExtras(bundle);
        // 121: result code expected by the employee list
        setResult(121, intent);
        finish();
      }
    });
    // All three requests are started without waiting on each other; each hides the dialog when it
    // finishes, and a popup shows whatever its list holds when it is opened.
    getMessage(unitId);
    getEducationData();
    getPositionData(unitId);
  }

  @Override
  public void onClick(View view) {
    // Each case builds a popup from its list and passes the current selection id from the view's
    // tag. The tag is set only by a pick made on this screen, so values preset from the intent
    // leave it null and -1 (or -2 for education) is passed.
    PopupWindow popupWindow = null;
    switch (view.getId()) {
      case R.id.edit_department:
        popupWindow = new PopupWindow(EmployeeSearchActivity.this, list, edit_department.getTag() != null ? ((PopupInfo) edit_department.getTag()).id : -1, "选择部门");
        popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
          @Override
          public void determine(PopupInfo info) {
            // The server name is stored, not the id. A department with an empty name is sent back
            // as an empty name, not as the "其他" label.
            department = departArray.getJSONObject((int) info.id).getString("DepartName");
            edit_department.setText(info.name);
            edit_department.setTag(info);
            edit_department.setTextColor(getResources().getColor(R.color.color_font_black));
          }
        });
        popupWindow.show(EmployeeSearchActivity.this);
        break;
      case R.id.edit_position:
        popupWindow = new PopupWindow(EmployeeSearchActivity.this, positionList, edit_position.getTag() != null ? ((PopupInfo) edit_position.getTag()).id : -1, "选择职务");
        popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
          @Override
          public void determine(PopupInfo info) {
            // Same index mapping as for departments: info.id is the array position assigned in
            // setPositionData, so an empty name shown as "其他" is returned as empty.
            dutyName = positionArray.getJSONObject((int) info.id).getString("DutyName");
            edit_position.setText(info.name);
            edit_position.setTag(info);
            edit_position.setTextColor(getResources().getColor(R.color.color_font_black));
          }
        });
        popupWindow.show(EmployeeSearchActivity.this);
        break;
      case R.id.edit_education:
        popupWindow = new PopupWindow(EmployeeSearchActivity.this, educationList, edit_education.getTag() == null ? -2 : ((PopupInfo) edit_education.getTag()).id, "选择学历");
        popupWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
          @Override
          public void determine(PopupInfo info) {
            // The education id is stored as the decimal string of the server Id, so id 3 becomes
            // "3", the same form the list screen sends as educationTypeId.
            educationId = info.id + "";
            edit_education.setText(info.name);
            edit_education.setTag(info);
            edit_education.setTextColor(getResources().getColor(R.color.color_font_black));
          }
        });
        popupWindow.show(EmployeeSearchActivity.this);
    }
  }

  /**
   * Loads the unit's departments, and on success setData builds the popup choices.
   */
  private void getMessage(String unitId) {
    showProgress(false);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("unitId", unitId);
    OkHttpUtils.postString()
      .addHeader("Content-Type", "application/json;charset=UTF-8")
      .url(PreferenceManager.getInstance().getDepartmentPlatData())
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
            setData(jsonArray);
          } else {
            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
          }
        }
      });
  }

  /**
   * Builds the department choices, giving entry i the id i and showing empty names as "其他"; for
   * example, names "A" and "" become (0, "A") and (1, "其他"). It appends to list, which is created
   * once in initView.
   */
  private void setData(JSONArray jsonArray) {
    departArray = jsonArray;
    for (int i = 0; i < jsonArray.size(); i++) {
      if (jsonArray.getJSONObject(i).getString("DepartName").equals("")) {
        PopupInfo popupInfo = new PopupInfo(i, "其他");
        list.add(popupInfo);
      } else {
        PopupInfo popupInfo = new PopupInfo(i, jsonArray.getJSONObject(i).getString("DepartName"));
        list.add(popupInfo);
      }
    }
  }

  /**
   * The education request sends an empty JSON object as its body, with no unit id.
   */
  private void getEducationData() {
    showProgress(false);
    JSONObject jsonObject = new JSONObject();
    OkHttpUtils.postString()
      .addHeader("Content-Type", "application/json;charset=UTF-8")
      .url(PreferenceManager.getInstance().getEducationData())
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
            setLabelData(jsonArray);
          } else {
            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
          }
        }
      });
  }

  /**
   * Builds the education choices from the server's Id and Name, then shows the name for a preset
   * educationId, since the name can only be looked up once this list exists.
   */
  private void setLabelData(JSONArray jsonArray) {
    for (int i = 0; i < jsonArray.size(); i++) {
      PopupInfo popupInfo = new PopupInfo(jsonArray.getJSONObject(i).getIntValue("Id"), jsonArray.getJSONObject(i).getString("Name"));
      educationList.add(popupInfo);
    }
    if (educationId != null && !educationId.equals("")) {
      edit_education.setText(PopupInfo.getEducationName(educationId, educationList));
    }
  }

  /**
   * Loads the unit's positions, and on success setPositionData builds the popup choices.
   */
  private void getPositionData(String unitId) {
    showProgress(false);
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("unitId", unitId);
    OkHttpUtils.postString()
      .addHeader("Content-Type", "application/json;charset=UTF-8")
      .url(PreferenceManager.getInstance().getPositionPlatData())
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
            setPositionData(jsonArray);
          } else {
            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
          }
        }
      });
  }

  /**
   * Mirrors setData for DutyName: entry i gets id i, and empty names are shown as "其他".
   */
  private void setPositionData(JSONArray jsonArray) {
    positionArray = jsonArray;
    for (int i = 0; i < jsonArray.size(); i++) {
      if (jsonArray.getJSONObject(i).getString("DutyName").equals("")) {
        PopupInfo popupInfo = new PopupInfo(i, "其他");
        positionList.add(popupInfo);
      } else {
        PopupInfo popupInfo = new PopupInfo(i, jsonArray.getJSONObject(i).getString("DutyName"));
        positionList.add(popupInfo);
      }
    }
  }
}
