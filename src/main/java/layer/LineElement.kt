/*
 * A straight line drawn from the local origin along the x axis, with its length set by width and
 * its thickness by height. placeBetween moves and rotates it so it connects two points. distanceTo
 * gives the perpendicular gap from a touch point to the stroke band, or Float.MAX_VALUE when the
 * point lies beyond the line's ends plus a margin.
 */
package layer

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import app.context.AppContextHolder
import app.R
import kotlin.math.abs
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils

class LineElement(
  color: Int = ResourcesCompat.getColor(AppContextHolder.resources, R.color.lineColor, AppContextHolder.context.theme),
  strokeWidth: Float = CropOverlayLayer.edgeStrokeWidth
) : BaseElement() {

  var lineColor: Int = color

  init {
    scaledOffset[0] = 0F
    scaledOffset[1] = 0F
    height = strokeWidth * density
    paint.color = lineColor
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = strokeWidth * density
  }

  override fun draw(canvas: Canvas) {
    // The paint color is reapplied from lineColor on every draw, so a changed lineColor shows on
    // the next frame.
    paint.color = lineColor
    canvas.drawLine(0F, 0F, getClampedWidth(), 0F, paint)
  }

  public override fun setWidth(value: Float) {
    super.setWidth(value)
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val pos = TransformedVector.obtain().apply {
      updateTransformation(getWorldMatrix())
      setDestinationPosition(vectorPos.sourceX, vectorPos.sourceY)
    }
    // The end margin is the touch radius minus the length, floored at 0. For example, radius 20 at
    // density 2 with width 30 gives 10, which accepts x from -10 to 40.
    return (touchRadius * density - getClampedWidth()).coerceAtLeast(0F).let {
      val frontRadius = it
      val backRadius = it + getClampedWidth()
      val x = pos.sourceX
      val isInLine = -frontRadius <= x && x <= backRadius
      return@let if (!isInLine) {
        Float.MAX_VALUE
      } else {
        (abs(getClampedHeight() / 2 - pos.sourceY) - getClampedHeight() / 2).coerceAtLeast(0F)
      }
    }.also {
      pos.releaseToPool()
    }
  }

  public override fun getClampedWidth() = super.getClampedWidth()

  /**
   * Reports the constructor color, not the current lineColor.
   */
  override val color: Int get() = initialColor

  enum class Alignment {
    TOP, CENTER, BOTTOM
  }

  private val initialColor: Int = color

  fun placeBetween(startX: Float, startY: Float, endX: Float, endY: Float, type: Alignment) {
    this.x = startX
    // TOP keeps startY, while CENTER and BOTTOM shift y by half or all of the thickness.
    // scaledOffset[1] is then set to the matching fraction 0, 0.5 or 1.
    this.y = startY + when (type) {
          Alignment.TOP -> 0F
          Alignment.CENTER -> getClampedHeight() / 2
          Alignment.BOTTOM -> getClampedHeight()
        }
    scaledOffset[1] = when (type) {
      Alignment.TOP -> 0F
      Alignment.CENTER -> .5F
      Alignment.BOTTOM -> 1F
    }
    width = MathUtils.distance(startX, startY, endX, endY)
    setRotation(MathUtils.angle(startX, startY, endX, endY) + 180)
  }
}
