package ly.img.android.pesdk.utils

/**
 * A value kept in the app's preferences under the provider's key; every get and set goes there. The
 * key's default decides the type: an enum is stored by its entry name (an unknown name reads as the
 * default), a String, Int, Long, Float or Boolean as itself.
 */
class ObjectPreference<T>(provider: ConfigKeyed.KeyProvider) {
    private val key = provider.key

    @Suppress("UNCHECKED_CAST")
    fun get(): T {
        val preferences = ConfigKeyed.preferences
        val default = key.defaultValue
        if (!preferences.contains(key.name)) return default as T
        return when (default) {
            is Enum<*> -> {
                val name = preferences.getString(key.name, null)
                default.declaringJavaClass.enumConstants.firstOrNull { it.name == name } ?: default
            }
            is String -> preferences.getString(key.name, default)
            is Int -> preferences.getInt(key.name, default)
            is Long -> preferences.getLong(key.name, default)
            is Float -> preferences.getFloat(key.name, default)
            is Boolean -> preferences.getBoolean(key.name, default)
            else -> throw IllegalArgumentException("Can't store ${key.name}: unsupported type")
        } as T
    }

    fun set(value: T) {
        val editor = ConfigKeyed.preferences.edit()
        when (value) {
            null -> editor.remove(key.name)
            is Enum<*> -> editor.putString(key.name, value.name)
            is String -> editor.putString(key.name, value)
            is Int -> editor.putInt(key.name, value)
            is Long -> editor.putLong(key.name, value)
            is Float -> editor.putFloat(key.name, value)
            is Boolean -> editor.putBoolean(key.name, value)
            else -> throw IllegalArgumentException("Can't store ${key.name}: unsupported type")
        }
        editor.apply()
    }
}
