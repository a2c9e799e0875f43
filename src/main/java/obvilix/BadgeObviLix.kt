/*
 * Lays out text as a badge: each line becomes a centered TextLineImpl drawn over one of four badge
 * row images, picked through a list option registered on the shared listeners. Text normalization,
 * line merging and the layout pass come unchanged from MaskedObviLix; only the building of a
 * single line is replaced. Each line built here carries this class's own flag option value.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import options.BooleanOption
import options.ListOption
import options.Options.register
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.line.TextLineImpl

open class BadgeObviLix : MaskedObviLix {
    /**
     * Picks one of BADGE1 to BADGE4; createLine reads the value on every call, so a change applies
     * to the next line built.
     */
    private val rowTypeOption = register(ListOption { ROW_TYPES }, listeners)
    /**
     * A separate flag option from MaskedObviLix's private one; this design's lines carry this
     * value.
     */
    val flagOption = register(BooleanOption(), listeners)

    /**
     * Constructor with default identifier.
     */
    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    /**
     * Parcel constructor.
     */
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Constructor with a [identifier].
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun createLine(
        words: StringList,
        index: Int,
        renderWidth: Float,
        attributes: BlockAttributes,
    ): TextBlock {
        val rowType = rowTypeOption.value
        // Forced to CENTER, so the parent's alignmentOption and defaultAlignment() have no effect
        // here; the passed attributes object is changed in place.
        attributes.alignment = Paint.Align.CENTER
        // Unlike the parent, lineHeightFactor is 0.9 rather than 0.7, no lineSpacing is passed,
        // and the insets come from the selected badge, e.g. 0.18 of renderWidth on the left and
        // right.
        val line = TextLineImpl(
            fontWords = words,
            maxWidth = renderWidth,
            attributes = attributes,
            image = rowType.image,
            relativeInsets = rowType.scaleRelativeInsets(renderWidth),
            capInsets = rowType.capInsets,
            _letterCount = -1,
            lineHeightFactor = 0.9f,
        )
        line.size.height = line.size.height
        line.flag = flagOption.value
        return line
    }

    companion object {
        const val DEFAULT_IDENTIFIER: String = "imgly_text_design_masked_badge"
        private val DEFAULT_FONTS: List<String> = listOf("imgly_font_campton_bold")

        /**
         * Needed so a parcelled badge design comes back as BadgeObviLix, not as the parent
         * type.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BadgeObviLix> = object : Parcelable.Creator<BadgeObviLix> {
            override fun createFromParcel(source: Parcel) = BadgeObviLix(source)
            override fun newArray(size: Int) = arrayOfNulls<BadgeObviLix>(size)
        }

        private val ROW_TYPES: List<MaskedObviLix.RowType> = listOf(
            MaskedObviLix.RowType.BADGE1,
            MaskedObviLix.RowType.BADGE2,
            MaskedObviLix.RowType.BADGE3,
            MaskedObviLix.RowType.BADGE4
        )
    }
}
