/*
 * Tests TouchEvent's gesture tracking. Wrapping MotionEvents in sequence, it keeps the gesture's
 * start and reports move, scale and rotation since that start through a recyclable transform
 * difference. Each test feeds a whole sequence from ACTION_DOWN, because the start comes from
 * earlier wrapped events. Events and differences are recycled once read. An optional matrix maps
 * positions into local space, and the last test compares that mapped event with its screenEvent.
 */
package ly.img.android.pesdk.utils

import android.graphics.Matrix
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The transform difference of a gesture: move, pinch and rotation since the gesture start. */
@RunWith(RobolectricTestRunner::class)
class TouchEventTest {

    /**
     * Builds a MotionEvent from x, y pairs, giving pointers the ids 0 to n-1. For
     * ACTION_POINTER_DOWN/UP, actionIndex names the pointer that changes; for example actionIndex
     * 1 marks the second finger.
     */
    private fun event(action: Int, vararg points: Float, actionIndex: Int = 0): MotionEvent {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[it * 2]; y = points[it * 2 + 1] } }
        val fullAction = action or (actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // Fixed down and event times (100, 200), no meta state, precision 1 and no device or
        // flags, so only action and coordinates vary between events.
        return MotionEvent.obtain(100L, 200L, fullAction, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun aOneFingerDragMovesByTheFingersWaySinceTheStart() {
        val down = TouchEvent.wrap(event(MotionEvent.ACTION_DOWN, 10f, 10f))
        assertTrue(down.isGestureStart)
        down.recycle()
        TouchEvent.wrap(event(MotionEvent.ACTION_MOVE, 20f, 15f)).recycle()
        // The difference runs from the start (10,10) to (40,30), giving 30 and 20; the move
        // through (20,15) in between does not change it.
        val move = TouchEvent.wrap(event(MotionEvent.ACTION_MOVE, 40f, 30f))
        assertFalse(move.isGestureStart)
        val diff = move.obtainTransformDifference()
        assertEquals(30f, diff.deltaX, 1e-4f)
        assertEquals(20f, diff.yDiff, 1e-4f)
        // A single finger cannot pinch, so scale stays 1.
        assertEquals(1f, diff.scale, 1e-4f)
        diff.recycle()
        move.recycle()
    }

    @Test
    fun aPinchScalesAndRotatesAroundTheCentreAndAPointerChangeStartsAgain() {
        TouchEvent.wrap(event(MotionEvent.ACTION_DOWN, 0f, 0f)).recycle()
        TouchEvent.wrap(event(MotionEvent.ACTION_POINTER_DOWN, 0f, 0f, 100f, 0f, actionIndex = 1)).recycle()
        // Fingers now twice as far apart, turned by 90 degrees around the moved centre (50,50).
        val move = TouchEvent.wrap(event(MotionEvent.ACTION_MOVE, 50f, -50f, 50f, 150f))
        val diff = move.obtainTransformDifference()
        assertEquals(2f, diff.scaleFactor, 1e-4f)
        assertEquals(90f, diff.angleDiff, 1e-3f)
        assertEquals(0f, diff.deltaX, 1e-4f)
        assertEquals(50f, diff.deltaY, 1e-4f)
        assertEquals(50f, diff.deltaRadius, 1e-4f)
        diff.recycle()
        move.recycle()

        // The second finger leaves: the first one starts a new gesture where it is.
        val up = TouchEvent.wrap(event(MotionEvent.ACTION_POINTER_UP, 50f, -50f, 50f, 150f, actionIndex = 1))
        // Pointer 1 going up restarts the gesture with one pointer, so the next move from (50,-50)
        // to (60,-50) reports deltaX 10.
        assertTrue(up.isGestureStart)
        assertEquals(1, up.pointerCount)
        up.recycle()
        val after = TouchEvent.wrap(event(MotionEvent.ACTION_MOVE, 60f, -50f))
        assertEquals(10f, after.obtainTransformDifference().deltaX, 1e-4f)
        after.recycle()
    }

    @Test
    fun aFixedCentreTurnsADragIntoRotationAndScaleAndLocalSpaceIsMapped() {
        // Gesture starts at (100,0) in screen space.
        TouchEvent.wrap(event(MotionEvent.ACTION_DOWN, 100f, 0f)).recycle()
        // Image space at half the screen scale.
        val screenToImage = Matrix().apply { setScale(0.5f, 0.5f) }
        // With the 0.5 matrix, the screen point (0,200) maps to (0,100).
        val move = TouchEvent.wrap(event(MotionEvent.ACTION_MOVE, 0f, 200f), screenToImage)
        assertEquals(0f, move.getPosition(0)[0], 1e-4f)
        assertEquals(100f, move.getPosition(0)[1], 1e-4f)
        val screen = move.screenEvent
        // Around the fixed centre (0,0), the finger goes from (100,0) to (0,200): radius 100
        // becomes 200 (scale 2), the direction turns by 90 degrees, and the centre itself does not
        // move (deltaX 0).
        screen.setFixedCenterPoint(0f, 0f)
        val diff = move.screenEvent.obtainTransformDifference()
        assertEquals(2f, diff.scale, 1e-4f)
        assertEquals(90f, diff.deltaRotation, 1e-3f)
        assertEquals(0f, diff.deltaX, 1e-4f)
        diff.recycle()
        // In image space, without a fixed centre, the move is halved.
        assertEquals(-50f, move.obtainTransformDifference().deltaX, 1e-4f)
        move.recycle()
    }
}
