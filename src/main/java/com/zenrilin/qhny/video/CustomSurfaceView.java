package com.zenrilin.qhny.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import com.hikvision.sdk.net.bean.CustomRect;

/**
 * 播放窗口: the SurfaceView the SDK plays into. While an OnZoomListener is set (electronic zoom on),
 * a pinch zooms in or out around the fingers and a drag moves the zoomed part; each change is told
 * as (the whole window, the part of it to show), in the view's pixels.
 */
public class CustomSurfaceView extends SurfaceView {
    private static final float MAX_SCALE = 8f;

    private OnZoomListener onZoomListener;
    private final ScaleGestureDetector scaleDetector;
    /** 放大倍数 and the left/top of the part shown */
    private float scale = 1f;
    private float left, top;
    private float lastX, lastY;

    public interface OnZoomListener {
        void onZoomChange(CustomRect oldRect, CustomRect newRect);
    }

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // the point under the fingers stays where it is
                left += detector.getFocusX() / scale - detector.getFocusX() / newScale;
                top += detector.getFocusY() / scale - detector.getFocusY() / newScale;
                scale = newScale;
                zoomChanged();
                return true;
            }
        });
    }

    /** null switches the zoom off and shows the whole picture again. */
    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
        if (onZoomListener == null) {
            scale = 1f;
            left = 0;
            top = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onZoomListener == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && scale > 1f) {
                    left -= (event.getX() - lastX) / scale;
                    top -= (event.getY() - lastY) / scale;
                    zoomChanged();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void zoomChanged() {
        int width = getWidth();
        int height = getHeight();
        left = Math.max(0, Math.min(left, width - width / scale));
        top = Math.max(0, Math.min(top, height - height / scale));
        onZoomListener.onZoomChange(new CustomRect(0, 0, width, height),
                new CustomRect(left, top, left + width / scale, top + height / scale));
    }
}
