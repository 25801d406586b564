/*
 * Walks a JSON array of history entries on a background thread and reports each one to a Handler,
 * with a separate thread sending message 1 every 500 ms while mIsRunning holds. scan() sends
 * message 0 with the entry count, then message 2 per entry carrying an App and a Bundle of
 * position, exception count and item name. It sends message 3 with one Group once the processed
 * count reaches the array size, which also ends the ticks. There is no stop flag for the walk:
 * stop() ends the ticks and drops queued messages, but the scan thread keeps going to the last
 * entry.
 */
package com.zenrilin.qhny.scan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ClearBizHis implements Consts {

    private int position;

    private Context context;
    private List<Group> groups = new ArrayList<Group>();
    private List<App> systemApps = new ArrayList<App>();
    /**
     * Cleared after message 3 or by stop(); volatile because the tick thread reads it while
     * another thread writes it.
     */
    private volatile boolean mIsRunning;
    private int count;
    /**
     * Number of entries whose statusId is "0", fixed at construction.
     */
    private int exceptionNumber;

    private Handler handler;

    private JSONArray dataList = new JSONArray();//数据

    public ClearBizHis(Context context, Handler handler, JSONArray result) {
        this.context = context;
        this.handler = handler;
        this.dataList = result;
        exceptionNumber = getExceptionNumber(result);
    }

    public void scan() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {

                    // 首先发送listView的总数
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = dataList.size();
                    handler.sendMessage(msg);
                    // Entries are 600 ms apart, so five entries take 2.4 s of sleeping. With an
                    // empty array no entry is processed, message 3 is never sent, and only stop()
                    // ends the tick loop.
                    for (int i = 0; i < dataList.size(); i++) {
                        position = i;
                        getAppCacheInfo();

                        if (i != dataList.size() - 1) {
                            sleep(600);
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

        String systemName = dataList.getJSONObject(position).getString("systemName");
        String itemName = dataList.getJSONObject(position).getString("itemName");
        String content = dataList.getJSONObject(position).getString("content");
        String value = dataList.getJSONObject(position).getString("value");
        String statusId = dataList.getJSONObject(position).getString("statusId");

        // Built from the five fields read above, passed in this order.
        App app = new App(systemName, itemName, content, value, statusId);
        systemApps.add(app);
        // 将更新主界面的UI的消息发送给主线程
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = app;

        Bundle data = new Bundle();
        data.putInt("key_current_position", position + 1);
        data.putInt("key_exception", exceptionNumber);
        data.putString("name", itemName);
        msg.setData(data);
        handler.sendMessage(msg);

        count++;
        // With three entries the third call makes count 3 and sends message 3 with the accumulated
        // list.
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
        // Set unconditionally, so the ticks run until message 3 or stop() clears it, whatever the
        // array size.
        mIsRunning = true;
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
     * Counts entries whose statusId equals "0"; for example statuses "0", "1", "0" give 2. Each
     * entry needs a non-null statusId.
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
        mIsRunning = false;
        handler.removeCallbacksAndMessages(null);
    }
}
