/*
 * Shows a production dashboard of grid tiles and one bar chart, filled from seven GET requests
 * that all send the same date, fixed once from DateUtil.getLastDayOfDate(). Each response is
 * stored as a raw row array in its own field. Each setter then rebuilds its display list and calls
 * setProduceData, which recomputes the six summary tiles from whatever raw arrays have arrived so
 * far, so responses may land in any order. The day/month/year selector only switches statisticType
 * and re-renders from the cached arrays without any network call. A pull-to-refresh, or a
 * broadcast whose "isUpdate" extra is 1, repeats the requests.
 */
package com.zenrilin.qhny.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.adapter.CommonAdapter;
import com.zenrilin.qhny.adapter.ViewHolder;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.constant.CMSConstant;
import com.zenrilin.qhny.fragment.location.IntValueFormatter;
import com.zenrilin.qhny.util.DateUtil;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zenrilin.qhny.view.CustomGridView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;

public class ProduceFragment extends BaseFragment {

    /**
     * Kept in a field so a second onCreateView and onDestroy can unregister the same instance that
     * was registered.
     */
    private MyBroadcastReceiver broadcastReceiver;
    private RefreshLayout refreshLayout;

    /**
     * Selected period shared by every setter: 1 picks the daily fields, 2 the monthly and 3 the
     * yearly, set only by the segmented control.
     */
    private int statisticType = 1;
    /**
     * Each adapter wraps the display list of the same prefix below and redraws when setData is
     * called on it.
     */
    private CommonAdapter digAdapter, saleAdapter, produceAdapter, reservesAdapter, productAdapter;
    /**
     * Display rows, each a JSONObject with "name" and "number". produceList has exactly six
     * entries in a fixed order that setProduceData addresses by index.
     */
    private JSONArray digList, saleList, produceList, reservesList, productList;
    /**
     * Set once in initView and never changed here, so refreshes and broadcasts re-query the same
     * date.
     */
    private String currentDate;

    /**
     * Raw "rows" arrays from the responses. They start empty so that setProduceData can loop over
     * all of them before every response has arrived.
     */
    private JSONArray digOriginList, saleOriginList, productOriginList, pellOriginList, washingOriginList;

    private BarChart mChart;

    /**
     * Created on the thread that builds the fragment, so the reload triggered by the broadcast
     * runs there rather than on the receiver's side.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 reloads. MyBroadcastReceiver copies the "isUpdate" extra into what,
            // defaulting to 0, so a broadcast without that extra does nothing.
            if (msg.what == 1) {
                getPellData(currentDate);
                getCoalStock(currentDate);
                getCoalWashing(currentDate);
                getCompanyDig(currentDate);
                getCompanyPell(currentDate);
                getCompanySale(currentDate);
                getCompanyProduce(currentDate);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_produce, container, false);
        // initView must run before initChart and the receiver. It creates refreshLayout and the
        // lists that every callback and setter use, and it already starts the requests.
        initView(view);
        initChart(view);
        initBroadCastReceiver();
        return view;
    }

    private void initView(View view) {
        // Computed once and then reused as the query parameter by all seven requests.
        currentDate = DateUtil.getLastDayOfDate();

        // Empty arrays, not null, so the first setProduceData call, made by whichever response
        // comes first, finds size 0 for the others instead of failing.
        digOriginList = new JSONArray();
        saleOriginList = new JSONArray();
        productOriginList = new JSONArray();
        pellOriginList = new JSONArray();
        washingOriginList = new JSONArray();

        TextView tv_home = view.findViewById(R.id.tv_home);
        tv_home.setText(getResources().getString(R.string.app_name));

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableAutoLoadMore(false);//是否启用列表惯性滑动到底部时自动加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Only the six tile requests are repeated here, after a 1000 ms delay. The chart
                // request is not, so the bars keep the data from the first load or the last
                // broadcast.
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCoalStock(currentDate);
                        getCoalWashing(currentDate);
                        getCompanyDig(currentDate);
                        getCompanyPell(currentDate);
                        getCompanySale(currentDate);
                        getCompanyProduce(currentDate);
                    }
                }, 1000);
            }
        });

        SegmentedGroup sgt_address = view.findViewById(R.id.sgt_produce);
        sgt_address.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons leaves statisticType as it was, and the lists
                // are still redrawn below.
                switch (checkedId) {
                    case R.id.btn_day:
                        statisticType = 1;
                        break;

                    case R.id.btn_month:
                        statisticType = 2;
                        break;

                    case R.id.btn_year:
                        statisticType = 3;
                        break;
                }
                // Rebuilds four of the grids from the cached raw arrays with the new period. The
                // stock grid and the chart do not depend on statisticType and are left alone.
                setProductData();
                setDigData();
                setSaleData();
                setProduceData();
            }
        });

        // Six placeholder tiles showing "*" until a response arrives. setProduceData writes index
        // 0 for output, 1 for footage, 2 for sales, 3 for stripping and 4/5 for washing in/out, so
        // both the order and the count must stay as built here.
        produceList = new JSONArray();
        JSONObject produce = new JSONObject();
        produce.put("name", "日产量");
        produce.put("image", R.mipmap.ic_rcl);
        produce.put("number", "*");
        produceList.add(produce);

        JSONObject digIn = new JSONObject();
        digIn.put("name", "日进尺");
        digIn.put("image", R.mipmap.ic_rjc);
        digIn.put("number", "*");
        produceList.add(digIn);

        JSONObject day = new JSONObject();
        day.put("name", "日销量");
        day.put("image", R.mipmap.ic_rxl);
        day.put("number", "*");
        produceList.add(day);

        JSONObject peel = new JSONObject();
        peel.put("name", "日剥离");
        peel.put("image", R.mipmap.ic_rbl);
        peel.put("number", "*");
        produceList.add(peel);

        JSONObject washingIn = new JSONObject();
        washingIn.put("name", "日入洗原煤");
        washingIn.put("image", R.mipmap.ic_ruxym);
        washingIn.put("number", "*");
        produceList.add(washingIn);

        JSONObject washingOut = new JSONObject();
        washingOut.put("name", "日洗出精煤");
        washingOut.put("image", R.mipmap.ic_rxcjm);
        washingOut.put("number", "*");
        produceList.add(washingOut);

        CustomGridView gridView = view.findViewById(R.id.grid_produce);
        // Uses the same produceList instance that setProduceData mutates in place, so the later
        // setData call only needs to trigger a redraw.
        produceAdapter = new CommonAdapter<JSONObject>(getActivity(), produceList, R.layout.adapter_produce_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_title, jsonObject.getString("name"));
                holder.setText(R.id.tv_number, jsonObject.getString("number"));
                holder.setImageResource(R.id.iv_icon, jsonObject.getIntValue("image"));
            }
        };
        gridView.setAdapter(produceAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = produceList.getJSONObject(position).getString("name");
            }
        });

        // One tile per unit row. setProductData clears and refills this list.
        productList = new JSONArray();
        gridView = view.findViewById(R.id.grid_product);
        productAdapter = new CommonAdapter<JSONObject>(getActivity(), productList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_title, jsonObject.getString("name"));
                holder.setText(R.id.tv_number, jsonObject.getString("number"));
            }
        };
        gridView.setAdapter(productAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = productList.getJSONObject(position).getString("name");
            }
        });

        digList = new JSONArray();
        gridView = view.findViewById(R.id.grid_dig);
        digAdapter = new CommonAdapter<JSONObject>(getActivity(), digList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_title, jsonObject.getString("name"));
                holder.setText(R.id.tv_number, jsonObject.getString("number"));
            }
        };
        gridView.setAdapter(digAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = digList.getJSONObject(position).getString("name");
            }
        });

        saleList = new JSONArray();
        gridView = view.findViewById(R.id.grid_sale);
        saleAdapter = new CommonAdapter<JSONObject>(getActivity(), saleList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_title, jsonObject.getString("name"));
                holder.setText(R.id.tv_number, jsonObject.getString("number"));
            }
        };
        gridView.setAdapter(saleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = saleList.getJSONObject(position).getString("name");
            }
        });

        // Replaced wholesale by setCoalStockData with the server's rows array, so its entries
        // carry the server's field names rather than "name"/"number".
        reservesList = new JSONArray();
        gridView = view.findViewById(R.id.grid_reserves);
        reservesAdapter = new CommonAdapter<JSONObject>(getActivity(), reservesList, R.layout.adapter_home_grid_item) {
            @Override
            public void convert(ViewHolder holder, JSONObject jsonObject) {
                holder.setText(R.id.tv_title, jsonObject.getString("CompanyName"));
                // A stock at or below 0 shows "0 吨". A positive one shows the server's own text,
                // so a value of 1200 stays "1200 吨" and is not rendered as a float.
                if (jsonObject.getFloatValue("Stocks") > 0)
                    holder.setText(R.id.tv_number, jsonObject.getString("Stocks") + " 吨");
                else
                    holder.setText(R.id.tv_number, "0 吨");
            }
        };
        gridView.setAdapter(reservesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = reservesList.getJSONObject(position).getString("name");
            }
        });

        // Initial load. The chart request comes first, but the responses still arrive in network
        // order.
        getPellData(currentDate);
        getCoalStock(currentDate);
        getCoalWashing(currentDate);
        getCompanyDig(currentDate);
        getCompanyPell(currentDate);
        getCompanySale(currentDate);
        getCompanyProduce(currentDate);
    }

    /**
     * Requests the per-unit output report for the date. A successful body's "Result.rows" feeds
     * both the unit grid and tile 0.
     */
    private void getCompanyProduce(String date) {
        // Called before each of the seven requests. Each callback hides the shared dialog and ends
        // the refresh, so the first request to finish closes both, even while others are still
        // pending.
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getDailyReport()+"?BelongDate="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The toast is skipped when the fragment is no longer attached, because
                        // getResources() needs an attached context.
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        // The body is expected to be a JSON object with a boolean "IsSuccess".
                        // When it is false, the old values stay on screen and no message is shown.
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCompanyProduceData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * Stores the output rows, then rebuilds the unit grid and the summary tiles, which both read
     * productOriginList.
     */
    private void setCompanyProduceData(JSONObject result) {
        productOriginList = result.getJSONArray("rows");

        setProductData();
        setProduceData();
    }

    /**
     * Rebuilds all six summary tiles from the four raw arrays and statisticType, then redraws the
     * grid. Each tile looks for its own matching row. If no row matches, that tile keeps its
     * previous text, at first "*". If several rows match, the last one wins. Positive values are
     * written as float text plus a unit, for example 1234.5 gives "1234.5 吨" and 1200 gives
     * "1200.0 吨". Zero or negative values become "0 吨".
     */
    private void setProduceData() {
        // Tile 0 takes the row whose UnitId is 0. The per-unit grid still lists every row,
        // including this one.
        for (int i = 0; i < productOriginList.size(); i++) {
            //产量
            if (productOriginList.getJSONObject(i).getIntValue("UnitId") == 0) {
                if (statisticType == 1) {
                    produceList.getJSONObject(0).put("name", "日产量");
                    if (productOriginList.getJSONObject(i).getFloatValue("DailyReal") > 0)
                        produceList.getJSONObject(0).put("number", productOriginList.getJSONObject(i).getFloatValue("DailyReal") + " 吨");
                    else
                        produceList.getJSONObject(0).put("number", "0 吨");
                } if (statisticType == 2) {
                    produceList.getJSONObject(0).put("name", "月产量");
                    if (productOriginList.getJSONObject(i).getFloatValue("MonthlyReal") > 0)
                        produceList.getJSONObject(0).put("number", productOriginList.getJSONObject(i).getFloatValue("MonthlyReal") + " 吨");
                    else
                        produceList.getJSONObject(0).put("number", "0 吨");
                } if (statisticType == 3) {
                    produceList.getJSONObject(0).put("name", "年产量");
                    if (productOriginList.getJSONObject(i).getFloatValue("YearlyReal") > 0)
                        produceList.getJSONObject(0).put("number", productOriginList.getJSONObject(i).getFloatValue("YearlyReal") + " 吨");
                    else
                        produceList.getJSONObject(0).put("number", "0 吨");
                }
            }
        }

        // Unlike the other tiles, footage is summed over every row. For example, daily values 12.5
        // and 7.5 give 20, which the pattern below renders as "20.00 米".
        float digTotalDay = 0;
        String month = "日进尺";
        // With an empty array, the label stays "日进尺" and the total stays 0, so the tile reads
        // "0.00 米" whatever period is selected.
        for (int i = 0; i < digOriginList.size(); i++) {
            if (statisticType == 1) {
                digTotalDay += digOriginList.getJSONObject(i).getFloatValue("DaylyReal");
                month = "日进尺";
            }
            if (statisticType == 2) {
                digTotalDay += digOriginList.getJSONObject(i).getFloatValue("MonthlyReal");
                month = "月进尺";
            }
            if (statisticType == 3) {
                digTotalDay += digOriginList.getJSONObject(i).getFloatValue("YearlyReal");
                month = "年进尺";
            }
        }
        // The label is set even if the array is empty, which replaces the "*" placeholder as soon
        // as any response triggers this method.
        produceList.getJSONObject(1).put("name", month);
        // The pattern requires one integer digit, so a total of 20 gives "20.00", 0.5 gives
        // "0.50" and 0 gives "0.00".
        String dayTotal = new DecimalFormat("0.00" ).format(digTotalDay);
        produceList.getJSONObject(1).put("number", dayTotal + " 米");


        // Tile 2 takes the row whose CompanyId is -1. Its sales field names are lower-case, unlike
        // those of the other reports.
        for (int i = 0; i < saleOriginList.size(); i++) {
            //销售
            if (saleOriginList.getJSONObject(i).getIntValue("CompanyId") == -1) {
                if (statisticType == 1) {
                    produceList.getJSONObject(2).put("name", "日销量");
                    if (saleOriginList.getJSONObject(i).getFloatValue("dailySales") > 0)
                        produceList.getJSONObject(2).put("number", saleOriginList.getJSONObject(i).getFloatValue("dailySales") + " 吨");
                    else
                        produceList.getJSONObject(2).put("number", "0 吨");
                } if (statisticType == 2) {
                    produceList.getJSONObject(2).put("name", "月销量");
                    if (saleOriginList.getJSONObject(i).getFloatValue("monthlySales") > 0)
                        produceList.getJSONObject(2).put("number", saleOriginList.getJSONObject(i).getFloatValue("monthlySales") + " 吨");
                    else
                        produceList.getJSONObject(2).put("number", "0 吨");
                } if (statisticType == 3) {
                    produceList.getJSONObject(2).put("name", "年销量");
                    if (saleOriginList.getJSONObject(i).getFloatValue("yearlySales") > 0)
                        produceList.getJSONObject(2).put("number", saleOriginList.getJSONObject(i).getFloatValue("yearlySales") + " 吨");
                    else
                        produceList.getJSONObject(2).put("number", "0 吨");
                }
            }
        }

        // Tile 3 takes the row whose UnitName equals the fixed literal. getString returns null for
        // a row without that field, and equals would then throw.
        for (int i = 0; i < pellOriginList.size(); i++) {
            //剥离
            if (pellOriginList.getJSONObject(i).getString("UnitName").equals("团鱼山矿")) {
                if (statisticType == 1) {
                    produceList.getJSONObject(3).put("name", "日剥离");
                    if (pellOriginList.getJSONObject(i).getFloatValue("DailyReal") > 0)
                        produceList.getJSONObject(3).put("number", pellOriginList.getJSONObject(i).getFloatValue("DailyReal") + " 吨");
                    else
                        produceList.getJSONObject(3).put("number", "0 吨");
                } if (statisticType == 2) {
                    produceList.getJSONObject(3).put("name", "月剥离");
                    if (pellOriginList.getJSONObject(i).getFloatValue("MonthlyReal") > 0)
                        produceList.getJSONObject(3).put("number", pellOriginList.getJSONObject(i).getFloatValue("MonthlyReal") + " 吨");
                    else
                        produceList.getJSONObject(3).put("number", "0 吨");
                } if (statisticType == 3) {
                    produceList.getJSONObject(3).put("name", "年剥离");
                    if (pellOriginList.getJSONObject(i).getFloatValue("YearlyReal") > 0)
                        produceList.getJSONObject(3).put("number", pellOriginList.getJSONObject(i).getFloatValue("YearlyReal") + " 吨");
                    else
                        produceList.getJSONObject(3).put("number", "0 吨");
                }
            }
        }

        //洗煤
        if (washingOriginList != null && washingOriginList.size() > 0) {
            // Both washing tiles read only the first row. A null or empty array leaves tiles 4 and
            // 5 unchanged.
            if (statisticType == 1) {
                produceList.getJSONObject(4).put("name", "日入洗原煤");
                produceList.getJSONObject(5).put("name", "日洗出精煤");

                // DailyWashingAmount is raw coal going in, shown on tile 4. DailyCleanCoal is the
                // output, shown on tile 5. The month and year branches pair their fields the same
                // way.
                if (washingOriginList.getJSONObject(0).getFloatValue("DailyWashingAmount") > 0)
                    produceList.getJSONObject(4).put("number", washingOriginList.getJSONObject(0).getFloatValue("DailyWashingAmount") + " 吨");
                else
                    produceList.getJSONObject(4).put("number", "0 吨");

                if (washingOriginList.getJSONObject(0).getFloatValue("DailyCleanCoal") > 0)
                    produceList.getJSONObject(5).put("number", washingOriginList.getJSONObject(0).getFloatValue("DailyCleanCoal") + " 吨");
                else
                    produceList.getJSONObject(5).put("number", "0 吨");
            } if (statisticType == 2) {
                produceList.getJSONObject(4).put("name", "月入洗原煤");
                produceList.getJSONObject(5).put("name", "月洗出精煤");

                if (washingOriginList.getJSONObject(0).getFloatValue("MonthlyWashingAmount") > 0)
                    produceList.getJSONObject(4).put("number", washingOriginList.getJSONObject(0).getFloatValue("MonthlyWashingAmount") + " 吨");
                else
                    produceList.getJSONObject(4).put("number", "0 吨");

                if (washingOriginList.getJSONObject(0).getFloatValue("MonthlyCleanCoal") > 0)
                    produceList.getJSONObject(5).put("number", washingOriginList.getJSONObject(0).getFloatValue("MonthlyCleanCoal") + " 吨");
                else
                    produceList.getJSONObject(5).put("number", "0 吨");
            } if (statisticType == 3) {
                produceList.getJSONObject(4).put("name", "年入洗原煤");
                produceList.getJSONObject(5).put("name", "年洗出精煤");

                if (washingOriginList.getJSONObject(0).getFloatValue("YearlyWashingAmount") > 0)
                    produceList.getJSONObject(4).put("number", washingOriginList.getJSONObject(0).getFloatValue("YearlyWashingAmount") + " 吨");
                else
                    produceList.getJSONObject(4).put("number", "0 吨");

                if (washingOriginList.getJSONObject(0).getFloatValue("YearlyCleanCoal") > 0)
                    produceList.getJSONObject(5).put("number", washingOriginList.getJSONObject(0).getFloatValue("YearlyCleanCoal") + " 吨");
                else
                    produceList.getJSONObject(5).put("number", "0 吨");
            }
        }
        // Passes the same instance back to its adapter, which forces a redraw of the mutated
        // entries.
        produceAdapter.setData(produceList);
    }

    /**
     * Clears and refills productList with one tile per raw output row, named by UnitName and
     * valued by the field for the selected period, using the same positive-or-"0 吨" rule as the
     * summary tiles.
     */
    private void setProductData() {
        // Clearing first keeps the grid the same length as the latest response, even when a unit
        // drops out.
        productList.clear();
        for (int i = 0; i < productOriginList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("name", productOriginList.getJSONObject(i).getString("UnitName"));
            if (statisticType == 1) {
                if (productOriginList.getJSONObject(i).getFloatValue("DailyReal") > 0)
                    object.put("number", productOriginList.getJSONObject(i).getFloatValue("DailyReal") + " 吨");
                else
                    object.put("number", "0 吨");
            }
            if (statisticType == 2) {
                if (productOriginList.getJSONObject(i).getFloatValue("MonthlyReal") > 0)
                    object.put("number", productOriginList.getJSONObject(i).getFloatValue("MonthlyReal") + " 吨");
                else
                    object.put("number", "0 吨");
            }if (statisticType == 3) {
                if (productOriginList.getJSONObject(i).getFloatValue("YearlyReal") > 0)
                    object.put("number", productOriginList.getJSONObject(i).getFloatValue("YearlyReal") + " 吨");
                else
                    object.put("number", "0 吨");
            }
            productList.add(object);
        }
        // Also reached from the period selector before any response arrives. The loop then runs
        // zero times and the grid stays empty.
        productAdapter.setData(productList);
    }

    /**
     * Requests the footage report. Its rows feed the footage grid and the summed tile 1.
     */
    private void getCompanyDig(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getFootAgeIn()+"?BelongDate="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCompanyDigData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * Both the footage grid and tile 1 read digOriginList, so both are refreshed from the new
     * rows.
     */
    private void setCompanyDigData(JSONObject result) {
        digOriginList = result.getJSONArray("rows");

        setDigData();
        setProduceData();
    }

    /**
     * One tile per footage row, named by "Name" and given in metres. The daily field is read as
     * "DaylyReal", the same key the summation in setProduceData uses.
     */
    private void setDigData() {
        digList.clear();
        for (int i = 0; i < digOriginList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("name", digOriginList.getJSONObject(i).getString("Name"));
            if (statisticType == 1) {
                // Positive values keep float formatting, so 8 gives "8.0 米", while zero or less
                // gives "0 米". That differs from the two-decimal total on tile 1.
                if (digOriginList.getJSONObject(i).getFloatValue("DaylyReal") > 0)
                    object.put("number", digOriginList.getJSONObject(i).getFloatValue("DaylyReal") + " 米");
                else
                    object.put("number", "0 米");
            }
            if (statisticType == 2) {
                if (digOriginList.getJSONObject(i).getFloatValue("MonthlyReal") > 0)
                    object.put("number", digOriginList.getJSONObject(i).getFloatValue("MonthlyReal") + " 米");
                else
                    object.put("number", "0 米");
            }
            if (statisticType == 3) {
                if (digOriginList.getJSONObject(i).getFloatValue("YearlyReal") > 0)
                    object.put("number", digOriginList.getJSONObject(i).getFloatValue("YearlyReal") + " 米");
                else
                    object.put("number", "0 米");
            }
            digList.add(object);
        }
        digAdapter.setData(digList);
    }

    /**
     * Requests the sales report. Its rows feed the sales grid and tile 2.
     */
    private void getCompanySale(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getSalesData()+"?BelongDate="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCompanySaleData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * The sales grid and tile 2 both read saleOriginList, so both are rebuilt.
     */
    private void setCompanySaleData(JSONObject result) {
        saleOriginList = result.getJSONArray("rows");

        setSaleData();
        setProduceData();
    }

    /**
     * One tile per sales row, including the CompanyId -1 row that tile 2 also uses. Each is valued
     * by the lower-case sales field for the period.
     */
    private void setSaleData() {
        saleList.clear();
        for (int i = 0; i < saleOriginList.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("name", saleOriginList.getJSONObject(i).getString("Name"));
            if (statisticType == 1) {
                if (saleOriginList.getJSONObject(i).getFloatValue("dailySales") > 0)
                    object.put("number", saleOriginList.getJSONObject(i).getFloatValue("dailySales") + " 吨");
                else
                    object.put("number", "0 吨");
            }
            if (statisticType == 2) {
                if (saleOriginList.getJSONObject(i).getFloatValue("monthlySales") > 0)
                    object.put("number", saleOriginList.getJSONObject(i).getFloatValue("monthlySales") + " 吨");
                else
                    object.put("number", "0 吨");
            }
            if (statisticType == 3) {
                if (saleOriginList.getJSONObject(i).getFloatValue("yearlySales") > 0)
                    object.put("number", saleOriginList.getJSONObject(i).getFloatValue("yearlySales") + " 吨");
                else
                    object.put("number", "0 吨");
            }
            saleList.add(object);
        }
        saleAdapter.setData(saleList);
    }

    /**
     * Requests the stripping report. Its rows have no grid of their own and only feed tile 3.
     */
    private void getCompanyPell(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getPellData()+"?BelongDate="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCompanyPellData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * Only the summary tiles depend on pellOriginList, so only they are rebuilt.
     */
    private void setCompanyPellData(JSONObject result) {
        pellOriginList = result.getJSONArray("rows");

        setProduceData();
    }

    /**
     * Requests the stock report. Unlike most of the other requests, this one sends the date as
     * "date", not "BelongDate".
     */
    private void getCoalStock(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getCoalStockData()+"?date="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCoalStockData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * The stock grid shows the server rows as they are and does not depend on statisticType.
     */
    private void setCoalStockData(JSONObject result) {
        // After this, the field and the adapter both point to the response array.
        reservesList = result.getJSONArray("rows");
        reservesAdapter.setData(reservesList);
    }

    /**
     * Requests the washing report. Only its first row is used, for tiles 4 and 5.
     */
    private void getCoalWashing(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getCoalWashingData()+"?BelongDate="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        if (getActivity() != null)
                            toast(getResources().getString(R.string.request_failure));
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setCoalWashingData(jsonObject.getJSONObject("Result"));
                        }
                    }
                });
    }

    /**
     * The washing figures appear only on the summary tiles, so rebuilding those is enough.
     */
    private void setCoalWashingData(JSONObject result) {
        washingOriginList = result.getJSONArray("rows");
        setProduceData();
    }

    /**
     * Configures the bar chart on which setPellData puts one bar per row of the stripping chart
     * response. Until data is set, the chart shows the "暂无数据" text.
     */
    private void initChart(View view) {
        mChart = view.findViewById(R.id.chart_peel);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);

        // Values are drawn above the bars only while fewer than 60 entries are visible, which
        // covers the twelve month positions.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setNoDataText("暂无数据");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // A granularity of 1 keeps axis labels on whole x values, so they line up with the integer
        // x positions that setPellData assigns.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(12);
        xAxis.setTextColor(getResources().getColor(R.color.color_font_08));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is truncated to an int, so x = 3 is labelled "3月".
                return (int)value + "月";
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        // Eight left-axis labels, with a false second argument, so the axis picks round steps
        // rather than forcing exactly eight.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 15 % headroom above the tallest bar, with the axis pinned at 0, so the value labels
        // drawn above the bars fit inside the chart.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setTextColor(getResources().getColor(R.color.color_font_08));

        YAxis rightAxis = mChart.getAxisRight();
        // Only the left axis carries the scale.
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setTextColor(getResources().getColor(R.color.color_font_08));

        mChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Requests the monthly stripping series for the chart. It sends "date", and its error path
     * shows no toast, unlike the tile requests.
     */
    private void getPellData(String date) {
        showProgress(false);
        OkHttpUtils.get()
                .addHeader("Content-Type","application/json;charset=UTF-8")//header设置
                .url(PreferenceManager.getInstance().getPellChartData()+"?date="+date)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                    }

                    //===onResponse()方法的两个参数: String response, int id;
                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        refreshLayout.finishRefresh();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                            JSONObject temp = jsonObject.getJSONObject("Result");
                            JSONArray pellArray = temp.getJSONArray("rows");
                            setPellData(pellArray);
                        }
                    }
                });
    }

    /**
     * Turns row i into a bar at x = i + 1 with MonthlyPell read as an int, so three rows give bars
     * at x 1, 2 and 3, labelled 1月 to 3月.
     */
    private void setPellData(JSONArray pellArray) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < pellArray.size(); i++) {
            yVals1.add(new BarEntry(i+1, pellArray.getJSONObject(i).getIntValue("MonthlyPell")));
        }

        // On a reload, the existing data set is kept, with its label, colour and formatter, and
        // only its values are swapped. Both notify calls are needed so that the data bounds and
        // then the chart layout are recomputed.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            ((BarDataSet)mChart.getData().getDataSetByIndex(0)).setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
            // Building the data set needs resources. A response that arrives after the fragment
            // has detached is dropped here rather than failing in getResources().
            if (getActivity() == null)
                return;
            // The legend label is the first four characters of DateUtil.getCurrentDate() joined to
            // the fixed text. It is set only on this first build, because later reloads keep the
            // data set.
            BarDataSet set1 = new BarDataSet(yVals1, DateUtil.getCurrentDate().substring(0, 4) + "年月剥离量(吨)");
            set1.setDrawIcons(false);
            set1.setColor(getResources().getColor(R.color.bar_chart_07));
            set1.setValueFormatter(new IntValueFormatter());

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueTextColor(getResources().getColor(R.color.color_font_08));
            // With bars one x unit apart, a width of 0.9 leaves a gap of 0.1 between neighbours.
            data.setBarWidth(0.9f);
            mChart.setData(data);
        }
    }

    /**
     * Registers on the host activity for CMSConstant.BROADCAST_NOTIFICATION. The activity must
     * already be attached, because getActivity() is dereferenced directly.
     */
    private void initBroadCastReceiver() {
        // onCreateView can run again for the same fragment instance. Unregistering the previous
        // receiver first keeps one registration, so one broadcast does not trigger several
        // reloads.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        broadcastReceiver = new MyBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(CMSConstant.BROADCAST_NOTIFICATION);
        getActivity().registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * Forwards matching broadcasts to the handler as a Message whose what is the "isUpdate" extra.
     * The handler then decides whether to reload.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is dereferenced directly, so the received intent must carry an action.
            if (intent.getAction().equals(CMSConstant.BROADCAST_NOTIFICATION)) {
                Message message = Message.obtain();
                // A missing extra yields 0, which the handler ignores. Only 1 causes the
                // seven-request reload.
                message.what = intent.getIntExtra("isUpdate", 0);
                if (handler != null)
                    handler.sendMessage(message);
            }
        }
    }

    /**
     * Tears down what this fragment set up outside its views: the receiver registration on the
     * activity and any queued reload message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering through getActivity() means the fragment must still be attached at this
        // point.
        if (broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        // A null token removes every pending message and callback, so a reload queued just before
        // destruction does not start requests against a dead fragment.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
