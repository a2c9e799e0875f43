package ly.img.android.pesdk.utils

/**
 * Keeps one object, such as a buffer, for reuse between calls. A user checks it against its needs
 * and records the outcome in [Validation.isValid]; when it does not fit, the user releases it
 * through [Cache.onRelease] and stores a new one in [Cache.value].
 */
class ReusableCache<T : Any> {

    inner class Cache {
        @Volatile
        var value: T? = null

        /**
         * Drops [old] if it is the held object, so it is not handed out again.
         */
        fun onRelease(old: T) {
            if (value === old) value = null
        }
    }

    inner class Validation {
        /** Whether the held object fits the current use. */
        var isValid = false
        val cache = Cache()
    }

    val validation = Validation()

    /** The held object, or null. */
    val value: T?
        get() = validation.cache.value

    /** Drops the held object. */
    fun release() {
        validation.cache.value?.let { validation.cache.onRelease(it) }
        validation.isValid = false
    }
}
