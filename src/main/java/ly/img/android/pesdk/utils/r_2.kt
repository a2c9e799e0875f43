package ly.img.android.pesdk.utils

import java.math.BigDecimal

/** Compares a decimal against a tolerance: `r_2.b(difference).a(tolerance)`. */
class r_2(private val value: BigDecimal) {

    /** True if the value is below [limit]. */
    fun a(limit: BigDecimal): Boolean = value < limit

    companion object {
        @JvmStatic
        fun b(value: BigDecimal): r_2 = r_2(value)
    }
}
