/*
 * Wraps a particle's pooled cell. shrinkFrame returns a pooled copy inset on each side by 10% of
 * the width, so a cell 60 wide becomes 48.
 */
package app.renmetor

import app.geometry.MultiRect

data class ObviLixParticle(
  val frame: MultiRect
) {

  fun shrinkFrame(): MultiRect {
    val r = frame.width * 0.1f
    val shrunk = MultiRect.obtainCopy(frame)
    shrunk.setTopClamped(shrunk.top + r)
    shrunk.setLeftClamped(shrunk.left + r)
    shrunk.setRightClamped(shrunk.right - r)
    shrunk.setBottomClamped(shrunk.bottom - r)
    return shrunk
  }
}
