/*
 * Shows four warning tabs (alarm and power cut, upload interruption, expired certificates, expired
 * drawings) in a ViewPager with a MagicIndicator tab strip whose titles carry counts from the
 * server. initView sets up the pager, reads the region and unit ids from PreferenceManager and
 * posts them. On success, setWarnData fills the shared CHANNELS array and builds the navigator.
 * refresh() sends the same request through refreshData, and setRefreshData relabels the existing
 * navigator or builds it if it is missing. Because mDataList is a view over CHANNELS, the
 * navigator adapter always reads the newest labels, while the page fragments are created lazily
 * and cached in fields.
 */
package com.zenrilin.qhny.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseFragment;
import com.zenrilin.qhny.fragment.message.AlarmFragment;
import com.zenrilin.qhny.fragment.message.DrawingFragment;
import com.zenrilin.qhny.fragment.message.ExpireFragment;
import com.zenrilin.qhny.fragment.message.UploadFragment;
import com.zenrilin.qhny.util.EscapeUtils;
import com.zenrilin.qhny.util.PreferenceManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;
import okhttp3.MediaType;

public class MessageFragment extends BaseFragment {

    private ViewPager mViewPager;

    /**
     * Tab strip; it has no navigator until a response succeeds, which setRefreshData checks
     * through getNavigator() == null.
     */
    private MagicIndicator magicIndicator;
    /**
     * Null until the first successful response. It is backed by CHANNELS, so the navigator sees
     * every later write to that array.
     */
    private List<String> mDataList;

    /**
     * Four tab labels with counts; each index matches the page position served by MyPagerAdapter.
     */
    private String[] CHANNELS = new String[4];

    /**
     * Cached page fragments, created on demand by MyPagerAdapter.getItem.
     */
    private AlarmFragment alarm;
    private UploadFragment upload;
    private ExpireFragment certificate;
    private DrawingFragment paper;
    /**
     * Read once in initView and reused by refresh(). Before initView runs they hold the int
     * default of 0.
     */
    private int regionId;
    private int unitId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView topTv = view.findViewById(R.id.tv_home);
        topTv.setText(getResources().getString(R.string.app_name));

        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // With four pages and a limit of 4, every page stays attached once created instead of
        // being destroyed when swiped away.
        mViewPager.setOffscreenPageLimit(4);

        regionId = PreferenceManager.getInstance().getRegionId();
        unitId = PreferenceManager.getInstance().getUserUnitId();
        // The first load builds the indicator. Later calls to refresh() relabel it, or build it
        // if this request has not succeeded yet.
        getMessage(regionId, unitId);
    }

    /**
     * The adapter reads mDataList each time titles are laid out, so a later notifyDataSetChanged()
     * picks up new counts without rebuilding the navigator. bind() makes page swipes move the
     * indicator.
     */
    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(Color.parseColor("#EDEDED"));
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Shows no titles while the first response is still pending.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#8B8B8B"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#087DF5"));
                colorTransitionPagerTitleView.setTextSize(15);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click only changes the page; the indicator follows through the
                        // ViewPagerHelper binding.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#087DF5"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Posts a JSON body carrying the two ids, for example regionId 3 and unitId 12 give
     * {"regionId":3,"unitId":12}, to the warning URL stored in PreferenceManager. The progress
     * dialog opened here is hidden in both callbacks.
     */
    private void getMessage(int regionId, int unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getWarningMessage())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure only the dialog is closed, and the tab labels keep
                        // whatever they showed before.
                        dialog.hide();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // IsSuccess decides the branch; on false the server's Message is unescaped
                        // and shown in a dialog, and the counts stay unchanged.
                        if (jsonObject.getBoolean("IsSuccess")) {
                            setWarnData(jsonObject.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    /**
     * Builds the four tab labels from Data and then creates the navigator. This is the first-load
     * path only; refreshes go through setRefreshData.
     */
    private void setWarnData(JSONObject jsonObject) {
        Integer alarmCount = jsonObject.getInteger("alarmCount");
        Integer cutCount = jsonObject.getInteger("cutCount");
        String outageCount = jsonObject.getString("outagCount");
        String certOverdueCount = jsonObject.getString("certOverdueCount");
        String drawOverdueCount = jsonObject.getString("drawOverdueCount");

        // Only the first tab combines two numbers: alarmCount 2 and cutCount 3 give "报警断电(5)". The
        // other tabs insert the server strings as they are, so a missing key shows as "null" in
        // the label.
        CHANNELS[0] = "报警断电(" + (alarmCount + cutCount) + ")";
        CHANNELS[1] = "上传中断(" + outageCount + ")";
        CHANNELS[2] = "过期证照(" + certOverdueCount + ")";
        CHANNELS[3] = "过期图纸(" + drawOverdueCount + ")";

        // Arrays.asList returns a fixed-size list backed by CHANNELS, so later writes to the array
        // show through it.
        mDataList = Arrays.asList(CHANNELS);

        // The response can arrive after the fragment has left its activity. In that case the
        // labels are stored but no navigator is built, since CommonNavigator is constructed with
        // the activity.
        if (getActivity() != null) {
            initMagicIndicator();
        }
    }

    /**
     * Sends the same request as getMessage but relabels the existing navigator, creating it only
     * when the first load has not.
     */
    private void refreshData(int regionId, int unitId) {
        showProgress(false);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("regionId", regionId);
        jsonObject.put("unitId", unitId);

        OkHttpUtils
                .postString()
                .addHeader("Content-Type","application/json;charset=UTF-8")
                .url(PreferenceManager.getInstance().getWarningMessage())
                .content(jsonObject.toString())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // As in getMessage, a failure only closes the dialog.
                        dialog.hide();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.hide();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if (jsonObject.getBoolean("IsSuccess")) {
                           setRefreshData(jsonObject.getJSONObject("Data"));
                        } else {
                            showDialog(EscapeUtils.unescape(jsonObject.getString("Message")));
                        }
                    }
                });
    }

    private void setRefreshData(JSONObject jsonObject) {
        Integer alarmCount = jsonObject.getInteger("alarmCount");
        Integer cutCount = jsonObject.getInteger("cutCount");
        String outageCount = jsonObject.getString("outagCount");
        String certOverdueCount = jsonObject.getString("certOverdueCount");
        String drawOverdueCount = jsonObject.getString("drawOverdueCount");

        CHANNELS[0] = "报警断电(" + (alarmCount + cutCount) + ")";
        CHANNELS[1] = "上传中断(" + outageCount + ")";
        CHANNELS[2] = "过期证照(" + certOverdueCount + ")";
        CHANNELS[3] = "过期图纸(" + drawOverdueCount + ")";

        mDataList = Arrays.asList(CHANNELS);

        if (getActivity() != null) {
            // Builds the navigator here if the first load has not set it yet.
            if (magicIndicator.getNavigator() == null) {
                initMagicIndicator();
            } else {
                // Makes the existing adapter re-read mDataList, which now holds the labels written
                // just above.
                magicIndicator.getNavigator().notifyDataSetChanged();
            }
        }
    }

    /**
     * Entry point for other code to reload the counts using the ids stored by initView.
     */
    public void refresh() {
        refreshData(regionId, unitId);
    }

    /**
     * Fixed four-page adapter. Its titles carry no counts; the tab strip shows CHANNELS instead.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"报警断电", "上传中断", "过期证照", "过期图纸"};

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Each page is created once per MessageFragment and given a "type" argument equal to its
         * position as a string. For example, position 2 yields an ExpireFragment with type "2".
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (alarm == null) {
                        alarm = new AlarmFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "0");
                        alarm.setArguments(bundle);
                    }
                    return alarm;
                case 1:
                    if (upload == null) {
                        upload = new UploadFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        upload.setArguments(bundle);
                    }
                    return upload;
                case 2:
                    if (certificate == null) {
                        certificate = new ExpireFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "2");
                        certificate.setArguments(bundle);
                    }
                    return certificate;
                case 3:
                    if (paper == null) {
                        paper = new DrawingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "3");
                        paper.setArguments(bundle);
                    }
                    return paper;
            }
            // Reached only for positions outside 0–3, which getCount's value of 4 keeps the pager
            // from requesting.
            return null;
        }
    }
}
