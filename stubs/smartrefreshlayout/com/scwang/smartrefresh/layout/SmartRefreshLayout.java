/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
 * serves: a layout around one content view (its only XML child). A pull down while the content is
 * at its top shows a text header and, released past it, calls onRefresh; a pull up while the
 * content is at its end does the same with a footer and onLoadMore. With auto load more on,
 * scrolling the content to its end also calls onLoadMore. finishRefresh/finishLoadMore put the
 * content back.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    // height of the header and footer, also the pull needed to start a refresh or load
    private final int edgeHeight;
    private int state = IDLE;
    private float downY;
    private float startY;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean contentAtEnd = true;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private ValueAnimator animator;

    // Auto load more: fires when the content goes from "can scroll further down" to "at its end".
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContent();
            boolean atEnd = content == null || !content.canScrollVertically(1);
            if (atEnd && !contentAtEnd && state == IDLE && enableAutoLoadMore && canLoadMore()
                    && content.canScrollVertically(-1)) {
                startLoadMore();
            }
            contentAtEnd = atEnd;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeHeight = Math.round(60 * getResources().getDisplayMetrics().density);
        header = makeEdge("下拉刷新");
        footer = makeEdge("上拉加载更多");
    }

    private TextView makeEdge(String text) {
        TextView edge = new TextView(getContext());
        edge.setText(text);
        edge.setGravity(Gravity.CENTER);
        edge.setTextColor(Color.GRAY);
        edge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(edge);
        return edge;
    }

    /** The content view: the first child after the header and footer. */
    private View getContent() {
        // Only the child at index 2 counts as content: the constructor adds the header and footer
        // first, so this is the first child from XML. Any later child is never measured or laid
        // out here, whereas the library takes up to three XML children as header, content and
        // footer.
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width += content.getMeasuredWidth();
            height += content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        int edgeWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int edgeHeightSpec = MeasureSpec.makeMeasureSpec(edgeHeight, MeasureSpec.EXACTLY);
        header.measure(edgeWidth, edgeHeightSpec);
        footer.measure(edgeWidth, edgeHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        // Header above and footer below the visible area; scrolling the layout reveals them.
        header.layout(left, top - edgeHeight, right, top);
        footer.layout(left, bottom, right, bottom + edgeHeight);
    }

    private boolean canLoadMore() {
        return enableLoadMore && onLoadMoreListener != null;
    }

    /** Follows the gesture; true once it is a vertical pull past the touch slop at an edge. */
    private boolean trackPull(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE && state == IDLE) {
            float dy = ev.getY() - downY;
            View content = getContent();
            if (dy > touchSlop && onRefreshListener != null
                    && (content == null || !content.canScrollVertically(-1))) {
                state = PULL_DOWN;
            } else if (dy < -touchSlop && canLoadMore()
                    && (content == null || !content.canScrollVertically(1))) {
                state = PULL_UP;
            } else {
                return false;
            }
            startY = ev.getY();
            if (animator != null) {
                animator.cancel();
            }
        }
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pulling = trackPull(ev);
        int action = ev.getActionMasked();
        if (pulling && action == MotionEvent.ACTION_MOVE) {
            // The content follows half the finger's distance.
            int distance = (int) ((ev.getY() - startY) / 2);
            if (state == PULL_DOWN) {
                scrollTo(0, -Math.max(0, distance));
                header.setText(distance >= edgeHeight ? "释放立即刷新" : "下拉刷新");
            } else {
                scrollTo(0, Math.max(0, -distance));
                footer.setText(-distance >= edgeHeight ? "释放立即加载" : "上拉加载更多");
            }
        } else if (pulling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            boolean released = action == MotionEvent.ACTION_UP;
            if (released && state == PULL_DOWN && -getScrollY() >= edgeHeight) {
                state = REFRESHING;
                header.setText("正在刷新...");
                moveTo(-edgeHeight);
                onRefreshListener.onRefresh(this);
            } else if (released && state == PULL_UP && getScrollY() >= edgeHeight) {
                startLoadMore();
            } else {
                state = IDLE;
                moveTo(0);
            }
        }
        // Take the gesture from a DOWN no child wanted, so a pull can still start.
        return pulling || action == MotionEvent.ACTION_DOWN;
    }

    private void startLoadMore() {
        state = LOADING;
        footer.setText("正在加载...");
        moveTo(edgeHeight);
        onLoadMoreListener.onLoadMore(this);
    }

    private void moveTo(int scrollY) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollY(), scrollY).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    @Override
    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            header.setText("下拉刷新");
            moveTo(0);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            footer.setText("上拉加载更多");
            moveTo(0);
        }
    }
}
