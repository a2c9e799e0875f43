/*
 * Draws an ornament onto a sized canvas using relative insets, an opacity and a random source.
 */
package app.renmetor

import android.graphics.Canvas
import app.dimension.Size
import app.geometry.MultiRect
import options.PseudoRandom

interface Decoration {

  fun render(
    canvas: Canvas,
    size: Size,
    relativeInsets: MultiRect,
    opacity: Int,
    pseudoRandom: PseudoRandom
  )
}
