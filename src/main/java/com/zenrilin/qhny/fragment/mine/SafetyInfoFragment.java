/*
 * Shows the safety record of one unit identified by the "unitId" argument. It sends the same
 * request as the basic profile fragment, posting {"unitId": id} to the mine-detail URL from
 * PreferenceManager, but reads a different set of fields from the first record of the returned
 * Data array. initView binds all thirteen TextView fields before getMineData starts the request,
 * and setInfo fills them once a successful reply arrives. An unsuccessful reply or a network error
 * ends in a dialog instead.
 */
package com.zenrilin.qhny.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

public class SafetyInfoFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to
        // container.
        View view = inflater.inflate(R.layout.fragment_safety_info, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Requires arguments carrying "unitId"; that id is the only request parameter.
        String entCode = getArguments().getString("unitId");
        String name = getArguments().getString("unitName");

        tv_safety_day = (TextView) view.findViewById(R.id.tv_safety_day);
        tv_safety_level = (TextView) view.findViewById(R.id.tv_safety_level);
        tv_safety_points = (TextView) view.findViewById(R.id.tv_safety_points);
        tv_safety_time = (TextView) view.findViewById(R.id.tv_safety_time);
        tv_accident_time = (TextView) view.findViewById(R.id.tv_accident_time);
        tv_accident_type = (TextView) view.findViewById(R.id.tv_accident_type);
        tv_dead_num = (TextView) view.findViewById(R.id.tv_dead_num);
        tv_accident_name = (TextView) view.findViewById(R.id.tv_accident_name);
        tv_evaluate_level = (TextView) view.findViewById(R.id.tv_evaluate_level);
        tv_accident_num = (TextView) view.findViewById(R.id.tv_accident_num);
        tv_dead_total = (TextView) view.findViewById(R.id.tv_dead_total);
        tv_badly_num = (TextView) view.findViewById(R.id.tv_badly_num);
        tv_credit_level = (TextView) view.findViewById(R.id.tv_credit_level);

        // Runs last so every view field is bound before a response can reach setInfo.
        getMineData(entCode);
    }

    /**
     * Bound once in initView and written only by setInfo; each shows one field of the first Data
     * record behind a fixed label.
     */
    private TextView tv_safety_day;
    private TextView tv_safety_level;
    private TextView tv_safety_points;
    private TextView tv_safety_time;
    private TextView tv_accident_time;
    private TextView tv_accident_type;
    private TextView tv_dead_num;
    private TextView tv_accident_name;
    private TextView tv_evaluate_level;
    private TextView tv_accident_num;
    private TextView tv_dead_total;
    private TextView tv_badly_num;
    private TextView tv_credit_level;

    private void getMineData(String entCode) {
        showProgress(false);
        // The request body is just this one-key object, serialized by toString into JSON text.
        final JSONObject obj = new JSONObject();
        obj.put("unitId", entCode);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getMineDetail())
                .content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hides the inherited dialog on failure, then reports only while attached,
                        // because getResources() would throw once the fragment has left its
                        // activity.
                        dialog.hide();
                        if (getActivity() != null)
                            showDialog(getResources().getString(R.string.request_failure));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject obj = JSONObject.parseObject(response);
                        // The reply must contain IsSuccess, since the Boolean from getBoolean is
                        // unboxed into a primitive.
                        boolean issuccess = obj.getBoolean("IsSuccess");
                        if (issuccess){
                            // Reads only the first record, so a successful reply needs a non-empty
                            // Data array.
                            JSONObject info = obj.getJSONArray("Data").getJSONObject(0);
                            setInfo(info);
                        }else{
                            // Shows the server's error text after reversing its escaping.
                            showDialog(EscapeUtils.unescape(obj.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Most fields follow one pattern. An empty string from the server shows the label followed by
     * a dash; otherwise the value is appended, trimmed to its date part for the two date fields.
     */
    private void setInfo(JSONObject info) {
        if (info.getString("SafeDate").equals("")){
            tv_safety_day.setText("安全生产天数: —");
        }else{
            // Elapsed time since SafeDate, with the parsed date treated as epoch milliseconds. A
            // date exactly ten days back gives between = 864,000,000, so 864,000 seconds go to
            // getAdjustTime for formatting.
            long between = System.currentTimeMillis() - DateUtil.getStringToDate(info.getString("SafeDate"));
            tv_safety_day.setText("安全生产天数: " + DateUtil.getAdjustTime(between/1000));
        }
        // These two values are shown as returned, with no empty-string substitution.
        tv_safety_level.setText("安全生产标准化等级: " + info.getString("SafeQSLevelName"));
        tv_safety_points.setText("调度安全生产标准化得分: " + info.getString("DispatchScoreInQS"));
        if (info.getString("SafeQSDate").equals("")){
            tv_safety_time.setText("调度标准评定时间: —");
        }else{
            // substring(0,10) keeps the date part, so "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD";
            // a shorter non-empty value would throw.
            tv_safety_time.setText("调度标准评定时间: " + info.getString("SafeQSDate").substring(0,10));
        }
        if (info.getString("LastAccDate").equals("")){
            tv_accident_time.setText("上一次事故日期: —");
        }else{
            tv_accident_time.setText("上一次事故日期: " + info.getString("LastAccDate").substring(0,10));
        }
        if (info.getString("LastAccType").equals("")){
            tv_accident_type.setText("上一次事故类型: —");
        }else{
            tv_accident_type.setText("上一次事故类型: " + info.getString("LastAccType"));
        }
        // The death count is handled as text, so its empty check and display need no number
        // parsing.
        if (info.getString("LastAccDeaths").equals("")){
            tv_dead_num.setText("上一次事故死亡人数: —");
        }else{
            tv_dead_num.setText("上一次事故死亡人数: " + info.getString("LastAccDeaths"));
        }
        if (info.getString("LastAccName").equals("")){
            tv_accident_name.setText("上一次事故事件名称: —");
        }else{
            tv_accident_name.setText("上一次事故事件名称: " + info.getString("LastAccName"));
        }
        if (info.getString("SafetyEvaluationRating").equals("")){
            tv_evaluate_level.setText("上年度(次)安全评估等级: —");
        }else{
            tv_evaluate_level.setText("上年度(次)安全评估等级: " + info.getString("SafetyEvaluationRating"));
        }
        // Each of the three count fields is shown verbatim as one string, with no splitting into
        // the case and people parts its label names.
        if (info.getString("LargerAccidentCount").equals("")){
            tv_accident_num.setText("2000年以来较大及以上事故起数/人数: —");
        }else{
            tv_accident_num.setText("2000年以来较大及以上事故起数/人数: " + info.getString("LargerAccidentCount"));
        }
        if (info.getString("DeathAccidentCount").equals("")){
            tv_dead_total.setText("2000年以来死亡事故起数/人数: —");
        }else{
            tv_dead_total.setText("2000年以来死亡事故起数/人数: " + info.getString("DeathAccidentCount"));
        }
        if (info.getString("MinorAccidentCount").equals("")){
            tv_badly_num.setText("2000年以来重伤事故起数/人数: —");
        }else{
            tv_badly_num.setText("2000年以来重伤事故起数/人数: " + info.getString("MinorAccidentCount"));
        }
        if (info.getString("SafetyCreditRating").equals("")){
            tv_credit_level.setText("安全信用等级: —");
        }else{
            tv_credit_level.setText("安全信用等级: " + info.getString("SafetyCreditRating"));
        }
    }
}
