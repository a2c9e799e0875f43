package ly.img.android.pesdk.utils

/**
 * Keeps one instance per GL thread: each GL thread owns one GL context, and GL objects must not
 * cross contexts. [a] returns the calling thread's instance, built on first use; [c] replaces it.
 */
class GlThreadLocal<T> private constructor(private val factory: () -> T) {

    private val local = object : ThreadLocal<Any?>() {
        override fun initialValue(): Any? = factory()
    }

    @Suppress("UNCHECKED_CAST")
    fun a(): T = local.get() as T

    fun c(value: T) = local.set(value)

    companion object {
        @JvmStatic
        fun <T> a(factory: () -> T): GlThreadLocal<T> = GlThreadLocal(factory)
    }
}
