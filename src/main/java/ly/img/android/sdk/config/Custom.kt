/*
 * Replaces all themes with those parsed from a raw map of theme name to raw values, using one
 * shared Theme reader.
 */
package ly.img.android.sdk.config

class Custom {
    /**
     * Custom themes by name.
     */
    var themes: MutableMap<String, Theme> = LinkedHashMap()

    fun parseRaw(values: Map<String, Map<String, Any?>>) {
        themes.clear()
        values.forEach {
            val name = it.key
            val rawTheme = it.value
            themes[name] = reader.readObjectMap(rawTheme)
        }
    }

    companion object {

        val reader = ConfigLoader.ObjectReader(Theme::class.java)
    }

}
