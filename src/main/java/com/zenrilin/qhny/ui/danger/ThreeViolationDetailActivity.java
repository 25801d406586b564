/*
 * Shows the details of one violation record. The launching intent carries the record as a JSON
 * string under "content", and only its Id is used to request the full record from the detail
 * endpoint. On success, the first entry of the returned Data array fills the labelled text views.
 * A network error or an unsuccessful reply is shown as a dialog and leaves the views as laid out.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

//三违详情
public class ThreeViolationDetailActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_violation_detail);
        initView();
    }

    //初始化控件
    private void initView(){
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("三违详情");

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The content extra must be a JSON object with an Id field; nothing else from it is
        // displayed.
        JSONObject jsonObject = JSONObject.parseObject(getIntent().getStringExtra("content"));
        getThreeViolationData(jsonObject.getString("Id"));
    }

    //获取三违数据
    private void getThreeViolationData(String id){
        // The progress dialog started here is hidden in both callbacks before the reply is
        // handled.
        showProgress(true);

        OkHttpUtils
                .get()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getThreeViolationDetail() +"?ID="+id)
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

                        // Data is an array even though one record is expected; it is passed on
                        // whole, and setThreeData reads only index 0.
                        if(jsonObject.getBoolean("IsSuccess")){
                            JSONArray Data = jsonObject.getJSONArray("Data");

                            setThreeData(Data);
                        }
                        else{
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    private void setThreeData(JSONArray data){

        // An empty array returns early and leaves every text view with its layout text.
        if(data.size()==0)
            return;

        JSONObject jsonObject = data.getJSONObject(0);

        TextView tv_violate_person = findViewById(R.id.tv_violate_person);
        // Each field follows one rule: an empty string shows the label with a dash, otherwise the
        // label and the value. The rule is written out again for every field rather than shared.
        if(jsonObject.getString("ThreeViolationStaff").equals("")){
            tv_violate_person.setText("三违人员: —");
        }
        else{
            tv_violate_person.setText("三违人员: "+jsonObject.getString("ThreeViolationStaff"));
        }

        TextView tv_violate_time = findViewById(R.id.tv_violate_time);
        if(jsonObject.getString("LUTime").equals("")){
            tv_violate_time.setText("三违时间: —");
        }
        else{
            tv_violate_time.setText("三违时间: "+jsonObject.getString("LUTime"));
        }

        TextView tv_deduct_points = findViewById(R.id.tv_deduct_points);
        if(jsonObject.getString("Points").equals("")){
            tv_deduct_points.setText("扣分: —");
        }
        else{
            // Points get the 分 suffix appended, so a Points value of "2" shows as 扣分: 2分.
            tv_deduct_points.setText("扣分: "+jsonObject.getString("Points")+"分");
        }

        TextView tv_fine = findViewById(R.id.tv_fine);
        if(jsonObject.getString("Fines").equals("")){
            tv_fine.setText("罚款: —");
        }
        else{
            // Fines get the 元 suffix appended, so a Fines value of "50" shows as 罚款: 50元.
            tv_fine.setText("罚款: "+jsonObject.getString("Fines")+"元");
        }

        TextView tv_address = findViewById(R.id.tv_address);
        if(jsonObject.getString("ThreeViolationArea").equals("")){
            tv_address.setText("三违地点: —");
        }
        else{
            tv_address.setText("三违地点: "+jsonObject.getString("ThreeViolationArea"));
        }

        TextView tv_standard = findViewById(R.id.tv_standard);
        if(jsonObject.getString("StandardCode").equals("")){
            tv_standard.setText("违反标准: —");
        }
        else{
            tv_standard.setText("违反标准: "+jsonObject.getString("StandardCode"));
        }

        TextView tv_standard_detail = findViewById(R.id.tv_standard_detail);
        if(jsonObject.getString("StandardDescrip").equals("")){
            tv_standard_detail.setText("标准详情: —");
        }
        else{
            tv_standard_detail.setText("标准详情: "+jsonObject.getString("StandardDescrip"));
        }

        TextView tv_describe = findViewById(R.id.tv_describe);
        if(jsonObject.getString("ThreeViolationDetail").equals("")){
            tv_describe.setText("详细描述: —");
        }
        else{
            tv_describe.setText("详细描述: "+jsonObject.getString("ThreeViolationDetail"));
        }

        TextView tv_checker = findViewById(R.id.tv_checker);
        if(jsonObject.getString("CheckStaffs").equals("")){
            tv_checker.setText("检查人员: —");
        }
        else{
            tv_checker.setText("检查人员: "+jsonObject.getString("CheckStaffs"));
        }

        TextView tv_accompany_checker = findViewById(R.id.tv_accompany_checker);
        if(jsonObject.getString("FollowStaffs").equals("")){
            tv_accompany_checker.setText("陪检人员: —");
        }
        else{
            tv_accompany_checker.setText("陪检人员: "+jsonObject.getString("FollowStaffs"));
        }

        TextView tv_deal_method = findViewById(R.id.tv_deal_method);
        // DealMode is shown as the server sends it; it is not mapped back to the measure ids
        // offered on the filter screen.
        if(jsonObject.getString("DealMode").equals("")){
            tv_deal_method.setText("处理方式: —");
        }
        else{
            tv_deal_method.setText("处理方式: "+jsonObject.getString("DealMode"));
        }

        TextView tv_record_time = findViewById(R.id.tv_record_time);
        if(jsonObject.getString("RecordTime").equals("")){
            tv_record_time.setText("录入时间: —");
        }
        else{
            tv_record_time.setText("录入时间: "+jsonObject.getString("RecordTime"));
        }

        TextView tv_deal_opinion = findViewById(R.id.tv_deal_opinion);
        if(jsonObject.getString("DealSuggest").equals("")){
            tv_deal_opinion.setText("处理意见: —");
        }
        else{
            tv_deal_opinion.setText("处理意见: "+jsonObject.getString("DealSuggest"));
        }
    }
}
