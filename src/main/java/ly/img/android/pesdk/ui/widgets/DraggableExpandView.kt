package ly.img.android.pesdk.ui.widgets

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A container that shows its content either whole (expanded) or cut to its upper part (collapsed,
 * [collapsedRatio] of the content's height), so the first rows stay in sight. A vertical drag moves
 * between the two; on release it settles on the nearer one.
 */
open class DraggableExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The share of the content's height shown while collapsed. */
    var collapsedRatio = 0.4f

    /** 0 collapsed, 1 expanded. */
    private var openFraction = 1f
    private var animator: ValueAnimator? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downFraction = 0f
    private var dragging = false

    val isExpanded: Boolean
        get() = openFraction >= 0.5f

    fun collapse() = animateTo(0f)

    fun expand() = animateTo(1f)

    private fun animateTo(fraction: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(openFraction, fraction).apply {
            duration = 200
            addUpdateListener { setFraction(it.animatedValue as Float) }
            start()
        }
    }

    private fun setFraction(fraction: Float) {
        openFraction = fraction.coerceIn(0f, 1f)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val full = measuredHeight
        val shown = (full * (collapsedRatio + (1f - collapsedRatio) * openFraction)).toInt()
        setMeasuredDimension(measuredWidth, shown)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downFraction = openFraction
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (abs(event.y - downY) > touchSlop) dragging = true
        }
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val range = (measuredHeight / (collapsedRatio + (1f - collapsedRatio) * openFraction)) * (1f - collapsedRatio)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downFraction = openFraction
            }
            MotionEvent.ACTION_MOVE -> if (range > 0f) {
                animator?.cancel()
                // Dragging up opens, down closes.
                setFraction(downFraction + (downY - event.y) / range)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (isExpanded) expand() else collapse()
            }
        }
        return true
    }
}
