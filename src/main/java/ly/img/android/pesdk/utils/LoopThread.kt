package ly.img.android.pesdk.utils

/**
 * A thread that hands itself to [loop] once. The loop runs while [isRunning] is true, so setting it
 * to false (from inside, or by [terminate]) ends the thread.
 */
class LoopThread(name: String, private val loop: (LoopThread) -> Unit) : Thread(name) {

    /** True until the loop is asked to stop or has returned. */
    @Volatile
    var isRunning = true

    /** Monitor used to sleep and wake the loop. */
    val lock: Any = Any()

    /**
     * Asks the loop to pause until [wakeUp]. Set while the loop sleeps in [waitForWakeUp]; loops
     * that sleep on [lock] themselves check it, and their owners may set it.
     */
    @Volatile
    var shouldWait = false

    private var wakeUpRequested = false

    override fun run() {
        try {
            if (isRunning) loop(this)
        } finally {
            isRunning = false
        }
    }

    /**
     * Sleeps until [wakeUp] or [terminate] is called, but at most [timeoutMs]. A wake up that came
     * before this call is not lost: the call then returns at once. Loops often call this while
     * holding a lock their wakers also need, hence the short default bound.
     */
    fun waitForWakeUp(timeoutMs: Long = 10) {
        synchronized(lock) {
            if (!wakeUpRequested && isRunning) {
                shouldWait = true
                val end = System.currentTimeMillis() + timeoutMs
                var left = timeoutMs
                while (shouldWait && isRunning && left > 0) {
                    try {
                        (lock as java.lang.Object).wait(left)
                    } catch (ignore: InterruptedException) {
                        break
                    }
                    left = end - System.currentTimeMillis()
                }
                shouldWait = false
            }
            wakeUpRequested = false
        }
    }

    /** Wakes the loop if it sleeps, or lets its next [waitForWakeUp] return at once. */
    fun wakeUp() {
        synchronized(lock) {
            wakeUpRequested = true
            shouldWait = false
            (lock as java.lang.Object).notifyAll()
        }
    }

    /**
     * Asks the loop to stop and wakes it. With [join] it waits for the thread to end, unless called
     * from the loop itself.
     */
    fun terminate(join: Boolean = false) {
        isRunning = false
        wakeUp()
        if (join && currentThread() !== this) {
            join()
        }
    }
}
