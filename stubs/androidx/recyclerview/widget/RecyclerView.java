// Stands in for androidx.recyclerview.widget.RecyclerView (recyclerview AAR): creates, binds and lays out every adapter item eagerly; scrolls, flings and smooth-scrolls.
package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A scrolling list whose children are the item views of its {@link Adapter}, placed by its
 * {@link LayoutManager}. Every item is created and bound (lists here are short); scrolling moves
 * the laid-out children.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int MAX_POOLED_PER_TYPE = 5;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();

    /** Holders by adapter position; null where an item is not created yet. */
    final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final SparseArray<ArrayDeque<ViewHolder>> mPool = new SparseArray<>();
    private final List<ViewHolder> mAdded = new ArrayList<>();
    private boolean mStructureChanged;
    private boolean mFirstLayoutDone;
    private boolean mInLayout;

    final State mState = new State();
    private final DataObserver mObserver = new DataObserver();

    private final OverScroller mScroller;
    private final Flinger mFlinger = new Flinger();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mDragging;
    private float mDownX, mDownY, mLastX, mLastY;

    public RecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
        // Drawing is always switched off and no edge glow is drawn on overscroll, unlike the
        // library, which turns drawing off only when the overscroll mode is OVER_SCROLL_NEVER and
        // otherwise draws edge effects.
        setWillNotDraw(true);
        if (attrs != null) {
            createLayoutManagerFromAttributes(context, attrs);
        }
    }

    /** Reads {@code app:layoutManager} (with {@code android:orientation} and {@code app:spanCount}) as the XML form does. */
    private void createLayoutManagerFromAttributes(Context context, AttributeSet attrs) {
        String name = attrs.getAttributeValue(APP_NS, "layoutManager");
        if (name == null || name.trim().isEmpty()) return;
        name = name.trim();
        if (name.startsWith(".")) {
            name = context.getPackageName() + name;
        } else if (!name.contains(".")) {
            name = RecyclerView.class.getPackage().getName() + "." + name;
        }
        LayoutManager manager;
        try {
            Class<? extends LayoutManager> type = Class.forName(name, false, context.getClassLoader()).asSubclass(LayoutManager.class);
            // Only a public constructor that takes a single Context is tried, and only orientation
            // and spanCount are read back. The library tries the (Context, AttributeSet, int, int)
            // constructor first, falls back to a no-argument one, and also reads reverseLayout and
            // stackFromEnd.
            manager = type.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Unable to create layout manager " + name, e);
        }
        if (manager instanceof LinearLayoutManager) {
            int orientation = attrs.getAttributeIntValue(ANDROID_NS, "orientation", VERTICAL);
            ((LinearLayoutManager) manager).setOrientation(orientation);
        }
        if (manager instanceof GridLayoutManager) {
            int spans = attrs.getAttributeIntValue(APP_NS, "spanCount", 1);
            ((GridLayoutManager) manager).setSpanCount(spans);
        }
        setLayoutManager(manager);
    }

    // ---------------------------------------------------------------- adapter and layout manager

    public void setAdapter(@Nullable Adapter adapter) {
        stopScroll();
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder holder : mHolders) {
            if (holder != null) dropHolder(holder, false);
        }
        mHolders.clear();
        mPool.clear();
        mAdded.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
            for (int i = adapter.getItemCount(); i > 0; i--) mHolders.add(null);
        }
        mFirstLayoutDone = false;
        requestLayout();
    }

    @Nullable
    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(@Nullable LayoutManager layout) {
        if (layout == mLayout) return;
        stopScroll();
        if (mLayout != null) mLayout.mRecyclerView = null;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
            }
            layout.mRecyclerView = this;
        }
        mLayout = layout;
        requestLayout();
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setItemAnimator(@Nullable ItemAnimator animator) {
        if (mItemAnimator != null) mItemAnimator.endAnimations();
        mItemAnimator = animator;
    }

    @Nullable
    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    // ---------------------------------------------------------------- holders

    /** Makes the children match the adapter: creates, re-binds and orders the item views. */
    void fillHolders() {
        // Every adapter position gets a holder and an attached child view, unlike the library,
        // which creates and binds only the items its layout manager needs to fill the visible
        // area.
        if (mAdapter == null) return;
        int count = mAdapter.getItemCount();
        if (count != mHolders.size()) {
            // The adapter changed without telling; treat it as a data set change.
            mObserver.onChanged();
        }
        for (int i = 0; i < count; i++) {
            ViewHolder holder = mHolders.get(i);
            int type = mAdapter.getItemViewType(i);
            if (holder != null && holder.mItemViewType != type) {
                dropHolder(holder, true);
                holder = null;
            }
            if (holder == null) {
                ArrayDeque<ViewHolder> pooled = mPool.get(type);
                holder = pooled != null ? pooled.poll() : null;
                if (holder == null) holder = mAdapter.createViewHolder(this, type);
                holder.mOwner = this;
                mHolders.set(i, holder);
                mAdapter.bindViewHolder(holder, i);
                View view = holder.itemView;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (!checkLayoutParams(lp)) {
                    lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
                }
                addViewInLayout(view, -1, lp, true);
                mAdapter.onViewAttachedToWindow(holder);
                if (mFirstLayoutDone) mAdded.add(holder);
            } else if (holder.mNeedsBind) {
                mAdapter.bindViewHolder(holder, i);
            }
            holder.mLayoutPosition = i;
        }
        boolean ordered = getChildCount() == count;
        for (int i = 0; ordered && i < count; i++) {
            ordered = getChildAt(i) == mHolders.get(i).itemView;
        }
        if (!ordered) {
            detachAllViewsFromParent();
            for (int i = 0; i < count; i++) {
                View view = mHolders.get(i).itemView;
                attachViewToParent(view, i, view.getLayoutParams());
            }
        }
    }

    /** Takes a holder's view out of the list and keeps the holder for reuse. */
    private void dropHolder(ViewHolder holder, boolean pool) {
        if (holder.itemView.getParent() == this) {
            if (mInLayout) removeViewInLayout(holder.itemView);
            else removeView(holder.itemView);
            if (mAdapter != null) mAdapter.onViewDetachedFromWindow(holder);
        }
        if (mItemAnimator != null) mItemAnimator.endAnimation(holder);
        if (mAdapter != null) mAdapter.onViewRecycled(holder);
        mAdded.remove(holder);
        holder.mOwner = null;
        holder.mPosition = NO_POSITION;
        holder.mLayoutPosition = NO_POSITION;
        holder.mPayloads.clear();
        holder.mNeedsBind = true;
        holder.mFullBind = true;
        if (pool) {
            ArrayDeque<ViewHolder> pooled = mPool.get(holder.mItemViewType);
            if (pooled == null) mPool.put(holder.mItemViewType, pooled = new ArrayDeque<>());
            if (pooled.size() < MAX_POOLED_PER_TYPE) pooled.add(holder);
        }
    }

    int holderCount() {
        return mHolders.size();
    }

    @Nullable
    ViewHolder holderAt(int position) {
        return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
    }

    private final class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            for (ViewHolder holder : mHolders) {
                if (holder == null) continue;
                holder.mNeedsBind = true;
                holder.mFullBind = true;
                holder.mPayloads.clear();
            }
            int count = mAdapter.getItemCount();
            while (mHolders.size() > count) {
                ViewHolder holder = mHolders.remove(mHolders.size() - 1);
                if (holder != null) dropHolder(holder, true);
            }
            while (mHolders.size() < count) mHolders.add(null);
            changed();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            for (int i = positionStart; i < positionStart + itemCount && i < mHolders.size(); i++) {
                ViewHolder holder = mHolders.get(i);
                if (holder == null) continue;
                if (payload == null) {
                    // A change without payload re-binds in full.
                    holder.mPayloads.clear();
                    holder.mFullBind = true;
                } else if (!holder.mFullBind) {
                    holder.mPayloads.add(payload);
                }
                // A changed item is re-bound in place on the next layout with no change animation,
                // whereas the library's default animator can cross-fade the old and new contents.
                holder.mNeedsBind = true;
            }
            changed();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mHolders.addAll(positionStart, Collections.nCopies(itemCount, (ViewHolder) null));
            mStructureChanged = true;
            changed();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                // A removed item's view leaves at once, with no remove animation; the library
                // keeps it long enough for its item animator to fade it out.
                ViewHolder holder = mHolders.remove(positionStart);
                if (holder != null) dropHolder(holder, true);
            }
            mStructureChanged = true;
            changed();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (itemCount != 1) throw new IllegalArgumentException("Moving more than 1 item is not supported");
            mHolders.add(toPosition, mHolders.remove(fromPosition));
            mStructureChanged = true;
            changed();
        }

        private void changed() {
            requestLayout();
            invalidate();
        }
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(
                    chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                    chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()));
            return;
        }
        mInLayout = true;
        try {
            fillHolders();
            mLayout.measure(widthSpec, heightSpec);
        } finally {
            mInLayout = false;
        }
    }

    /** Lets the layout manager set the measured size. */
    void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    static int chooseSize(int spec, int desired, int min) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return Math.min(size, Math.max(desired, min));
            default:
                return Math.max(desired, min);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null || mAdapter == null) return;
        Map<ViewHolder, int[]> before = null;
        if (mStructureChanged && mFirstLayoutDone && mItemAnimator != null) {
            before = new IdentityHashMap<>();
            for (ViewHolder holder : mHolders) {
                if (holder != null && holder.itemView.getParent() == this && !mAdded.contains(holder)) {
                    before.put(holder, new int[]{holder.itemView.getLeft(), holder.itemView.getTop()});
                }
            }
        }
        mInLayout = true;
        try {
            fillHolders();
            mState.mItemCount = mAdapter.getItemCount();
            mLayout.layoutChildren();
        } finally {
            mInLayout = false;
        }
        mFirstLayoutDone = true;
        mStructureChanged = false;
        if (mItemAnimator != null) {
            for (ViewHolder holder : mAdded) mItemAnimator.animateAdd(holder);
            if (before != null) {
                for (Map.Entry<ViewHolder, int[]> e : before.entrySet()) {
                    View v = e.getKey().itemView;
                    int[] from = e.getValue();
                    if (from[0] != v.getLeft() || from[1] != v.getTop()) {
                        mItemAnimator.animateMove(e.getKey(), from[0], from[1], v.getLeft(), v.getTop());
                    }
                }
            }
        }
        mAdded.clear();
        mLayout.onLayoutCompleted(mState);
        mLayout.startPendingSmoothScroll();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mLayout != null ? mLayout.generateDefaultLayoutParams()
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    // ---------------------------------------------------------------- scrolling

    public void scrollToPosition(int position) {
        stopScroll();
        if (mLayout != null) mLayout.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        if (mLayout != null) mLayout.smoothScrollToPosition(this, mState, position);
    }

    /** Scrolls the content (not the view) through the layout manager. */
    @Override
    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    /** Returns whether any distance was consumed. */
    boolean scrollByInternal(int dx, int dy) {
        // The distance goes straight to the layout manager, and no nested-scrolling parent is
        // offered any of it, unlike the library.
        if (mLayout == null) return false;
        int consumed = 0;
        if (mLayout.canScrollHorizontally() && dx != 0) consumed += mLayout.scrollBy(dx);
        if (mLayout.canScrollVertically() && dy != 0) consumed += mLayout.scrollBy(dy);
        if (consumed != 0) {
            invalidate();
            awakenScrollBars();
        }
        return consumed != 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return mLayout != null && mLayout.canScrollHorizontally() && mLayout.canScrollFurther(direction);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return mLayout != null && mLayout.canScrollVertically() && mLayout.canScrollFurther(direction);
    }

    /**
     * Starts a fling with the given velocities (px/s); velocities across the scroll axis or below
     * the system minimum are dropped. Returns whether a fling started.
     */
    public boolean fling(int velocityX, int velocityY) {
        if (mLayout == null) return false;
        if (!mLayout.canScrollHorizontally() || Math.abs(velocityX) < mMinFlingVelocity) velocityX = 0;
        if (!mLayout.canScrollVertically() || Math.abs(velocityY) < mMinFlingVelocity) velocityY = 0;
        if (velocityX == 0 && velocityY == 0) return false;
        velocityX = Math.max(-mMaxFlingVelocity, Math.min(velocityX, mMaxFlingVelocity));
        velocityY = Math.max(-mMaxFlingVelocity, Math.min(velocityY, mMaxFlingVelocity));
        mFlinger.start(velocityX, velocityY);
        return true;
    }

    public void stopScroll() {
        mFlinger.stop();
        if (mLayout != null) mLayout.stopSmoothScroller();
    }

    private final class Flinger implements Runnable {
        private int mLastX, mLastY;

        void start(int vx, int vy) {
            stop();
            mLastX = 0;
            mLastY = 0;
            mScroller.fling(0, 0, vx, vy, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postOnAnimation(this);
        }

        void stop() {
            removeCallbacks(this);
            mScroller.abortAnimation();
        }

        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) return;
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            boolean moved = scrollByInternal(x - mLastX, y - mLastY);
            mLastX = x;
            mLastY = y;
            if (moved && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                mScroller.abortAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (mLayout == null) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                mDragging = !mScroller.isFinished();
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && beyondSlop(e)) {
                    mDragging = true;
                    mLastX = e.getX();
                    mLastY = e.getY();
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private boolean beyondSlop(MotionEvent e) {
        return (mLayout.canScrollHorizontally() && Math.abs(e.getX() - mDownX) > mTouchSlop)
                || (mLayout.canScrollVertically() && Math.abs(e.getY() - mDownY) > mTouchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null || !(mLayout.canScrollHorizontally() || mLayout.canScrollVertically())) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScroll();
                mDownX = mLastX = e.getX();
                mDownY = mLastY = e.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && beyondSlop(e)) {
                    mDragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    scrollByInternal(Math.round(mLastX - e.getX()), Math.round(mLastY - e.getY()));
                }
                mLastX = e.getX();
                mLastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                if (mDragging) {
                    fling(-Math.round(mVelocityTracker.getXVelocity()), -Math.round(mVelocityTracker.getYVelocity()));
                }
                resetTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                return true;
            default:
                return true;
        }
    }

    private void resetTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
        if (mItemAnimator != null) mItemAnimator.endAnimations();
    }

    // ================================================================ nested types

    /** Supplies item views: created by view type, then bound to a position. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        @NonNull
        public abstract VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(@NonNull VH holder, int position);

        public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        @NonNull
        public final VH createViewHolder(@NonNull ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        @SuppressWarnings("unchecked")
        public final void bindViewHolder(@NonNull VH holder, int position) {
            holder.mPosition = position;
            holder.mBindingAdapter = this;
            if (mHasStableIds) holder.mItemId = getItemId(position);
            List<Object> payloads = holder.mFullBind ? Collections.emptyList() : new ArrayList<>(holder.mPayloads);
            holder.mPayloads.clear();
            holder.mNeedsBind = false;
            holder.mFullBind = false;
            onBindViewHolder(holder, position, payloads);
        }

        public void onViewRecycled(@NonNull VH holder) {
        }

        public void onViewAttachedToWindow(@NonNull VH holder) {
        }

        public void onViewDetachedFromWindow(@NonNull VH holder) {
        }

        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            if (mObservers.contains(observer)) throw new IllegalStateException("Observer " + observer + " is already registered.");
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer) {
            // An observer that was never registered is silently ignored here; the library's
            // observable throws IllegalStateException for it, and IllegalArgumentException for
            // null.
            mObservers.remove(observer);
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, @Nullable Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
        }
    }

    /** Told of every change an adapter announces. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    /** One item view and where it sits in the adapter. */
    public abstract static class ViewHolder {
        @NonNull
        public final View itemView;
        RecyclerView mOwner;
        Adapter<?> mBindingAdapter;
        int mPosition = NO_POSITION;
        int mLayoutPosition = NO_POSITION;
        int mItemViewType = 0;
        long mItemId = NO_ID;
        boolean mNeedsBind = true;
        boolean mFullBind = true;
        final List<Object> mPayloads = new ArrayList<>();

        public ViewHolder(@NonNull View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /** The item's position in the adapter now, counting changes not laid out yet. */
        public final int getBindingAdapterPosition() {
            // The position comes from a linear search of the holders. After notifyDataSetChanged
            // this still returns the old index until the next layout, whereas the library gives
            // NO_POSITION for a holder whose data set has been invalidated.
            return mOwner == null ? NO_POSITION : mOwner.mHolders.indexOf(this);
        }

        public final int getAbsoluteAdapterPosition() {
            return getBindingAdapterPosition();
        }

        /** @deprecated as in the library: same as {@link #getBindingAdapterPosition()}. */
        @Deprecated
        public final int getAdapterPosition() {
            return getBindingAdapterPosition();
        }

        /** The position at the last layout. */
        public final int getLayoutPosition() {
            return mLayoutPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        @Nullable
        public final Adapter<?> getBindingAdapter() {
            return mOwner == null ? null : mBindingAdapter;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + mPosition + "}";
        }
    }

    /** What a layout pass sees. */
    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((ViewGroup.LayoutParams) source);
        }
    }

    /**
     * Measures and places the children of a RecyclerView and moves them when it scrolls. The
     * subclasses here place every item.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;
        private SmoothScroller mSmoothScroller;
        private SmoothScroller mPendingSmoothScroller;

        public abstract LayoutParams generateDefaultLayoutParams();

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        /** Measures the children and sets the RecyclerView's measured size. */
        abstract void measure(int widthSpec, int heightSpec);

        /** Places the children, applying any pending scroll position. */
        abstract void layoutChildren();

        /** Moves the content by delta px along the scroll axis; returns the distance consumed. */
        abstract int scrollBy(int delta);

        abstract boolean canScrollFurther(int direction);

        public void scrollToPosition(int position) {
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        /** Called once a layout pass has placed every child. */
        public void onLayoutCompleted(State state) {
        }

        public void startSmoothScroll(SmoothScroller smoothScroller) {
            stopSmoothScroller();
            if (mRecyclerView == null) return;
            mRecyclerView.mFlinger.stop();
            if (mRecyclerView.getChildCount() == 0 || mRecyclerView.isLayoutRequested()) {
                // Runs once the next layout has placed the target.
                mPendingSmoothScroller = smoothScroller;
                mRecyclerView.requestLayout();
            } else {
                mSmoothScroller = smoothScroller;
                smoothScroller.start(mRecyclerView, this);
            }
        }

        public boolean isSmoothScrolling() {
            return mSmoothScroller != null && mSmoothScroller.isRunning();
        }

        void startPendingSmoothScroll() {
            SmoothScroller pending = mPendingSmoothScroller;
            mPendingSmoothScroller = null;
            if (pending != null && mRecyclerView != null) {
                mSmoothScroller = pending;
                pending.start(mRecyclerView, this);
            }
        }

        void stopSmoothScroller() {
            mPendingSmoothScroller = null;
            if (mSmoothScroller != null) {
                mSmoothScroller.stop();
                mSmoothScroller = null;
            }
        }

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        @Nullable
        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getWidth() {
            return mRecyclerView == null ? 0 : mRecyclerView.getWidth();
        }

        public int getHeight() {
            return mRecyclerView == null ? 0 : mRecyclerView.getHeight();
        }

        public int getPaddingLeft() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingLeft();
        }

        public int getPaddingTop() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingTop();
        }

        public int getPaddingRight() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingRight();
        }

        public int getPaddingBottom() {
            return mRecyclerView == null ? 0 : mRecyclerView.getPaddingBottom();
        }

        /** The view of the item at an adapter position, if it is laid out. */
        @Nullable
        public View findViewByPosition(int position) {
            if (mRecyclerView == null) return null;
            ViewHolder holder = mRecyclerView.holderAt(position);
            return holder != null && holder.itemView.getParent() == mRecyclerView ? holder.itemView : null;
        }
    }

    /** Animates a list's items as they come, go and move. */
    public abstract static class ItemAnimator {
        /**
         * Only adds and moves reach the animator here, through animateAdd and animateMove after a
         * layout. The library's ItemAnimator also receives disappearance, persistence and change
         * calls, and has runPendingAnimations called to start them.
         */
        private long mAddDuration = 120;
        private long mRemoveDuration = 120;
        private long mMoveDuration = 250;
        private long mChangeDuration = 250;

        public long getAddDuration() {
            return mAddDuration;
        }

        public void setAddDuration(long addDuration) {
            mAddDuration = addDuration;
        }

        public long getRemoveDuration() {
            return mRemoveDuration;
        }

        public void setRemoveDuration(long removeDuration) {
            mRemoveDuration = removeDuration;
        }

        public long getMoveDuration() {
            return mMoveDuration;
        }

        public void setMoveDuration(long moveDuration) {
            mMoveDuration = moveDuration;
        }

        public long getChangeDuration() {
            return mChangeDuration;
        }

        public void setChangeDuration(long changeDuration) {
            mChangeDuration = changeDuration;
        }

        /** A holder that has just been inserted, already at its place. Returns whether it animates. */
        public abstract boolean animateAdd(ViewHolder holder);

        /** A holder that moved from (fromX, fromY) to (toX, toY). Returns whether it animates. */
        public abstract boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY);

        /** Ends a holder's animation at once, leaving the view at its final state. */
        public abstract void endAnimation(ViewHolder holder);

        public abstract void endAnimations();

        public abstract boolean isRunning();
    }

    /** Scrolls a list towards a target position over time. */
    public abstract static class SmoothScroller {
        private int mTargetPosition = NO_POSITION;
        private RecyclerView mRecyclerView;
        private LayoutManager mLayoutManager;
        private ValueAnimator mAnimator;

        public void setTargetPosition(int targetPosition) {
            mTargetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return mTargetPosition;
        }

        @Nullable
        public LayoutManager getLayoutManager() {
            return mLayoutManager;
        }

        public final boolean isRunning() {
            return mAnimator != null;
        }

        void start(RecyclerView recyclerView, LayoutManager layoutManager) {
            mRecyclerView = recyclerView;
            mLayoutManager = layoutManager;
            int count = layoutManager.getItemCount();
            if (mTargetPosition == NO_POSITION || count == 0) return;
            int target = Math.max(0, Math.min(mTargetPosition, count - 1));
            View view = layoutManager.findViewByPosition(target);
            if (view == null) return;
            final int[] delta = calculateScroll(view);
            int distance = Math.max(Math.abs(delta[0]), Math.abs(delta[1]));
            if (distance == 0) return;
            int time = calculateDuration(distance);
            if (time <= 0) {
                recyclerView.scrollByInternal(delta[0], delta[1]);
                return;
            }
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(time);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            final int[] done = {0, 0};
            animator.addUpdateListener(a -> {
                float f = (float) a.getAnimatedValue();
                int x = Math.round(delta[0] * f);
                int y = Math.round(delta[1] * f);
                mRecyclerView.scrollByInternal(x - done[0], y - done[1]);
                done[0] = x;
                done[1] = y;
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    if (mAnimator == a) mAnimator = null;
                }
            });
            mAnimator = animator;
            animator.start();
        }

        /** The (dx, dy) the list must scroll to bring the target view where it belongs. */
        abstract int[] calculateScroll(View targetView);

        /** Time in ms to scroll distance px. */
        abstract int calculateDuration(int distance);

        protected final void stop() {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            if (animator != null) animator.cancel();
        }
    }
}
