/*
 * Sets up the hazard report record screen. It reads the current user's unitId and id from the
 * stored user info and takes the page title from the title extra. It wires a back button, a
 * pull-to-refresh layout and a four-column grid for result pictures. The form fields, selected-id
 * strings and option lists hold the report form's state.
 */
package com.zenrilin.qhny.ui.danger;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.FullyGridLayoutManager;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.bean.PopupInfo;
import com.zenrilin.qhny.util.AppManager;
import com.zenrilin.qhny.util.PreferenceManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐患上报记录
 */
public class DangerRecordActivity extends BaseActivity {

    private static final String TAG = DangerRecordActivity.class.getSimpleName();


    RefreshLayout refreshLayout;

    Button btn_commit;
    RecyclerView rv_result_picture;

    CheckBox cb_reform;
    CheckBox cb_accept;

    EditText edt_mine;
    EditText edt_check_time;
    EditText edt_address;
    EditText edt_checked_depart;
    EditText edt_code;
    EditText edt_record;
    EditText edt_check_partner;
    EditText edt_checker;
    EditText edt_check_type;

    EditText edt_fine_person;
    EditText edt_money_detail;
    EditText edt_fine_money;

    EditText edt_accept_depart;
    EditText edt_accept_charger;
    EditText edt_accept_time;

    EditText edt_reform_depart;
    EditText edt_reformer;
    EditText edt_reform_time;
    EditText edt_reform_money;
    EditText edt_reform_method;
    EditText edt_reform_target;

    private int unitId;
    private int userId;

    /**
     * Selected ids for the form are held as strings and start empty, not null.
     */
    private String standardId = "";
    private String addressId = "";
    private String checkDepartId = "";
    private String checkTypeId = "";
    private String checkStaffId = "";
    private String checkPartnerId = "";

    private String reformDepartId = "";
    private String reformStaffId = "";

    private String acceptDepartId = "";
    private String acceptStaffId = "";

    private String picPath = "";
    /**
     * Unlike the other ids, departId starts at "-1" rather than empty.
     */
    private String departId = "-1";

    /**
     * Option lists for the form's pickers, created empty in initView.
     */
    private List<PopupInfo> staffList;
    private List<PopupInfo> codeList;
    private List<PopupInfo> unitList;
    private List<PopupInfo> addressList;
    private List<PopupInfo> departList;
    private List<PopupInfo> typeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danger_record);
        AppManager.getAppManager().addActivity(DangerRecordActivity.this);
        initView();
    }

    private void initView() {

        staffList = new ArrayList<>();
        codeList = new ArrayList<>();
        unitList = new ArrayList<>();
        addressList = new ArrayList<>();
        departList = new ArrayList<>();
        typeList = new ArrayList<>();

        // Both values come from the stored user info once, when the screen is set up.
        unitId = PreferenceManager.getInstance().getUserInfo().getUnitId();
        userId = PreferenceManager.getInstance().getUserInfo().getId();

        TextView tv_title = findViewById(R.id.tv_title);
        // The title comes from the launching Intent; a missing title extra leaves it blank.
        tv_title.setText(getIntent().getStringExtra("title"));

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        // Load-more runs only on an explicit pull-up, not automatically when the end of the
        // content is reached.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Both listeners only stop their indicator 1000 ms later through a post on the
                // layout's view; neither makes a request.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadMore();
                    }
                }, 1000);
            }
        });

        ((RecyclerView) findViewById(R.id.rv_result_picture)).setLayoutManager(new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
    }
}
