// Stands in for androidx.recyclerview.widget.GridLayoutManager (recyclerview AAR): places items in lines of spanCount equal cells.
package androidx.recyclerview.widget;

import android.content.Context;

/** A vertical (by default) grid: each line holds spanCount items, each in an equal share of the cross axis. */
public class GridLayoutManager extends LinearLayoutManager {
    private int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setSpanCount(spanCount);
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        mSpanCount = spanCount;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    @Override
    int getSpans() {
        return mSpanCount;
    }
}
