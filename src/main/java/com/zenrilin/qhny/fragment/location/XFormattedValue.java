/*
 * Supplies x-axis labels for a bar chart whose bars sit at x = index * 10: getFormattedValue
 * returns the key field of row value / 10 from the list given to setDataList, or "" when no row
 * matches.
 */
package com.zenrilin.qhny.fragment.location;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XFormattedValue implements IAxisValueFormatter {

    private Context context;
    private JSONArray dataList = new JSONArray();
    private String key = "";

    public XFormattedValue(Context context) {
        this.context = context;
    }

    public void setDataList(JSONArray dataList, String key) {
        this.dataList = dataList;
        this.key = key;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        for(int i = 0; i < dataList.size(); i++) {
            // Only exact multiples of 10 match; x = 15 gives 1.5, so that tick is blank.
            if(i == value / 10) {
                return dataList.getJSONObject(i).getString(key);
            }
        }
        return "";
    }
}
