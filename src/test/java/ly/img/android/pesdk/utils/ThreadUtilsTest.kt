/*
 * Tests ThreadUtils' hand-off to the main thread and its NamedTask coalescing, TimeOutObject's
 * rescheduling, LoopThread's termination and ResettableLazy's rebuilding. Robolectric's main
 * looper does not run on its own. Tests that wait for main-thread work therefore idle it in a loop
 * (loopMainUntil) or move its clock forward with idleFor. Worker threads, latches and polling all
 * have 5 s limits, so a broken implementation fails the test instead of hanging it.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {

    /** Idles the main looper until [done] is true, as a real main thread would keep looping. */
    private fun loopMainUntil(done: () -> Boolean) {
        // A 5 s deadline; the assertion fails the test rather than looping forever.
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs every message that is due on the main looper, so a block posted by a worker
            // runs here, on the test thread.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(1)
        }
    }

    @Test
    fun runAndWaitFromWorkerReturnsAfterTheBlockRanOnMain() {
        var ranOnMain = false
        var result = 0
        // The worker blocks inside runOnMainThreadAndWait until the main looper runs the block.
        // The block records whether it ran on the UI thread and returns 42, which becomes result.
        val worker = Thread {
            result = ThreadUtils.runOnMainThreadAndWait {
                ranOnMain = ThreadUtils.thisIsUiThread()
                42
            }
        }.apply { start() }
        // The worker ends only after runOnMainThreadAndWait has returned, so both values are set
        // when this loop exits.
        loopMainUntil { !worker.isAlive }
        assertTrue(ranOnMain)
        assertEquals(42, result)
        // On the main thread the block runs directly, without the looper.
        assertEquals(7, ThreadUtils.runOnMainThreadAndWait { 7 })
    }

    @Test
    fun namedTaskDropsQueuedRequestsAndRerunsOnceForRequestsWhileRunning() {
        val runs = AtomicInteger()
        // These two latches hold the first run open, so the later requests arrive while the task
        // is still running.
        val firstRunStarted = CountDownLatch(1)
        val releaseFirstRun = CountDownLatch(1)
        val task = object : ThreadUtils.NamedTask("coalesce") {
            override fun run() {
                // Only the first run blocks, for at most 5 s.
                if (runs.incrementAndGet() == 1) {
                    firstRunStarted.countDown()
                    releaseFirstRun.await(5, TimeUnit.SECONDS)
                }
            }
        }
        task.start()
        // Makes sure the first run is inside run() before the extra requests are made.
        assertTrue(firstRunStarted.await(5, TimeUnit.SECONDS))
        // Three requests while running give one more run.
        task.start(); task.invalidate(); task.runAsync()
        releaseFirstRun.countDown()
        val end = System.currentTimeMillis() + 5000
        while (runs.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(1)
        // The extra 100 ms gives any third run time to happen, so the check for exactly 2 also
        // catches requests that were not merged into one.
        Thread.sleep(100)
        assertEquals(2, runs.get())
    }

    @Test
    fun timeOutObjectFiresOnceWithTheLastValueAfterRescheduling() {
        val fired = mutableListOf<String>()
        val timer = TimeOutObject<String>().setCallback(object : TimeOutObject.b_2<String> {
            override fun b(value: String) {
                fired.add(value)
            }
        })
        // The calls come at 0 and 50 ms of main-looper time. At 110 ms, 60 ms after the second
        // call, fired is still empty. One second later it holds only "second".
        timer.g(100, "first")
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        timer.g(100, "second")
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.MILLISECONDS)
        assertTrue(fired.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf("second"), fired)
    }

    @Test
    fun loopThreadEndsOnTerminateAndWakesASleepingLoop() {
        val loops = AtomicInteger()
        // Each pass counts itself and then waits up to 60 s. The test can only end quickly if
        // terminate wakes that wait.
        val thread = LoopThread("test loop") { loop ->
            while (loop.isRunning) {
                loops.incrementAndGet()
                loop.waitForWakeUp(60_000)
            }
        }
        thread.start()
        val end = System.currentTimeMillis() + 5000
        // Waits for at least one pass, so the thread is sleeping in waitForWakeUp when it is
        // terminated.
        while (loops.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(1)
        // With join = true the call returns only after the thread has ended, so isAlive is already
        // false on the next line.
        thread.terminate(join = true)
        assertFalse(thread.isAlive)
        assertFalse(thread.isRunning)
    }

    @Test
    fun resettableLazyRebuildsAfterResetAndWhenStale() {
        var built = 0
        val released = mutableListOf<String>()
        var stale = false
        // onReset gets the value being dropped, checker decides whether the value is stale, and
        // initializer counts its builds in the value it returns.
        val lazy = ResettableLazy(
            onReset = { released.add("reset $it") },
            checker = { stale },
            initializer = { "v${++built}" }
        )
        assertEquals("v1", lazy.value)
        // A second read returns the cached v1 without building again.
        assertEquals("v1", lazy.value)
        // reset passes v1 to onReset and clears the value, so the next read builds v2.
        lazy.reset()
        assertFalse(lazy.isInitialized())
        assertEquals("v2", lazy.value)
        stale = true
        // A true checker forces a rebuild on read. released still holds only "reset v1", so a
        // stale rebuild does not call onReset.
        assertEquals("v3", lazy.value)
        assertEquals(listOf("reset v1"), released)
    }
}
