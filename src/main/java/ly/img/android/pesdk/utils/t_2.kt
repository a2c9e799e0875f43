package ly.img.android.pesdk.utils

/**
 * A holder that creates its value on first read ([a]) with the given initializer, unless a value
 * was set before with [c]. Created with `t_2.a { ... }`.
 */
class t_2<T>(private val initializer: () -> T) {

    private var value: T? = null
    private var isSet = false

    @Synchronized
    fun a(): T {
        if (!isSet) {
            value = initializer()
            isSet = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Synchronized
    fun c(value: T) {
        this.value = value
        isSet = true
    }

    companion object {
        @JvmStatic
        fun <T> a(initializer: () -> T): t_2<T> = t_2(initializer)
    }
}
