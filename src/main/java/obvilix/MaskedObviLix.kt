/*
 * Lays out text over a row image. postProcessLines merges all input lines into one entry,
 * normalizeText lowercases the text, and createLine builds a TextLineImpl over the
 * BLACK_BACKGROUND row type, with alignment taken from a registered option. Subclasses adjust this
 * through the open hooks defaultAlignment and shouldAdjustHeight, or replace createLine entirely,
 * as BadgeObviLix does. RowType pairs a background image with cap insets and with side insets
 * given as fractions of the render width. Its companion builds a fixed set of these constants
 * once.
 */
package obvilix

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import app.geometry.MultiRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import options.ArrayProvider
import options.BooleanOption
import options.Options.register
import res.ImageIds
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.line.TextLineImpl
import ly.img.android.pesdk.utils.MathUtils
import java.util.Locale

/**
 * A simple layout which draws the text onto a [RowType] image.
 */
open class MaskedObviLix : BaseTextLayout {
    /**
     * Offers LEFT, CENTER and RIGHT, read through defaultAlignment() each time a line is built.
     */
    val alignmentOption: ArrayProvider<Paint.Align> =
        register(ArrayProvider { ALIGNMENTS }, listeners)
    /**
     * Private to this class; BadgeObviLix registers a separate flag option of its own and does
     * not read this one.
     */
    private val flagOption = register(BooleanOption(), listeners)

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

    /**
     * Open hook that createLine uses for the line alignment; a subclass can override it to fix the
     * alignment regardless of alignmentOption.
     */
    protected open fun defaultAlignment(): Paint.Align {
        return alignmentOption.value
    }

    /**
     * Open hook, true here: createLine keeps the measured height and createLayouts checks it again
     * for the first layout; a subclass returning false gets the ratio-based height in createLine.
     */
    protected open fun shouldAdjustHeight() = true

    /**
     * Words of a line are joined by spaces and lines by newlines, so [[a, b], [c]] becomes the
     * single string "a b\nc" wrapped in a StringList of size 1. An empty input gives one empty
     * string.
     */
    override fun postProcessLines(inputLines: ArrayList<StringList>): ArrayList<StringList> {
        return arrayListOf(StringList(1) {
            inputLines.joinToString(separator = "\n") { lineList ->
                lineList.joinToString(separator = " ")
            }
        })
    }

    /**
     * The parent normalization runs first, then lowercasing uses the device default locale, so
     * results can differ by locale, as with the Turkish dotted and dotless i.
     */
    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).lowercase(Locale.getDefault())
    }

    override fun createLine(
        words: StringList,
        index: Int,
        renderWidth: Float,
        attributes: BlockAttributes,
    ): TextBlock {
        // Always BLACK_BACKGROUND whatever the index; BadgeObviLix overrides this method to choose
        // its row type from an option.
        val rowType: RowType = RowType.BLACK_BACKGROUND
        // Mutates the passed attributes, so the alignment stays set on that object after this
        // call.
        attributes.alignment = defaultAlignment()
        // The insets are the row type's fractions scaled by renderWidth; 0.1 on each side at a
        // width of 300 gives 30 per side.
        val line = TextLineImpl(
            fontWords = words,
            maxWidth = renderWidth,
            attributes = attributes,
            image = rowType.image,
            relativeInsets = rowType.scaleRelativeInsets(renderWidth),
            capInsets = rowType.capInsets,
            _letterCount = -1,
            lineSpacing = 0.0f,
            lineHeightFactor = 0.7f
        )
        line.size.height = if (shouldAdjustHeight()) {
            line.size.height
        } else {
            // Takes the smaller of the line width and the measured height times
            // minimumHeightRatio; width 200, height 100 and ratio 0.7 give 70.
            MathUtils.min(line.size.width, line.size.height * rowType.minimumHeightRatio)
        }
        line.flag = flagOption.value
        return line
    }

    override fun createLayouts(
        lines: ArrayList<StringList>,
        maxWidth: Float,
    ): MutableList<TextBlock> {
        // The layouts come from the parent; only the first one, if any, is examined, and an empty
        // list is returned unchanged.
        val layouts = super.createLayouts(lines, maxWidth)
        layouts.firstOrNull()?.let { firstLayout ->
            if (shouldAdjustHeight()) {
                firstLayout.size.height = firstLayout.size.height
            }
        }
        return layouts
    }

    /**
     * Equality as a data class compares all five fields by their equals, including the Rect and
     * the MultiRect. capInsets defaults to an empty Rect with every side 0; among the constants
     * below only SPEECH_BUBBLE_SMALL2 and SPEECH_BUBBLE3 set it, and none changes sizeToFitContent
     * from true.
     */
    data class RowType(
        /** The image of the row. */
        val image: ImageSource,
        /**
         * Ratio applied to the line height when the height is not adjusted.
         */
        val minimumHeightRatio: Float = 0.0f,
        /**
         * True to size the row to fit its content.
         */
        val sizeToFitContent: Boolean = true,
        /**
         * Cap insets of the image.
         */
        val capInsets: Rect = Rect(),
        /**
         * The relative insets of this row.
         */
        val relativeInsets: MultiRect
    ) {
        /**
         * Scales the rect returned by obtainCopy, not relativeInsets itself, which every line
         * using the constant shares. At width 400 the BADGE1 insets become left 72, top 120, right
         * 72, bottom 80, so top and bottom also depend on the width, not the height.
         */
        fun scaleRelativeInsets(width: Float): MultiRect {
            return MultiRect.obtainCopy(relativeInsets).multiplyBy(width)
        }

        companion object {
            val BLACK_BACKGROUND: RowType
            val BADGE1: RowType
            val BADGE2: RowType
            val BADGE3: RowType
            val BADGE4: RowType
            val SPEECH_BUBBLE_SMALL2: RowType
            val SPEECH_BUBBLE3: RowType
            val SPEECH_BUBBLE_SMALL: RowType
            val SPEECH_BUBBLE4: RowType
            val SPEECH_BUBBLE5: RowType
            val WATERCOLOR1: RowType
            val WATERCOLOR2: RowType
            val WATERCOLOR3: RowType

            /**
             * Runs once, when RowType's companion is first used. Each constant gets its own
             * MultiRect from obtain(), and in every one the left and right fractions are equal.
             */
            init {
                BLACK_BACKGROUND = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_black_background)
                    val insets = MultiRect.obtain()
                    insets.left = 0.1f
                    insets.top = 0.1f
                    insets.right = 0.1f
                    insets.bottom = 0.1f
                    RowType(img, relativeInsets = insets)
                }
                // BADGE1 to BADGE4 use identical insets and differ only in image, so switching the
                // badge option in BadgeObviLix changes the look but not the text area.
                BADGE1 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_badge1)
                    val insets = MultiRect.obtain()
                    insets.left = 0.18f
                    insets.top = 0.3f
                    insets.right = 0.18f
                    insets.bottom = 0.2f
                    RowType(img, relativeInsets = insets)
                }
                BADGE2 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_badge2)
                    val insets = MultiRect.obtain()
                    insets.left = 0.18f
                    insets.top = 0.3f
                    insets.right = 0.18f
                    insets.bottom = 0.2f
                    RowType(img, relativeInsets = insets)
                }
                BADGE3 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_badge3)
                    val insets = MultiRect.obtain()
                    insets.left = 0.18f
                    insets.top = 0.3f
                    insets.right = 0.18f
                    insets.bottom = 0.2f
                    RowType(img, relativeInsets = insets)
                }
                BADGE4 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_badge4)
                    val insets = MultiRect.obtain()
                    insets.left = 0.18f
                    insets.top = 0.3f
                    insets.right = 0.18f
                    insets.bottom = 0.2f
                    RowType(img, relativeInsets = insets)
                }
                SPEECH_BUBBLE_SMALL2 = run {
                    val img: ImageSource = ImageSource.create(ImageIds.text_design_asset_speech_bubble_small2)
                    val capInsets = Rect()
                    // Set field by field on an empty Rect; left 171 and right 51 differ, while the
                    // relative insets below stay symmetric.
                    capInsets.top = 57
                    capInsets.left = 171
                    capInsets.right = 51
                    capInsets.bottom = 123
                    val insets = MultiRect.obtain()
                    insets.left = 0.07f
                    insets.top = 0.04f
                    insets.right = 0.07f
                    insets.bottom = 0.12f
                    RowType(img, capInsets = capInsets, relativeInsets = insets)
                }
                SPEECH_BUBBLE3 = run {
                    val img: ImageSource = ImageSource.create(ImageIds.text_design_asset_speech_bubble3)
                    val capInsets = Rect()
                    capInsets.top = 6
                    capInsets.left = 105
                    capInsets.right = 15
                    capInsets.bottom = 87
                    val insets = MultiRect.obtain()
                    insets.left = 0.07f
                    insets.top = 0.04f
                    insets.right = 0.07f
                    insets.bottom = 0.12f
                    RowType(img, capInsets = capInsets, relativeInsets = insets)
                }
                SPEECH_BUBBLE_SMALL = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_speech_bubble_small)
                    val insets = MultiRect.obtain()
                    insets.left = 0.164f
                    insets.top = 0.168f
                    insets.right = 0.164f
                    insets.bottom = 0.227f
                    // The positional 0.7f is minimumHeightRatio, the second constructor parameter;
                    // capInsets stays empty.
                    RowType(img, 0.7f, relativeInsets = insets)
                }
                SPEECH_BUBBLE4 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_speech_bubble4)
                    val insets = MultiRect.obtain()
                    insets.left = 0.2f
                    insets.top = 0.12480023f
                    insets.right = 0.2f
                    insets.bottom = 0.29120052f
                    RowType(img, 0.7f, relativeInsets = insets)
                }
                SPEECH_BUBBLE5 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_speech_bubble5)
                    val insets = MultiRect.obtain()
                    insets.left = 0.27f
                    insets.top = 0.28f
                    insets.right = 0.27f
                    insets.bottom = 0.45f
                    RowType(img, relativeInsets = insets)
                }
                WATERCOLOR1 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_watercolor_01)
                    val insets = MultiRect.obtain()
                    insets.left = 0.25f
                    insets.top = 0.2f
                    insets.right = 0.25f
                    insets.bottom = 0.2f
                    RowType(img, 0.7f, relativeInsets = insets)
                }
                WATERCOLOR2 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_watercolor_02)
                    val insets = MultiRect.obtain()
                    insets.left = 0.25f
                    insets.top = 0.08f
                    insets.right = 0.25f
                    insets.bottom = 0.30f
                    RowType(img, 0.7f, relativeInsets = insets)
                }
                WATERCOLOR3 = run {
                    val img = ImageSource.create(ImageIds.text_design_asset_watercolor_03)
                    val insets = MultiRect.obtain()
                    insets.left = 0.20f
                    insets.top = 0.10f
                    insets.right = 0.20f
                    insets.bottom = 0.15f
                    RowType(img, 0.7f, relativeInsets = insets)
                }
            }
        }
    }

    companion object {
        const val DEFAULT_IDENTIFIER = "imgly_text_design_masked"
        private val DEFAULT_FONTS = listOf("imgly_font_galano_grotesque_bold")

        /**
         * Always returns a MaskedObviLix, so a subclass needs its own CREATOR, as BadgeObviLix
         * has, to come back as itself.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MaskedObviLix> = object : Parcelable.Creator<MaskedObviLix> {
            override fun createFromParcel(`in`: Parcel): MaskedObviLix {
                return MaskedObviLix(`in`)
            }

            override fun newArray(size: Int): Array<MaskedObviLix?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This order is the order in which alignmentOption offers the values.
         */
        private val ALIGNMENTS = arrayOf(
            Paint.Align.LEFT,
            Paint.Align.CENTER,
            Paint.Align.RIGHT
        )
    }
}
