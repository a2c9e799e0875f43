package ly.img.android.pesdk.utils

import java.math.BigDecimal

/** Compares a decimal against a tolerance: `DecimalComparison.b(difference).a(tolerance)`. */
class DecimalComparison(private val value: BigDecimal) {

    /** True if the value is below [limit]. */
    fun a(limit: BigDecimal): Boolean = value < limit

    companion object {
        @JvmStatic
        fun b(value: BigDecimal): DecimalComparison = DecimalComparison(value)
    }
}
