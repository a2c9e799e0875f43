package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * A one-shot timer on the main thread: [g] hands a value to the callback after a delay. Calling
 * [g] again before it fired replaces the pending value and restarts the delay.
 */
class TimeOutObject<T> {

    /** Receives the value when the timer fires. */
    interface b_2<T> {
        fun b(value: T)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var callback: b_2<T>? = null
    private var pending: Runnable? = null

    fun setCallback(callback: b_2<T>): TimeOutObject<T> {
        this.callback = callback
        return this
    }

    /**
     * Fires the callback with [value] once, [ms] milliseconds from now, dropping a pending one.
     */
    fun g(ms: Int, value: T) {
        synchronized(this) {
            pending?.let { handler.removeCallbacks(it) }
            val fire = object : Runnable {
                override fun run() {
                    synchronized(this@TimeOutObject) {
                        if (pending !== this) return
                        pending = null
                    }
                    callback?.b(value)
                }
            }
            pending = fire
            handler.postDelayed(fire, ms.toLong())
        }
    }
}
