/*
 * Draws the view's text as a filled vector path instead of the normal text layout. draw builds the
 * path from the current text, typeface, text size and state color, then scales and shifts the
 * canvas so the path's bounds sit centred in the view. The paint, path and bounds fields are
 * reused, so each draw call overwrites them.
 */
package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.geometry.MultiRect

open class FontStyleTextView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {
    val drawBounds = MultiRect.obtain()
    val drawPaint = TextPaint().apply {
        style = Paint.Style.FILL
    }
    val drawPath = Path()

    init {
        includeFontPadding = false
        // API level P and above gets a hardware layer; older levels get a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    /**
     * super.draw is never called, so the background, compound drawables and the normal text
     * rendering are all skipped; only the path appears.
     */
    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        // Picks the text color for the current drawable state, such as pressed or disabled, and
        // uses the default color when no state matches.
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        drawPaint.textSize = textSize * 10
        val text = text.toString()

        // The text path is built at ten times the size and scaled back down, centered in the view.
        drawPaint.getTextPath(text, 0, text.length, 0f, 0f, drawPath)
        // The text origin is at 0,0 on the baseline, so drawBounds.top is usually negative.
        drawPath.computeBounds(drawBounds, false)
        canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
        // The translation is applied after the scale, so it is in ten-times units. For example,
        // with width 100 and bounds left 5 and width 600, tx = -5 + (100 - 600) / 2 = -255. The
        // path then spans screen x 20 to 80, centred on 50.
        canvas.translate(
                (-drawBounds.left + (width - drawBounds.width) / 2),
                (-drawBounds.top + (height - drawBounds.height) / 2))
        canvas.drawPath(drawPath, drawPaint)
    }

    // Final, because it is called during construction.
    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }
}
