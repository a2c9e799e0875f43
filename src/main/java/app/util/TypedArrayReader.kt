/*
 * Reads typed values from a TypedArray, resolving attribute references through the given theme
 * first. Each public getter calls resolveValue, which fills one shared TypedValue. It then
 * converts that value with the matching private reader. Missing values and TYPE_NULL fall back to
 * defValue. Any type outside null, float or the int range throws "Type mismatch".
 */
package app.util

import android.content.res.Resources
import android.content.res.TypedArray
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * Reads values of a [TypedArray] attribute
 */
class TypedArrayReader(val theme: Resources.Theme, private val typedArray: TypedArray) {

    /**
     * This instance will be reused for resolving values.
     */
    private val tempValue = TypedValue()

    private fun readBoolean(value: TypedValue, defValue: Boolean) = when {
        value.type == TypedValue.TYPE_NULL -> defValue
        // The whole int range counts, including colors, and any nonzero data is true.
        value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> value.data != 0
        else -> throw RuntimeException("Type mismatch")
    }

    private fun readFloat(value: TypedValue, defValue: Float) = when {
        value.type == TypedValue.TYPE_NULL -> defValue
        value.type == TypedValue.TYPE_FLOAT -> value.float
        value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> value.data.toFloat()
        else -> throw RuntimeException("Type mismatch")
    }

    private fun readInt(value: TypedValue, defValue: Int) = when {
        value.type == TypedValue.TYPE_NULL -> defValue
        // A float is rounded half up, so 2.5f gives 3.
        value.type == TypedValue.TYPE_FLOAT -> value.float.roundToInt()
        value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> value.data
        else -> throw RuntimeException("Type mismatch")
    }

    /**
     * The chosen number, defValue included, is multiplied by value.density. For example, data 4
     * with density 2 gives 8f.
     */
    private fun readDimension(value: TypedValue, defValue: Float) = when {
        value.type == TypedValue.TYPE_NULL -> defValue
        value.type == TypedValue.TYPE_FLOAT -> value.float
        value.type in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> value.data.toFloat()
        else -> throw RuntimeException("Type mismatch")
    } * value.density

    /**
     * Resolves the index of [TypedArray] if the value references another attribute.
     */
    private fun resolveValue(index: Int): TypedValue? {
        // The same tempValue is returned every time, so a caller must read it before the next
        // resolveValue call overwrites it.
        val value = tempValue
        return when {
            // An attribute is resolved through the theme once, with resolveRefs false, so a
            // resource reference is not followed further. A failed lookup yields null.
            typedArray.getType(index) == TypedValue.TYPE_ATTRIBUTE ->
                typedArray.getValue(index, value) && theme.resolveAttribute(value.data, value, false)
            else -> typedArray.getValue(index, value)
        }.takeIf { it }?.let { value }
    }

    fun hasValue(index: Int) = typedArray.hasValue(index)

    /**
     * If the value cannot be resolved, defValue is used directly, skipping the reader.
     */
    fun getBoolean(index: Int, defValue: Boolean): Boolean = resolveValue(index)?.let {
        readBoolean(it, defValue)
    } ?: defValue

    fun getFloat(index: Int, defValue: Float): Float = resolveValue(index)?.let {
        readFloat(it, defValue)
    } ?: defValue

    fun getInt(index: Int, defValue: Int): Int = resolveValue(index)?.let {
        readInt(it, defValue)
    } ?: defValue

    fun getDimension(index: Int, defValue: Float): Float = resolveValue(index)?.let {
        readDimension(it, defValue)
    } ?: defValue
}
