/*
 * Draws one L-shaped crop corner as a stroked path and measures touches as the distance from its
 * local origin. The path is built once in init from the companion widthDp and heightDp. Each
 * corner position reuses the same L shape by adding 0, 90, 180 or 270 degrees to the inherited
 * rotation. The size setters throw, so the size comes only from the companion values times
 * density.
 */
package layer

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.res.ResourcesCompat
import app.context.AppContextHolder
import app.R
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils

class CornerElement(private val type: CornerPosition) : BaseElement() {

  enum class CornerPosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
  }

  private val path = Path()

  init {
    enabled = true
    paint.color = CornerElement.color
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = density * CropOverlayLayer.edgeStrokeWidth

    // The L runs from (0, height) up to the origin and then right to (width, 0). With 14 dp at
    // density 2 that is (0,28) → (0,0) → (28,0).
    path.moveTo(0F, getClampedHeight())
    path.lineTo(0F, 0F)
    path.lineTo(getClampedWidth(), 0F)
  }

  override fun draw(canvas: Canvas) {
    canvas.drawPath(path, paint)
  }

  override fun setHeight(value: Float) {
    throw RuntimeException("Set height is not supported, change EdgeUIElement.EDGE_HEIGHT_IN_DP instead.")
  }

  override fun setWidth(value: Float) {
    throw RuntimeException("Set width is not supported, change EdgeUIElement.EDGE_WIDTH_IN_DP instead.")
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    // Maps the touch point into this element's local space through the world matrix, so the
    // distance is measured from the corner point at local (0,0). The pooled vector is released
    // after use.
    val pos = TransformedVector.obtain().apply {
      updateTransformation(getWorldMatrix())
      setDestinationPosition(vectorPos.sourceX, vectorPos.sourceY)
    }
    return MathUtils.distance(0F, 0F, pos.sourceX, pos.sourceY).also {
      pos.releaseToPool()
    }
  }

  override fun getRotation() = super.getRotation() + when (type) {
        CornerPosition.TOP_LEFT -> 0
        CornerPosition.TOP_RIGHT -> 90
        CornerPosition.BOTTOM_RIGHT -> 180
        CornerPosition.BOTTOM_LEFT -> 270
      }

  /**
   * The size is derived from the dp values times density, not from any stored width or height.
   */
  override fun getClampedHeight() = heightDp * density

  override fun getClampedWidth() = widthDp * density

  override val color: Int get() = paint.color

  companion object {
    @JvmField
    var widthDp = 14F
    @JvmField
    var heightDp = 14F
    @JvmField
    var color = ResourcesCompat.getColor(AppContextHolder.resources, R.color.cornerColor, AppContextHolder.context.theme)
  }
}
