package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Pair;
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView;

/**
 * Base of the editor's time sliders: a horizontal bar that maps a visible time range (nanoseconds)
 * onto its width, inside an inset at both ends that leaves room for the thumbs. It holds the theme
 * switches the subclasses draw by ({@link ThemeReader}) and whether the user may touch the
 * controls.
 */
public abstract class AbstractSeekSlider extends AbstractStateView {

    /**
     * Boolean theme switches of a slider: a value put here wins over the one the Context's theme
     * gives for the attribute.
     */
    public static class ThemeReader {
        @NonNull
        private final Context context;
        private final HashMap<Integer, Boolean> booleans = new HashMap<>();
        @Nullable
        private Runnable onChange;

        public ThemeReader(@NonNull Context context) {
            this.context = context;
        }

        void setOnChange(@Nullable Runnable onChange) {
            this.onChange = onChange;
        }

        public void put(int attribute, boolean value) {
            booleans.put(attribute, value);
            if (onChange != null) onChange.run();
        }

        public void setAttribute(int attribute, boolean value) {
            put(attribute, value);
        }

        @SafeVarargs
        public final void putBooleans(@NonNull Pair<Integer, Boolean>... values) {
            for (Pair<Integer, Boolean> value : values) {
                booleans.put(value.getFirst(), value.getSecond());
            }
            if (onChange != null) onChange.run();
        }

        /**
         * The value put for the attribute, else the theme's, else the given default.
         */
        public boolean getBoolean(int attribute, boolean defaultValue) {
            Boolean value = booleans.get(attribute);
            if (value != null) return value;
            TypedValue typedValue = new TypedValue();
            if (attribute != 0 && context.getTheme().resolveAttribute(attribute, typedValue, true)
                    && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
                return typedValue.data != 0;
            }
            return defaultValue;
        }
    }

    /** Room left at each end of the bar for a thumb, in dp. */
    protected static final float THUMB_INSET_DP = 16f;

    @NonNull
    public final ThemeReader themeReader;

    private boolean controlsEnabled = true;

    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint positionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractSeekSlider(@NonNull Context context) {
        this(context, null, 0);
    }

    public AbstractSeekSlider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSeekSlider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        themeReader = new ThemeReader(context);
        themeReader.setOnChange(this::postInvalidate);
        barPaint.setColor(0x66FFFFFF);
        rangePaint.setColor(0x99FFC107);
        thumbPaint.setColor(0xFFFFFFFF);
        positionPaint.setColor(0xFFFF5252);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(10f * uiDensity);
    }

    /**
     * False keeps the user from moving the thumbs (they still follow the state).
     */
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        postInvalidate();
    }

    public boolean isControlsEnabled() {
        return controlsEnabled;
    }

    /** Left end of the bar in view pixels. */
    protected float getBarLeft() {
        return getPaddingLeft() + THUMB_INSET_DP * uiDensity;
    }

    /** Right end of the bar in view pixels. */
    protected float getBarRight() {
        return Math.max(getBarLeft() + 1f, getWidth() - getPaddingRight() - THUMB_INSET_DP * uiDensity);
    }

    /** The first time the bar shows. */
    protected abstract long getVisibleStartTime();

    /** The last time the bar shows. */
    protected abstract long getVisibleEndTime();

    /** The x of a time on the bar (times outside the visible range land beyond its ends). */
    protected float timeToX(long timeInNano) {
        long start = getVisibleStartTime();
        long length = Math.max(1L, getVisibleEndTime() - start);
        return getBarLeft() + (getBarRight() - getBarLeft()) * (float) ((timeInNano - start) / (double) length);
    }

    /** The time at an x on the bar, limited to the visible range. */
    protected long xToTime(float x) {
        long start = getVisibleStartTime();
        long length = Math.max(0L, getVisibleEndTime() - start);
        double ratio = (x - getBarLeft()) / (double) (getBarRight() - getBarLeft());
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        return start + Math.round(length * ratio);
    }

    /**
     * A time label: minutes and seconds, with tenths below ten seconds ("0:07.4", "1:05").
     */
    public String formatTime(long timeValue) {
        long value = Math.max(0L, timeValue);
        long tenths = value / 100_000_000L;
        long seconds = tenths / 10;
        if (seconds < 10) {
            return String.format(Locale.ROOT, "0:%02d.%d", seconds, tenths % 10);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
