/*
 * Lays out uppercased text with 10% clamped padding on every side and a line spacing set on both
 * construction paths; the background comes from a registered option over the border decoration
 * presets. getLineFont allows the petit formal script font on one line per layout and substitutes
 * bungee inline afterwards, and layoutText clears that flag before delegating so each layout
 * starts fresh.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.audio.Font
import app.renmetor.BorderDecoration
import app.renmetor.Decoration
import options.ArrayProvider
import options.Options
import text.render.StringList
import text.attributes.BlockAttributes
import text.block.TextBlock
import text.block.WordBlock
import text.result.TextResult
import app.util.requireAsset

open class ObviLixEqualWidth : BaseTextLayout {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<ObviLixEqualWidth> {
      override fun createFromParcel(source: Parcel) = ObviLixEqualWidth(source)

      override fun newArray(size: Int) = arrayOfNulls<ObviLixEqualWidth>(size)
    }

    const val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width"

    private val DEFAULT_FONTS = listOf(
        "imgly_font_ultra",
        "imgly_font_bungee_inline",
        "imgly_font_petit_formal_script")
  }

  @Suppress("MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(.25f * .1f)

    padding.setTopClamped(.1f)
    padding.setLeftClamped(.1f)
    padding.setBottomClamped(.1f)
    padding.setRightClamped(.1f)
  }

  constructor(parcel: Parcel) : super(parcel) {
    setLineSpacing(.25f * .1f)

    padding.setTopClamped(.1f)
    padding.setLeftClamped(.1f)
    padding.setBottomClamped(.1f)
    padding.setRightClamped(.1f)
  }

  constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

  private val effectsProvider = Options.register(ArrayProvider<BorderDecoration> { BorderDecoration.presets }, listeners)

  override val background: Decoration?
    get() = effectsProvider.value()

  override fun normalizeText(inputText: String): String = super.normalizeText(inputText).uppercase()

  override fun createLine(words: StringList, index: Int, width: Float, attributes: BlockAttributes): TextBlock {
    val key = attributes.font.id
    // Text is uppercased by normalizeText, so lines in the script font are turned back to
    // lowercase; other fonts keep the uppercase words.
    val set = if (key == "imgly_font_petit_formal_script") words.lowerCased() else words
    return WordBlock(set, width, attributes)
  }

  private var petitScriptSeen: Boolean = false

  override fun getLineFont(index: Int, words: StringList): Font {
    // If the superclass picks fonts script, ultra, script for three lines, this returns script,
    // ultra, bungee inline.
    val font = super.getLineFont(index, words)
    val id = font.id
    if (id == "imgly_font_petit_formal_script") {
      if (petitScriptSeen) {
        return assetConfig.requireAsset(Font::class, "imgly_font_bungee_inline")
      }
      petitScriptSeen = true
    }
    return font
  }

  override fun layoutText(text: String, width: Float): TextResult {
    // Must precede the superclass call, or a script line from the previous layout would block the
    // script font in this one.
    petitScriptSeen = false
    return super.layoutText(text, width)
  }

}
