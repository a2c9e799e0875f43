/*
 * Base class for touchable overlay elements: a hit succeeds only when the element is enabled and
 * its distance to the touch point, mapped through the inverse matrix, is within touchRadius times
 * density.
 */
package layer

import ly.img.android.pesdk.utils.TransformedVector

abstract class BaseElement : CanvasLayer() {

  var tag: Int = -1
  var enabled: Boolean = false

  open fun hitTest(vectorPos: TransformedVector): Boolean = if (enabled && withinTouchRadius(vectorPos)) {
    true
  } else {
    false
  }

  abstract fun distanceTo(vectorPos: TransformedVector): Float

  open fun mappedDistance(vectorPos: TransformedVector) = if (enabled) {
    getInverseMatrix().mapRadius(distanceTo(vectorPos))
  } else {
    // Disabled elements return Float.MAX_VALUE, so the radius check fails for them.
    Float.MAX_VALUE
  }

  open fun withinTouchRadius(vectorPos: TransformedVector) = (touchRadius * density >= mappedDistance(vectorPos))

  companion object {
    @JvmField
    var touchRadius = 20F
  }
}
