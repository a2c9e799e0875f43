/*
 * A bitmap handle loaded from a resource, sized to the bitmap and anchored at its center or
 * bottom-center. It is drawn into a rect the size of the bitmap. Touch distance is measured from
 * its local origin after the point is mapped through the world matrix.
 */
package layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.context.AppContextHolder
import app.geometry.MultiRect
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils

class ThumbElement(private val type: ThumbAnchor, resId: Int) : BaseElement() {

  enum class ThumbAnchor {
    CENTER, BOTTOM
  }

  private val bitmap: Bitmap = BitmapUtils.g(AppContextHolder.resources, resId)

  init {
    when (type) {
      ThumbAnchor.CENTER -> {
        this.anchor[0] = 0.5F
        this.anchor[1] = 0.5F
      }
      ThumbAnchor.BOTTOM -> {
        this.anchor[0] = 0.5F
        this.anchor[1] = 1F
      }
    }
    width = bitmap.width.toFloat()
    height = bitmap.height.toFloat()
    enabled = true
  }

  override fun draw(canvas: Canvas) {
    // The destination rect is taken from a pool and released right after drawing.
    MultiRect.obtainWithInts(0, 0, bitmap.width, bitmap.height).let {
      canvas.drawBitmap(bitmap, null, it, paint)
      it.releaseToPool()
    }
  }

  override fun distanceTo(vectorPos: TransformedVector): Float {
    val pos = TransformedVector.obtain().apply {
      updateTransformation(getWorldMatrix())
      setDestinationPosition(vectorPos.sourceX, vectorPos.sourceY)
    }
    return MathUtils.distance(0F, 0F, pos.sourceX, pos.sourceY).also {
      pos.releaseToPool()
    }
  }

  /**
   * Always returns the shared defaultColor, which is white unless it has been reassigned.
   */
  override val color: Int get() = defaultColor

  companion object {
    @JvmField
    var defaultColor = Color.WHITE
  }
}
