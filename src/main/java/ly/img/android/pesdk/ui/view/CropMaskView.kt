/*
 * Draws a filled circle with an outline, centered in the view, using colors from theme color state
 * lists that follow the drawable state. Setup mirrors CropAspectView: attributes are read and
 * resolved once at construction and resolved again on each state change. One lazy Paint is
 * configured for the fill pass and then for the stroke pass.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import styles.TextureParameters

import kotlin.lazy

class CropMaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var strokeColor = 0

    private var fillColor = 0

    internal var strokeColorStateList: ColorStateList? = null

    internal var fillColorStateList: ColorStateList? = null

    private val density: Float = resources.displayMetrics.density

    private val paintLazy = lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    val paint: Paint
        get() = paintLazy.value

    init {
        setWillNotDraw(false)
        context.theme.obtainStyledAttributes(attrs, TextureParameters.cropViewAttrs, defStyleAttr, 0).run {
            TypedValue().apply {
                if (getValue(TextureParameters.cropViewStrokeColor, this))
                    strokeColorStateList = ResourcesCompat.getColorStateList(this@CropMaskView.resources, resourceId, context.theme)
                if (getValue(TextureParameters.cropViewFillColor, this))
                    fillColorStateList = ResourcesCompat.getColorStateList(this@CropMaskView.resources, resourceId, context.theme)
            }
            recycle()
        }
        drawableStateChanged()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = getDrawableState()
        strokeColorStateList?.run { strokeColor = getColorForState(drawableState, strokeColor) }
        fillColorStateList?.run { fillColor = getColorForState(drawableState, fillColor) }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        paint.run {
            color = fillColor
            style = Paint.Style.FILL
            strokeWidth = 0f
        }
        val strokeWidth = density * 0.5f
        val cx = width / 2f
        val cy = height / 2f
        // The radius is 65% of half the width minus the largest of the four paddings, and the
        // height is not used; for example, width 200 with paddings 10, 20, 5 and 5 gives cx 100
        // and r = 0.65 * 80 = 52.
        val r = 0.65f * (cx - maxOf(maxOf(paddingLeft, paddingRight), paddingTop, paddingBottom))

        // The fill radius is reduced by the stroke width, for example to 51 at density 2, so the
        // fill sits inside the outline drawn at r.
        canvas?.drawCircle(cx, cy, r - strokeWidth, paint)

        // Draw stroke circle ...
        paint.run {
            color = strokeColor
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
        }

        canvas?.drawCircle(cx, cy, r, paint)
    }

    companion object
}
