package app.util

import java.lang.ref.WeakReference
import java.util.TreeMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty0

/**
 * Returns the value for the greatest key not above key, or null when none exists.
 */
fun <KEY, VALUE> TreeMap<KEY, VALUE>.floorValue(key: KEY): VALUE? = floorEntry(key)?.value

/**
 * Sets [field] to this value and returns this value.
 */
fun <T> T.assignTo(field: KMutableProperty0<in T>): T {
    field.set(this)
    return this
}

/**
 * Catch NoClassDefFoundErrors to be able to make decisions by the existence of a class.
 */
inline fun <T> runIfClassAvailable(block: () -> T): T? = try {
    // Only NoClassDefFoundError is caught; any other throwable propagates.
    block()
} catch (e: NoClassDefFoundError) {
    null
}

/**
 * Check availability of class.
 *
 * Useful together with [runIfClassAvailable].
 */
fun checkClassAvailable(classReference: KClass<out Any>) {
    if (classReference::class.toString().isEmpty()) throw NoClassDefFoundError()
}

/**
 * The holder keeps only a weak reference, so the value may be collected.
 */
fun <TYPE> toWeakReference(value: TYPE? = null) = ObjectHolder(WeakReference(value))
