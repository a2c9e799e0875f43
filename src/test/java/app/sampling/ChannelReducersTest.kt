/*
 * Checks how one frame is mixed to fewer outputs or spread to more, with rear channels added to
 * the front ones and sums clipped to the short range.
 */
package app.sampling

import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelReducersTest {

    private fun reduce(frame: ShortArray, outputs: Int) =
        ChannelReducers(frame, frame.size).reducers(outputs).let { read -> List(outputs) { read(it).toInt() } }

    @Test
    fun fourChannelFrameMixesFrontWithRearInsideTheFrame() {
        val frame = shortArrayOf(100, 200, 10, 20)
        // Two outputs add rear to front: 100 + 10 = 110 and 200 + 20 = 220; a third output is
        // their sum, 330.
        assertEquals(listOf(110, 220), reduce(frame, 2))
        assertEquals(listOf(110, 220, 330), reduce(frame, 3))
        assertEquals(listOf(100, 200, 300, 330, 10, 20, 30), reduce(frame, 7))
    }

    @Test
    fun fiveChannelFrameMixesFrontWithRearInsideTheFrame() {
        val frame = shortArrayOf(100, 200, 7, 10, 20)
        assertEquals(listOf(110, 220), reduce(frame, 2))
        assertEquals(listOf(110, 220, 330), reduce(frame, 3))
        assertEquals(listOf(100, 200, 7, 10, 20), reduce(frame, 5))
    }

    @Test
    fun mixingClipsToTheSampleRange() {
        // 30000 + 30000 exceeds a short and is clipped to 32767.
        assertEquals(listOf(Short.MAX_VALUE.toInt()), reduce(shortArrayOf(30000, 30000), 1))
    }
}
