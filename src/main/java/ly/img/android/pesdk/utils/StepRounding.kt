package ly.img.android.pesdk.utils

object StepRounding {

    /** [value] rounded down to a multiple of [step] (also for negative values); [step] must be positive. */
    @JvmStatic
    fun f(value: Long, step: Long): Long = Math.floorDiv(value, step) * step
}
