package ly.img.android.pesdk.utils

/** A boolean kept in the app's preferences under the provider's key; every get and set goes there. */
class BooleanPreference(provider: ConfigKeyed.KeyProvider) {
    private val key = provider.key

    fun get(): Boolean = ConfigKeyed.preferences.getBoolean(key.name, key.defaultValue as? Boolean ?: false)

    fun set(value: Boolean) {
        ConfigKeyed.preferences.edit().putBoolean(key.name, value).apply()
    }
}
