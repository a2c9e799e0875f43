package app.util

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * A read/write property delegate that holds its value only weakly: once nothing else references
 * the value it reads as null.
 */
class ObjectHolder<TYPE>(private var reference: WeakReference<TYPE?>) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): TYPE? = reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TYPE?) {
        reference = WeakReference(value)
    }
}

/** Helpers for classes that may be missing at run time, and weak holders for event targets. */
object ClassSupplier {

    /** A weak read/write delegate holding [value]. */
    @JvmStatic
    fun <TYPE> create(value: TYPE?): ObjectHolder<TYPE> = toWeakReference(value)

    /** The class [supplier] gives, or null if that class is not available at run time. */
    @JvmStatic
    fun tryGet(supplier: () -> Class<*>?): Class<*>? = runIfClassAvailable { supplier() }
}
