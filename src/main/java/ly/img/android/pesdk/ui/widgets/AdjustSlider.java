package ly.img.android.pesdk.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Horizontal slider between a min and a max with a neutral mark at zero (or at min when zero lies
 * outside the range). Dragging moves the value by the distance moved, relative to the value at the
 * touch down; a tap without movement leaves it unchanged.
 *
 * The listener hears every change: while dragging with finish false, and once more with finish true
 * when the finger is lifted. A change made by {@link #setValue(float)} is told as finished.
 */
public class AdjustSlider extends View {

    /**
     * Listener of value changes.
     */
    public interface a_2 {
        /**
         * @param slider   the slider that changed
         * @param value    the new value, within min..max
         * @param finish   true when the change is complete (finger lifted or set from code)
         */
        void a(AdjustSlider slider, float value, boolean finish);
    }

    private float min = 0f;
    private float max = 1f;
    private float value = 0f;

    @Nullable
    private a_2 changeListener;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX;
    private float downValue;
    private boolean dragging = false;

    public AdjustSlider(Context context) {
        this(context, null);
    }

    public AdjustSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.argb(128, 255, 255, 255));
        trackPaint.setStrokeWidth(density);
        activePaint.setColor(Color.WHITE);
        activePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public float getMin() {
        return min;
    }

    /**
     * Sets the lower end; a value below it is raised to it.
     */
    public void setMin(float min) {
        this.min = min;
        if (max < min) max = min;
        setValue(value);
        invalidate();
    }

    public float getMax() {
        return max;
    }

    /**
     * Sets the upper end; a value above it is lowered to it.
     */
    public void setMax(float max) {
        this.max = max;
        if (min > max) min = max;
        setValue(value);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value, limited to min..max. The listener hears it (as finished) only if it changed.
     */
    public void setValue(float value) {
        if (changeValue(value) && !dragging) {
            dispatchChange(true);
        }
    }

    public void setChangeListener(@Nullable a_2 listener) {
        this.changeListener = listener;
    }

    private boolean changeValue(float newValue) {
        float limited = Math.max(min, Math.min(max, newValue));
        if (limited == value) return false;
        value = limited;
        invalidate();
        return true;
    }

    private void dispatchChange(boolean finish) {
        if (changeListener != null) {
            changeListener.a(this, value, finish);
        }
    }

    /**
     * The width of the whole range in pixels: the inner width of the view.
     */
    private float rangeWidth() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float xOf(float v) {
        float range = max - min;
        float relative = range == 0f ? 0f : (v - min) / range;
        return getPaddingLeft() + relative * rangeWidth();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downValue = value;
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging && changeValue(downValue + (event.getX() - downX) / rangeWidth() * (max - min))) {
                    dispatchChange(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    changeValue(downValue + (event.getX() - downX) / rangeWidth() * (max - min));
                    dispatchChange(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = getPaddingLeft();
        float right = left + rangeWidth();
        canvas.drawLine(left, centerY, right, centerY, trackPaint);

        float neutral = (min <= 0f && max >= 0f) ? 0f : min;
        float neutralX = xOf(neutral);
        float valueX = xOf(value);
        canvas.drawLine(neutralX, centerY - 4 * density, neutralX, centerY + 4 * density, trackPaint);
        canvas.drawLine(neutralX, centerY, valueX, centerY, activePaint);
        canvas.drawCircle(valueX, centerY, 6 * density, activePaint);
        canvas.drawText(String.valueOf(Math.round(value)), valueX, centerY - 10 * density, textPaint);
    }
}
