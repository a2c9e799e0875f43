package ly.img.android.pesdk.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class CallQueuesTest {

    @Test
    fun eventQueueIsReadUnderTheLockOnlyWhenNotEmpty() {
        val queue = EventQueue<String>()
        assertFalse(queue.i())

        // An empty queue leaves the lock free: another thread adds without waiting.
        val added = CountDownLatch(1)
        thread { queue.d("a"); added.countDown() }
        assertTrue(added.await(2, TimeUnit.SECONDS))

        assertTrue(queue.i())
        val other = CountDownLatch(1)
        thread { queue.d("late"); other.countDown() }
        // While this thread reads, the other thread's add waits ...
        assertFalse(other.await(200, TimeUnit.MILLISECONDS))
        // ... but the reading thread itself may add, and reads it in the same pass.
        queue.d("b")
        assertEquals("a", queue.g(0))
        assertEquals("b", queue.g(1))
        assertNull(queue.g(2))
        queue.j()

        assertTrue(other.await(2, TimeUnit.SECONDS))
        assertTrue(queue.i())
        assertEquals("late", queue.g(2))
        queue.j()
    }

    @Test
    fun weakCallSetDropsOnlyCollectedCallbacks() {
        val set = WeakCallSet<Runnable>()
        val kept = newCallback()
        set.add(kept)
        assertFalse(set.add(kept))
        addUnreferenced(set)

        var rounds = 0
        while (set.count() > 1 && rounds++ < 50) {
            System.gc()
            Thread.sleep(10)
        }
        assertEquals(listOf(kept), set.toList())

        assertTrue(set.remove(kept))
        assertEquals(0, set.count())
    }

    // A new object each time: a lambda without captures could be a shared, never-collected one.
    private fun newCallback(): Runnable = object : Runnable {
        override fun run() {}
    }

    private fun addUnreferenced(set: WeakCallSet<Runnable>) {
        set.add(newCallback())
    }
}
