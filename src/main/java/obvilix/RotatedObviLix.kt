/*
 * Upper-case design that renders each line as a WordBlock with an offset of -0.1 and frames the
 * block list with one LineDecoration above and one below. createLayouts takes the text blocks from
 * the superclass and then inserts the decorations at the start and the end. Each decoration's
 * style comes from a registered ArrayProvider over four line styles, read separately for the top
 * and the bottom. Both constructors apply the same line spacing and a padding of 0.1 on the top
 * side only.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import text.block.TextBlock
import text.block.WordBlock
import linedecoration.LineDecoration
import options.ArrayProvider
import options.Options.register
import text.attributes.BlockAttributes
import text.render.StringList

/**
 * Upper-case text design framed by two line decorations
 */
open class RotatedObviLix : BaseTextLayout {

  /**
   * Holds the four candidate styles; createLayouts reads value once for the top decoration and
   * once for the bottom, so the two may differ.
   */
  private val lazyPunctuationTypes = register(ArrayProvider(extract = { arrayOf(LineDecoration.LineStyle.rect,
      LineDecoration.LineStyle.doubleRect,
      LineDecoration.LineStyle.doubleRectFirstPunctuated,
      LineDecoration.LineStyle.doubleRectSecondPunctuated) }), listeners)

  override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase()

  constructor(parcel: Parcel) : super(parcel) {
    // Spacing and padding are set after super(parcel), so restored instances end up with the same
    // values as new ones.
    setLineSpacing(0.008333334f)
    padding.apply {
      top = 0.1f
      left = 0f
      bottom = 0f
      right = 0f
    }
  }

  constructor() : this(DESIGN_IDENTIFIER, DEFAULT_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(0.008333334f)
    padding.apply {
      top = 0.1f
      left = 0f
      bottom = 0f
      right = 0f
    }
  }

  override fun createLine(words: StringList, index: Int, scale: Float,
      attributes: BlockAttributes): TextBlock {
    // The index argument is not used; every line gets the same offset.
    return WordBlock(words, scale, attributes).apply {
      offset = -0.1f
    }
  }

  /**
   * Adds a decoration line above and below the text blocks.
   */
  override fun createLayouts(lines: ArrayList<StringList>, scale: Float): MutableList<TextBlock> {
    val blocks = super.createLayouts(lines, scale)
    val upPunctuationType = lazyPunctuationTypes.value
    val downPunctuationType = lazyPunctuationTypes.value
    // Both decorations get the same scale and the same -0.1 value that the word blocks use as
    // their offset.
    val upDecoration: TextBlock = LineDecoration(scale, 30f, -0.1f, upPunctuationType)
    // Each decoration is initialized right after construction, before it is added to the list.
    upDecoration.initialize()
    val downDecoration: TextBlock = LineDecoration(scale, 30f, -0.1f, downPunctuationType)
    downDecoration.initialize()
    // Inserting at index 0 shifts every text block down by one. Example: if the superclass returns
    // two blocks, the result holds four: top decoration, both text blocks, then the bottom
    // decoration.
    blocks.add(0, upDecoration)
    blocks.add(downDecoration)
    return blocks
  }

  companion object {
    const val DESIGN_IDENTIFIER = "imgly_text_design_rotated"
    private val DEFAULT_FONTS = listOf("imgly_font_campton_bold")

    /**
     * The creator
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<RotatedObviLix> {
      override fun createFromParcel(source: Parcel) = RotatedObviLix(source)
      override fun newArray(size: Int) = arrayOfNulls<RotatedObviLix>(size)
    }
  }
}
