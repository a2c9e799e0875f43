/*
 * A variant of ObviLixBlocks that sets every line in one font chosen per layout and never draws
 * banderole lines. layoutText takes the font from fontProperty before delegating, getLineFont
 * returns that font for every line, and createLineForMask always yields a plain WordBlock.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.audio.Font
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock
import text.render.StringList
import text.result.TextResult

open class CondensedObviLixBlocks : ObviLixBlocks {
    /**
     * Holds the font chosen by the latest layoutText call; it stays the system font until the
     * first call.
     */
    private var lineFont: Font = Font.SYSTEM_FONT

    /**
     * Because masked requests also become plain WordBlocks, the parent's masked flag stays false
     * for the whole layout.
     */
    override fun createLineForMask(
        words: StringList,
        type: MaskMode,
        lineWidth: Float,
        attributes: BlockAttributes
    ): TextBlock = WordBlock(
        words,
        lineWidth,
        attributes
    )

    override fun getLineFont(index: Int, words: StringList): Font = lineFont

    override fun layoutText(text: String, width: Float): TextResult {
        // Drawing the font before super.layoutText makes every line created during this call share
        // it.
        lineFont = fontProperty.next()
        return super.layoutText(text, width)
    }

    constructor() : this(CONDENSED_IDENTIFIER, CONDENSED_FONTS)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Adds no fields of its own, so parceling is handled entirely by ObviLixBlocks.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {
        @JvmField
        val CONDENSED_IDENTIFIER = "imgly_text_design_blocks_condensed"
        private val CONDENSED_FONTS = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black"
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<CondensedObviLixBlocks> {
            override fun createFromParcel(parcel: Parcel): CondensedObviLixBlocks {
                return CondensedObviLixBlocks(parcel)
            }

            override fun newArray(size: Int): Array<CondensedObviLixBlocks?> {
                return arrayOfNulls(size)
            }
        }
    }
}
