/*
 * Builds a drop-down filter bar with four header tabs (device, parameter, status, time) that share
 * one sliding panel below them. A header click only records the tab in filterPosition and reports
 * it to OnFilterClickListener. The host must then call show(position), which highlights the tab,
 * flips its arrow and fills the panel from data given earlier through setDeviceData,
 * setParameterData, setStatusData and setTime. Picking an item, or confirming a time range, calls
 * the matching item listener and then hide(). hide() clears the highlighting, resets both position
 * fields to -1 and slides the panel up. isShowing, lastFilterPosition and panelHeight carry the
 * open or closed state between these calls.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.zenrilin.qhny.filter.adapter.FilterLeftAdapter;
import com.zenrilin.qhny.filter.adapter.FilterOneAdapter;
import com.zenrilin.qhny.filter.adapter.FilterRightAdapter;
import com.zenrilin.qhny.filter.model.FilterEntity;
import com.zenrilin.qhny.filter.model.FilterTwoEntity;
import com.zenrilin.qhny.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据筛选的View
 */
public class SafetyFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * 设备
     **/
    public static final int POSITION_DEVICE = 0;
    /**
     * 参数(排序)
     **/
    public static final int POSITION_PARAMETER = 1;
    /**
     * 状态(筛选)
     **/
    public static final int POSITION_STATUS = 2;
    /**
     * 时间
     **/
    public static final int POSITION_TIME = 3;

    /**
     * 弹出的event点位置
     **/
    private int filterPosition = -1;
    /**
     * 上一次点击的位置
     **/
    private int lastFilterPosition = -1;

    /**
     * Header views, one layout, title and arrow per tab: llCategory is the device tab, llSort the
     * parameter tab, llFilter the status tab and llTime the time tab. onClick and
     * rotateArrowUp/Down rely on this mapping.
     */
    LinearLayout llCategory;
    TextView tvTitleOne;
    ImageView ivCategoryArrow;
    LinearLayout llSort;
    TextView tvTitleTwo;
    ImageView ivSortArrow;
    LinearLayout llFilter;
    TextView tvFilterTitle;
    ImageView ivFilterArrow;
    /**
     * 时间布局
     **/
    LinearLayout llTime;
    TextView tvTimeTitle;
    ImageView ivTimeArrow;
    LinearLayout llHeadLayout;
    /**
     * The shared panel that holds all four content panes; show measures its height and slides it
     * down, and hide slides it back up.
     */
    LinearLayout llContentListView;
    /**
     * 设备布局
     **/
    ListView lvLeft;
    ListView lvRight;
    /**
     * 状态布局
     **/
    ListView lv_status;
    LinearLayout ll_content_status;
    /**
     * 参数布局
     **/
    ListView lv_parameter;
    EditText edit_search_parameter;
    LinearLayout ll_parameter;
    /**
     * 时间布局
     **/
    RelativeLayout ll_content_time;
    EditText edt_start_time;
    EditText edt_end_time;
    Button btn_cancel;
    Button btn_confirm;

    /**
     * The mask shown behind the open panel; tapping it closes the panel through onClick.
     */
    View viewMaskBg;

    /**
     * True from show() until hide(); show uses it to tell a first opening, a tab switch and a
     * repeat tap apart.
     */
    private boolean isShowing = false;

    /**
     * Height of llContentListView, read after its first layout in show; hide slides the panel up
     * by this amount. It is 0 until show has opened the panel once.
     */
    private int panelHeight;

    private List<FilterTwoEntity> leftList = new ArrayList<>();
    private FilterLeftAdapter leftAdapter;
    /**
     * Device group currently picked in the left list; kept across calls while leftList still
     * contains it.
     */
    private FilterTwoEntity leftEntity;
    private FilterRightAdapter rightAdapter;
    /**
     * Device child last picked in the right list; it is handed to each new right adapter, even
     * after the group changes.
     */
    private FilterEntity rightEntity;
    private List<FilterEntity> parameterList = new ArrayList<>();
    private FilterOneAdapter parameterAdapter;
    /**
     * Kept so setParameterAdapter can remove the previous watcher before adding a new one;
     * otherwise each opening of the parameter tab would stack another watcher on the search box.
     */
    private TextWatcher parameterWatcher;
    private List<FilterEntity> oldParameterList = new ArrayList<>();
    /**
     * Reused buffer for search results; filterData clears and refills it on every text change.
     */
    private List<FilterEntity> searchList = new ArrayList<>();
    private List<FilterEntity> statusList = new ArrayList<>();
    private FilterOneAdapter statusAdapter;
    /**
     * Last entity picked in either the parameter or the status tab; both tabs write to this one
     * field.
     */
    private FilterEntity selectedSortEntity;
    private Context mContext;

    /**
     * Both constructors run init, so the layout is inflated and its views wired before any public
     * method can be called.
     */
    public SafetyFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SafetyFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        //inflate布局 然后初始化View的点击事件
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_safety_filter_view, this));
        // Must run after the bind above, since initView and initListener use the bound views.
        initView();
        initListener();
    }

    private void initView() {
        // The panel and mask start hidden; only show() makes them visible.
        viewMaskBg.setVisibility(GONE);
        llContentListView.setVisibility(GONE);
    }

    private void initListener() {
        // The four headers and the mask share this view as their click listener; onClick tells
        // them apart by view id.
        llCategory.setOnClickListener(this);
        llSort.setOnClickListener(this);
        llFilter.setOnClickListener(this);
        llTime.setOnClickListener(this);
        viewMaskBg.setOnClickListener(this);
    }

    /**
     * 设置title文字
     *
     * @param titleOne
     * @param titleTwo
     */
    public void setTitle(String titleOne, String titleTwo) {
        tvTitleOne.setText(titleOne);
        tvTitleTwo.setText(titleTwo);
    }

    @Override
    public void onClick(View v) {
        // A header click sets filterPosition and notifies the host, but it does not open the panel
        // itself. The panel opens only when the host calls show() with that position. The position
        // is stored even if no listener is set.
        switch (v.getId()) {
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
            case R.id.view_mask_bg:
                hide();
                break;
            default:
                break;
        }
    }

    /**
     * Puts all four titles back to the plain colour and the plain arrow image. show calls it
     * before highlighting one tab, and hide calls it to clear the highlight.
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
     * 重置所有点击位置状态
     */
    public void resetAllStatus() {
        // hide() already calls resetViewStatus, so this has the same effect as hide().
        resetViewStatus();
        hide();
    }


    /**
     * 设置设备View数据
     *
     * @param list
     */
    public void setDeviceData(List<FilterTwoEntity> list) {
        // This empties the copy held before. The caller's list is copied, not kept by reference.
        leftList.clear();
        this.leftList = new ArrayList<>(list);
        // The adapter is rebuilt at once, so setting device data also switches the panel's visible
        // pane to the two device lists, even while the panel is closed.
        setDeviceAdapter();
    }

    /**
     * 设置参数数据
     *
     * @param parameterList
     */
    public void setParameterData(List<FilterEntity> parameterList, List<FilterEntity> oldList) {
        // This clears the lists held before, then keeps copies of the caller's lists.
        // parameterList is what the ListView shows. oldParameterList is the full source that
        // searching filters from and restores to.
        this.parameterList.clear();
        this.oldParameterList.clear();
        this.parameterList = new ArrayList<>(parameterList);
        // The parameter adapter is only rebuilt from these lists when the parameter tab is next
        // shown.
        this.oldParameterList = new ArrayList<>(oldList);
    }

    /**
     * 设置状态部分的数据
     *
     * @param statusList
     */
    public void setStatusData(List<FilterEntity> statusList) {
        // This clears the list held before and keeps a copy of the new one. The adapter is only
        // built from it when the status tab is shown.
        this.statusList.clear();
        this.statusList = new ArrayList<>(statusList);
    }

    /**
     * 设置时间部分的数据
     */
    public void setTime(String startTime, String endTime) {
        // These fields are read back by the confirm button. Leaving either one empty makes confirm
        // show a toast instead of reporting.
        edt_start_time.setText(startTime);
        edt_end_time.setText(endTime);

    }

    /**
     * 设备部分adapter初始化
     * 并且更新ListView
     */
    private void setDeviceAdapter() {
        // All panes share one panel, so each tab setup shows its own pane and hides the other
        // three.
        ll_content_status.setVisibility(GONE);
        ll_content_time.setVisibility(GONE);
        ll_parameter.setVisibility(GONE);
        lvLeft.setVisibility(VISIBLE);
        lvRight.setVisibility(VISIBLE);

        // A new adapter is built on each call, taking the current contents of leftList.
        leftAdapter = new FilterLeftAdapter(mContext, leftList);
        lvLeft.setAdapter(leftAdapter);

        // leftEntity is picked again when it is null or no longer in leftList, so a selection is
        // kept only while the current list still holds it. With an empty list it stays null and
        // the right pane is emptied.
        if (leftEntity == null || !leftList.contains(leftEntity)) {
            leftEntity = leftList.size() > 0 ? leftList.get(0) : null;
        }
        leftAdapter.setSelectedEntity(leftEntity);
        // Picking a group rebuilds the right list from that group's children. rightEntity is
        // passed as it stands, so an earlier child pick is not cleared.
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftEntity = leftList.get(position);
                leftAdapter.setSelectedEntity(leftEntity);
                rightAdapter = new FilterRightAdapter(mContext, leftEntity.getList());
                lvRight.setAdapter(rightAdapter);
                rightAdapter.setSelectedEntity(rightEntity);
            }
        });

        // The right list shows the selected group's children. With no group at all, a null adapter
        // empties it.
        if (leftEntity != null) {
            rightAdapter = new FilterRightAdapter(mContext, leftEntity.getList());
            lvRight.setAdapter(rightAdapter);
            rightAdapter.setSelectedEntity(rightEntity);
        } else {
            lvRight.setAdapter(null);
        }

        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The child is read from the current group's list at the clicked row. Both the
                // group and the child are reported before the panel closes.
                rightEntity = leftEntity.getList().get(position);
                rightAdapter.setSelectedEntity(rightEntity);
                if (onItemDeviceClickListener != null) {
                    onItemDeviceClickListener.onItemDeviceClick(leftEntity, rightEntity);
                }
                hide();
            }
        });
    }

    /**
     * 状态adapter处理
     */
    private void setStatusAdapter() {
        // The status pane is the only one shown; its adapter is rebuilt from statusList each time
        // the tab opens.
        ll_content_status.setVisibility(VISIBLE);
        ll_content_time.setVisibility(GONE);
        lvLeft.setVisibility(GONE);
        ll_parameter.setVisibility(GONE);
        lvRight.setVisibility(GONE);
        statusAdapter = new FilterOneAdapter(mContext, statusList);
        lv_status.setAdapter(statusAdapter);

        lv_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is stored in selectedSortEntity, which the parameter tab also writes.
                selectedSortEntity = statusList.get(position);
                statusAdapter.setSelectedEntity(selectedSortEntity);
                if (onItemStatusClickListener != null) {
                    onItemStatusClickListener.onItemStatusClick(selectedSortEntity);
                }
                hide();
            }
        });
    }

    /**
     * 参数adapter处理
     */
    private void setParameterAdapter() {
        ll_content_status.setVisibility(GONE);
        ll_content_time.setVisibility(GONE);
        lvLeft.setVisibility(GONE);
        lvRight.setVisibility(GONE);
        ll_parameter.setVisibility(VISIBLE);
        // The adapter starts from parameterList, which may still hold the last search result if
        // the search box was not emptied.
        parameterAdapter = new FilterOneAdapter(mContext, parameterList);
        lv_parameter.setAdapter(parameterAdapter);
        lv_parameter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a search parameterList points at the filtered list, so the row position
                // matches what is on screen. The keyboard is closed with the clicked row's window
                // token before the panel hides.
                selectedSortEntity = parameterList.get(position);
                parameterAdapter.setSelectedEntity(selectedSortEntity);
                if (onItemParameterClickListener != null) {
                    onItemParameterClickListener.onItemParameterClick(selectedSortEntity);
                }
                setKeyBordHidden(view);
                hide();
            }
        });

        // Removing first keeps only one watcher on the search box across repeated openings of this
        // tab.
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
                // An empty box restores the full list; anything else is filtered by its trimmed
                // text. The empty test uses the raw text, so "  " reaches filterData as "" and
                // matches every key, because contains("") is true.
                if (edit_search_parameter.getText().toString().equals("")) {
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
     * 隐藏键盘
     */
    private void setKeyBordHidden(View view) {
        // Flag 0 asks for a plain hide of the soft keyboard for the window that owns the given
        // view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 设置edittext改变后列表中的数据
     */
    private void filterData(String filterStr) {
        // Keeps, in their original order, the entries from oldParameterList whose key contains
        // filterStr, using a case-sensitive test. For keys "Temp1", "Temp2" and "Flow", the text
        // "Temp" keeps the first two and "temp" keeps none.
        searchList.clear();
        for (int i = 0; i < oldParameterList.size(); i++) {
            FilterEntity entity = oldParameterList.get(i);
            if (entity.getKey().contains(filterStr)) {
                searchList.add(entity);
            }
        }
        parameterList = searchList;
        parameterAdapter.setData(parameterList);
    }

    /**
     * 时间adapter处理
     */
    private void setTimeAdapter() {
        // Only the time pane is shown. Its click handlers are set again on each opening, replacing
        // the previous ones.
        ll_content_time.setVisibility(VISIBLE);
        ll_content_status.setVisibility(GONE);
        lvLeft.setVisibility(GONE);
        ll_parameter.setVisibility(GONE);
        lvRight.setVisibility(GONE);

        // Each tap builds a new picker. The chosen date is formatted by DateUtil.getStringDate and
        // written into the start field.
        edt_start_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //开始时间选择器
                TimePickerView timePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String time = DateUtil.getStringDate(date);
                        edt_start_time.setText(time);
                    }
                })
                        //年月日时分秒 的显示与否，不设置则默认全部显示
                        .setType(new boolean[]{true, true, true, true, true, true})
                        .setItemVisibleCount(6)
                        .setLineSpacingMultiplier(1.5f)
                        .setContentTextSize(18)
                        .isCenterLabel(false)
                        .isAlphaGradient(true)
                        .isCyclic(false)
                        .build();

                // The picker only writes the field when a time is chosen; closing it without a
                // choice leaves the field as it was.
                timePickerView.show();
            }
        });

        // Same picker setup as the start field, but the result goes into the end field.
        edt_end_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //结束时间选择器
                TimePickerView timePickerView = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String time = DateUtil.getStringDate(date);
                        edt_end_time.setText(time);
                    }
                })
                        //年月日时分秒 的显示与否，不设置则默认全部显示
                        .setType(new boolean[]{true, true, true, true, true, true})
                        .setItemVisibleCount(6)
                        .setLineSpacingMultiplier(1.5f)
                        .setContentTextSize(18)
                        .isCenterLabel(false)
                        .isAlphaGradient(true)
                        .isCyclic(false)
                        .build();

                timePickerView.show();
            }
        });

        // Clears both fields and closes the panel without calling onItemTimeClickListener.
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edt_start_time.setText("");
                edt_end_time.setText("");
                hide();
            }
        });

        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start is checked before end, so with both fields empty only the start toast
                // appears. The listener receives the field texts as they are, whether set by the
                // picker or by setTime.
                if (edt_start_time.getText().toString().equals("")) {
                    Toast.makeText(mContext, "请选择开始时间", Toast.LENGTH_SHORT).show();
                } else {
                    if (edt_end_time.getText().toString().equals("")) {
                        Toast.makeText(mContext, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    } else {
                        if (onItemTimeClickListener != null) {
                            onItemTimeClickListener.onItemTimeClick(edt_start_time.getText().toString(), edt_end_time.getText().toString());
                        }
                        hide();
                    }
                }
            }
        });

    }

    /**
     * There are three cases. Tapping the tab that is already open closes the panel. When the panel
     * is closed, it is opened with a slide-down. When another tab is open, only the content and
     * arrows change, without a slide. For example, show(1) then show(1) closes the panel, while
     * show(1) then show(2) turns arrow 1 down and arrow 2 up.
     */
    public void show(int p) {
        if (isShowing && lastFilterPosition == p) {//再次选中当前菜单tab,则只需要把面板折叠就可以了
            hide();
            return;
        }

        if (!isShowing) {
            viewMaskBg.setVisibility(VISIBLE);
            llContentListView.setVisibility(VISIBLE);
            llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // A global layout event can fire many times, so the listener removes
                            // itself first and the slide runs once per opening.
                            llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // The height is only valid after layout has run; this is why it is
                            // read in the callback and not right after setVisibility.
                            panelHeight = llContentListView.getHeight();

                            ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0.0f)
                                    .setDuration(200)
                                    .start();
                        }
                    });
        }

        // The highlight and arrows are reset first so only the tab for p ends up coloured.
        isShowing = true;
        resetViewStatus();
        //点击的位置箭头向上
        rotateArrowUp(p);
        //点击前的位置箭头向下
        rotateArrowDown(lastFilterPosition);
        // Recorded so the next show can detect a repeat tap on this tab and turn its arrow down.
        // When the panel was closed, the earlier value is -1 and rotateArrowDown does nothing.
        lastFilterPosition = p;
        // For a p outside the four constants, the panel stays open with no tab highlighted and
        // whatever pane was last visible.
        switch (p) {
            case POSITION_DEVICE:
                tvTitleOne.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivCategoryArrow.setImageResource(R.mipmap.home_down_arrow_red);
                //设置设备页面的View
                setDeviceAdapter();
                break;
            case POSITION_PARAMETER:
                tvTitleTwo.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivSortArrow.setImageResource(R.mipmap.home_down_arrow_red);
                //设置参数页面的View
                setParameterAdapter();
                break;
            case POSITION_STATUS:
                tvFilterTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivFilterArrow.setImageResource(R.mipmap.home_down_arrow_red);
                //设置状态页面的View
                setStatusAdapter();
                break;
            case POSITION_TIME:
                tvTimeTitle.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                ivTimeArrow.setImageResource(R.mipmap.home_down_arrow_red);
                //设置时间页面的View
                setTimeAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the panel closed, clears the highlight and turns down the arrows of both recorded
     * positions. Both positions are then reset to -1, so the next show() counts as a fresh
     * opening.
     */
    public void hide() {
        isShowing = false;
        resetViewStatus();
        //点击的位置箭头向下
        rotateArrowDown(filterPosition);
        rotateArrowDown(lastFilterPosition);
        filterPosition = -1;
        lastFilterPosition = -1;

        viewMaskBg.setVisibility(GONE);
        // The panel is moved up by its measured height but stays VISIBLE; only the mask is set to
        // GONE.
        ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight)
                .setDuration(200)
                .start();
    }

    /**
     * 判断弹出菜单是否正在显示
     *
     * @return true表示正在显示
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Returns the header last clicked, or -1 after hide().
     */
    public int getFilterPosition() {
        return filterPosition;
    }

    /**
     * Maps a position constant to its arrow; any other value, such as -1, is ignored.
     */
    private void rotateArrowUp(int index) {
        switch (index) {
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
            default:
                break;
        }
    }

    /**
     * 上一个点击位置的箭头重置
     *
     * @param index
     */
    private void rotateArrowDown(int index) {
        switch (index) {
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
            default:
                break;
        }
    }

    /**
     * 箭头向上的动画
     *
     * @param imageView
     */
    public static void rotateArrowUpAnimation(ImageView imageView) {
        // Turns the arrow from 0 to 180 degrees about its centre over 200 ms. fillAfter keeps it
        // flipped once the animation ends.
        if (imageView == null) {
            return;
        }
        //RotateAnimation作用于Filter中的图标，旋转。
        RotateAnimation animation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    /**
     * 图标角度变化时的动画效果
     *
     * @param imageView
     */
    public static void rotateArrowDownAnimation(ImageView imageView) {
        // The reverse turn, 180 back to 0 degrees, so an arrow flipped by rotateArrowUpAnimation
        // returns to pointing down.
        if (imageView == null) {
            return;
        }
        //RotateAnimation作用于Filter中的图标，旋转。
        RotateAnimation animation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    /**
     * Each listener is optional. When one is null the event is dropped, but item and confirm
     * clicks still close the panel.
     */
    private OnFilterClickListener onFilterClickListener;
    private OnItemDeviceClickListener onItemDeviceClickListener;
    private OnItemParameterClickListener onItemParameterClickListener;
    private OnItemStatusClickListener onItemStatusClickListener;
    private OnItemTimeClickListener onItemTimeClickListener;

    /**
     * 对外暴露的方法
     * 点击了四个Filter的回调
     */
    public interface OnFilterClickListener {
        /**
         * position is one of POSITION_DEVICE, POSITION_PARAMETER, POSITION_STATUS or
         * POSITION_TIME. Passing it to show() opens that tab.
         */
        void onFilterClick(int position);
    }

    /**
     * 对外暴露的方法
     * 点击了设备的子Item回调
     */
    public interface OnItemDeviceClickListener {
        /**
         * rightEntity is always an element of leftEntity.getList().
         */
        void onItemDeviceClick(FilterTwoEntity leftEntity, FilterEntity rightEntity);
    }

    /**
     * 对外暴露的方法
     * 点击了参数(排序)的子Item回调
     */
    public interface OnItemParameterClickListener {
        /**
         * entity comes from the list as shown, which may be filtered by the search box.
         */
        void onItemParameterClick(FilterEntity entity);
    }

    /**
     * 对外暴露的方法
     * 点击了状态的子Item回调
     */
    public interface OnItemStatusClickListener {
        void onItemStatusClick(FilterEntity entity);
    }

    /**
     * 对外暴露的方法
     * 点击了时间的回调
     */
    public interface OnItemTimeClickListener {
        /**
         * Both strings are non-empty; confirm only calls this after checking both fields.
         */
        void onItemTimeClick(String startTime, String endTime);
    }

    /**
     * Replaces any earlier listener; null is allowed because every call is null-checked.
     */
    public void setOnFilterClickListener(OnFilterClickListener onFilterClcikListener) {
        this.onFilterClickListener = onFilterClcikListener;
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

}
