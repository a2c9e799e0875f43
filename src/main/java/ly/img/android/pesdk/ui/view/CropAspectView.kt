/*
 * Draws a preview rectangle of a given aspect ratio, filled and then outlined. Its colors come
 * from theme color state lists that follow the view's drawable state. The constructor reads the
 * two color lists and resolves them once, each state change resolves them again, and each change
 * of aspect triggers a redraw. One lazily created Paint is set up for the fill pass and then reset
 * for the stroke pass, so each pass must set color, style and width itself.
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

import app.geometry.MultiRect

import kotlin.math.floor

import styles.TextureParameters

import kotlin.lazy

class CropAspectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    var aspect = 0f
        set(aspect) {
            field = aspect
            invalidate()
        }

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
        // Reads the stroke and fill color attributes; a list is assigned only when getValue finds
        // its attribute, and the TypedArray is recycled once both are read.
        context.theme.obtainStyledAttributes(attrs, TextureParameters.cropViewAttrs, defStyleAttr, 0).run {
            with(TypedValue()) {
                if (getValue(TextureParameters.cropViewStrokeColor, this))
                    strokeColorStateList = ResourcesCompat.getColorStateList(this@CropAspectView.resources, resourceId, context.theme)
                if (getValue(TextureParameters.cropViewFillColor, this))
                    fillColorStateList = ResourcesCompat.getColorStateList(this@CropAspectView.resources, resourceId, context.theme)
            }
            recycle()
        }
        // Resolves the colors for the current state right away, so the first draw already uses the
        // state colors.
        drawableStateChanged()
    }

    /**
     * @see View.drawableStateChanged
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val drawableState = getDrawableState()
        // If a list has no entry for the current state, the previously resolved color serves as
        // the default and is kept.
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

        // Draw Fill Rect ...
        MultiRect.generateCenteredRect(aspect.toDouble(), 1.0, (width - paddingLeft - paddingRight) - strokeWidth.toDouble(), (height - paddingTop - paddingBottom) - strokeWidth.toDouble()).apply {
            offset(floor(paddingLeft + strokeWidth / 2.0).toFloat(), floor(paddingTop + strokeWidth / 2.0).toFloat())
            canvas?.drawRect(this, paint)
            releaseToPool()
        }

        // Draw Stroke Rect ...
        paint.run {
            color = strokeColor
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth
        }
        // The stroke uses the full padded area without the inset, so the outline surrounds the
        // fill drawn above.
        MultiRect.generateCenteredRect(aspect.toDouble(), 1.0, (width - paddingLeft - paddingRight).toDouble(), (height - paddingTop - paddingBottom).toDouble()).apply {
            offset(paddingLeft.toFloat(), paddingTop.toFloat())
            canvas?.drawRect(this, paint)
            releaseToPool()
        }
    }

    companion object
}
