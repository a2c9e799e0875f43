package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A lazy value that can be dropped and built again.
 *
 * @param onReset called with the old value when [reset] drops an initialized value.
 * @param cleaner called with the old value whenever it is dropped, by [reset] or by a rebuild.
 * @param checker asked on every read of [value]; true means the held value is stale and is
 *   rebuilt.
 * @param initializer builds the value.
 */
class ResettableLazy<T>(
    private val onReset: ((T) -> Unit)? = null,
    private val cleaner: ((T?) -> Unit)? = null,
    private val checker: ((T?) -> Boolean)? = null,
    private val initializer: () -> T
) : Lazy<T> {

    /**
     * Guards building, reading and dropping the value. Callers may hold it to keep the value from
     * being reset while they use it.
     */
    val lock = ReentrantLock()

    @Volatile
    private var initialized = false
    private var current: T? = null

    override val value: T
        get() = lock.withLock {
            if (initialized && checker?.invoke(current) == true) {
                val old = current
                initialized = false
                current = null
                cleaner?.invoke(old)
            }
            if (!initialized) {
                current = initializer()
                initialized = true
            }
            @Suppress("UNCHECKED_CAST")
            current as T
        }

    /**
     * The value if it was built, without building it.
     */
    val valueOrNull: T?
        get() = lock.withLock { if (initialized) current else null }

    override fun isInitialized(): Boolean = initialized

    /**
     * Drops the value, if it was built, so the next read builds it again. The old value is passed
     * to [block] first, then to onReset and cleaner.
     */
    fun reset(block: ((T) -> Unit)? = null) {
        lock.withLock {
            if (initialized) {
                @Suppress("UNCHECKED_CAST")
                val old = current as T
                initialized = false
                current = null
                block?.invoke(old)
                onReset?.invoke(old)
                cleaner?.invoke(old)
            }
        }
    }

    override fun toString(): String = if (initialized) current.toString() else "ResettableLazy value not initialized."
}
