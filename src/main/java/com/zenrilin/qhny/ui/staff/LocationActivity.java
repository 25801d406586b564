/*
 * Shows underground staff counts for one unit, named by the "unitId" and "name" intent extras, as
 * three swipeable pages with a tab strip above them. onCreate inflates the layout, registers the
 * activity with AppManager and calls initView. initView reads the extras, wires the back button
 * and attaches MyPagerAdapter to the ViewPager, then calls initMagicIndicator to build the tabs
 * and bind them to that pager. The pager's fragments are cached in the activity's fields, and each
 * one receives unitId as an argument, so unitId must be read before the pager asks for its first
 * page.
 */
package com.zenrilin.qhny.ui.staff;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrilin.qhny.R;
import com.zenrilin.qhny.base.BaseActivity;
import com.zenrilin.qhny.fragment.location.DepartmentFragment;
import com.zenrilin.qhny.fragment.location.PositionFragment;
import com.zenrilin.qhny.fragment.location.WorkTypeFragment;
import com.zenrilin.qhny.util.AppManager;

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

/**
 * 下井人数统计界面
 */
public class LocationActivity extends BaseActivity {

    private ViewPager mViewPager;
    /**
     * Wraps the static CHANNELS array. Its size sets how many tabs the indicator draws, and entry
     * i labels tab i, which maps to pager page i.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    /**
     * These three fields are filled lazily by MyPagerAdapter.getItem, so each page's fragment is
     * built at most once per activity instance.
     */
    private DepartmentFragment departmentFragment;
    private PositionFragment positionFragment;
    private WorkTypeFragment workTypeFragment;

    /**
     * Stays empty until initView reads the intent. If the caller left out "unitId", getStringExtra
     * returns null, and that null is what the fragments receive.
     */
    private String unitId = "";
    private static final String[] CHANNELS = new String[]{"各部门人数", "各监测点人数", "各职位人数"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        // 获取矿id
        unitId = getIntent().getStringExtra("unitId");
        String name = getIntent().getStringExtra("name");
        TextView tv_title = findViewById(R.id.tv_title);
        // A name of "X" gives the title "X井下人员". A missing extra makes string concatenation print
        // "null" in its place.
        tv_title.setText(name+"井下人员");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        mViewPager = findViewById(R.id.view_pager);
        // The adapter has to be set before initMagicIndicator runs, because ViewPagerHelper.bind
        // attaches the tabs to this pager.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        //预加载的页面数量
        mViewPager.setOffscreenPageLimit(3);
        initMagicIndicator();
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#EDEDED"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list so the navigator would draw zero tabs instead of
                // failing.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setText(mDataList.get(index));
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#8B8B8B"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#087DF5"));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        // Forwards the pager's scroll and page-selected events to the indicator, so swiping slides
        // the line and recolours the titles. Tapping a title drives the pager the other way
        // through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment at that
     * position. The null checks in getItem add a second cache through the activity's fields.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"各部门人数","各监测点人数","各职位人数"};

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return titles[i];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the DepartmentFragment, 1 the WorkTypeFragment and 2 the
            // PositionFragment, each with a Bundle holding unitId. The default null is unreachable
            // while getCount returns 3.
            switch (position) {
                case 0:
                    if (departmentFragment == null) {
                        departmentFragment = new DepartmentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        departmentFragment.setArguments(bundle);
                    }
                    return departmentFragment;
                case 1:
                    if (workTypeFragment == null) {
                        workTypeFragment = new WorkTypeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        workTypeFragment.setArguments(bundle);
                    }
                    return workTypeFragment;
                case 2:
                    if (positionFragment == null) {
                        positionFragment = new PositionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        positionFragment.setArguments(bundle);
                    }
                    return positionFragment;
                default:
                    return null;
            }
        }

    }

}
