package rs

import android.graphics.Typeface
import app.audio.Font
import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * The font pack of the text tool: system families (the library ships no font files), each under
 * its own id. [assets] go into every AssetConfig; [getFontPack] gives the font list entries, the
 * first being the default font.
 */
object FontPack {

    /** Id, shown name, system family, style. */
    private val FONTS = listOf(
        listOf("imgly_font_open_sans_bold", "Sans Bold", "sans-serif", Typeface.BOLD),
        listOf("imgly_font_roboto_regular", "Sans", "sans-serif", Typeface.NORMAL),
        listOf("imgly_font_roboto_light", "Sans Light", "sans-serif-light", Typeface.NORMAL),
        listOf("imgly_font_condensed", "Condensed", "sans-serif-condensed", Typeface.NORMAL),
        listOf("imgly_font_serif", "Serif", "serif", Typeface.NORMAL),
        listOf("imgly_font_serif_italic", "Serif Italic", "serif", Typeface.ITALIC),
        listOf("imgly_font_monospace", "Mono", "monospace", Typeface.NORMAL),
        listOf("imgly_font_casual", "Casual", "casual", Typeface.NORMAL),
        listOf("imgly_font_cursive", "Script", "cursive", Typeface.NORMAL)
    )

    @JvmStatic
    val assets: List<Font>
        get() = FONTS.map { Font(it[0] as String, it[2] as String, it[3] as Int) }

    @JvmStatic
    fun getFontPack(): ArrayList<FontItem> = FONTS.mapTo(ArrayList()) { FontItem(it[0] as String, it[1] as String) }
}
