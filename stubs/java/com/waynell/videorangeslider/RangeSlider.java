// Stand-in for com.waynell.videorangeslider.RangeSlider (VideoRangeSlider by waynell): a two-thumb
// slider over ticks 0..tickCount that reports the selected tick range while a thumb is dragged.
package com.waynell.videorangeslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * XML attributes are passed only to View, so the real library's styled attributes for tick count,
 * colours and thumb drawables have no effect here. The track, range and thumbs are drawn with
 * fixed colours and sizes, plain circles standing in for the library's thumb drawables.
 */
public class RangeSlider extends View {
    public interface OnRangeChangeListener {
        void onRangeChange(RangeSlider view, int leftPinIndex, int rightPinIndex);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int tickCount;
    private int leftIndex;
    private int rightIndex;
    private boolean draggingLeft;
    private OnRangeChangeListener listener;

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(Color.parseColor("#F44336"));
        rangePaint.setStrokeWidth(6 * density);
        leftThumbPaint.setColor(Color.parseColor("#1976D2"));
        rightThumbPaint.setColor(Color.parseColor("#388E3C"));
    }

    /** Ticks run 0..count; the thumbs move to both ends. */
    public void setTickCount(int count) {
        tickCount = Math.max(0, count);
        leftIndex = 0;
        rightIndex = tickCount;
        invalidate();
    }

    public void setRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float xOf(int index) {
        float start = thumbRadius();
        float width = getWidth() - 2 * start;
        return tickCount == 0 ? start : start + width * index / tickCount;
    }

    private int indexAt(float x) {
        float start = thumbRadius();
        float width = getWidth() - 2 * start;
        if (tickCount == 0 || width <= 0) return 0;
        int index = Math.round((x - start) / width * tickCount);
        return Math.max(0, Math.min(tickCount, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = xOf(leftIndex);
        float right = xOf(rightIndex);
        canvas.drawLine(xOf(0), y, xOf(tickCount), y, trackPaint);
        canvas.drawLine(left, y, right, y, rangePaint);
        canvas.drawCircle(left, y, thumbRadius(), leftThumbPaint);
        canvas.drawCircle(right, y, thumbRadius(), rightThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(leftIndex));
                float toRight = Math.abs(x - xOf(rightIndex));
                // When both thumbs sit on the same tick, pick by the side of the touch.
                draggingLeft = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex));
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int index = indexAt(x);
                int newLeft = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
                int newRight = draggingLeft ? rightIndex : Math.max(index, leftIndex);
                if (newLeft != leftIndex || newRight != rightIndex) {
                    leftIndex = newLeft;
                    rightIndex = newRight;
                    invalidate();
                    if (listener != null) listener.onRangeChange(this, leftIndex, rightIndex);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
