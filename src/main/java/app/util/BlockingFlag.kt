/*
 * Boolean flag that other threads can block on until it turns true. setValueAndNotify wakes every
 * waiter, but only when the value really changes; the lock is the flag object itself.
 */
package app.util

class BlockingFlag(private var value: Boolean) {
    private val lock: Any = this

    fun getValue(): Boolean = value

    fun setValueAndNotify(newValue: Boolean) {
        synchronized(lock) {
            if (getValue() != newValue) {
                setValue(newValue)
                (lock as java.lang.Object).notifyAll()
            }
        }
    }

    fun setValue(newValue: Boolean) {
        value = newValue
    }

    fun awaitTrue() {
        synchronized(lock) {
            while (!getValue()) {
                (lock as java.lang.Object).wait()
            }
        }
    }

    fun awaitTrueTimeout(timeout: Long) {
        synchronized(lock) {
            // Waits only once and does not recheck, so it can return while the flag is still
            // false. A timeout of 0 waits until notified.
            if (!getValue()) {
                (lock as java.lang.Object).wait(timeout)
            }
        }
    }
}
