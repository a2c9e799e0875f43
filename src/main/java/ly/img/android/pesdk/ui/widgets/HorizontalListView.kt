/*
 * A single-row horizontal RecyclerView that starts with a placeholder adapter, lays items out
 * through its own LinearLayoutManager subclass, and scrolls to items it finds by entity lookup in
 * an ItemAdapter. Flings are damped by velocityMultiplier. Touches are rejected when more than one
 * pointer is down or when the event time equals the shared ignoredEvent. On Android Q and later,
 * every layout excludes the edge strips covered by system gesture insets. scrollItemToVisibleArea
 * defers itself through the layout manager's completion listener until a layout pass has produced
 * visible items.
 */
package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animators.FolderItemAnimator
import ly.img.android.pesdk.backend.views.abstracts.UiRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.adapter.PlaceholderAdapter
import resources.StyleableRes

open class HorizontalListView @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, defStyle: Int = 0
) : UiRecyclerView(context, set, defStyle) {

    private val layoutManager: LinearLayoutManager

    init {
        // Gives the list an adapter before a real one is set; onDetachedFromWindow swaps this
        // placeholder back in.
        super.setAdapter(PlaceholderAdapter())

        var animated = false

        if (set != null) {
            // Only the animated flag is read; without an AttributeSet the list stays unanimated.
            context.theme.obtainStyledAttributes(set, StyleableRes.HorizontalListView, defStyle, 0).run {
                animated = getBoolean(StyleableRes.HorizontalListView_animated, false)
            }
        }

        layoutManager = LinearLayoutManager(context).apply {
            // Orientation 0 is LinearLayoutManager.HORIZONTAL.
            setOrientation(0)
            setItemPrefetchEnabled(true)
            setInitialPrefetchItemCount(0)
        }

        setLayoutManager(layoutManager)
        setAnimated(animated)
    }

    /**
     * ignoredEvent is shared by every instance, so setting it to an event's eventTime makes
     * onTouchEvent reject that event in all HorizontalListViews.
     */
    companion object {

        /**
         * Ignore any TouchEvent in case that event.getEventTime() matches the
         * last recognized time.
         */
        @JvmField
        var ignoredEvent = -1L
    }

    /**
     * Scales only horizontal fling speed, so the default 0.5 halves it; subclasses may change it.
     */
    protected var velocityMultiplier = 0.5
    /**
     * Left and right edge rects, refilled on every layout instead of being allocated each time.
     */
    private val gestureExclusionRects = listOf(Rect(), Rect())

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // The product is truncated: 1001 * 0.5 = 500.5 becomes 500.
        return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
    }

    fun getLinearLayoutManager(): LinearLayoutManager {
        return layoutManager
    }

    override fun onDetachedFromWindow() {
        // Replacing the adapter on detach means that, after re-attaching, the placeholder shows
        // until setAdapter is called again.
        super.setAdapter(PlaceholderAdapter())
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val gestureInsets = rootView.rootWindowInsets.systemGestureInsets

            // Each strip spans the full height and is as wide as its inset; for example, width
            // 1080 with a right inset of 60 gives 1020..1080.
            gestureExclusionRects[0].set(0, 0, gestureInsets.left, height)
            gestureExclusionRects[1].set(width - gestureInsets.right, 0, width, height)

            // Runs after every layout, so the exclusion follows size changes.
            systemGestureExclusionRects = gestureExclusionRects
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Short-circuiting means an ignored or multi-pointer event never reaches RecyclerView's
        // own handling.
        return if (ignoredEvent != event.eventTime && event.pointerCount == 1 && super.onTouchEvent(event)) {
            true
        } else {
            false
        }
    }

    /**
     * Has no effect unless the adapter is an ItemAdapter.
     */
    open fun scrollItemToPositionWithOffset(entity: AdapterItem, offset: Int) {
        val adapter = adapter
        if (adapter is ItemAdapter) {
            val index = adapter.getEntityIndex(entity)
            layoutManager.scrollToPositionWithOffset(index, offset)
        }
    }

    @JvmOverloads
    open fun scrollItemToVisibleArea(entity: AdapterItem, keepVisible: Boolean = false, checkChildren: Boolean = true) {
        val adapter = adapter
        if (adapter is ItemAdapter) {
            // findFirstVisibleItemPosition is negative before any item is laid out. The listener
            // slot holds one callback, so a later call replaces a pending one.
            if (layoutManager.findFirstVisibleItemPosition() < 0) {
                // Retry once the first layout pass has completed.
                layoutManager.P2(object : OnLayoutCompleteListener {
                    override fun onLayoutComplete(state: RecyclerView.State) {
                        scrollItemToVisibleArea(entity, keepVisible, checkChildren)
                        layoutManager.P2(null)
                    }
                })
            } else {
                var newPos = adapter.getEntityIndex(entity)
                // keepVisible scrolls to the entity itself, without the +1 used below.
                if (keepVisible) {
                    smoothScrollToPosition(newPos)
                    return
                }

                if (checkChildren && childCount > 0) {
                    // Targets the item after the entity, clamped to the last index, so a neighbour
                    // becomes visible too: entity 4 of 10 gives 5, and entity 9 stays 9.
                    newPos = Math.min(newPos + 1, adapter.itemCount - 1)
                    smoothScrollToPosition(newPos)
                } else {
                    newPos = Math.min(newPos + 1, adapter.itemCount - 1)
                    val minPos = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val maxPos = layoutManager.findLastCompletelyVisibleItemPosition()

                    // Jumps only when the target lies outside the completely visible range; otherwise the list
                    // stays where it is.
                    if (minPos > newPos || newPos > maxPos) {
                        layoutManager.scrollToPositionWithOffset(newPos, 0)
                    }
                }
            }
        }
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    /**
     * Typed overload; the scroll and unwrap helpers only act when the adapter is an ItemAdapter.
     */
    open fun setAdapter(adapter: ItemAdapter?) {
        super.setAdapter(adapter)
    }

    fun setAnimated(animated: Boolean) {
        if (animated) {
            setFolderAnimator()
        } else {
            itemAnimator = null
        }
    }

    fun setFolderAnimator() {
        val mItemAnimator = FolderItemAnimator()
        mItemAnimator.setAddDuration(300)
        // With a change duration of 0, change animations finish immediately, while add, move and
        // remove each take 300 ms.
        mItemAnimator.setChangeDuration(0)
        mItemAnimator.setMoveDuration(300)
        mItemAnimator.setRemoveDuration(300)
        itemAnimator = mItemAnimator
    }

    /**
     * Being final, this cannot be overridden, which keeps the typed layoutManager field in step
     * with the installed manager.
     */
    final override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layout)
    }

    override fun smoothScrollToPosition(position: Int) {
        // Plain RecyclerView calls get the non-centering scroller.
        smoothScrollToPosition(position, false)
    }

    open fun smoothScrollToPosition(position: Int, smooth: Boolean) {
        // With smooth set to true, the target is centered; otherwise LinearSmoothScroller's
        // default snapping applies.
        val scroller = if (smooth) CenteringSmoothScroller(context) else DefaultSmoothScroller(context)
        scroller.setTargetPosition(position)

        getLayoutManager()?.startSmoothScroll(scroller)
    }

    open fun unwrapViewHolder(holder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        val adapter = adapter

        return if (adapter is ItemAdapter) {
            adapter.unwrapViewHolder(holder)
        } else {
            holder
        }
    }

    private open class DefaultSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * Returns a fixed time instead of one proportional to distance: 5 ms when dx is below 1,
         * and 60 ms otherwise, so 100 px and 2000 px take equally long.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            return when {
                dx < 1 -> 5
                else -> 60
            }
        }
    }

    // Scrolls so that the target view ends up centered in the list.
    private class CenteringSmoothScroller(context: Context) : DefaultSmoothScroller(context) {

        /**
         * snapPreference is ignored. For a view spanning 100..200 (center 150) in a box spanning
         * 0..1000 (center 500), the result is 350.
         */
        override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
        ): Int {
            val centerView = viewStart + (viewEnd - viewStart) / 2
            val centerBox = boxStart + (boxEnd - boxStart) / 2

            return centerBox - centerView
        }
    }

    /**
     * As an inner class, it can only be created with a HorizontalListView instance.
     */
    inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
        /**
         * Holds at most one listener; P2(null) clears it.
         */
        private var I: OnLayoutCompleteListener? = null

        fun P2(listener: OnLayoutCompleteListener?) {
            I = listener
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // Called after super, so positions queried inside the listener reflect the finished
            // layout.
            I?.onLayoutComplete(state)
        }
    }

    interface OnLayoutCompleteListener {
        fun onLayoutComplete(state: RecyclerView.State)
    }
}
