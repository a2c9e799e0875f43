package obvilix

import android.graphics.Typeface
import app.audio.AudioAsset
import app.audio.Font

/**
 * The text designs a new asset config holds, with the fonts they look up. The font files are not
 * part of the library, so each font id stands for a system family of a like kind.
 */
object ObviLixAssets {
    /** New design instances (a design keeps the state of its last layout, so configs share none). */
    @JvmStatic
    fun designs(): List<BaseTextLayout> = listOf(
        ObviLixBlocks(),
        CondensedObviLixBlocks(),
        ObviLixBlocksLight(),
        ObviLixCelebrate(),
        ObviLixCelebrateSimple(),
        ObviLixEqualWidth(),
        ObviLixEqualWidthFat(),
        MaskedObviLix(),
        BadgeObviLix(),
        SpeechBubbleObviLix(),
        ComicSpeechBubbleObviLix(),
        MultilineObviLix(),
        ParticlesObviLix(),
        RotatedObviLix()
    )

    private val FONT_FAMILIES = listOf(
        Triple("imgly_font_galano_grotesque_bold", "sans-serif", Typeface.BOLD),
        Triple("imgly_font_campton_bold", "sans-serif", Typeface.BOLD),
        Triple("imgly_font_permanent_marker", "casual", Typeface.BOLD),
        Triple("imgly_font_ostrich_sans_heavy", "sans-serif-condensed", Typeface.BOLD),
        Triple("imgly_font_ostrich_sans_bold", "sans-serif-condensed", Typeface.BOLD),
        Triple("imgly_font_ostrich_sans_black", "sans-serif-condensed", Typeface.BOLD),
        Triple("imgly_font_abril_fatface_regular", "serif", Typeface.BOLD),
        Triple("imgly_font_sue_ellen_francisco", "casual", Typeface.NORMAL),
        Triple("imgly_font_handycheera_regular", "cursive", Typeface.NORMAL),
        Triple("imgly_font_rasa_regular", "serif", Typeface.NORMAL),
        Triple("imgly_font_amberlight", "cursive", Typeface.NORMAL),
        Triple("imgly_font_ultra", "serif", Typeface.BOLD),
        Triple("imgly_font_bungee_inline", "sans-serif", Typeface.BOLD),
        Triple("imgly_font_petit_formal_script", "cursive", Typeface.ITALIC),
        Triple("imgly_font_wolesbro", "casual", Typeface.NORMAL),
        Triple("imgly_font_montserrat_light", "sans-serif-light", Typeface.NORMAL),
        Triple("imgly_font_roboto_black", "sans-serif-black", Typeface.NORMAL),
        Triple("imgly_font_roboto_light", "sans-serif-light", Typeface.NORMAL),
        Triple("imgly_font_roboto_black_italic", "sans-serif-black", Typeface.ITALIC),
        Triple("imgly_font_roboto_light_italic", "sans-serif-light", Typeface.ITALIC)
    )

    /** The fonts the designs and their banderoles use. */
    @JvmStatic
    fun fonts(): List<Font> = FONT_FAMILIES.map { (id, family, style) -> Font(id, family, style) }

    /** Designs and fonts, as an asset config registers them. */
    @JvmStatic
    fun all(): List<AudioAsset> = fonts() + designs()
}
