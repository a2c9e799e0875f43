package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * A plain container view of the editor (tab bars, pagers, square boxes): a FrameLayout that knows
 * the display density of its context, for views that size themselves in dp.
 */
public abstract class AbstractView extends FrameLayout {

    protected final float uiDensity;

    public AbstractView(@Nullable Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiDensity = context != null ? context.getResources().getDisplayMetrics().density : 1f;
    }

    public float getUiDensity() {
        return uiDensity;
    }
}
