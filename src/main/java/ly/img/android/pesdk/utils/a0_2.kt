package ly.img.android.pesdk.utils

/** A mutable holder of one value that another thread may read: [a] reads it, [b] replaces it. */
class a0_2<T>(initial: T?) {

    @Volatile
    private var value: T? = initial

    fun a(): T? = value

    fun b(value: T?) {
        this.value = value
    }
}
