/*
 * Specializes the speech-bubble design with its own identifier, one default font and a shape pool
 * that depends on text length. The inherited createLine passes each line's words to getShapes and
 * picks one row type from the returned list.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import text.render.StringList

open class ComicSpeechBubbleObviLix : SpeechBubbleObviLix {
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  constructor() : this(DESIGN_IDENTIFIER2, DEFAULT_FONTS)

  constructor(parcel: Parcel) : super(parcel)

  // Short texts may also use the third bubble shape.
  override fun getShapes(words: StringList) = if (words.totalLength() < 15) SHORT_TEXT_SHAPES else LONG_TEXT_SHAPES

  companion object {
    const val DESIGN_IDENTIFIER2 = "imgly_text_design_masked_speech_bubble_comic"

    private val SHORT_TEXT_SHAPES = listOf(
        RowType.SPEECH_BUBBLE3,
        RowType.SPEECH_BUBBLE4,
        RowType.SPEECH_BUBBLE5
    )

    private val LONG_TEXT_SHAPES = listOf(
        RowType.SPEECH_BUBBLE3,
        RowType.SPEECH_BUBBLE4
    )

    private val DEFAULT_FONTS = listOf("imgly_font_permanent_marker")

    @JvmField
    val CREATOR = object : Parcelable.Creator<ComicSpeechBubbleObviLix> {
      // Restores through the parcel constructor, which passes straight to the superclass.
      override fun createFromParcel(source: Parcel) = ComicSpeechBubbleObviLix(source)

      override fun newArray(size: Int): Array<ComicSpeechBubbleObviLix?> = arrayOfNulls(size)
    }
  }
}
