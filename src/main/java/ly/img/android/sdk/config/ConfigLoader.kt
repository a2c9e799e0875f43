package ly.img.android.sdk.config

import android.util.Log
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Builds configuration objects from raw values, as a JSON or map parser hands them over: maps of
 * property name to value, lists, strings, numbers and booleans.
 *
 * Each key of a map sets the property of that name. Enum values are read through the enum's
 * `forValue`; a class with a `parseRaw` method (Color, URI, Custom) reads its raw value itself;
 * any other class is read from a nested map. A key the class does not have, a value of the wrong
 * kind or an unknown enum value is logged and left out; inside a list only that element is left
 * out.
 */
class ConfigLoader {

    class ObjectReader<T>(private val type: Class<T>) {

        fun readObjectMap(values: Map<String, Any?>): T {
            val target = newInstance(type)
            for ((key, raw) in values) {
                val setter = findSetter(type, key)
                if (setter == null) {
                    Log.w(TAG, "Unknown key '$key' in ${type.simpleName}")
                    continue
                }
                val paramType = setter.parameterTypes[0]
                val value = convert(raw, paramType, key)
                if (value === SKIP || (value == null && paramType.isPrimitive)) {
                    continue
                }
                setter.invoke(target, value)
            }
            return target
        }
    }

    companion object {
        private const val TAG = "ConfigLoader"

        /** Marks a value that cannot be read and is left out. */
        private val SKIP = Any()

        /**
         * Reads a whole configuration, for example the parsed JSON object of a configuration file.
         */
        @JvmStatic
        fun readConfiguration(values: Map<String, Any?>): Configuration =
            ObjectReader(Configuration::class.java).readObjectMap(values)

        private fun <T> newInstance(type: Class<T>): T {
            val constructor = type.getDeclaredConstructor()
            constructor.isAccessible = true
            return constructor.newInstance()
        }

        private fun findSetter(type: Class<*>, key: String): Method? {
            if (key.isEmpty()) return null
            val name = "set" + key.substring(0, 1).uppercase() + key.substring(1)
            return type.methods.firstOrNull {
                it.name == name && it.parameterTypes.size == 1 && !Modifier.isStatic(it.modifiers)
            }
        }

        private fun parseRawMethod(type: Class<*>): Method? =
            type.methods.firstOrNull { it.name == "parseRaw" && it.parameterTypes.size == 1 }

        /** The value [raw] read as [type], null for null, or [SKIP] when it cannot be read. */
        private fun convert(raw: Any?, type: Class<*>, key: String): Any? {
            if (raw == null) return null
            val boxed = boxed(type)
            return when {
                boxed == java.lang.String::class.java -> raw as? String ?: mismatch(raw, type, key)
                boxed == java.lang.Boolean::class.java -> raw as? Boolean ?: mismatch(raw, type, key)
                boxed == java.lang.Number::class.java -> raw as? Number ?: mismatch(raw, type, key)
                Number::class.java.isAssignableFrom(boxed) -> (raw as? Number)?.let { number(it, boxed) }
                    ?: mismatch(raw, type, key)
                type.isEnum -> readEnum(raw, type, key)
                type.isArray -> readArray(raw, type.componentType!!, key)
                parseRawMethod(type) != null -> {
                    val method = parseRawMethod(type)!!
                    // parseRaw reads lists as a JSON parser hands them over: as an ArrayList.
                    val rawValue = if (raw is List<*> && raw !is ArrayList<*>) ArrayList(raw) else raw
                    if (!boxed(method.parameterTypes[0]).isInstance(rawValue)) return mismatch(raw, type, key)
                    newInstance(type).also { method.invoke(it, rawValue) }
                }
                raw is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    ObjectReader(type).readObjectMap(raw as Map<String, Any?>)
                }
                else -> mismatch(raw, type, key)
            }
        }

        private fun number(value: Number, type: Class<*>): Number? = when (type) {
            java.lang.Integer::class.java -> value.toInt()
            java.lang.Long::class.java -> value.toLong()
            java.lang.Float::class.java -> value.toFloat()
            java.lang.Double::class.java -> value.toDouble()
            else -> null
        }

        private fun readArray(raw: Any, componentType: Class<*>, key: String): Any {
            if (raw !is List<*>) return mismatch(raw, componentType, key)
            val elements = raw.map { convert(it, componentType, key) }
                .filter { it !== SKIP && !(it == null && componentType.isPrimitive) }
            val array = java.lang.reflect.Array.newInstance(componentType, elements.size)
            elements.forEachIndexed { i, element -> java.lang.reflect.Array.set(array, i, element) }
            return array
        }

        private fun readEnum(raw: Any, type: Class<*>, key: String): Any {
            val text = raw as? String ?: return mismatch(raw, type, key)
            val forValue = try {
                type.getMethod("forValue", String::class.java).takeIf { Modifier.isStatic(it.modifiers) }
            } catch (e: NoSuchMethodException) {
                null
            }
            if (forValue != null) {
                return try {
                    forValue.invoke(null, text)
                } catch (e: InvocationTargetException) {
                    if (e.targetException !is IOException) throw e
                    Log.w(TAG, "Unknown value '$text' of '$key' left out")
                    SKIP
                }
            }
            // An enum without forValue matches its constant names, ignoring case and underscores.
            fun normalized(s: String) = s.replace("_", "").lowercase()
            return type.enumConstants.firstOrNull { normalized((it as Enum<*>).name) == normalized(text) }
                ?: SKIP.also { Log.w(TAG, "Unknown value '$text' of '$key' left out") }
        }

        private fun mismatch(raw: Any, type: Class<*>, key: String): Any {
            Log.w(TAG, "Value '$raw' of '$key' is no ${type.simpleName}; left out")
            return SKIP
        }

        private fun boxed(type: Class<*>): Class<*> = when (type) {
            java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
            java.lang.Integer.TYPE -> java.lang.Integer::class.java
            java.lang.Long.TYPE -> java.lang.Long::class.java
            java.lang.Float.TYPE -> java.lang.Float::class.java
            java.lang.Double.TYPE -> java.lang.Double::class.java
            else -> type
        }
    }
}
