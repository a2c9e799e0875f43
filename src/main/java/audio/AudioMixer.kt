package audio

object AudioMixer {

    /** Mixes two 16 bit samples by adding them, clipped to the 16 bit range. */
    @JvmStatic
    fun mix(a: Short, b: Short): Int = (a + b).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
}
