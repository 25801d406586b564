/*
 * Shows the push-message list that the application object holds, and reloads it on pull-to-refresh
 * or when a notification broadcast arrives with isUpdate equal to 1. onCreate builds the views and
 * loads the list once, then registers the receiver. The receiver sends a message to the handler,
 * and the handler re-reads the list on the thread that created it. Tapping a row passes that row's
 * JSON text to the detail screen, and the more icon opens the settings screen. onDestroy
 * unregisters the receiver and drops any queued messages.
 */
package com.zenrilin.qhny.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.AlarmAdapter;
import com.zenrilin.qhny.application.CMSApplication;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.util.AppManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MessageActivity extends BaseActivity {

    private TextView tv_no_data;

    private JSONArray dataList;

    private ListView device_list;

    private AlarmAdapter adapter;

    private RefreshLayout refreshLayout;

    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Only what == 1 triggers a reload. Any other value is ignored, including the 0 the receiver
     * uses when the broadcast has no isUpdate extra.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getDeviceInfoData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        AppManager.getAppManager().addActivity(this);
        initView();
        initBroadCastReceiver();
    }

    private void initView() {
        // An empty array gives the adapter a non-null list before the first load;
        // getDeviceInfoData then replaces this field with the application's list.
        dataList = new JSONArray();
        ((TextView) findViewById(R.id.tv_title)).setText("消息推送");
        ((LinearLayout) findViewById(R.id.ll_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        device_list = (ListView) findViewById(R.id.device_list);
        adapter = new AlarmAdapter(MessageActivity.this, dataList);
        device_list.setAdapter(adapter);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                // position indexes dataList, which getDeviceInfoData sets to the same array it
                // last handed to the adapter, so the tapped row and the JSON sent should match.
                intent.putExtra("content", dataList.getJSONObject(position).toJSONString());
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        ImageView iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, MessageSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // A zero delay still defers the reload to a later pass of the layout's message
                // queue instead of running it inside the refresh callback.
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getDeviceInfoData();
                    }
                }, 0);
            }
        });
        getDeviceInfoData();
    }

    /**
     * Does no network work: it ends any running refresh animation, takes the list held by
     * CMSApplication, and toggles between the list and the no-data text. An empty list hides the
     * ListView.
     */
    private void getDeviceInfoData() {
        refreshLayout.finishRefresh();
        dataList = CMSApplication.getInstance().getMessageList();
        if (dataList.size() > 0) {
            tv_no_data.setVisibility(View.GONE);
            device_list.setVisibility(View.VISIBLE);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);
            device_list.setVisibility(View.GONE);
        }
        adapter.setData(dataList);
    }

    private void initBroadCastReceiver() {
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        // Registered after initView, so the first load has already run. Every broadcast after that
        // can only re-read the shared list.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Clears reload messages that were posted but not yet handled, so none runs against a
        // finished activity.
        handler.removeCallbacksAndMessages(null);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)) {
                Message msg = Message.obtain();
                msg.what = intent.getIntExtra("isUpdate", 0);
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
