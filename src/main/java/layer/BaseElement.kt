package layer

import ly.img.android.pesdk.utils.a1_2

abstract class BaseElement : CanvasLayer() {

  var tag: Int = -1
  var enabled: Boolean = false

  open fun hitTest(vectorPos: a1_2): Boolean = if (enabled && withinTouchRadius(vectorPos)) {
    true
  } else {
    false
  }

  abstract fun distanceTo(vectorPos: a1_2): Float

  /**
   * Disabled elements report Float.MAX_VALUE, so they never fall within the touch radius.
   */
  open fun mappedDistance(vectorPos: a1_2) = if (enabled) {
    inverseMatrix.mapRadius(distanceTo(vectorPos))
  } else {
    Float.MAX_VALUE
  }

  /**
   * Compares in pixels: touchRadius dp times density against the mapped distance.
   */
  open fun withinTouchRadius(vectorPos: a1_2) = (touchRadius * density >= mappedDistance(vectorPos))

  companion object {
    @JvmField
    var touchRadius = 20F
  }
}
