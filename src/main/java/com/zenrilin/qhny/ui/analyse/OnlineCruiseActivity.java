/*
 * Shows a live inspection of one unit. It posts the unit id from the launching intent to the
 * inspect-data endpoint, flattens the three result tables of the reply into one JSON array, and
 * hands that array, with the activity's handler, to ClearBiz. InnerHandler's messages then drive
 * the screen: they size and advance the progress bar, update the counter text, move the header
 * colour from green to yellow on the first non-zero exception count and to red at the end, and
 * list rows whose status id is "0". The reply's Data object is kept as a string and passed to
 * ScanResultActivity from the clear button or the adapter callback.
 */
package com.zenrilin.qhny.ui.analyse;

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
import com.zenrilin.qhny.scan.ClearBiz;
import com.zenrilin.qhny.scan.Group;
import com.zenrilin.qhny.scan.Tools;
import com.zenrilin.qhny.scan.VirusAdapter;
import com.zenrilin.qhny.scan.wave.RippleView;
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

/**
 * Implements VirusAdapter.ItemClickListener so the list adapter can call numberCallBack, which
 * opens the same result screen as the clear button.
 */
public class OnlineCruiseActivity extends BaseActivity implements VirusAdapter.ItemClickListener {
    private Toolbar toolbar;
    private RelativeLayout rlScanInfo;
    private ProgressBar progressBar;
    private HTextView htvTotalCacheSize;
    private TextView tvName;
    private RelativeLayout rlScan;
    private RippleView rvScan;
    private RelativeLayout rlClear;
    private RippleView rvClear;
    private ListView list_result;

    /**
     * Starts as the single empty group from initGroups and is replaced wholesale by the list
     * carried in message 3; only its first group is read.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * Records which header colour animation has already started: 1 after blue-to-green in
     * initData, 0 once green-to-yellow ran, 2 after yellow-to-red; testing it keeps
     * green-to-yellow from restarting on every item message.
     */
    private int background;
    /**
     * Number of item messages since scan() reset it to 0, used as the progress bar value against
     * the maximum sent in message 0.
     */
    private int progress;

    private Handler handler = new InnerHandler();
    /**
     * Overwritten, not summed, by each item message, so the message's own value is taken as the
     * running total and reused in the final summary.
     */
    private int totalException;
    private Animation btnEnterAnim;
    private Animation btnExitAnim;

    private VirusAdapter adapter;
    /**
     * Rows shown by the adapter; only entries with status id "0" are kept, appended live and then
     * rebuilt from the first group when the scan finishes.
     */
    private List<App> apps = new ArrayList<>();
    /**
     * Flattened rows built by setData; its size is the item total shown in the final summary.
     */
    private JSONArray dataList;
    /**
     * Whole Data object of the reply as a JSON string for ScanResultActivity; it stays null until
     * setData runs, and null is what gets forwarded before then.
     */
    private String result;
    private String unitName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_cruise);
        initView();
    }

    /**
     * Setup order matters here: the action bar needs unitName, initData needs the bound views, and
     * the adapter and listeners must exist before the request goes out, since its reply ends up
     * feeding the handler that updates them.
     */
    private void initView() {
        dataList = new JSONArray();
        unitName = getIntent().getStringExtra("unitName");
        String unitId = getIntent().getStringExtra("unitId");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rlScanInfo = (RelativeLayout) findViewById(R.id.rl_scan_info);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        htvTotalCacheSize = (HTextView) findViewById(R.id.htv_total_cacheSize);
        tvName = (TextView) findViewById(R.id.tv_name);
        rlScan = (RelativeLayout) findViewById(R.id.rl_scan);
        rvScan = (RippleView) findViewById(R.id.rv_scan);
        rlClear = (RelativeLayout) findViewById(R.id.rl_clear);
        rvClear = (RippleView) findViewById(R.id.rv_clear);
        list_result = (ListView) findViewById(R.id.list_result);

        initActionBar();
        initData();
        setAdapter();
        setListener();
        getDiagnoseScanResult(unitId);
    }

    private void initActionBar() {
        // If the unitName extra is absent, getStringExtra gives null and the title begins with the
        // text "null".
        toolbar.setTitle(unitName + "实时巡察");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(Color.parseColor("#00000000"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        btnEnterAnim = AnimationUtils.loadAnimation(this, R.anim.set_button_enter);
        btnExitAnim = AnimationUtils.loadAnimation(this, R.anim.set_button_exit);

        // Counter starts at zero; item messages later replace it with their current position.
        htvTotalCacheSize.animateText("已巡察 0 项");
        initGroups();
        // Header begins on the blue-to-green animation, which is recorded as background 1.
        Tools.loadColorAnimator(this, rlScanInfo, R.animator.animator_blue2green);
        background = 1;
    }

    /**
     * Gives groups one empty placeholder so it is never empty before message 3 replaces it.
     */
    private void initGroups() {
        groups.clear();
        //第一组
        Group group1 = new Group("系统应用", new ArrayList<App>(), 0L, 0L);
        groups.add(group1);
    }

    private void setAdapter() {
        adapter = new VirusAdapter(this, apps);
        list_result.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    private void setListener() {
        InnerOnRippleCompleteListener rippleCompleteListener = new InnerOnRippleCompleteListener();
        rvScan.setOnRippleCompleteListener(rippleCompleteListener);
        rvClear.setOnRippleCompleteListener(rippleCompleteListener);
    }

    /**
     * Resets the counter and hides the clear button so each run starts from zero, and switches the
     * counter text to the evaporate effect for per-item updates; message 3 later switches it to
     * anvil.
     */
    private void scan(JSONArray jsonArray) {
        progress = 0;

        rlClear.setVisibility(View.GONE);
        htvTotalCacheSize.setAnimateType(HTextViewType.EVAPORATE);

        // Passing the handler lets ClearBiz post messages that InnerHandler handles on the thread
        // that created the activity.
        ClearBiz clearBiz = new ClearBiz(this, handler, jsonArray);
        clearBiz.scan();
        clearBiz.updateTotalDataSiz();
    }

    /**
     * The number argument is ignored; the same result string as the clear button is forwarded.
     */
    @Override
    public void numberCallBack(int number) {
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow closes the screen with the slide-back transition; super is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created in a field initializer with no looper argument, so it binds to the looper of the
     * thread that builds the activity, and all view updates below run there.
     */
    private class InnerHandler extends Handler {
        //处理发来的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0: total item count, 2: one item scanned, 3: scan finished
                case 0:
                    // Message 0 carries the total as an Integer in obj; it becomes the bar's
                    // maximum so the per-message progress count fills it.
                    int max = (Integer) msg.obj;
                    progressBar.setMax(max);
                    break;
                case 2:
                    Bundle data = msg.getData();
                    int currentPosition = data.getInt("key_current_position");
                    totalException = data.getInt("key_exception");
                    // Only the first item message with a non-zero exception count starts
                    // green-to-yellow; setting background to 0 stops it from restarting.
                    if (totalException > 0 && background != 0) {
                        Tools.loadColorAnimator(OnlineCruiseActivity.this, rlScanInfo,
                                R.animator.animator_green2yellow);
                        background = 0;
                    }
                    String name = data.getString("name");
                    tvName.setText("正在巡察: " + name);
                    // Progress counts messages instead of reading currentPosition, so it advances
                    // by one per message received.
                    progress++;
                    progressBar.setProgress(progress);

                    App app = (App) msg.obj;
                    // Only apps with status id "0" are listed; in setData that value marks a dt1
                    // status other than "1", an IsOK of "0" or a dt3 status of "0".
                    if (app.getStatusId().equals("0")) {
                        apps.add(app);
                        adapter.notifyDataSetChanged();
                    }
                    htvTotalCacheSize.animateText("已巡察 " + currentPosition + " 项");
                    break;
                case 3:
                    // Message 3 replaces groups with its own list, and the loop below reads only
                    // the first group.
                    groups = (List<Group>) msg.obj;
                    // Red is applied only if some exception was counted; otherwise the header
                    // keeps the colour it already has.
                    if (totalException > 0) {
                        Tools.loadColorAnimator(OnlineCruiseActivity.this, rlScanInfo,
                                R.animator.animator_yellow2red);
                        background = 2;
                    }

                    htvTotalCacheSize.setAnimateType(HTextViewType.ANVIL);
                    // Total comes from dataList rather than progress: 12 rows and 3 exceptions
                    // give "共巡察12项，发现 3 项不达标".
                    htvTotalCacheSize.animateText("共巡察" + dataList.size() + "项，发现 " + totalException + " 项不达标");
                    tvName.setText("巡察结束");
                    // Live-added rows are discarded and the list is rebuilt from the final group,
                    // so it shows what message 3 carries.
                    apps.clear();
                    for (App a : groups.get(0).getApps()) {
                        if (a.getStatusId().equals("0")) {
                            apps.add(a);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Clear button reappears with its enter animation, giving access to
                    // ScanResultActivity.
                    rlClear.startAnimation(btnEnterAnim);
                    rlClear.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shared by both ripple views, but only the clear ripple has a case; the scan ripple's
     * completion does nothing.
     */
    private class InnerOnRippleCompleteListener implements RippleView.OnRippleCompleteListener {
        @Override
        public void onComplete(RippleView rippleView) {
            switch (rippleView.getId()) {
                case R.id.rv_clear:
                    Intent intent = new Intent(OnlineCruiseActivity.this, ScanResultActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key closes with the same slide transition as the up arrow and returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts {"unitId": ...} as JSON to the URL from PreferenceManager; the dialog is hidden on
     * both outcomes, and only a reply with IsSuccess true reaches setData.
     */
    private void getDiagnoseScanResult(String unitId) {
        showProgress(false);

        JSONObject object = new JSONObject();
        object.put("unitId", unitId);

        OkHttpUtils.postString()
                .addHeader("Content-Type", "application/json;charset=UTF-8")//添加标题
                .url(PreferenceManager.getInstance().getInspectData())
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
                    public void onResponse(String str, int id) {
                        dialog.hide();
                        // This local shadows the result field; the field itself is set from the
                        // Data object in setData.
                        JSONObject result = JSONObject.parseObject(str);
                        boolean flag = result.getBoolean("IsSuccess");
                        if (flag) {
                            JSONObject data = result.getJSONObject("Data");
                            setData(data);
                        } else {
                            // Server messages pass through EscapeUtils.unescape before they are
                            // shown.
                            showDialog(EscapeUtils.unescape(result.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Maps three tables onto one row shape with keys itemName, statusName, statusId, condition,
     * result and systemName, appending dt1, dt2 and dt3 in that order, then starts the scan.
     */
    private void setData(JSONObject data) {
        result = data.toJSONString();
        JSONArray jsonArray0 = data.getJSONArray("dt1");
        for (int i = 0; i < jsonArray0.size(); i++) {
            JSONObject detail = new JSONObject();
            JSONObject object = jsonArray0.getJSONObject(i);
            // Item name joins code and address: Code "A1" and Address "2F" give "(A1)2F".
            detail.put("itemName", "(" + object.getString("Code") + ")" + object.getString("Address"));
            detail.put("statusName", object.getString("StatusName"));
            // Any dt1 status other than "1" is stored as "0", so these rows carry only "0" or "1",
            // while StatusName keeps the server's text.
            if (object.getString("StatusId").equals("1")) {
                detail.put("statusId", object.getString("StatusId"));
            } else {
                detail.put("statusId", "0");
            }
            detail.put("condition", object.getString("TypeName"));
            detail.put("result", object.getString("ShowText"));
            detail.put("systemName", object.getString("SubSystemName"));
            dataList.add(detail);
        }
        JSONArray jsonArray1 = data.getJSONArray("dt2");
        for (int i = 0; i < jsonArray1.size(); i++) {
            JSONObject detail = new JSONObject();
            JSONObject object = jsonArray1.getJSONObject(i);
            detail.put("itemName", object.getString("InspectItem"));
            // dt2 keeps IsOK as sent; only "1" reads 正常, and every other value reads 异常.
            detail.put("statusId", object.getString("IsOK"));
            if (object.getString("IsOK").equals("1")) {
                detail.put("statusName", "正常");
            } else {
                detail.put("statusName", "异常");
            }
            // dt2 has no condition or result, so a single space fills both.
            detail.put("condition", " ");
            detail.put("result", " ");
            detail.put("systemName", object.getString("InspectItem"));
            dataList.add(detail);
        }
        JSONArray jsonArray2 = data.getJSONArray("dt3");
        for (int i = 0; i < jsonArray2.size(); i++) {
            JSONObject detail = new JSONObject();
            JSONObject object = jsonArray2.getJSONObject(i);
            detail.put("itemName", object.getString("ItemName"));
            detail.put("statusId", object.getString("Status"));
            // dt3 has three labels: "1" gives 达标, "0" gives 不达标, and anything else a dash.
            if (object.getString("Status").equals("1")) {
                detail.put("statusName", "达标");
            } else if (object.getString("Status").equals("0")) {
                detail.put("statusName", "不达标");
            } else {
                detail.put("statusName", "—");
            }
            detail.put("condition", object.getString("Condition"));
            // Value and unit are joined: InspectValue "25" and Unit "%" give "25%"; an empty value
            // shows a dash instead.
            if (!object.getString("InspectValue").equals("")) {
                detail.put("result", object.getString("InspectValue") + object.getString("Unit"));
            } else {
                detail.put("result", "—");
            }
            detail.put("systemName", object.getString("ContentName"));
            dataList.add(detail);
        }
        // Scanning starts only after all three tables are in dataList.
        scan(dataList);
    }
}
