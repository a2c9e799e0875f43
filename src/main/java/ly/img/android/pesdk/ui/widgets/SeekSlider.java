package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

/**
 * Horizontal value slider: a track from {@link #getMin()} to {@link #getMax()}, a filled part from
 * the neutral start point to the value, and a thumb. Dragging moves the value, rounded to
 * {@link #getSteps()} steps over the range (0: continuous) and pulled onto the snap value when it
 * is near. Listeners hear every change and the end of each drag.
 */
public class SeekSlider extends View {

    /**
     * Listener of a slider. Each method has an empty default, so an implementer overrides the
     * pair it uses: {@code onProgressChanged}/{@code onSeekEnded}, {@code onSeekChanged}/
     * {@code onSeekFinished} or {@code onProgressChanged}/{@code onStopTrackingTouch}.
     */
    public interface OnSeekChangeListener {
        /** The value changed (drag or code). */
        default void onProgressChanged(SeekSlider seekSlider, float value) {
        }

        /** The value changed (drag or code). */
        default void onSeekChanged(SeekSlider seekSlider, float value) {
        }

        /** A drag ended at this value. */
        default void onSeekEnded(SeekSlider seekSlider, float value) {
        }

        /** A drag ended at this value. */
        default void onSeekFinished(SeekSlider seekSlider, float value) {
        }

        /** A drag ended at this value. */
        default void onStopTrackingTouch(SeekSlider seekSlider, float value) {
        }
    }

    /** The same listener under the name of the touch-tracking pair. */
    public interface OnSeekBarChangeListener extends OnSeekChangeListener {
    }

    /** Share of the range within which a dragged value is pulled onto the snap value. */
    private static final float SNAP_DISTANCE = 0.03f;

    private float min = 0f;
    private float max = 1f;
    private float value = 0f;
    private float neutralStartPoint = 0f;
    private int steps = 0;
    @Nullable
    private Float snapValue = null;
    @Nullable
    private OnSeekChangeListener listener;
    @Nullable
    private Function1<Float, String> seekSliderLabelFkt;

    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekSlider(Context context) {
        this(context, null);
    }

    public SeekSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekSlider(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x40FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        fillPaint.setColor(0xFFFFFFFF);
        fillPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xFFFFFFFF);
        labelPaint.setColor(0xFFFFFFFF);
        labelPaint.setTextSize(12 * density);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSeekBarChangeListener(@Nullable OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    /** Sets both ends of the range; the value is kept inside it. */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        this.value = clamp(value);
        invalidate();
    }

    public float getValue() {
        return value;
    }

    /**
     * Sets the value shown (clamped into the range, no rounding to steps) and tells the
     * listener's change methods.
     */
    public void setValue(float value) {
        float clamped = clamp(value);
        if (clamped != this.value) {
            this.value = clamped;
            invalidate();
            dispatchChange();
        }
    }

    public int getSteps() {
        return steps;
    }

    /** Number of steps over the range a dragged value is rounded to; 0 or less is continuous. */
    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Nullable
    public Float getSnapValue() {
        return snapValue;
    }

    /** Value a drag is pulled onto when near it; null for none. */
    public void setSnapValue(@Nullable Float snapValue) {
        this.snapValue = snapValue;
    }

    /** Where the filled part of the track starts (for example 0 on a -1..1 range). */
    public void setNeutralStartPoint(float neutralStartPoint) {
        this.neutralStartPoint = neutralStartPoint;
        invalidate();
    }

    public float getNeutralStartPoint() {
        return neutralStartPoint;
    }

    @Nullable
    public Function1<Float, String> getSeekSliderLabelFkt() {
        return seekSliderLabelFkt;
    }

    /** Text drawn above the thumb for a value; null draws none. */
    public void setSeekSliderLabelFkt(@Nullable Function1<Float, String> seekSliderLabelFkt) {
        this.seekSliderLabelFkt = seekSliderLabelFkt;
        invalidate();
    }

    private float clamp(float v) {
        float lo = Math.min(min, max);
        float hi = Math.max(min, max);
        return Math.max(lo, Math.min(hi, v));
    }

    private float trackStart() {
        return getPaddingLeft() + 16 * density;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - 16 * density;
    }

    private float positionOf(float v) {
        float range = max - min;
        float relative = range == 0f ? 0f : (v - min) / range;
        return trackStart() + relative * (trackEnd() - trackStart());
    }

    /**
     * The value at a touch x: rounded to the steps, pulled onto the snap value when within
     * {@link #SNAP_DISTANCE} of the range.
     */
    protected float valueAt(float x) {
        float width = trackEnd() - trackStart();
        float relative = width <= 0f ? 0f : (x - trackStart()) / width;
        relative = Math.max(0f, Math.min(1f, relative));
        if (steps > 0) {
            relative = Math.round(relative * steps) / (float) steps;
        }
        float v = min + relative * (max - min);
        if (snapValue != null && Math.abs(v - snapValue) <= Math.abs(max - min) * SNAP_DISTANCE) {
            v = snapValue;
        }
        return clamp(v);
    }

    private void dispatchChange() {
        if (listener != null) {
            listener.onProgressChanged(this, value);
            listener.onSeekChanged(this, value);
        }
    }

    private void dispatchEnd() {
        if (listener != null) {
            listener.onSeekEnded(this, value);
            listener.onSeekFinished(this, value);
            listener.onStopTrackingTouch(this, value);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_MOVE:
                setValue(valueAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setValue(valueAt(event.getX()));
                dispatchEnd();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dispatchEnd();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(trackStart(), y, trackEnd(), y, trackPaint);
        float neutral = positionOf(clamp(neutralStartPoint));
        float thumb = positionOf(value);
        canvas.drawLine(Math.min(neutral, thumb), y, Math.max(neutral, thumb), y, fillPaint);
        canvas.drawCircle(thumb, y, 8 * density, thumbPaint);
        if (seekSliderLabelFkt != null) {
            String label = seekSliderLabelFkt.invoke(value);
            if (label != null) {
                canvas.drawText(label, thumb, y - 12 * density, labelPaint);
            }
        }
    }
}
