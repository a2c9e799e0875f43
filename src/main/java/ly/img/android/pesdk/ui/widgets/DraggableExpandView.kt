package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A panel part that slides open and shut (sticker grid, font list, video list): [f] opens it,
 * [c] shuts it (slid down out of sight, leaving the panel's other parts in view). A vertical drag
 * moves it along; on release it snaps to the nearer state.
 */
open class DraggableExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Whether the view is open (or opening). */
    var isExpanded = true
        private set

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragStartY = 0f
    private var dragStartTranslation = 0f
    private var dragging = false

    /** The translation of the shut state: the whole height. */
    private val collapsedTranslation: Float
        get() = height.toFloat()

    /** Shuts the view (slides it down). */
    fun c() = setExpanded(false, animate = true)

    /** Opens the view (slides it up). */
    fun f() = setExpanded(true, animate = true)

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        isExpanded = expanded
        val target = if (expanded) 0f else collapsedTranslation
        animate().cancel()
        if (animate && isLaidOut) {
            animate().translationY(target).setDuration(ANIMATION_MS).start()
        } else {
            translationY = target
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!isExpanded) translationY = collapsedTranslation
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.rawY
                dragStartTranslation = translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(event.rawY - dragStartY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragStartY = event.rawY
                dragStartTranslation = translationY
            }
            MotionEvent.ACTION_MOVE -> {
                translationY = (dragStartTranslation + event.rawY - dragStartY).coerceIn(0f, collapsedTranslation)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                setExpanded(translationY < collapsedTranslation / 2f, animate = true)
            }
        }
        return true
    }

    private companion object {
        const val ANIMATION_MS = 250L
    }
}
