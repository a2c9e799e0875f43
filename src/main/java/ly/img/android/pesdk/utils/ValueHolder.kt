package ly.img.android.pesdk.utils

/**
 * A value holder handed to a callee that reports a value back, such as the name of the codec it
 * is about to try: [b] stores, [a] reads.
 */
class ValueHolder<T>(initial: T?) {
    @Volatile
    private var value: T? = initial

    fun a(): T? = value

    fun b(value: T?) {
        this.value = value
    }
}
