/*
 * Upper-case multiline design in which each line becomes an unmasked, non-wrapping TextLineImpl
 * with no image, aligned by the current alignment option. Height adjustment is turned off.
 * normalizeText runs the parent's normalization first and then upper-cases the result, so any text
 * reaching createLine is already upper case.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.geometry.MultiRect
import text.block.TextBlock
import text.attributes.BlockAttributes
import text.render.StringList
import text.line.TextLineImpl

/**
 * Multiline text design
 */
open class MultilineObviLix : MaskedObviLix {
  override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase()

  constructor() : this(DESIGN_IDENTIFIER, DEFAULT_FONTS)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor(parcel: Parcel) : super(parcel)

  override fun createLine(words: StringList, index: Int, scale: Float, attributes: BlockAttributes): TextBlock {
    // Writes into the attributes object passed in, and that same object is handed to TextLineImpl,
    // so the chosen alignment takes effect on this line.
    attributes.alignment = this.alignmentOption.value
    return TextLineImpl(words, scale, attributes, image = null, insets = MultiRect.obtainEmpty(),
        tintColor = -1, rotation = 0.0f, fitWidth = true).also {
      // Set after construction through also, so these flags override whatever TextLineImpl sets by
      // default.
      it.isWrappable = false
      // Lines are never masked, even though the class extends MaskedObviLix.
      it.isMasked = false
    }
  }

  /**
   * Returning false opts this design out of the superclass's height adjustment.
   */
  override fun shouldAdjustHeight(): Boolean {
    return false
  }

  companion object {
    /** The identifier of this design. */
    const val DESIGN_IDENTIFIER = "imgly_text_design_multiline"

    /** The supported alignments of this design. */
    private val ALIGNMENTS = arrayOf(
        Paint.Align.LEFT,
        Paint.Align.CENTER,
        Paint.Align.RIGHT
    )
    /**
     * Single default font, used by the no-argument constructor.
     */
    private val DEFAULT_FONTS = listOf("imgly_font_abril_fatface_regular")

    /** Reflective initialization for our parcelable type. */
    @JvmField
    val CREATOR = object : Parcelable.Creator<MultilineObviLix> {
      override fun createFromParcel(source: Parcel) = MultilineObviLix(source)
      override fun newArray(size: kotlin.Int) = arrayOfNulls<MultilineObviLix>(size)
    }
  }
}
