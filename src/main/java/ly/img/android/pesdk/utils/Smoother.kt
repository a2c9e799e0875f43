package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper

/**
 * Waits for a stream of changes to settle: every [trigger] restarts the delay, and once it passes
 * without a new trigger the listener and the callback are called once, on the main thread.
 */
class Smoother<T>(private val value: T) {

    interface SmoothListener<T> {
        fun onSmoothChanged(value: T)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: SmoothListener<T>? = null
    private var callback: (() -> Unit)? = null

    private val settled = Runnable {
        listener?.onSmoothChanged(value)
        callback?.invoke()
    }

    fun setListener(listener: SmoothListener<T>): Smoother<T> {
        this.listener = listener
        return this
    }

    fun setCallback(callback: () -> Unit): Smoother<T> {
        this.callback = callback
        return this
    }

    /**
     * (Re)starts the delay of [durationMs] milliseconds.
     */
    fun trigger(durationMs: Long) {
        handler.removeCallbacks(settled)
        handler.postDelayed(settled, durationMs)
    }
}
