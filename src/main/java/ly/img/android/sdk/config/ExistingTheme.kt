/*
 * Converts the built-in theme choices to and from the lowercase strings "dark", "dynamic" and
 * "light". forValue throws IOException for any other string, including other casing.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Use an existing theme for this application.
 */
enum class ExistingTheme {
    DARK, DYNAMIC, LIGHT;

    fun toValue(): String {
        return when (this) {
            DARK -> "dark"
            DYNAMIC -> "dynamic"
            LIGHT -> "light"
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ExistingTheme = when(value) {
            "dark" -> DARK
            "dynamic" -> DYNAMIC
            "light" -> LIGHT
            else -> throw IOException("Cannot deserialize ExistingTheme")
        }
    }
}
