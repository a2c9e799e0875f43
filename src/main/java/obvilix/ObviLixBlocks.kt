/*
 * Uppercases the text and renders each line as a randomly chosen block: plain, left-aligned,
 * right-aligned or banderole-masked. createLine picks the style from one of two range options,
 * depending on the line's word count. createLineForMask builds the banderole line from a picked
 * Banderole, using that banderole's own centered font. A private flag allows at most one banderole
 * line per layoutText call, and layoutText clears it before delegating. Banderoles are parceled
 * after the parent's font identifiers.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.audio.Font
import app.renmetor.Decoration
import app.util.requireAsset
import text.aligned.AlignedWordBlock
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock
import text.line.TextLineImpl
import text.render.StringList
import text.result.Banderole
import text.result.TextResult
import options.ListOption
import options.Options
import options.RangeOption

open class ObviLixBlocks : BaseTextLayout {
    /**
     * Set in every constructor. The banderolePicker provider reads it only when a value is
     * requested, so registering the option in a field initializer, before the constructor body
     * runs, works.
     */
    protected lateinit var banderoles: List<Banderole>

    /**
     * True once a banderole line has been made in the current layout; after that, masked requests
     * become plain blocks.
     */
    private var masked = false

    protected val isMasked: Boolean
        get() = masked

    private var blockBackground: Decoration? = null

    /**
     * Drawn for lines of fewer than three words: 0 asks for a banderole, while 1 and 2 give a
     * plain block.
     */
    private val shortLineRandom = Options.register(
        RangeOption {
            return@RangeOption 0..2
        },
        listeners
    )
    /**
     * Drawn for lines of three or more words: 0 is left-aligned, 1 is right-aligned, 2 asks for a
     * banderole and 3 is plain.
     */
    private val longLineRandom = Options.register(
        RangeOption {
            return@RangeOption 0..3
        },
        listeners
    )
    /**
     * Picks which banderole style a masked line uses.
     */
    private val banderolePicker = Options.register(
        ListOption {
            return@ListOption banderoles
        },
        listeners
    )

    constructor() : this(IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole> = DEFAULT_BANDEROLES) : super(
        identifier, fonts
    ) {
        padding.set(0.0f, 0.0f, 0.0f, 0.0f)
        // Spacing of 1/120 is set the same way in the Parcel constructor, so a restored layout
        // matches the original.
        setLineSpacing(1 / 120.0f)
        this.banderoles = banderoles
    }

    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0.0f, 0.0f, 0.0f, 0.0f)
        setLineSpacing(1 / 120.0f)
        // Read after the parent's font identifiers, matching the order in writeToParcel.
        banderoles = parcel.createTypedArrayList(Banderole.CREATOR)!!
    }

    override fun normalizeText(inputText: String): String {
        // Uppercasing happens after the parent has replaced newlines and tabs.
        return super.normalizeText(inputText).uppercase()
    }

    override fun createLine(
        words: StringList,
        index: Int,
        lineWidth: Float,
        attributes: BlockAttributes
    ): TextBlock {
        // Example: a two-word line with shortLineRandom at 0 requests a banderole, while a
        // five-word line with longLineRandom at 3 gets a plain WordBlock.
        return if (words.size < 3) {
            val result = shortLineRandom.next()
            val mode = when (result) {
                0 -> MaskMode.masked
                1 -> MaskMode.noMask
                2 -> MaskMode.noMask
                else -> throw RuntimeException("Random out of range")
            }
            createLineForMask(words, mode, lineWidth, attributes)
        } else {
            when (val result = longLineRandom.next()) {
                0 -> AlignedWordBlock(
                    words,
                    lineWidth,
                    attributes,
                    AlignedWordBlock.Alignment.left
                )
                1 -> AlignedWordBlock(
                    words,
                    lineWidth,
                    attributes,
                    AlignedWordBlock.Alignment.right
                )
                2 -> createLineForMask(
                    words,
                    MaskMode.masked,
                    lineWidth,
                    attributes
                )
                3 -> WordBlock(
                    words,
                    lineWidth,
                    attributes
                )
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    protected open fun createLineForMask(
        words: StringList,
        type: MaskMode,
        lineWidth: Float,
        attributes: BlockAttributes
    ): TextBlock = when (if (masked) MaskMode.noMask else type) {
        MaskMode.masked -> {
            // Set before the line is built, so every following line in this layout is downgraded.
            masked = true
            val banderole = banderolePicker.next()
            // The banderole line uses the banderole's own font, centered, instead of the
            // attributes passed in.
            val font: Font = assetConfig.requireAsset(
                Font::class,
                banderole.fontId
            )
            val centeredAttributes = BlockAttributes(font, align = Paint.Align.CENTER)

            TextLineImpl(
                words,
                lineWidth,
                centeredAttributes,
                banderole.imageSource,
                banderole.rect(lineWidth),
                null,
                -1
            )
        }
        MaskMode.noMask -> WordBlock(
            words,
            lineWidth,
            attributes
        )
    }

    override fun layoutText(text: String, width: Float): TextResult {
        // Reset here so that each layout can have its own banderole line.
        masked = false
        return super.layoutText(text, width)
    }

    override val background: Decoration?
        get() = blockBackground

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's data; the Parcel constructor must read it in the same order.
        dest.writeTypedList(banderoles)
    }

    companion object {
        @JvmField
        val IDENTIFIER = "imgly_text_design_blocks"
        private val DEFAULT_FONTS = listOf("imgly_font_campton_bold")
        private val DEFAULT_BANDEROLES = listOf(Banderole.PRIMARY, Banderole.SECONDARY)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObviLixBlocks> {
            override fun createFromParcel(parcel: Parcel): ObviLixBlocks {
                return ObviLixBlocks(parcel)
            }

            override fun newArray(size: Int): Array<ObviLixBlocks?> {
                return arrayOfNulls(size)
            }
        }
    }

    protected enum class MaskMode {
        noMask, masked
    }
}
