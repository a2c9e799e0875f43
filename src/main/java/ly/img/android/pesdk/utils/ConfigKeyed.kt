package ly.img.android.pesdk.utils

import android.content.Context
import android.content.SharedPreferences
import app.context.AppContextHolder

/**
 * Keys of values that outlive the app process (the camera's HDR, flash and facing choices), kept in
 * the app's own shared preferences file [PREFERENCES_NAME].
 */
object ConfigKeyed {
    const val PREFERENCES_NAME = "ly.img.android.config"

    /** A stored value: its [name] in the preferences and the value read while none is stored. */
    class ConfigKey(val name: String, val defaultValue: Any?)

    /** Something (typically an enum entry) that names a stored value. */
    interface KeyProvider {
        val key: ConfigKey
    }

    /** The preferences of the current app context. */
    @JvmStatic
    val preferences: SharedPreferences
        get() = AppContextHolder.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
