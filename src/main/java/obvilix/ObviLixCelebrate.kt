/*
 * Builds a celebrate text design on ObviLixBlocks with zero padding on every construction path.
 * Line fonts cycle through the configured list by line index, each line becomes a WordBlock
 * (lowercased for two font ids), and the word estimates are scaled down from the superclass's.
 * layoutText resets the layout override flag and line spacing before delegating, so every layout
 * starts from the same state.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.audio.Font
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock
import text.result.Banderole
import text.result.TextResult
import ly.img.android.pesdk.utils.MathUtils

open class ObviLixCelebrate : ObviLixBlocks {

  companion object {
    const val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate"

    private val DEFAULT_BANDEROLES = listOf(Banderole.CELEBRATE_FIRST, Banderole.CELEBRATE_SECOND)

    // A JVM name of its own: the inherited banderoles getter has the name getBanderoles.
    @JvmStatic @JvmName("getDefaultBanderoles")
    protected fun getBanderoles() = DEFAULT_BANDEROLES

    @JvmField
    val CREATOR = object : Parcelable.Creator<ObviLixCelebrate> {
      override fun createFromParcel(source: Parcel) = ObviLixCelebrate(source)

      override fun newArray(size: Int) = arrayOfNulls<ObviLixCelebrate>(size)
    }

    private val DEFAULT_FONTS = listOf("imgly_font_handycheera_regular", "imgly_font_rasa_regular")
  }

  private var layoutOverride: Boolean = false

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole>) : super(identifier, fonts, banderoles) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS, DEFAULT_BANDEROLES)

  /**
   * Takes 70% of the superclass estimate, truncated, never below 1: an estimate of 5 gives 3, an
   * estimate of 1 gives 0, which is raised to 1.
   */
  override fun estimateLineWords(words: StringList) = MathUtils.atLeast((super.estimateLineWords(words) * .7f).toInt(), 1)

  protected override fun createLine(words: StringList, index: Int, width: Float, attributes: BlockAttributes): TextBlock {
    return createWordBlock(words, width, attributes)
  }

  fun setLayoutOverride(layoutOverride: Boolean) {
    this.layoutOverride = layoutOverride
  }

  protected override fun getLineFont(index: Int, words: StringList): Font {
    return fonts[index % fonts.size]
  }

  override fun layoutText(text: String, width: Float): TextResult {
    layoutOverride = false
    setLineSpacing(.033333333333f)
    return super.layoutText(text, width)
  }

  /**
   * Counts one word per five characters, rounded down with a minimum of 1: total length 12 gives
   * 2, length 3 gives 1.
   */
  override fun countWords(words: StringList): Int {
    return MathUtils.atLeast(words.totalLength() / 5, 1)
  }

  private fun createWordBlock(words: StringList, width: Float, attributes: BlockAttributes): TextBlock {
    val key = attributes.font.id
    val set = if (key == "imgly_font_handycheera_regular" || key == "imgly_font_amberlight") {
      words.lowerCased()
    } else {
      words
    }
    return WordBlock(set, width, attributes)
  }
}
