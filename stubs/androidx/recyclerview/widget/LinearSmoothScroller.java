// Stands in for androidx.recyclerview.widget.LinearSmoothScroller (recyclerview AAR): scrolls a list until the target item fits its box.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** Scrolls the least distance that brings the target item fully into the list, at 25 ms per inch. */
public class LinearSmoothScroller extends RecyclerView.SmoothScroller {
    public static final int SNAP_TO_START = -1;
    public static final int SNAP_TO_END = 1;
    public static final int SNAP_TO_ANY = 0;

    private static final float MILLISECONDS_PER_INCH = 25f;
    private final float mMillisPerPx;

    public LinearSmoothScroller(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mMillisPerPx = MILLISECONDS_PER_INCH / metrics.densityDpi;
    }

    /** Time in ms to scroll dx px. */
    protected int calculateTimeForScrolling(int dx) {
        return (int) Math.ceil(Math.abs(dx) * mMillisPerPx);
    }

    /**
     * How far the view must move so that it fits the box: to its start for SNAP_TO_START, to its
     * end for SNAP_TO_END, and for SNAP_TO_ANY the least move (0 when it already fits).
     */
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapPreference) {
            case SNAP_TO_START:
                return boxStart - viewStart;
            case SNAP_TO_END:
                return boxEnd - viewEnd;
            case SNAP_TO_ANY:
                int dtStart = boxStart - viewStart;
                if (dtStart > 0) return dtStart;
                int dtEnd = boxEnd - viewEnd;
                if (dtEnd < 0) return dtEnd;
                return 0;
            default:
                throw new IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_");
        }
    }

    @Override
    int[] calculateScroll(View view) {
        RecyclerView.LayoutManager lm = getLayoutManager();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int dx = 0;
        int dy = 0;
        if (lm.canScrollHorizontally()) {
            dx = -calculateDtToFit(view.getLeft() - lp.leftMargin, view.getRight() + lp.rightMargin,
                    lm.getPaddingLeft(), lm.getWidth() - lm.getPaddingRight(), SNAP_TO_ANY);
        }
        if (lm.canScrollVertically()) {
            dy = -calculateDtToFit(view.getTop() - lp.topMargin, view.getBottom() + lp.bottomMargin,
                    lm.getPaddingTop(), lm.getHeight() - lm.getPaddingBottom(), SNAP_TO_ANY);
        }
        return new int[]{dx, dy};
    }

    @Override
    int calculateDuration(int distance) {
        return calculateTimeForScrolling(distance);
    }
}
