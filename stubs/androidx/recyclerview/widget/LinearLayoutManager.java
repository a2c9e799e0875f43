// Stands in for androidx.recyclerview.widget.LinearLayoutManager (recyclerview AAR): places all items in one row or column, scrolled by an offset.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Places items one after another along its orientation. Every item is laid out; the scroll offset
 * says how far the content is moved towards the start.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    int mOrientation;
    /** Content px scrolled out at the start. */
    int mScrollOffset;
    private int mContentLength;
    private int mPendingPosition = RecyclerView.NO_POSITION;
    private int mPendingOffset;
    private boolean mItemPrefetchEnabled = true;
    private int mInitialPrefetchItemCount = 2;

    /** Start of each line along the main axis, in content coordinates; one more entry for the end. */
    private int[] mLineStarts = new int[1];

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        setOrientation(orientation);
        // Reverse layout throws here, unlike the library's LinearLayoutManager, which accepts
        // reverseLayout and lays items out from the end.
        if (reverseLayout) throw new UnsupportedOperationException("reverse layout is not supported");
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        if (orientation == mOrientation) return;
        mOrientation = orientation;
        mScrollOffset = 0;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    /** Every item is laid out anyway, so nothing is fetched ahead; the flag is only kept. */
    public void setItemPrefetchEnabled(boolean enabled) {
        mItemPrefetchEnabled = enabled;
    }

    public boolean isItemPrefetchEnabled() {
        return mItemPrefetchEnabled;
    }

    /** Kept for the same reason as {@link #setItemPrefetchEnabled(boolean)}. */
    public void setInitialPrefetchItemCount(int itemCount) {
        mInitialPrefetchItemCount = itemCount;
    }

    public int getInitialPrefetchItemCount() {
        return mInitialPrefetchItemCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    /** Items per line across the main axis; 1 here, the span count in a grid. */
    int getSpans() {
        return 1;
    }

    private boolean horizontal() {
        return mOrientation == HORIZONTAL;
    }

    private int paddingStart() {
        return horizontal() ? getPaddingLeft() : getPaddingTop();
    }

    private int paddingEnd() {
        return horizontal() ? getPaddingRight() : getPaddingBottom();
    }

    private int crossPaddingStart() {
        return horizontal() ? getPaddingTop() : getPaddingLeft();
    }

    private int crossPadding() {
        return horizontal() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
    }

    /** Visible length along the main axis, inside the padding. */
    private int viewport() {
        return (horizontal() ? getWidth() : getHeight()) - paddingStart() - paddingEnd();
    }

    private int maxScroll() {
        return Math.max(0, mContentLength - viewport());
    }

    private static int mainMargins(ViewGroup.MarginLayoutParams lp, boolean horizontal) {
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    private static int crossMargins(ViewGroup.MarginLayoutParams lp, boolean horizontal) {
        return horizontal ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
    }

    /**
     * Every child is measured, in lines of getSpans() items, and the line starts are kept in
     * mLineStarts for layoutChildren; the library's LinearLayoutManager measures only the children
     * that fill the visible area, and recycles the rest as it scrolls.
     */
    @Override
    void measure(int widthSpec, int heightSpec) {
        RecyclerView rv = mRecyclerView;
        boolean h = horizontal();
        int mainSpec = h ? widthSpec : heightSpec;
        int crossSpec = h ? heightSpec : widthSpec;
        int mainPadding = h ? rv.getPaddingLeft() + rv.getPaddingRight() : rv.getPaddingTop() + rv.getPaddingBottom();
        int crossPad = crossPadding();
        int mainMode = MeasureSpec.getMode(mainSpec);
        int mainAvail = Math.max(0, MeasureSpec.getSize(mainSpec) - mainPadding);
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        int spans = getSpans();
        // The cell is the cross size divided by the span count with the remainder dropped, so 100
        // px over 3 spans gives 33 px cells and leaves 1 px empty; the library's GridLayoutManager
        // spreads the remainder so that cells differ by at most 1 px.
        int cell = spans > 1 ? crossAvail / spans : crossAvail;

        int count = rv.getChildCount();
        int lines = (count + spans - 1) / spans;
        if (mLineStarts.length < lines + 1) mLineStarts = new int[lines + 1];
        int content = 0;
        int crossContent = 0;
        for (int line = 0; line < lines; line++) {
            mLineStarts[line] = content;
            int lineMain = 0;
            int lineCross = 0;
            for (int i = line * spans; i < Math.min(count, (line + 1) * spans); i++) {
                View child = rv.getChildAt(i);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int mainSize = h ? lp.width : lp.height;
                int childMain;
                if (mainSize >= 0) {
                    childMain = MeasureSpec.makeMeasureSpec(mainSize, MeasureSpec.EXACTLY);
                } else if (mainSize == ViewGroup.LayoutParams.MATCH_PARENT && mainMode != MeasureSpec.UNSPECIFIED) {
                    childMain = MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainMargins(lp, h)), MeasureSpec.EXACTLY);
                } else {
                    childMain = MeasureSpec.makeMeasureSpec(mainAvail, MeasureSpec.UNSPECIFIED);
                }
                int childCross = ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, crossMode),
                        crossMargins(lp, h), h ? lp.height : lp.width);
                if (h) child.measure(childMain, childCross);
                else child.measure(childCross, childMain);
                lineMain = Math.max(lineMain, (h ? child.getMeasuredWidth() : child.getMeasuredHeight()) + mainMargins(lp, h));
                lineCross += (h ? child.getMeasuredHeight() : child.getMeasuredWidth()) + crossMargins(lp, h);
            }
            content += lineMain;
            crossContent = Math.max(crossContent, spans > 1 && crossMode != MeasureSpec.UNSPECIFIED ? crossAvail : lineCross);
        }
        mLineStarts[lines] = content;
        mContentLength = content;

        int mainMeasured = RecyclerView.chooseSize(mainSpec, content + mainPadding, 0);
        int crossMeasured = RecyclerView.chooseSize(crossSpec, crossContent + crossPad, 0);
        rv.setMeasuredSize(h ? mainMeasured : crossMeasured, h ? crossMeasured : mainMeasured);
    }

    @Override
    void layoutChildren() {
        RecyclerView rv = mRecyclerView;
        boolean h = horizontal();
        int count = rv.getChildCount();
        int spans = getSpans();
        int lines = (count + spans - 1) / spans;
        if (mLineStarts.length < lines + 1) return;
        if (mPendingPosition != RecyclerView.NO_POSITION && mPendingPosition < count) {
            mScrollOffset = mLineStarts[mPendingPosition / spans] - mPendingOffset;
        }
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll()));
        int crossAvail = (h ? rv.getHeight() : rv.getWidth()) - crossPadding();
        int cell = spans > 1 ? crossAvail / spans : crossAvail;
        for (int i = 0; i < count; i++) {
            View child = rv.getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int line = i / spans;
            int main = paddingStart() + mLineStarts[line] - mScrollOffset + (h ? lp.leftMargin : lp.topMargin);
            int cross = crossPaddingStart() + (spans > 1 ? (i % spans) * cell : 0) + (h ? lp.topMargin : lp.leftMargin);
            int w = child.getMeasuredWidth();
            int ht = child.getMeasuredHeight();
            if (h) child.layout(main, cross, main + w, cross + ht);
            else child.layout(cross, main, cross + w, main + ht);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        mPendingPosition = RecyclerView.NO_POSITION;
        mPendingOffset = 0;
    }

    /**
     * Scrolling only offsets the children that are already placed, since all of them are laid out;
     * the library's version also lays out items entering the viewport and recycles those that
     * leave it.
     */
    @Override
    int scrollBy(int delta) {
        int target = Math.max(0, Math.min(mScrollOffset + delta, maxScroll()));
        int consumed = target - mScrollOffset;
        if (consumed == 0) return 0;
        mScrollOffset = target;
        RecyclerView rv = mRecyclerView;
        for (int i = rv.getChildCount() - 1; i >= 0; i--) {
            View child = rv.getChildAt(i);
            if (horizontal()) child.offsetLeftAndRight(-consumed);
            else child.offsetTopAndBottom(-consumed);
        }
        return consumed;
    }

    @Override
    boolean canScrollFurther(int direction) {
        return direction < 0 ? mScrollOffset > 0 : mScrollOffset < maxScroll();
    }

    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    /**
     * Scrolls so that the item at position starts offset px after the start padding (clamped
     * so that no space is left past either end).
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        mPendingPosition = position;
        mPendingOffset = offset;
        if (mRecyclerView != null) mRecyclerView.requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public int findFirstVisibleItemPosition() {
        return findVisible(true, false);
    }

    public int findFirstCompletelyVisibleItemPosition() {
        return findVisible(true, true);
    }

    public int findLastVisibleItemPosition() {
        return findVisible(false, false);
    }

    public int findLastCompletelyVisibleItemPosition() {
        return findVisible(false, true);
    }

    /** Adapter position of the first or last child inside the padded box; NO_POSITION without children. */
    private int findVisible(boolean first, boolean completely) {
        RecyclerView rv = mRecyclerView;
        if (rv == null) return RecyclerView.NO_POSITION;
        int count = rv.getChildCount();
        int boxStart = paddingStart();
        int boxEnd = boxStart + viewport();
        for (int k = 0; k < count; k++) {
            int i = first ? k : count - 1 - k;
            View child = rv.getChildAt(i);
            int start = horizontal() ? child.getLeft() : child.getTop();
            int end = horizontal() ? child.getRight() : child.getBottom();
            boolean visible = completely ? start >= boxStart && end <= boxEnd : start < boxEnd && end > boxStart;
            if (visible) {
                RecyclerView.ViewHolder holder = holderOf(child);
                return holder == null ? RecyclerView.NO_POSITION : holder.getLayoutPosition();
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Nullable
    private RecyclerView.ViewHolder holderOf(View child) {
        for (int i = 0; i < mRecyclerView.holderCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.holderAt(i);
            if (holder != null && holder.itemView == child) return holder;
        }
        return null;
    }
}
