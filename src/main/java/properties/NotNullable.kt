package properties

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property that reads null until a value is set and then keeps a value: setting null is ignored,
 * so a link set once (for example a part's owning settings) is not lost by a later null.
 */
fun <T : Any> notNullable(): ReadWriteProperty<Any?, T?> = NotNullableProperty()

private class NotNullableProperty<T : Any> : ReadWriteProperty<Any?, T?> {
    @Volatile
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        if (value != null) this.value = value
    }
}
