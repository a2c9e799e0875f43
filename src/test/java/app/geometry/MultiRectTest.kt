/*
 * Tests anchored moves and resizes of MultiRect, and the reuse of pooled instances.
 */
package app.geometry

import edge.RectAnchor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiRectTest {

    @Test
    fun anchorLandsOnThePointAndResizingKeepsTheOppositeAnchor() {
        val rect = MultiRect.obtainPermanentRect(0f, 0f, 40f, 20f)
        // Moving the bottom-right corner to (100, 80) keeps the 40 x 20 size, so left is 100 - 40
        // = 60 and top is 80 - 20 = 60.
        rect.offsetEdgeTo(RectAnchor.BOTTOM_RIGHT, 100f, 80f)
        assertEquals(60f, rect.left, 0f)
        assertEquals(60f, rect.top, 0f)

        // Resizing to 10 x 10 holds the bottom-right at (100, 80), which gives left 90 and top 70.
        rect.setEdgeBounds(10f, 10f, RectAnchor.BOTTOM_RIGHT)
        assertEquals(90f, rect.left, 0.001f)
        assertEquals(70f, rect.top, 0.001f)
        assertEquals(100f, rect.right, 0.001f)
        assertEquals(80f, rect.bottom, 0.001f)
    }

    @Test
    fun refreshKeepsTheRectAndEdgeBoundsGiveWidthAndHeight() {
        // A refreshed rect stays where it was, and a 30 x 10 resize gives 30 wide and 10 high.
        val rect = MultiRect.obtainPermanentRect(0f, 0f, 40f, 20f)
        rect.refresh()
        assertEquals(0f, rect.top, 0f)
        assertEquals(20f, rect.bottom, 0f)
        rect.setEdgeBounds(30f, 10f, RectAnchor.TOP_LEFT)
        assertEquals(30f, rect.width(), 0.001f)
        assertEquals(10f, rect.height(), 0.001f)
    }

    @Test
    fun releasedRectIsHandedOutAgain() {
        val rect = MultiRect.obtain()
        rect.releaseToPool()
        // The instance just released is the one obtained next.
        assertSame(rect, MultiRect.obtain())
    }
}
