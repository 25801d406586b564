/*
 * Shows one unit's historical inspection: it posts the unit id and date range from the launching
 * intent, then turns the returned Data object into a list of check rows in setData. Those rows are
 * handed to ClearBizHis, which reports back through InnerHandler; message 0 sets the progress
 * maximum, each message 2 appends one App to the list shared with VirusHisAdapter, and message 3
 * swaps in the final group and shows the result button. The raw response is kept in result so the
 * rv_clear ripple and list item clicks can both open ScanHisResultActivity with it. initView fixes
 * the call order: views, animations, adapter, listeners, and only then the request.
 */
package com.zenrilin.qhny.ui.safety;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.scan.App;
import com.zenrilin.qhny.scan.ClearBizHis;
import com.zenrilin.qhny.scan.Group;
import com.zenrilin.qhny.scan.Tools;
import com.zenrilin.qhny.scan.VirusAdapter;
import com.zenrilin.qhny.scan.VirusHisAdapter;
import com.zenrilin.qhny.scan.wave.RippleView;
import com.zenrilin.qhny.ui.analyse.ScanHisResultActivity;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class HistoryCruiseActivity extends BaseActivity implements VirusAdapter.ItemClickListener{

    private Toolbar toolbar;
    /**
     * Title prefix for the toolbar, also forwarded to ScanHisResultActivity.
     */
    private String unitName;
    private ProgressBar progressBar;
    private RelativeLayout rlScanInfo;
    private HTextView htvTotalCacheSize;
    private TextView tvName;
    private RelativeLayout rlScan;
    private RelativeLayout rlClear;
    private RippleView rvScan;
    private RippleView rvClear;
    private ListView list_result;
    private Animation btnEnterAnim;
    private Animation btnExitAnim;
    /**
     * Tracks which colour rlScanInfo was last animated to: 1 after blue-to-green in initData, 0
     * after green-to-yellow, 2 after yellow-to-red.
     */
    private int background;

    /**
     * Replaced wholesale by the List<Group> carried in message 3; until then holds the single
     * placeholder built by initGroups.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * Latest exception count reported in message 2; message 3 reads it to pick the final colour
     * and text.
     */
    private int totalException;
    /**
     * Counts message 2 arrivals in the current scan, reset to 0 by scan() before each run.
     */
    private int progress;

    /**
     * Created on the thread that builds the activity, so its messages are handled there and may
     * touch views.
     */
    private Handler handler = new InnerHandler();
    /**
     * The same list object is given to VirusHisAdapter, so it is always mutated in place and
     * followed by notifyDataSetChanged rather than reassigned.
     */
    private List<App> apps = new ArrayList<>();
    private VirusHisAdapter adapter;
    private String startTime;
    private String endTime;
    /**
     * Accumulates every row added by setData; created once in initView and never cleared, so a
     * second setData call would append duplicates.
     */
    private JSONArray dataList;
    /**
     * Full Data object from the response as a JSON string; stays null until a successful response
     * arrives.
     */
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_cruise);
        initView();
    }

    /**
     * The server request is issued last so that the adapter and handler targets already exist when
     * its response triggers scan().
     */
    private void initView() {
        dataList = new JSONArray();
        unitName = getIntent().getStringExtra("unitName");
        String unitId = getIntent().getStringExtra("unitId");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");

        toolbar = findViewById(R.id.toolbar);
        rlScanInfo = findViewById(R.id.rl_scan_info);
        progressBar = findViewById(R.id.progress_bar);
        htvTotalCacheSize = findViewById(R.id.htv_total_cacheSize);
        tvName = findViewById(R.id.tv_name);
        rlScan = findViewById(R.id.rl_scan);
        rvScan = findViewById(R.id.rv_scan);
        rlClear = findViewById(R.id.rl_clear);
        rvClear = findViewById(R.id.rv_clear);
        list_result = findViewById(R.id.list_result);
        initActionBar();
        initData();
        setAdapter();
        setListener();
        getDiagnoseScanResult(unitId);
    }

    private void initActionBar() {
        toolbar.setTitle(unitName+"历史巡察");
        toolbar.setTitleTextColor(Color.WHITE);
        // Eight zero hex digits give alpha 0, so the toolbar is fully transparent over the
        // coloured header.
        toolbar.setBackgroundColor(Color.parseColor("#00000000"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        // Only btnEnterAnim is later started, when message 3 reveals rlClear.
        btnEnterAnim = AnimationUtils.loadAnimation(this, R.anim.set_button_enter);
        btnExitAnim = AnimationUtils.loadAnimation(this, R.anim.set_button_exit);

        htvTotalCacheSize.animateText("正巡察...");
        initGroups();
        // Starts the blue-to-green header transition and records that state as 1.
        Tools.loadColorAnimator(this, rlScanInfo,R.animator.animator_blue2green);
        background = 1;
    }

    private void initGroups() {
        groups.clear();
        groups.add(new Group("系统应用", new ArrayList<App>(), 0L, 0L));
    }

    private void setAdapter() {
        adapter = new VirusHisAdapter(this,apps);
        list_result.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    private void setListener() {
        InnerOnRippleCompleteListener listener = new InnerOnRippleCompleteListener();
        rvScan.setOnRippleCompleteListener(listener);
        rvClear.setOnRippleCompleteListener(listener);
    }

    /**
     * Only rv_clear has a case; completing the rv_scan ripple falls through the switch and does
     * nothing.
     */
    private class InnerOnRippleCompleteListener implements RippleView.OnRippleCompleteListener {

        @Override
        public void onComplete(RippleView rippleView) {

            switch (rippleView.getId()) {
                case R.id.rv_clear:
                    // Dividing by 1000 passes the click moment in seconds; it goes out as
                    // startTime while the queried range travels as startDate and endDate.
                    String time = DateUtil.formatTimeHasSeconds(System.currentTimeMillis() / 1000);
                    Intent intent = new Intent(HistoryCruiseActivity.this, ScanHisResultActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("startTime", time);
                    intent.putExtra("startDate", startTime);
                    intent.putExtra("endDate", endTime);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Hides the result button for the duration of the run; handleMessage shows it again on message
     * 3.
     */
    private void scan(JSONArray arrays) {
        progress = 0;
        rlClear.setVisibility(View.GONE);
        htvTotalCacheSize.setAnimateType(HTextViewType.EVAPORATE);
        ClearBizHis his = new ClearBizHis(HistoryCruiseActivity.this, handler, arrays);
        his.scan();
        // Both calls are made on the calling thread right after construction, with progress
        // already reset so message 2 counts start from zero.
        his.updateTotalDataSiz();
    }

    @Override
    public void numberCallBack(int position) {
        // Position is ignored; every item opens the same full result, as the rv_clear button does.
        Intent intent = new Intent(this, ScanHisResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("unitName", unitName);
        intent.putExtra("startTime", DateUtil.formatTimeHasSeconds(System.currentTimeMillis() / 1000));
        intent.putExtra("startDate", startTime);
        intent.putExtra("endDate", endTime);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves with the same left_in and right_out transition as the hardware back
        // key in onKeyDown.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    private class InnerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // define progressbar
                    // The cast unboxes msg.obj, so the sender must put an Integer there.
                    int max = (int) msg.obj;
                    progressBar.setMax(max);
                    break;
                case 2: // update progressbar and current scan app
                    Bundle data = msg.getData();
                    data.getInt("key_current_position");
                    totalException = data.getInt("key_exception");

                    // The background check lets the green-to-yellow transition run just once, on
                    // the first message 2 that reports a positive count; later messages leave the
                    // colour alone.
                    if (totalException > 0 && background != 0) {
                        Tools.loadColorAnimator(HistoryCruiseActivity.this, rlScanInfo,R.animator.animator_green2yellow);
                        background = 0;
                    }

                    String pName = data.getString("name");
                    tvName.setText("正在巡察: " + pName );

                    // Progress is counted locally rather than taken from the message, so it
                    // matches the number of message 2 arrivals.
                    progress++;
                    progressBar.setProgress(progress);

                    // Each app is appended as it arrives, giving a list that grows while the scan
                    // runs.
                    App app = (App) msg.obj;
                    apps.add(app);
                    adapter.notifyDataSetChanged();
                    htvTotalCacheSize.animateText("正巡察: " + app.getSystemName());
                    break;
                case 3: // scan complete
                    // Needs at least one group, since the list is rebuilt from groups.get(0)
                    // below.
                    groups = (List<Group>) msg.obj;
                    // Yellow-to-red runs whenever the final count is positive, whatever the
                    // current background value.
                    if (totalException > 0) {
                        Tools.loadColorAnimator(HistoryCruiseActivity.this, rlScanInfo,R.animator.animator_yellow2red);
                        background = 2;
                    }

                    htvTotalCacheSize.setAnimateType(HTextViewType.ANVIL);
                    if (totalException>0){
                        htvTotalCacheSize.animateText("巡察结束，发现不达标项");
                    }else {
                        htvTotalCacheSize.animateText("巡察结束，未发现不达标项");
                    }
                    tvName.setText("巡察结束");
                    // Clears the streamed apps and refills the same list from the first group, so
                    // the adapter keeps its reference.
                    apps.clear();
                    apps.addAll(groups.get(0).getApps());
                    adapter.notifyDataSetChanged();
                    rlClear.startAnimation(btnEnterAnim);
                    rlClear.setVisibility(View.VISIBLE); //show clear button
                    break;
            }
        }
    }

    /**
     * 获取历史巡察数据
     */
    private void getDiagnoseScanResult(String unitId) {
        // Shows the progress dialog that both callbacks later hide; the request body carries
        // unitId with beginDate and endDate from the intent.
        showProgress(false);
        JSONObject obj = new JSONObject();
        obj.put("unitId", unitId);
        obj.put("beginDate", startTime);
        obj.put("endDate", endTime);

        // The URL comes from PreferenceManager, and the JSON body is sent with an explicit UTF-8
        // content type.
        OkHttpUtils.postString().addHeader("Content-Type", "application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getHistoryInspectData()).content(obj.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8")).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a transport failure the dialog closes and a generic request_failure message
                // is shown; no scan starts and result stays null.
                dialog.hide();
                showDialog(getResources().getString(R.string.request_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                dialog.hide();
                JSONObject json = JSONObject.parseObject(response);
                // Only when IsSuccess is true is Data parsed and the scan started; otherwise the
                // server's Message text is unescaped and shown.
                if (json.getBoolean("IsSuccess")) {
                    JSONObject jsonObject = json.getJSONObject("Data");
                    setData(jsonObject);
                } else {
                    showDialog(EscapeUtils.unescape(json.getString("Message")));
                }
            }
        });
    }

    /**
     * Each row is a JSONObject with itemName, systemName, content, value and statusId; statusId is
     * "0" when the measured quantity is positive and "1" otherwise. Rows are added in a fixed
     * order: six from ch4WarnCutSta, one for gas over 3%, one for overstaffing, then three derived
     * from dutyAbnomal.
     */
    private void setData(JSONObject json) {
        // Stored before any parsing so both navigation paths forward the unmodified server data.
        result = json.toJSONString();
        JSONArray overStaff = json.getJSONArray("overStaff");
        JSONArray cutSta = json.getJSONArray("ch4WarnCutSta");
        JSONArray over3 = json.getJSONArray("ch4Over3");
        JSONArray dutyAbsorms = json.getJSONArray("dutyAbnomal");
        json.getJSONArray("cutDetail");
        json.getJSONArray("cutSta");

        //其他
        JSONObject itemOth = new JSONObject();
        itemOth.put("itemName", "其他系统上传中断");
        itemOth.put("systemName", "业务系统联网");
        itemOth.put("content", "—");
        itemOth.put("value", "—");
        itemOth.put("statusId", "1");

        //安全监控
        JSONObject itemMjcO = new JSONObject();
        itemMjcO.put("itemName", "安全监控设备异常统计");
        itemMjcO.put("systemName", "安全监控");
        itemMjcO.put("content", "报警合计");
        // Only the first element of ch4WarnCutSta is read, so the code needs that array present
        // and non-empty.
        int mjcoColunt = cutSta.getJSONObject(0).getIntValue("AlarmTotalCount");
        if (mjcoColunt > 0) {
            itemMjcO.put("statusId", "0");
        }else{
            itemMjcO.put("statusId", "1");
        }
        // The value is the raw string of the same field plus "次", so an AlarmTotalCount of 4 shows
        // as "4次" with statusId "0".
        itemMjcO.put("value", cutSta.getJSONObject(0).getString("AlarmTotalCount") + "次");
        dataList.add(itemMjcO);

        JSONObject itemMjcT = new JSONObject();
        itemMjcT.put("itemName", "安全监控设备异常统计");
        itemMjcT.put("systemName", "安全监控");
        itemMjcT.put("content", "报警总时长");
        long mjcoZtime = cutSta.getJSONObject(0).getLongValue("AlarmTotalSecond");
        if (mjcoZtime > 0) {
            itemMjcT.put("statusId", "0");
        }else{
            itemMjcT.put("statusId", "1");
        }
        // Durations are taken as longs and formatted by DateUtil.longToTime3; a zero duration
        // still forms a row, with statusId "1".
        itemMjcT.put("value", DateUtil.longToTime3(mjcoZtime));
        dataList.add(itemMjcT);

        JSONObject itemMjcE = new JSONObject();
        itemMjcE.put("itemName", "安全监控设备异常统计");
        itemMjcE.put("systemName", "安全监控");
        itemMjcE.put("content", "断电合计");
        int mjcdCount = cutSta.getJSONObject(0).getIntValue("CutTotalCount");
        if (mjcdCount > 0) {
            itemMjcE.put("statusId", "0");
        }else{
            itemMjcE.put("statusId", "1");
        }
        itemMjcE.put("value", cutSta.getJSONObject(0).getString("CutTotalCount") + "次");
        dataList.add(itemMjcE);

        JSONObject itemMjcR = new JSONObject();
        itemMjcR.put("itemName", "安全监控设备异常统计");
        itemMjcR.put("systemName", "安全监控");
        itemMjcR.put("content", "断电总时长");
        long mjcdZtime = cutSta.getJSONObject(0).getLongValue("CutTotalSecond");
        if (mjcdZtime > 0) {
            itemMjcR.put("statusId", "0");
        }else{
            itemMjcR.put("statusId", "1");
        }
        itemMjcR.put("value", DateUtil.longToTime3(mjcdZtime));
        dataList.add(itemMjcR);

        JSONObject itemMjcD = new JSONObject();
        itemMjcD.put("itemName", "安全监控设备异常统计");
        itemMjcD.put("systemName", "安全监控");
        itemMjcD.put("content", "故障合计");
        int gzCount = cutSta.getJSONObject(0).getIntValue("FaultTotalCount");
        if (gzCount > 0) {
            itemMjcD.put("statusId", "0");
        }else{
            itemMjcD.put("statusId", "1");
        }
        itemMjcD.put("value", cutSta.getJSONObject(0).getString("FaultTotalCount") + "次");
        dataList.add(itemMjcD);

        JSONObject itemMjcF = new JSONObject();
        itemMjcF.put("itemName", "安全监控设备异常统计");
        itemMjcF.put("systemName", "安全监控");
        itemMjcF.put("content", "故障总时长");
        long gzZongShi = cutSta.getJSONObject(0).getLongValue("FaultTotalSecond");
        if (gzZongShi > 0) {
            itemMjcF.put("statusId", "0");
        }else{
            itemMjcF.put("statusId", "1");
        }
        itemMjcF.put("value", DateUtil.longToTime3(gzZongShi));
        dataList.add(itemMjcF);

        JSONObject itemMf3 = new JSONObject();
        itemMf3.put("itemName", "瓦斯值大于3%数据扫描");
        itemMf3.put("systemName", "安全监控");
        itemMf3.put("content", "瓦斯超3%");
        // Counts records rather than summing a field, so three entries in ch4Over3 give "3次" and
        // statusId "0".
        if(over3.size()>0){
            itemMf3.put("statusId", "0");
        }else{
            itemMf3.put("statusId", "1");
        }
        itemMf3.put("value", over3.size() + "次");
        dataList.add(itemMf3);

        //人员定位
        JSONObject itemOver = new JSONObject();
        itemOver.put("itemName", "人员定位入井情况统计");
        itemOver.put("systemName", "人员定位");
        itemOver.put("content", "全矿超员");
        // Like the gas row, each overStaff entry counts as one occurrence.
        if(overStaff.size()>0){
            itemOver.put("statusId", "0");
        }else{
            itemOver.put("statusId", "1");
        }
        itemOver.put("value", overStaff.size() + "次");
        dataList.add(itemOver);

        // Sums OverTimeTime across all dutyAbnomal records, e.g. values 2, 0 and 3 give inRs 5,
        // shown as "5人次".
        int inRs = 0;
        for (int i = 0; i < dutyAbsorms.size(); i++) {
            int rs = dutyAbsorms.getJSONObject(i).getIntValue("OverTimeTime");
            inRs = inRs+rs;
        }

        JSONObject itemRs = new JSONObject();
        itemRs.put("itemName", "人员定位入井情况统计");
        itemRs.put("systemName", "人员定位");
        itemRs.put("content", "入井超时");
        if(inRs>0){
            itemRs.put("statusId", "0");
        }else{
            itemRs.put("statusId", "1");
        }
        itemRs.put("value", inRs + "人次");
        dataList.add(itemRs);

        // Counts records whose LeaderTime is exactly 0; records with LeaderTime 1, 0 and 0 give
        // warnLin 2, shown as "2天". A missing field reads as 0 through getIntValue and is counted
        // too.
        int warnLin = 0;
        for (int i = 0; i < dutyAbsorms.size(); i++) {
            int rs = dutyAbsorms.getJSONObject(i).getIntValue("LeaderTime");
            if (rs == 0) {
                warnLin++;
            }
        }
        JSONObject itemLin = new JSONObject();
        itemLin.put("itemName", "人员出勤异常数据扫描");
        itemLin.put("systemName", "人员定位");
        itemLin.put("content", "无矿领导带班日");
        if(warnLin>0){
            itemLin.put("statusId", "0");
        }else{
            itemLin.put("statusId", "1");
        }
        itemLin.put("value", warnLin + "天");
        dataList.add(itemLin);

        // Same counting rule as warnLin but on CaptainTime, producing the row for days with no
        // team cadre present.
        int warn = 0;
        for (int i = 0; i < dutyAbsorms.size(); i++) {
            int rs = dutyAbsorms.getJSONObject(i).getIntValue("CaptainTime");
            if (rs == 0) {
                warn++;
            }
        }
        JSONObject itemTeam = new JSONObject();
        itemTeam.put("itemName", "人员出勤异常数据扫描");
        itemTeam.put("systemName", "人员定位");
        itemTeam.put("content", "无队干跟班日");
        if(warn>0){
            itemTeam.put("statusId", "0");
        }else{
            itemTeam.put("statusId", "1");
        }
        itemTeam.put("value", warn + "天");
        dataList.add(itemTeam);

        // Starting the scan here ties it to a successful response; the handler then drives all
        // further UI changes.
        scan(dataList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so it gets the custom exit transition; returning false after finish
        // skips the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
