/*
 * Extends the celebrate design with a picture above the text and masking of short lines:
 * createLayouts prepends an image block whose source comes from a registered list option, and
 * createLine picks font and mask path from line length and a registered boolean option.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.audio.Font
import images.ImageSourcePresets
import options.BooleanOption
import options.ListOption
import options.Options
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import app.util.requireAsset

open class ObviLixCelebrateSimple : ObviLixCelebrate {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<ObviLixCelebrateSimple> {
      override fun createFromParcel(source: Parcel) = ObviLixCelebrateSimple(source)

      override fun newArray(size: Int) = arrayOfNulls<ObviLixCelebrateSimple>(size)
    }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_celebrate_simple"

    private val DEFAULT_FONTS = listOf("imgly_font_amberlight", "imgly_font_rasa_regular")
  }

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, getBanderoles()) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  protected override fun createLine(words: StringList, index: Int, width: Float, attributes: BlockAttributes): TextBlock {
    // Lines under 4 characters switch to the rasa font on the passed attributes, which both
    // branches below receive.
    if (words.totalLength() < 4) {
      attributes.font = assetConfig.requireAsset(Font::class, "imgly_font_rasa_regular")
    }
    val mask = maskProvider.value()
    // Masks only lines under 13 characters, when isMasked is false and the option is true: length
    // 10 is masked, length 13 takes the celebrate line.
    return if (words.totalLength() < 13 && !isMasked && mask) {
      createLineForMask(words, MaskMode.masked, width, attributes)
    } else {
      super.createLine(words, index, width, attributes)
    }
  }

  protected override fun createLayouts(lines: ArrayList<StringList>, width: Float): MutableList<TextBlock> {
    // ObviLixCelebrate.layoutText clears this flag at the start of each layout.
    setLayoutOverride(true)
    val source = imageSourcesProvider.value()

    // Height is half the width, e.g. 400 for width 800.
    val imgBlock = ImageSourcePresets(width, width * .5f, source, true)
    imgBlock.prepare()

    val mutableList = super.createLayouts(lines, width)
    mutableList.add(0, imgBlock)
    return mutableList
  }

  var imageSources = listOf(ImageSourcePresets.FIRST_IMAGE, ImageSourcePresets.SECOND_IMAGE, ImageSourcePresets.THIRD_IMAGE)
    private set

  private val imageSourcesProvider = Options.register(ListOption({ imageSources }), listeners)

  private val maskProvider = Options.register(BooleanOption(2, 1), listeners)
}
