package audio

object AudioMixer {

    /** Mixes two 16 bit samples by adding them, clipped to the 16 bit range. */
    @JvmStatic
    fun mix(a: Short, b: Short): Int = (a + b).coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())

    /**
     * Adds [src] into [dst], sample by sample, each sum clipped to the 16 bit range. Only the
     * samples both arrays have are mixed.
     */
    @JvmStatic
    fun mix(dst: ShortArray, src: ShortArray) {
        for (i in 0 until minOf(dst.size, src.size)) {
            dst[i] = mix(dst[i], src[i]).toShort()
        }
    }

    /**
     * Mixes [src] into [dst] at a balance [volume] from -1 to 1, clipped to the 16 bit range: at 0
     * both play at full level (the plain clipped sum), towards 1 [dst] fades out until only [src]
     * is left, towards -1 [src] fades out until only [dst] is left.
     */
    @JvmStatic
    fun mixWithVolume(dst: ShortArray, src: ShortArray, volume: Float) {
        val balance = volume.coerceIn(-1f, 1f)
        val dstVolume = minOf(1f, 1f - balance)
        val srcVolume = minOf(1f, 1f + balance)
        for (i in 0 until minOf(dst.size, src.size)) {
            val sum = dst[i] * dstVolume + src[i] * srcVolume
            dst[i] = sum.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
    }
}
