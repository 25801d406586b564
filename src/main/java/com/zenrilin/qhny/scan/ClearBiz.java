/*
 * Walks a JSON array of check entries on a background thread and reports each one to a Handler,
 * while a second thread sends periodic ticks until the walk ends. scan() first sends message 0
 * with the entry count. For each entry it then builds an App, appends it to systemApps and sends
 * message 2. When the processed count reaches the array size, it sends message 3 with one Group
 * wrapping systemApps and clears mIsRunning, which ends the tick loop started by
 * updateTotalDataSiz(). stop() sets both flags and drops queued messages.
 */
package com.zenrilin.qhny.scan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ClearBiz implements Consts {

    private int position;

    private Context context;
    private List<Group> groups = new ArrayList<Group>();
    private List<App> systemApps = new ArrayList<App>();
    /**
     * Keeps the tick thread looping; volatile because the scan thread or stop() clears it while
     * the tick thread reads it.
     */
    private volatile boolean mIsRunning;
    /**
     * Read by the scan loop before each entry, so stop() ends the walk between two entries rather
     * than inside one.
     */
    private volatile boolean mStopped;
    /**
     * Entries processed so far; message 3 is sent when it equals the array size, and nothing here
     * resets it.
     */
    private int count;
    /**
     * Computed once in the constructor and sent unchanged with every message 2.
     */
    private int exceptionNumber;

    private Handler handler;

    private JSONArray dataList = new JSONArray();//数据

    public ClearBiz(Context context, Handler handler, JSONArray result) {
        this.context = context;
        this.handler = handler;
        this.dataList = result;
        exceptionNumber = getExceptionNumber(result);
    }

    public void scan() {
        mStopped = false;

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // 首先发送listView的总数
                    Message msg = Message.obtain();
                    msg.what = 0;
                    // The Integer size goes out before any entry so the receiver knows the total
                    // first. An empty array has no entry to finish the scan, so message 3 follows
                    // at once with an empty group.
                    msg.obj = dataList.size();
                    handler.sendMessage(msg);
                    if (dataList.isEmpty()) {
                        groups.add(new Group("系统应用", systemApps, 0L, 0L));
                        handler.sendMessage(handler.obtainMessage(3, groups));
                    }
                    // With four entries the loop sleeps three times, 900 ms in all; skipping the
                    // sleep after the last entry lets message 3 follow the last message 2 without
                    // delay.
                    for (int i = 0; i < dataList.size() && !mStopped; i++) {
                        position = i;
                        getAppCacheInfo();

                        if (i != dataList.size() - 1) {
                            sleep(300);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }


    /**
     * 读取当前条目并通知主线程
     */
    private void getAppCacheInfo() {

        String name = dataList.getJSONObject(position).getString("itemName");
        String statusId = dataList.getJSONObject(position).getString("statusId");
        String statusName = dataList.getJSONObject(position).getString("statusName");
        String condition = dataList.getJSONObject(position).getString("condition");
        String result = dataList.getJSONObject(position).getString("result");
        String systemName = dataList.getJSONObject(position).getString("systemName");

        // The App index is one-based, matching key_current_position, so the first entry gets 1.
        App app = new App(position + 1, name, statusId, statusName, condition, result, systemName);
        systemApps.add(app);
        // 将更新主界面的UI的消息发送给主线程
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = app;

        Bundle data = new Bundle();
        data.putInt("key_current_position", position + 1);
        data.putInt("key_exception", exceptionNumber);
        data.putString("name", name);
        msg.setData(data);
        handler.sendMessage(msg);

        // Incremented after message 2 is sent, so the completion message always follows the last
        // entry's own message.
        count++;
        if (count == dataList.size()) {
            // 发送扫描完
            groups.clear();
            groups.add(new Group("系统应用", systemApps, 0L, 0L));

            msg = Message.obtain();
            msg.what = 3;
            msg.obj = groups;
            handler.sendMessage(msg);
            mIsRunning = false;
        }

    }

    public void updateTotalDataSiz() {
        // Set before the thread starts so the loop's first check already sees it. It is false
        // when no entry is left to walk, as with an empty array.
        mIsRunning = count < dataList.size();
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (mIsRunning) {
                        handler.sendEmptyMessage(1);
                        sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Counts entries whose statusId is exactly "0"; statuses "1", "0", "0" give 2. Every entry
     * needs a statusId string, because equals is called on it, and this runs from the constructor
     * outside any try.
     */
    private int getExceptionNumber(JSONArray array) {

        JSONArray ar = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            String statusId = array.getJSONObject(i).getString("statusId");
            if (statusId.equals("0")) {
                ar.add(array.getJSONObject(i));
            }
        }
        return ar.size();
    }

    public void stop() {
        // A null token removes every pending callback and message on this handler. Running threads
        // end after their current step.
        mStopped = true;
        mIsRunning = false;
        handler.removeCallbacksAndMessages(null);
    }
}
