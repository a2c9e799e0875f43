/*
 * Lays out text as ObviLixBlocks does and frames it: createLayouts puts one line decoration before
 * the superclass blocks and one after them. Masked lines are plain WordBlocks whatever mask mode
 * is asked for.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import linedecoration.LineDecoration
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock

open class ObviLixBlocksLight : ObviLixBlocks {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<ObviLixBlocksLight> {
      override fun createFromParcel(source: Parcel) = ObviLixBlocksLight(source)

      override fun newArray(size: Int) = arrayOfNulls<ObviLixBlocksLight>(size)
    }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_blocks_light"

    private val DEFAULT_FONTS = listOf("imgly_font_sue_ellen_francisco")
  }

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor(parcel: Parcel) : super(parcel)

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)


  /**
   * The mask mode is not consulted; every call returns a WordBlock over the given words, width and
   * attributes.
   */
  override fun createLineForMask(words: StringList, type: MaskMode, width: Float, attributes: BlockAttributes): TextBlock {
    return WordBlock(words, width, attributes)
  }

  override fun createLayouts(lines: ArrayList<StringList>, width: Float): MutableList<TextBlock> {
    // For width 1000 the upper decoration gets 32 and the lower 80 as second argument; inserting
    // at index 0 places the upper one ahead of every text block.
    val blocks = super.createLayouts(lines, width)

    // The third constructor parameter keeps its default value.
    val upper = LineDecoration(width, width * .032f, style = LineDecoration.LineStyle.longLine)
    upper.prepare()

    val lower = LineDecoration(width, width * .08f, style = LineDecoration.LineStyle.longAndShortLine)
    lower.prepare()

    blocks.add(0, upper)
    blocks.add(lower)

    return blocks
  }
}
