/*
 * Lets the user edit the filter for the hazard list and hands it back to the screen that opened
 * it. initView reads fourteen id/name extras into fields and shows the names in the EditTexts. It
 * then starts three HTTP requests that fill the option lists behind the pickers. A click on a
 * picker field opens a PopupWindow over one list, and confirming writes the chosen id and name
 * into the matching fields; the two date fields use a wheel picker instead. The confirm button
 * copies the same fields back into an Intent with result code 101 under the same keys they arrived
 * with.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.DateUtil;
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

/**
 * 隐患筛选条件
 */
public class DangerFilterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each field is wired to onClick. Once the user chooses a value, the field's tag holds the
     * chosen PopupInfo so the next popup for that field can preselect it.
     */
    private EditText edit_unit;
    private EditText edit_depart;
    private EditText edit_profession;
    private EditText edit_level;
    private EditText edit_status;
    private EditText edit_accept_depart;
    private EditText edit_start_date;
    private EditText edit_end_date;

    /**
     * Option lists for the pickers, filled asynchronously by the requests started in initView. A
     * picker opened before its response arrives shows only what has been added so far, possibly
     * nothing. departList backs both edit_depart and edit_accept_depart.
     */
    private List<PopupInfo> unitList;
    private List<PopupInfo> departList;
    private List<PopupInfo> proList;
    private List<PopupInfo> statusList;
    private List<PopupInfo> levelList;

    /**
     * Current filter state as id/name pairs, seeded from the launching Intent and overwritten by
     * picks. Ids are kept as strings (an int id 7 becomes "7") because they travel as String
     * extras. Any extra the caller omitted stays null.
     */
    private String unitId;
    private String unitName;
    private String reformId;
    private String acceptId;
    private String reformName;
    private String acceptName;
    private String checkStart;
    private String checkEnd;
    private String proId;
    private String proName;
    private String statusId;
    private String statusName;
    private String levelId;
    private String levelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_filter);
        AppManager.getAppManager().addActivity(DangerFilterActivity.this);
        initView();
    }

    private void initView() {

        // The lists must exist before any request starts, because the callbacks append to them and
        // the pickers read them.
        proList = new ArrayList<>();
        unitList = new ArrayList<>();
        levelList = new ArrayList<>();
        statusList = new ArrayList<>();
        departList = new ArrayList<>();

        // A missing extra comes back as null. setText(null) on the fields below shows an empty
        // field, so a launch with no extras starts blank.
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");
        reformId = getIntent().getStringExtra("reformId");
        acceptId = getIntent().getStringExtra("acceptId");
        reformName = getIntent().getStringExtra("reformName");
        acceptName = getIntent().getStringExtra("acceptName");
        checkStart = getIntent().getStringExtra("checkStart");
        checkEnd = getIntent().getStringExtra("checkEnd");
        proId  = getIntent().getStringExtra("proId");
        proName  = getIntent().getStringExtra("proName");
        statusId  = getIntent().getStringExtra("statusId");
        statusName  = getIntent().getStringExtra("statusName");
        levelId  = getIntent().getStringExtra("levelId");
        levelName  = getIntent().getStringExtra("levelName");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("筛选条件");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        // Back closes without setResult, so the caller gets the default cancelled result and none
        // of the edited values.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        edit_unit = findViewById(R.id.edit_unit);
        edit_unit.setOnClickListener(this);

        edit_depart = findViewById(R.id.edit_depart);
        edit_depart.setOnClickListener(this);

        edit_profession = findViewById(R.id.edit_profession);
        edit_profession.setOnClickListener(this);

        edit_status = findViewById(R.id.edit_status);
        edit_status.setOnClickListener(this);

        edit_accept_depart = findViewById(R.id.edit_accept_depart);
        edit_accept_depart.setOnClickListener(this);

        edit_start_date = findViewById(R.id.edit_start_date);
        edit_start_date.setOnClickListener(this);

        edit_end_date = findViewById(R.id.edit_end_date);
        edit_end_date.setOnClickListener(this);

        edit_level = findViewById(R.id.edit_level);
        edit_level.setOnClickListener(this);

        Button btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is put back whether edited or not. A value received from the caller
                // and left alone returns unchanged, and one that arrived as null returns as null.
                Intent intent = new Intent ();
                Bundle bundle = new Bundle();
                bundle.putString("unitId",unitId);
                bundle.putString("unitName",unitName);
                bundle.putString("reformId",reformId);
                bundle.putString("reformName",reformName);
                bundle.putString("acceptId",acceptId);
                bundle.putString("acceptName",acceptName);
                bundle.putString("checkStart",checkStart);
                bundle.putString("checkEnd",checkEnd);
                bundle.putString("proId",proId);
                bundle.putString("proName",proName);
                bundle.putString("statusId",statusId);
                bundle.putString("statusName",statusName);
                bundle.putString("levelId",levelId);
                bundle.putString("levelName",levelName);

                intent.putExtras(bundle);
                // The result code is 101, not RESULT_OK (-1).
                setResult(101, intent);
                finish();
            }
        });

        // The fields show the passed-in names but their tags stay null. Until the user picks again
        // in this screen, each popup is therefore opened with -1 as the selected id.
        edit_start_date.setText(checkStart);
        edit_end_date.setText(checkEnd);
        edit_unit.setText(unitName);
        edit_profession.setText(proName);
        edit_level.setText(levelName);
        edit_status.setText(statusName);
        edit_accept_depart.setText(acceptName);
        edit_depart.setText(reformName);

        // The three requests start together and each calls showProgress. Each callback hides the
        // same dialog, so whichever finishes first hides it even if the others are still pending.
        getMineList(unitId);
        getDepartList(unitId);
        getStatusList();
    }

    @Override
    public void onClick(View view) {
        // All six popup branches follow one pattern. Each passes the list, the id of the tagged
        // PopupInfo (or -1 when the field has no tag) and a title. On determine, it stores id and
        // name in the fields the confirm button returns, sets the text and tag, and switches the
        // text to the black font colour.
        switch (view.getId()) {
            case R.id.edit_unit:
                PopupWindow unitWindow = new PopupWindow(DangerFilterActivity.this, unitList, (edit_unit.getTag() != null) ? ((PopupInfo) edit_unit.getTag()).id : -1, "选择煤矿");
                unitWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        // info.id + "" turns the int id into the String form used by the extras,
                        // e.g. 12 becomes "12".
                        unitId = info.id + "";
                        unitName = info.name;

                        edit_unit.setText(info.name);
                        edit_unit.setTag(info);

                        edit_unit.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                unitWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_depart:
                PopupWindow departWindow = new PopupWindow(DangerFilterActivity.this, departList, (edit_depart.getTag() != null) ? ((PopupInfo) edit_depart.getTag()).id : -1, "选择部门");
                departWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        // The department chosen here goes to the reformName/reformId pair.
                        reformName = info.name;
                        reformId  = info.id + "";

                        edit_depart.setText(info.name);
                        edit_depart.setTag(info);

                        edit_depart.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                departWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_profession:
                PopupWindow proWindow = new PopupWindow(DangerFilterActivity.this, proList, (edit_profession.getTag() != null) ? ((PopupInfo) edit_profession.getTag()).id : -1, "选择专业");
                proWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        proId = info.id + "";
                        proName = info.name;

                        edit_profession.setText(info.name);
                        edit_profession.setTag(info);

                        edit_profession.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                proWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_status:
                PopupWindow statusWindow = new PopupWindow(DangerFilterActivity.this, statusList, (edit_status.getTag() != null) ? ((PopupInfo) edit_status.getTag()).id : -1, "选择状态");
                statusWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        statusId = info.id + "";
                        statusName = info.name;

                        edit_status.setText(info.name);
                        edit_status.setTag(info);

                        edit_status.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                statusWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_accept_depart:
                // Reuses departList, so both department pickers offer the same entries, fetched
                // for the unitId received at launch. Picking a different mine above does not
                // refetch them.
                PopupWindow acceptWindow = new PopupWindow(DangerFilterActivity.this, departList, (edit_accept_depart.getTag() != null) ? ((PopupInfo) edit_accept_depart.getTag()).id : -1, "选择部门");
                acceptWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        acceptId  = info.id + "";
                        acceptName = info.name;

                        edit_accept_depart.setText(info.name);
                        edit_accept_depart.setTag(info);

                        edit_accept_depart.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                acceptWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_level:
                PopupWindow levelWindow = new PopupWindow(DangerFilterActivity.this, levelList, (edit_level.getTag() != null) ? ((PopupInfo) edit_level.getTag()).id : -1, "选择等级");
                levelWindow.setOnDetermineClick(new PopupWindow.OnDetermineClick() {
                    @Override
                    public void determine(PopupInfo info) {

                        levelId = info.id + "";
                        levelName = info.name;

                        edit_level.setText(info.name);
                        edit_level.setTag(info);

                        edit_level.setTextColor(getResources().getColor(R.color.color_font_black));
                    }
                });
                levelWindow.show(DangerFilterActivity.this);
                break;
            case R.id.edit_start_date:
                // 0 selects the start date; any other value selects the end date in
                // showDatePickDialog.
                showDatePickDialog(0);
                break;
            case R.id.edit_end_date:
                showDatePickDialog(1);
                break;
            default:
                break;
        }
    }

    /**
     * Posts an empty JSON object to the mine-list URL. When IsSuccess is true, it appends one
     * PopupInfo per Data entry built from its ID and Name. Otherwise it shows the server Message
     * after EscapeUtils.unescape.
     */
    private void getMineList(String mineId) {

        showProgress(false);

        JSONObject jsonObject = new JSONObject();

        OkHttpUtils
                .postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineList2())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure shows the generic request_failure text and leaves
                        // the list as it was.
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The dialog is hidden before parsing, so it goes away whether or not the
                        // server reports success.
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONArray dataArray = jsonObject.getJSONArray("Data");
                            // Entries are appended, not replaced. Each request runs once per
                            // screen in initView, so each list gets one copy of the server data.
                            for (int i = 0; i < dataArray.size(); i++) {
                                unitList.add(new PopupInfo(dataArray.getJSONObject(i).getIntValue("ID"), dataArray.getJSONObject(i).getString("Name")));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Fetches departments for the given unit by putting unitId in the query string; a null mineId
     * is concatenated as the text "null". Unlike the mine list, entries are read from the Result
     * array.
     */
    private void getDepartList(String mineId) {

        showProgress(false);

        JSONObject request = new JSONObject();
        request.put("unitId", mineId);

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDepartList() + "?unitId=" + mineId)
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
                            JSONArray array = jsonObject.getJSONArray("Result");
                            for (int i = 0; i < array.size(); i++) {
                                departList.add(new PopupInfo(array.getJSONObject(i).getIntValue("ID"), array.getJSONObject(i).getString("Name")));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * One response fills three lists: HazardCategoryList feeds proList, HazardLevelList feeds
     * levelList and HazardStatusList feeds statusList, all inside the Data object.
     */
    private void getStatusList() {

        showProgress(false);

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStatusList())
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

                            JSONObject array = jsonObject.getJSONObject("Data");
                            JSONArray proArray = array.getJSONArray("HazardCategoryList");
                            for (int i = 0; i < proArray.size(); i++) {
                                proList.add(new PopupInfo(proArray.getJSONObject(i).getIntValue("ID"), proArray.getJSONObject(i).getString("Name")));
                            }

                            JSONArray levelArray = array.getJSONArray("HazardLevelList");
                            for (int i = 0; i < levelArray.size(); i++) {
                                levelList.add(new PopupInfo(levelArray.getJSONObject(i).getIntValue("ID"), levelArray.getJSONObject(i).getString("Name")));
                            }

                            JSONArray statusArray = array.getJSONArray("HazardStatusList");
                            for (int i = 0; i < statusArray.size(); i++) {
                                // Status entries take their id from key Id, while the other arrays
                                // use ID. fastjson key lookup is case-sensitive, so each spelling
                                // must match the response.
                                statusList.add(new PopupInfo(statusArray.getJSONObject(i).getIntValue("Id"), statusArray.getJSONObject(i).getString("Name")));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Asks the standard-list URL for up to 200 entries of the given unit, with levelId and proId
     * set to -1 and an empty searchCode. Each Data entry becomes a PopupInfo whose id is its
     * position and whose name is its Level field, so the third entry gets id 2. These entries are
     * appended to levelList after any already there.
     */
    private void getLevelList(String staff) {

        showProgress(false);

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getStandardList() +
                        "?unitID=" + staff +
                        "&token=1" +
                        "&searchCode=" +
                        "&levelId=-1" +
                        "&proId=-1" +
                        "&Page=1" +
                        "&PageSize=200")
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
                            JSONArray array = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < array.size(); i++) {
                                levelList.add(new PopupInfo(i, array.getJSONObject(i).getString("Level")));
                            }
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });

    }

    /**
     * Tag 0 writes the picked day into checkStart and the start field; any other tag writes it
     * into checkEnd and the end field. Only the yyyy-MM-dd part of the picked Date is kept, so the
     * time-of-day wheels change nothing. The two dates are not compared, so a start after the end
     * is passed back as is.
     */
    private void showDatePickDialog(final int tag) {

        TimePickerBuilder timePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = DateUtil.getStringDate(date, "yyyy-MM-dd");
                if (tag == 0) {
                    checkStart = time;
                    edit_start_date.setText(time);
                } else {
                    checkEnd = time;
                    edit_end_date.setText(time);
                }
            }
        });

        // setType takes six flags for year, month, day, hour, minute and second, in that order;
        // all are shown here.
        timePickerView
                .setType(new boolean[]{true, true, true, true, true, true})
                .setItemVisibleCount(6)
                .setLineSpacingMultiplier(1.5f)
                .setContentTextSize(18)
                .isCenterLabel(false)
                .isAlphaGradient(true)
                .isCyclic(false)
                .build()
                .show();
    }

    /**
     * Formats with a new SimpleDateFormat in the default locale on each call. The date picker
     * above formats through DateUtil.getStringDate instead.
     */
    private String dateToString(Date date, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(date);
    }
}
