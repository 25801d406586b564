/*
 * Shows one unit's details as four swipeable tabs. The unit id and name arrive as intent extras,
 * and MyPagerAdapter builds one fragment per tab, giving each the same two values as arguments. A
 * MagicIndicator tab strip is bound to the ViewPager, so tapping a title and swiping a page keep
 * each other in step. initView must set the adapter on mViewPager before initMagicIndicator binds
 * the indicator to it.
 */
package com.zenrilin.qhny.ui.safety;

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
import com.zenrilin.qhny.fragment.mine.DisasterInfoFragment;
import com.zenrilin.qhny.fragment.mine.ExtractInfoFragment;
import com.zenrilin.qhny.fragment.mine.MineBasicFragment;
import com.zenrilin.qhny.fragment.mine.SafetyInfoFragment;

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

public class MineInfoActivity extends BaseActivity {
    /**
     * These are the titles for the tab strip. MyPagerAdapter keeps its own copy of the same four
     * strings, so both arrays must stay in the order of the cases in getItem, or a tab label will
     * sit over the wrong page.
     */
    private String[] CHANNELS = {"基本信息", "开采信息", "灾害信息", "安全状况"};
    private List<String> mDataList;
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    /**
     * Each tab's fragment is stored here when it is first created, so getItem returns that same
     * instance if the pager asks for the position again.
     */
    private SafetyInfoFragment safety;
    private DisasterInfoFragment disaster;
    private ExtractInfoFragment extract;
    private MineBasicFragment basic;

    private String unitId;
    private String unitName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        initView();
    }

    private void initView() {
        mDataList = Arrays.asList(CHANNELS);
        // These are read before the adapter is created because getItem copies them into every
        // fragment's arguments. A missing extra gives null, and string concatenation then makes
        // the title start with the text "null".
        unitId = getIntent().getStringExtra("unitId");
        unitName = getIntent().getStringExtra("unitName");

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(unitName + "基本信息");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // This is called right after finish so the given closing animation replaces the
                // default one.
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        magicIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_pager);
        // The adapter is set before initMagicIndicator runs, because that method binds the
        // indicator to this pager.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        initMagicIndicator();
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {"基本信息","开采信息","灾害信息","安全状况"};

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
         * FragmentPagerAdapter calls this when it needs a page's fragment. Positions 0 to 3 map to
         * MineBasicFragment, ExtractInfoFragment, DisasterInfoFragment and SafetyInfoFragment, in
         * the order of the titles. Any other position gets null, which cannot come up while
         * getCount returns 4.
         */
        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    if (basic == null) {
                        basic = new MineBasicFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        bundle.putString("unitName",unitName);
                        basic.setArguments(bundle);
                    }
                    return basic;
                case 1:
                    if (extract == null) {
                        extract = new ExtractInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        bundle.putString("unitName",unitName);
                        extract.setArguments(bundle);
                    }
                    return extract;
                case 2:
                    if (disaster == null) {
                        disaster = new DisasterInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        bundle.putString("unitName",unitName);
                        disaster.setArguments(bundle);
                    }
                    return disaster;
                case 3:
                    if (safety == null) {
                        safety = new SafetyInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("unitId",unitId);
                        bundle.putString("unitName",unitName);
                        safety.setArguments(bundle);
                    }
                    return safety;
            }
            return null;
        }
    }

    private void initMagicIndicator() {
        magicIndicator.setBackgroundColor(Color.parseColor("#EDEDED"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The null check shows no tabs instead of failing, though initView fills mDataList
                // before the navigator is built.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title blends between the normal and selected colours while a page is swiped,
                // and tapping it moves the pager to the same index.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#8B8B8B"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#087DF5"));
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(Color.parseColor("#087DF5"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // This forwards the pager's scroll and selection events to the indicator, so the underline
        // and title colours follow swipes as well as taps.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }
}
