package ly.img.android.pesdk.utils

object ArrayUtils {

    /** Sets every sample of [array] to 0 (silence). */
    @JvmStatic
    fun clear(array: ShortArray) {
        array.fill(0)
    }
}
