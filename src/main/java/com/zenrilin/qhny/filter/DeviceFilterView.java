/*
 * A drop-down filter bar with four tabs (device, parameter, status, time) above a shared content
 * panel and a dimming mask. A tab click only records the tab and reports it to
 * OnFilterClickListener; show(position) then slides the panel down and fills it, either with a
 * FilterOneAdapter list or with the status or time widgets for that tab. Each item click, search,
 * checkbox change or time confirm reports to its own listener and then calls hide(). hide() slides
 * the panel back up and resets titles and arrows. Opening and closing share isShowing,
 * filterPosition, lastFilterPosition and the measured panelHeight.
 */
package com.zenrilin.qhny.filter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zenrilin.qhny.R;
import com.zenrilin.qhny.filter.adapter.FilterOneAdapter;
import com.zenrilin.qhny.filter.model.FilterEntity;
import com.zenrilin.qhny.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自定义的筛选类
 */
public class DeviceFilterView extends LinearLayout implements View.OnClickListener {
    /**
     * Tab indices, used by onClick, show, setUnClickable and the arrow helpers; -1 in the position
     * fields means no tab.
     */
    public static final int POSITION_DEVICE = 0;
    public static final int POSITION_PARAMETER = 1;
    public static final int POSITION_STATUS = 2;
    public static final int POSITION_TIME = 3;
    LinearLayout llCategory;
    TextView tvTitleOne;
    ImageView ivCategoryArrow;
    LinearLayout llSort;
    TextView tvTitleTwo;
    ImageView ivSortArrow;
    LinearLayout llFilter;
    TextView tvFilterTitle;
    ImageView ivFilterArrow;
    LinearLayout llTime;
    TextView tvTimeTitle;
    ImageView ivTimeArrow;
    View viewMaskBg;
    LinearLayout llContentListView;
    LinearLayout llHeadLayout;
    ListView lvLeft;
    ListView lvDevice;
    LinearLayout ll_parameter;
    ListView lv_parameter;
    EditText edit_search_parameter;
    LinearLayout ll_content_status;
    EditText edit_search;
    TextView tv_search;
    CheckBox cb_exception;
    RelativeLayout ll_content_time;
    EditText edt_start_time;
    EditText edt_end_time;
    Button btn_cancel;
    Button btn_confirm;
    /**
     * Set by onClick before the listener is told, read back through getFilterPosition, and reset
     * to -1 by hide().
     */
    private int filterPosition = -1;// 选中第几个
    /**
     * Set only by show() and reset to -1 by hide(); show compares it with the new position to
     * decide between closing the panel and switching tabs.
     */
    private int lastFilterPosition = -1;// 上次选中第几个
    /**
     * True from show() until hide(). Together with lastFilterPosition it makes a second show() on
     * the open tab close the panel.
     */
    private boolean isShowing = false;
    private Context mContext;
    /**
     * Measured in the first layout after opening and reused by hide() as the slide distance; it
     * stays 0 until the panel has been shown once.
     */
    private int panelHeight;
    private List<FilterEntity> deviceList = new ArrayList<>();
    private List<FilterEntity> parameterList = new ArrayList<>();
    /**
     * The full parameter set that searching filters from. parameterList may point at this list or
     * at searchList, depending on the last search.
     */
    private List<FilterEntity> oldParameterList = new ArrayList<>();
    private FilterOneAdapter deviceAdapter;
    /**
     * Holds the last row picked in either the device list or the parameter list; both click
     * handlers write it.
     */
    private FilterEntity selectedSortEntity;
    private FilterOneAdapter parameterAdapter;
    /**
     * Kept so that setParameterAdapter can detach the previous watcher before attaching a new one.
     */
    private TextWatcher parameterWatcher;
    private OnFilterClickListener onFilterClickListener;
    private OnItemDeviceClickListener onItemDeviceClickListener;
    private OnItemParameterClickListener onItemParameterClickListener;
    private OnItemStatusClickListener onItemStatusClickListener;
    private OnItemTimeClickListener onItemTimeClickListener;
    /**
     * Reused buffer for search results; filterData clears and refills it on each keystroke.
     */
    private List<FilterEntity> searchList = new ArrayList<>();

    /**
     * Both constructors take an AttributeSet, so this view is built when a layout file is
     * inflated.
     */
    public DeviceFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with this view as its parent, so its children end up inside this
     * LinearLayout. ButterKnife.bind runs before initView and initListener, which read the view
     * fields.
     */
    private void init(Context context) {
        this.mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.layout_device_filter_view, this);
        ButterKnife.bind(this, root);
        initView();
        initListener();
    }

    /**
     * The mask and the panel start hidden and stay so until show() makes them visible.
     */
    private void initView() {
        viewMaskBg.setVisibility(View.GONE);
        llContentListView.setVisibility(View.GONE);
    }

    /**
     * setOnClickListener makes each tab clickable. setUnClickable works only because this has
     * already run in the constructor; another setOnClickListener on a tab would make it clickable
     * again.
     */
    private void initListener() {
        llCategory.setOnClickListener(this);
        llSort.setOnClickListener(this);
        llFilter.setOnClickListener(this);
        llTime.setOnClickListener(this);
        viewMaskBg.setOnClickListener(this);

    }

    /**
     * GONE rather than INVISIBLE, so the hidden tab takes no room in the bar.
     */
    public void hideDevice() {
        llCategory.setVisibility(GONE);
    }
    public void hidePoint() {
        llSort.setVisibility(GONE);
    }
    public void hideStatus() {
        llFilter.setVisibility(GONE);
    }

    public void hideTime() {
        llTime.setVisibility(GONE);
    }


    /**
     * Sets only the device and parameter tab labels; the status and time labels come from the
     * layout.
     */
    public void setTitle(String titleOne, String titleTwo) {
        tvTitleOne.setText(titleOne);
        tvTitleTwo.setText(titleTwo);
    }

    @Override
    public void onClick(View view) {
        // A tab click does not open the panel; it only records the tab and passes it on, so the
        // panel opens only if the listener calls show(position).
        switch (view.getId()) {
            case R.id.ll_category:
                filterPosition = POSITION_DEVICE;
                if (onFilterClickListener != null) {
                    onFilterClickListener.onFilterClick(POSITION_DEVICE);
                }
                break;
            case R.id.ll_sort:
                filterPosition = POSITION_PARAMETER;
                if (onFilterClickListener != null) {
                    onFilterClickListener.onFilterClick(POSITION_PARAMETER);
                }
                break;
            case R.id.ll_filter:
                filterPosition = POSITION_STATUS;
                if (onFilterClickListener != null) {
                    onFilterClickListener.onFilterClick(POSITION_STATUS);
                }
                break;
            case R.id.ll_time:
                filterPosition = POSITION_TIME;
                if (onFilterClickListener != null) {
                    onFilterClickListener.onFilterClick(POSITION_TIME);
                }
                break;
            // Tapping the dimmed area outside the panel closes it.
            case R.id.view_mask_bg:
                hide();
                break;
        }

    }

    /**
     * Returns all four tabs to the plain colour and plain arrow image. show() calls this first and
     * then highlights only the chosen tab.
     */
    public void resetViewStatus() {
        tvTitleOne.setTextColor(mContext.getResources().getColor(R.color.font_black_2));
        ivCategoryArrow.setImageResource(R.mipmap.home_down_arrow);

        tvTitleTwo.setTextColor(mContext.getResources().getColor(R.color.font_black_2));
        ivSortArrow.setImageResource(R.mipmap.home_down_arrow);

        tvFilterTitle.setTextColor(mContext.getResources().getColor(R.color.font_black_2));
        ivFilterArrow.setImageResource(R.mipmap.home_down_arrow);

        tvTimeTitle.setTextColor(mContext.getResources().getColor(R.color.font_black_2));
        ivTimeArrow.setImageResource(R.mipmap.home_down_arrow);
    }

    /**
     * Same as hide(), which already calls resetViewStatus, so the reset runs twice.
     */
    public void resetAllStatus() {
        resetViewStatus();
        hide();
    }

    /**
     * Disables clicks on one tab while leaving it visible; positions other than 0 to 3 do nothing.
     */
    public void setUnClickable(int position) {
        switch (position) {
            case POSITION_DEVICE:
                llCategory.setClickable(false);
                break;
            case POSITION_PARAMETER:
                llSort.setClickable(false);
                break;
            case POSITION_STATUS:
                llFilter.setClickable(false);
                break;
            case POSITION_TIME:
                llTime.setClickable(false);
                break;
        }
    }

    /**
     * 设备
     */
    private void setDeviceAdapter() {
        // Each content builder hides the areas of the other three tabs, so only one tab's content
        // is visible inside the shared panel.
        ll_content_status.setVisibility(View.GONE);
        ll_content_time.setVisibility(View.GONE);
        ll_parameter.setVisibility(View.GONE);

        lvLeft.setVisibility(View.GONE);
        lvDevice.setVisibility(View.VISIBLE);
        // A new adapter is built on each call from the current deviceList.
        deviceAdapter = new FilterOneAdapter(mContext, deviceList);
        lvDevice.setAdapter(deviceAdapter);
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index maps straight into deviceList because the adapter was built from
                // that list.
                selectedSortEntity = deviceList.get(position);
                deviceAdapter.setSelectedEntity(selectedSortEntity);
                if (onItemDeviceClickListener != null) {
                    onItemDeviceClickListener.onItemDeviceClick(selectedSortEntity);
                }
                // Picking a device closes the panel right after the listener is told.
                hide();
            }
        });
    }

    public void setDeviceData(List<FilterEntity> deviceList) {
        // This empties the list kept from the previous call, then keeps a copy of the caller's
        // list. The adapter is rebuilt at once, so the new rows show immediately.
        this.deviceList.clear();
        this.deviceList = new ArrayList<>(deviceList);
        // Because setDeviceAdapter also hides the other content areas, calling setDeviceData while
        // another tab is open switches the panel to the device list.
        setDeviceAdapter();
    }

    /**
     * 参数
     */
    private void setParameterAdapter() {
        // Same pattern as the device tab, but this content area also holds the search box above
        // the list.
        ll_content_status.setVisibility(View.GONE);
        ll_content_time.setVisibility(View.GONE);

        lvLeft.setVisibility(View.GONE);
        lvDevice.setVisibility(View.GONE);
        ll_parameter.setVisibility(View.VISIBLE);
        // Built from parameterList, which is the full list passed as newlist to setParameterData,
        // or a filtered result if searching has since replaced it.
        parameterAdapter = new FilterOneAdapter(mContext, parameterList);
        lv_parameter.setAdapter(parameterAdapter);
        lv_parameter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parameterList is read at click time, so after a search the index refers to the
                // filtered rows the adapter shows. For example, with keys "temp1", "press" and
                // "temp2" and the query "temp", row 1 gives "temp2".
                selectedSortEntity = parameterList.get(position);
                parameterAdapter.setSelectedEntity(selectedSortEntity);
                if (onItemParameterClickListener != null) {
                    onItemParameterClickListener.onItemParameterClick(selectedSortEntity);
                }
                hide();
            }
        });

        // Detaching the previous watcher first keeps at most one attached, even though this runs
        // on every show of this tab.
        edit_search_parameter.removeTextChangedListener(parameterWatcher);
        parameterWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The emptiness test uses the untrimmed text, but filterData gets the trimmed
                // text. Two spaces therefore reach filterData as "", which every key contains, so
                // all entries come back.
                if (edit_search_parameter.getText().toString().equals("")) {
                    // parameterList now points at the same list object as oldParameterList rather
                    // than at a copy.
                    parameterList = oldParameterList;
                    parameterAdapter.setData(parameterList);
                } else {
                    filterData(edit_search_parameter.getText().toString().trim());
                }
            }
        };
        edit_search_parameter.addTextChangedListener(parameterWatcher);
    }

    /**
     * newlist is what the list shows when the tab opens. oldList is the full set that typing
     * searches, so the two may differ.
     */
    public void setParameterData(List<FilterEntity> newlist, List<FilterEntity> oldList) {
        this.parameterList.clear();
        this.oldParameterList.clear();
        // The lists are copied, so the two clear() calls above empty only this view's own lists,
        // never the caller's. The adapter is not refreshed here; the new
        // lists appear on the next show(POSITION_PARAMETER), which rebuilds it.
        this.parameterList = new ArrayList<>(newlist);
        this.oldParameterList = new ArrayList<>(oldList);
    }

    /**
     * Rebuilds the visible rows from oldParameterList, not from the current rows. Narrowing "te"
     * to "tem" and widening back to "t" therefore both work: each keystroke searches the full set
     * again.
     */
    private void filterData(String filterStr) {
        searchList.clear();

        for (int i = 0; i < oldParameterList.size(); i++) {
            FilterEntity list = oldParameterList.get(i);
            // A case-sensitive substring test on the key: "Temp" does not match the query "temp".
            if (((list.getKey()).contains(filterStr))) {
                searchList.add(list);
            }
        }
        // parameterList now shares the searchList object, which the next call clears and refills,
        // so the click handler always reads the latest result.
        parameterList=searchList;
        parameterAdapter.setData(parameterList);
    }

    /**
     * The status tab has no list. It reports either a text search or the state of the exception
     * checkbox.
     */
    private void setStatusAdapter() {
        ll_content_status.setVisibility(View.VISIBLE);
        ll_content_time.setVisibility(View.GONE);
        lvLeft.setVisibility(View.GONE);
        ll_parameter.setVisibility(View.GONE);
        lvDevice.setVisibility(View.GONE);

        // Setting the listener on each show replaces the earlier one instead of adding another.
        tv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemStatusClickListener != null) {
                    // Code 1 marks a text search; the text is sent untrimmed and may be empty.
                    onItemStatusClickListener.onItemStatusClick(1, edit_search.getText().toString());
                }
                hide();
            }
        });

        cb_exception.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onItemStatusClickListener != null) {
                    // Code 2 marks the checkbox. The state goes as the string "true" or "false",
                    // and any change of the check closes the panel.
                    onItemStatusClickListener.onItemStatusClick(2, isChecked + "");
                }
                hide();
            }
        });

    }


    /**
     * The time tab collects a start and an end string through pickers and reports them only when
     * both are set and confirmed.
     */
    private void setTimeAdapter() {
        ll_content_time.setVisibility(View.VISIBLE);
        ll_content_status.setVisibility(View.GONE);
        lvLeft.setVisibility(View.GONE);
        ll_parameter.setVisibility(View.GONE);
        lvDevice.setVisibility(View.GONE);

        edt_start_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each tap of the field, and the picked date is written
                // into the field.
                TimePickerBuilder pickerStartTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The field keeps whatever text DateUtil produces; confirm later sends
                        // that text unchanged.
                        String time = DateUtil.getStringDate(date);
                        edt_start_time.setText(time);
                    }
                });

                // All six entries of the setType array are enabled. The picker does not wrap
                // around at its ends (isCyclic false).
                TimePickerView pickerView = pickerStartTime.setType(new boolean[]{true, true, true, true, true, true})
                        .setItemVisibleCount(6)
                        .setLineSpacingMultiplier(1.5f)
                        .setContentTextSize(18)
                        .isCenterLabel(false)
                        .isAlphaGradient(true)
                        .isCyclic(false)
                        .build();

                pickerView.show();
            }
        });
        edt_end_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the start-time picker, but writes into the end field.
                TimePickerBuilder pickerTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String time = DateUtil.getStringDate(date);
                        edt_end_time.setText(time);
                    }
                });

                TimePickerView pickerView = pickerTime.setType(new boolean[]{true, true, true, true, true, true})
                        .setItemVisibleCount(6)
                        .setLineSpacingMultiplier(1.5f)
                        .setContentTextSize(18)
                        .isCenterLabel(false)
                        .isAlphaGradient(true)
                        .isCyclic(false)
                        .build();

                pickerView.show();
            }
        });
        // Cancel clears both fields and closes the panel without telling onItemTimeClickListener.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_start_time.setText("");
                edt_end_time.setText("");
                hide();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked. If either field is empty, a toast is shown and the
                // panel stays open. The two strings go to the listener as they stand, in whatever
                // order they were picked.
                if (edt_start_time.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edt_end_time.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (onItemTimeClickListener != null) {
                    onItemTimeClickListener.onItemTimeClick(edt_start_time.getText().toString(), edt_end_time.getText().toString());
                }
                hide();
            }
        });
    }

    /**
     * Fills both fields, for example to show an earlier range; confirm reads these same fields.
     */
    public void setTime(String startTime,String endTime) {
        edt_start_time.setText(startTime);
        edt_end_time.setText(endTime);
    }


    /**
     * 有动画的方式出现
     */
    public void show(int position) {
        // Calling show with the tab that is already open closes the panel instead, which makes the
        // tab act as a toggle.
        if (isShowing && lastFilterPosition == position) {
            hide();
            return;
        }
        // The mask and panel are made visible only when the panel is closed. When switching from
        // one open tab to another, only the content and the arrows change.
        if (!isShowing) {
            viewMaskBg.setVisibility(View.VISIBLE);
            llContentListView.setVisibility(View.VISIBLE);
            llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the measure-and-slide runs only once per
                    // opening, not on every later layout pass.
                    llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The height is known only after layout, so it is read here. The slide from
                    // -panelHeight to 0 brings the panel down from just above its resting place.
                    panelHeight = llContentListView.getHeight();
                    //开场动画(从无到有)
                    ObjectAnimator animator = ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0).setDuration(200);
                    animator.start();
                }
            });
        }
        // Set before the content is built, so the listener calls made while the panel is open see
        // isShowing as true.
        isShowing = true;

        // 重置筛选栏的显示风格
        resetViewStatus();

        // 当前项的小三角形转为向上
        rotateArrowUp(position);

        // 上次项的小三角形转回向下
        rotateArrowDown(lastFilterPosition);

        // 记录状态
        lastFilterPosition = position;

        // Highlights the chosen tab and builds its content. An index outside 0 to 3 still opens
        // the mask and panel but fills nothing.
        switch (position) {
            case POSITION_DEVICE:
                tvTitleOne.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivCategoryArrow.setImageResource(R.mipmap.home_down_arrow_red);
                setDeviceAdapter();
                break;
            case POSITION_PARAMETER:
                tvTitleTwo.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivSortArrow.setImageResource(R.mipmap.home_down_arrow_red);
                setParameterAdapter();
                break;
            case POSITION_STATUS:
                tvFilterTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivFilterArrow.setImageResource(R.mipmap.home_down_arrow_red);
                setStatusAdapter();
                break;
            case POSITION_TIME:
                tvTimeTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivTimeArrow.setImageResource(R.mipmap.home_down_arrow_red);
                setTimeAdapter();
                break;
        }
    }

    /**
     * 有动画的方式消失
     */
    public void hide() {
        // Cleared first, so isShowing() reports false as soon as the panel starts to close.
        isShowing = false;

        // 重置筛选栏的显示风格
        resetViewStatus();

        // 重置箭头
        rotateArrowDown(filterPosition);
        // Both positions are rotated back, because a tab may have been recorded by onClick, by
        // show, or by both. Rotating the same arrow twice just replays the downward turn.
        rotateArrowDown(lastFilterPosition);

        // Both are reset, so the next show starts from no open tab, and its
        // rotateArrowDown(lastFilterPosition) call does nothing.
        filterPosition = -1;
        lastFilterPosition = -1;

        // 隐藏蒙版
        viewMaskBg.setVisibility(View.GONE);

        // 隐藏动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200);
        // The panel is slid up out of view rather than set to GONE. Before the first show,
        // panelHeight is 0, so this moves nothing.
        animator.start();
    }

    /**
     * True between show() and hide(); the open-tab toggle in show() relies on this flag.
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * The tab last clicked, or -1 after hide().
     */
    public int getFilterPosition() {
        return filterPosition;
    }

    /**
     * 旋转箭头向上
     */
    private void rotateArrowUp(int position) {
        // Maps a tab index to its arrow; -1 and other values leave all arrows as they are.
        switch (position) {
            case POSITION_DEVICE:
                rotateArrowUpAnimation(ivCategoryArrow);
                break;
            case POSITION_PARAMETER:
                rotateArrowUpAnimation(ivSortArrow);
                break;
            case POSITION_STATUS:
                rotateArrowUpAnimation(ivFilterArrow);
                break;
            case POSITION_TIME:
                rotateArrowUpAnimation(ivTimeArrow);
                break;
        }
    }

    /**
     * 旋转箭头向下
     */
    private void rotateArrowDown(int position) {
        // Same mapping as rotateArrowUp, but rotates the arrow back.
        switch (position) {
            case POSITION_DEVICE:
                rotateArrowDownAnimation(ivCategoryArrow);
                break;
            case POSITION_PARAMETER:
                rotateArrowDownAnimation(ivSortArrow);
                break;
            case POSITION_STATUS:
                rotateArrowDownAnimation(ivFilterArrow);
                break;
            case POSITION_TIME:
                rotateArrowDownAnimation(ivTimeArrow);
                break;
        }
    }

    /**
     * Turns the arrow a half turn about its own centre (0.5 of its width and height) over 200 ms.
     */
    public static void rotateArrowUpAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        //初始化动画
        RotateAnimation animationUp = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationUp.setDuration(200);
        // Without fillAfter, a view animation snaps back when it ends; this keeps the arrow
        // pointing up until rotateArrowDownAnimation runs.
        animationUp.setFillAfter(true);
        imageView.startAnimation(animationUp);
    }

    /**
     * The reverse turn, from 180 back to 0 degrees, also kept in place by fillAfter.
     */
    public static void rotateArrowDownAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        //初始化动画
        RotateAnimation animationDown = new RotateAnimation(180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationDown.setDuration(200);
        animationDown.setFillAfter(true);
        imageView.startAnimation(animationDown);
    }


    /**
     * 设置菜单点击监听器
     */
    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        // All five listeners may stay null; every call site checks for null before calling.
        this.onFilterClickListener = onFilterClickListener;
    }

    public void setOnItemDeviceClickListener(OnItemDeviceClickListener onItemDeviceClickListener) {
        this.onItemDeviceClickListener = onItemDeviceClickListener;
    }

    public void setOnItemParameterClickListener(OnItemParameterClickListener onItemParameterClickListener) {
        this.onItemParameterClickListener = onItemParameterClickListener;
    }

    public void setOnItemStatusClickListener(OnItemStatusClickListener onItemStatusClickListener) {
        this.onItemStatusClickListener = onItemStatusClickListener;
    }

    public void setOnItemTimeClickListener(OnItemTimeClickListener onItemTimeClickListener) {
        this.onItemTimeClickListener = onItemTimeClickListener;
    }

    /**
     * 点击菜单
     */
    public interface OnFilterClickListener {
        /**
         * Receives one of the four tab indices from onClick.
         */
        void onFilterClick(int position);
    }

    /**
     * 点击设备
     */
    public interface OnItemDeviceClickListener {
        /**
         * Gets the row from deviceList; the panel closes right after.
         */
        void onItemDeviceClick(FilterEntity entity);
    }

    /**
     * 点击参数
     */
    public interface OnItemParameterClickListener {
        /**
         * Gets the row from the list shown at the time, which may be a search result.
         */
        void onItemParameterClick(FilterEntity entity);
    }

    /**
     * 点击状态
     */
    public interface OnItemStatusClickListener {
        /**
         * position is 1 for a text search, with str as the typed text, or 2 for the checkbox, with
         * str as "true" or "false".
         */
        void onItemStatusClick(int position, String str);
    }

    public interface OnItemTimeClickListener {
        /**
         * Called only after both fields are non-empty, with the text exactly as it stands in each
         * field.
         */
        void onItemTimeClick(String startTime, String endTime);
    }

}
