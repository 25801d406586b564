/*
 * Shows one hazard record that arrives as a JSON string in the "content" intent extra. initView
 * reads the record's Id, Serious, UnitId and HazardArea into fields, wires the back and
 * deal-detail buttons, then sends one of two POST requests depending on whether Serious equals
 * "0". Both requests send a JSON body holding only hazardId and pass the first element of the
 * response's Data array to setValue, which fills the labelled TextViews. The four stored fields
 * are read again when the deal-detail button is clicked and are forwarded to
 * HiddenDangerDealActivity.
 */
package com.zenrilin.qhny.ui.danger;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;

public class HiddenDangerDetailActivity extends BaseActivity {

    /**
     * These label views are assigned in initView and written only by setValue, so setValue must
     * not run before initView has looked them up.
     */
    private TextView tv_unit_name;
    private TextView tv_danger_number;
    private TextView tv_address;
    private TextView tv_position;
    private TextView tv_resource;
    private TextView tv_danger_type;
    private TextView tv_check_date;
    private TextView tv_checker;
    private TextView tv_danger_describe;
    private TextView tv_reporter;
    private TextView tv_reformer;
    private TextView tv_re_checker;
    private TextView tv_reform_unit;
    private TextView tv_re_check_unit;
    private TextView tv_reform_date;
    private TextView tv_re_check_date;
    private TextView tv_reform_type;
    private TextView tv_re_check_status;
    private TextView tv_reform_status;
    private TextView tv_last_update_time;
    private TextView tv_before_reform_picture;
    private TextView tv_before_reform_video;
    private TextView tv_after_reform_picture;
    private TextView tv_after_reform_video;
    /**
     * These four fields are copied from the incoming record in initView. isSerious chooses the
     * endpoint, hazardId is the request key, and all four are passed unchanged to
     * HiddenDangerDealActivity.
     */
    private String isSerious;
    private String hazardId;
    private String unitId;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_danger_detail);
        AppManager.getAppManager().addActivity(this);
        // initView runs after setContentView because every findViewById inside it needs the
        // inflated layout.
        initView();
    }

    private void initView() {
        // The extra must hold a JSON object string. Its Id, Serious, UnitId and HazardArea keys
        // supply the request key, the endpoint choice and the screen title.
        String content = getIntent().getStringExtra("content");
        JSONObject jsonObject = JSONObject.parseObject(content);
        hazardId = jsonObject.getString("Id");
        isSerious = jsonObject.getString("Serious");
        unitId = jsonObject.getString("UnitId");
        address = jsonObject.getString("HazardArea");
        TextView textView = (TextView) findViewById(R.id.tv_title);
        // The title is the hazard area followed by a fixed suffix. A missing HazardArea is
        // concatenated as the text "null".
        textView.setText(address + "隐患详情");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_back);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // This is applied right after finish so that closing the screen uses the left_in
                // and right_out animations.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        tv_unit_name = findViewById(R.id.tv_unit_name);
        tv_danger_number = findViewById(R.id.tv_danger_number);
        tv_address = findViewById(R.id.tv_address);
        tv_position = findViewById(R.id.tv_position);
        tv_resource = findViewById(R.id.tv_resource);
        tv_danger_type = findViewById(R.id.tv_danger_type);
        tv_check_date = findViewById(R.id.tv_check_date);
        tv_checker = findViewById(R.id.tv_checker);
        tv_danger_describe = findViewById(R.id.tv_danger_describe);
        tv_reporter = findViewById(R.id.tv_reporter);
        tv_reformer = findViewById(R.id.tv_reformer);
        tv_re_checker = findViewById(R.id.tv_re_checker);
        tv_reform_unit = findViewById(R.id.tv_reform_unit);
        tv_re_check_unit = findViewById(R.id.tv_re_check_unit);
        tv_reform_date = findViewById(R.id.tv_reform_date);
        tv_re_check_date = findViewById(R.id.tv_re_check_date);
        tv_reform_type = findViewById(R.id.tv_reform_type);
        tv_re_check_status = findViewById(R.id.tv_re_check_status);
        tv_reform_status = findViewById(R.id.tv_reform_status);
        tv_last_update_time = findViewById(R.id.tv_last_update_time);
        tv_before_reform_picture = findViewById(R.id.tv_before_reform_picture);
        tv_before_reform_video = findViewById(R.id.tv_before_reform_video);
        tv_after_reform_picture = findViewById(R.id.tv_after_reform_picture);
        tv_after_reform_video = findViewById(R.id.tv_after_reform_video);
        // This view is not kept in a field. Its click handler reads the four fields when it is
        // clicked, so it forwards whatever initView stored.
        TextView tv_deal_detail = findViewById(R.id.tv_deal_detail);
        tv_deal_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HiddenDangerDetailActivity.this, HiddenDangerDealActivity.class);
                intent.putExtra("hazardId", hazardId);
                intent.putExtra("isSerious", isSerious);
                intent.putExtra("unitId", unitId);
                intent.putExtra("address", address);
                startActivity(intent);
            }
        });
        // For example, Serious "0" posts to the general-detail URL, while "1" or any other value
        // posts to the serious-detail URL. Only one request is sent each time the screen is
        // created.
        if (isSerious.equals("0")) {
            getDetailGeneralData(hazardId);
        } else {
            getDetailSeriousData(hazardId);
        }

    }

    /**
     * Shows the progress indicator and posts {"hazardId": id} to the URL that PreferenceManager
     * supplies. On success the first Data entry is displayed through setValue.
     */
    private void getDetailGeneralData(String hazardId) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hazardId", hazardId);
        // The JSON content type is set both as an explicit header and as the request body's media
        // type.
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDetailGeneralData())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress dialog is hidden on both the failure path and the response
                        // path before any message dialog appears.
                        dialog.hide();
                        showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject object = JSONObject.parseObject(response);
                        // When IsSuccess is false, the server's Message is passed through
                        // EscapeUtils.unescape before it is shown.
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray jsonArray = object.getJSONArray("Data");
                            // An empty Data array leaves every label with its layout text. When
                            // several entries arrive, only index 0 is displayed.
                            if (jsonArray.size() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                setValue(jsonObject);
                            }
                        } else {
                            String msg = object.getString("Message");
                            showDialog(EscapeUtils.unescape(msg));
                        }
                    }
                });
    }

    /**
     * The request and response handling is identical to getDetailGeneralData and differs only in
     * the URL taken from getDetailSeriousData, so a change to parsing or error handling has to be
     * made in both methods.
     */
    private void getDetailSeriousData(String hazardId) {
        showProgress(true);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("hazardId", hazardId);
        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getDetailSeriousData())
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
                        JSONObject object = JSONObject.parseObject(response);
                        boolean isSuccess = object.getBoolean("IsSuccess");
                        if (isSuccess) {
                            JSONArray jsonArray = object.getJSONArray("Data");
                            if (jsonArray.size() > 0) {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                setValue(jsonObject);
                            }
                        } else {
                            String msg = object.getString("Message");
                            showDialog(EscapeUtils.unescape(msg));
                        }
                    }
                });
    }

    /**
     * Builds each label from a fixed caption, a colon and a space, then the string value of one
     * response key. For example, Code "A12" gives "隐患编码: A12".
     */
    private void setValue(JSONObject object) {
        tv_unit_name.setText("煤矿名称: " + object.getString("FullName"));
        tv_danger_number.setText("隐患编码: " + object.getString("Code"));
        tv_address.setText("隐患地点: " + object.getString("HazardArea"));
        tv_position.setText("隐患部位: " + object.getString("HazardPosition"));
        tv_resource.setText("隐患来源: " + object.getString("HazardSourceName"));
        tv_danger_type.setText("隐患类别: " + object.getString("HazardTypeName"));
        tv_check_date.setText("排查日期: " + object.getString("CheckDate"));
        // The key is read exactly as spelled here, so it must match the response field name
        // character for character.
        tv_checker.setText("排查人: " + object.getString("CheckStatff"));
        tv_danger_describe.setText("隐患描述: " + object.getString("DesText"));
        tv_reporter.setText("填报人: " + object.getString("ReportStaff"));
        tv_reformer.setText("整改责任人: " + object.getString("ReformStaff"));

        //整改责任单位
        tv_reform_unit.setText("整改责任单位: -");
        // ReformDeadline falls back to "-" only when it is null. The Review, Picture and Video
        // fields below fall back when they are null or "". Every other field is concatenated
        // as is, so a null value shows as the text "null".
        if (object.getString("ReformDeadline") != null) {
            tv_reform_date.setText("整改期限: " + object.getString("ReformDeadline"));
        } else {
            tv_reform_date.setText("整改期限: -");
        }
        tv_reform_type.setText("整改类型: " + object.getString("HazardReformTypeName"));
        tv_reform_status.setText("整改情况: " + object.getString("HazardReformStatusName"));
        // For example, ReviewResponder "" or an absent ReviewResponder both produce the caption
        // followed by "-". A value such as "Li" is shown after the caption.
        if (!TextUtils.isEmpty(object.getString("ReviewResponder"))) {
            tv_re_checker.setText("复查责任人: " + object.getString("ReviewResponder"));
        } else {
            tv_re_checker.setText("复查责任人: -");
        }
        if (!TextUtils.isEmpty(object.getString("ReviewUnit"))) {
            tv_re_check_unit.setText("复查单位: " + object.getString("ReviewUnit"));
        } else {
            tv_re_check_unit.setText("复查单位: -");
        }
        if (!TextUtils.isEmpty(object.getString("ReviewDate"))) {
            tv_re_check_date.setText("复查日期: " + object.getString("ReviewDate"));
        } else {
            tv_re_check_date.setText("复查日期: -");
        }
        if (!TextUtils.isEmpty(object.getString("ReviewInfo"))) {
            tv_re_check_status.setText("复查情况: " + object.getString("ReviewInfo"));
        } else {
            tv_re_check_status.setText("复查情况: -");
        }

        tv_last_update_time.setText("最后更新时间: " + object.getString("LUTime"));

        // The media labels show the stored string value itself as text. Nothing is loaded or
        // rendered from it.
        if (!TextUtils.isEmpty(object.getString("PictureBefore"))) {
            tv_before_reform_picture.setText("整改前图片: " + object.getString("PictureBefore"));
        } else {
            tv_before_reform_picture.setText("整改前图片: -");
        }
        if (!TextUtils.isEmpty(object.getString("VideoBefore"))) {
            tv_before_reform_video.setText("整改前视频: " + object.getString("VideoBefore"));
        } else {
            tv_before_reform_video.setText("整改前视频: -");
        }
        if (!TextUtils.isEmpty(object.getString("PictureAfter"))) {
            tv_after_reform_picture.setText("整改后图片: " + object.getString("PictureAfter"));
        } else {
            tv_after_reform_picture.setText("整改后图片: -");
        }
        if (!TextUtils.isEmpty(object.getString("VideoAfter"))) {
            tv_after_reform_video.setText("整改后视频: " + object.getString("VideoAfter"));
        } else {
            tv_after_reform_video.setText("整改后视频: -");
        }
    }

    /**
     * Accepts an optional sign, one or more digits and an optional fraction that has at least one
     * digit. For example, "-3.5", "+7" and "42" match, but "3.", ".5" and "" do not, because
     * matches() requires the whole string to fit.
     */
    private boolean isDigital(String str) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+(\\.[0-9]+)?$");
        Matcher match = pattern.matcher(str);
        if (match.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Always produces exactly two decimals, rounding half up on the double's exact binary value.
     * For example, 1.5 gives "1.50" and 0.125 gives "0.13". The default-locale symbols decide the
     * decimal separator, and the pattern has no grouping, so 1234.5 gives "1234.50".
     */
    public String formatNumber(double value) {
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        String str = format.format(value);
        return str;
    }

}
