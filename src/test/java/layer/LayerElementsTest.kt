package layer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayerElementsTest {

  /** placeBetween runs the line from the first point to the second, in either direction. */
  @Test
  fun placeBetweenRunsFromStartToEnd() {
    val line = LineElement(strokeWidth = 2F)
    line.placeBetween(10F, 20F, 110F, 20F, LineElement.Alignment.TOP)
    line.bounds.let {
      assertEquals(10F, it.left, 0.01F)
      assertEquals(110F, it.right, 0.01F)
    }
    line.placeBetween(50F, 200F, 50F, 100F, LineElement.Alignment.TOP)
    line.bounds.let {
      assertEquals(100F, it.top, 0.01F)
      assertEquals(200F, it.bottom, 0.01F)
    }
  }

  /** A touch on a frame corner finds that corner; one in the middle, far from all parts, none. */
  @Test
  fun findChildAtHitsCornersOnly() {
    val frame = EdgeFrame()
    frame.setPosition(500F, 400F)
    frame.setSize(300F, 200F)
    val left = 500F - frame.mappedWidth / 2
    val top = 400F - frame.mappedHeight / 2
    assertTrue(frame.findChildAt(left + frame.mappedWidth, top) is CornerElement)
    assertTrue(frame.findChildAt(left, top + frame.mappedHeight) is CornerElement)
    assertNull(frame.findChildAt(500F, 400F))
  }
}
