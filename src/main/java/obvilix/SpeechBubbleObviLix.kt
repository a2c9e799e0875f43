/*
 * Speech-bubble design in which each line becomes a TextLineImpl drawn on a bubble image. The
 * image is chosen per line from getShapes, and the chosen row type supplies the image, insets, cap
 * insets, minimum height ratio and whether the line sizes to its content. A registered
 * PseudoRandom picks the shape and a registered BooleanOption decides whether lines are masked.
 * Subclasses can override getShapes, alignment or isMasked, as the comic variant does with
 * getShapes. Height adjustment is turned off.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import text.block.TextBlock
import options.BooleanOption
import options.PseudoRandom
import options.Options.register
import text.attributes.BlockAttributes
import text.render.StringList
import text.line.TextLineImpl

open class SpeechBubbleObviLix : MaskedObviLix {
  private val maskedOption = register(BooleanOption(), listeners)

  private val shapeSelector = register(PseudoRandom(), listeners)

  open val alignment: Paint.Align get() = Paint.Align.LEFT

  open val isMasked: Boolean get() = maskedOption.value

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor() : this(DESIGN_IDENTIFIER, DEFAULT_FONTS)

  constructor(parcel: Parcel) : super(parcel)


  override fun createLine(words: StringList, index: Int, scale: Float, attributes: BlockAttributes): TextBlock {
    // The words are passed to getShapes so a subclass can vary the pool by text; this class's
    // default ignores them.
    val rowType: RowType = shapeSelector.pick(getShapes(words))
    // Alignment and spacing are written into the attributes object passed in, which then goes to
    // the new line.
    attributes.alignment = alignment
    attributes.spacing = 0.9f
    // heightRatio scales the row type's minimum ratio by scale; for example, a ratio of 0.5 at
    // scale 2 gives 1.0.
    return TextLineImpl(words = words, scale = scale, attributes = attributes,
        image = rowType.image, insets = rowType.scaleRelativeInsets(scale),
        capInsets = rowType.capInsets, tintColor = -1, heightRatio = rowType.minimumHeightRatio * scale,
        fitWidth = rowType.sizeToFitContent, widthRatio = 1.0f, scaleImage = true).also {
      // isMasked is read for each line, so an override or the option's current value applies to
      // every line created afterwards.
      it.isMasked = isMasked
    }
  }

  open fun getShapes(words: StringList) = DEFAULT_SHAPES

  override fun shouldAdjustHeight() = false

  companion object {
    const val DESIGN_IDENTIFIER = "imgly_text_design_masked_speech_bubble"

    private val DEFAULT_SHAPES = listOf(
        RowType.SPEECH_BUBBLE_SMALL2,
        RowType.SPEECH_BUBBLE_SMALL
    )

    private val DEFAULT_FONTS = listOf("imgly_font_roboto_black", "imgly_font_roboto_light", "imgly_font_roboto_black_italic", "imgly_font_roboto_light_italic")

    @JvmField
    val CREATOR = object : Parcelable.Creator<SpeechBubbleObviLix> {
      override fun createFromParcel(source: Parcel) = SpeechBubbleObviLix(source)

      override fun newArray(size: Int): Array<SpeechBubbleObviLix?> = arrayOfNulls(size)
    }
  }
}
