package app.audio

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

/**
 * What a text layer shows: the text, its alignment, font, text colour and background colour
 * (0: no background). The panels change it in place and then tell the layer
 * (TextLayerSettings.notifyConfigChanged); the layer's history keeps clones of it.
 */
class TextContent(
    private var text: String,
    private var align: Paint.Align,
    private var font: Font,
    private var textColor: Int,
    private var backgroundColor: Int
) : Parcelable, Cloneable {

    fun getText(): String = text

    fun setText(text: String) {
        this.text = text
    }

    fun getAlign(): Paint.Align = align

    fun setAlign(align: Paint.Align) {
        this.align = align
    }

    fun getFont(): Font = font

    fun setFont(font: Font) {
        this.font = font
    }

    fun getTextColor(): Int = textColor

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun getBackgroundColor(): Int = backgroundColor

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
    }

    public override fun clone(): TextContent = TextContent(text, align, font, textColor, backgroundColor)

    override fun equals(other: Any?): Boolean = other is TextContent && text == other.text &&
        align == other.align && font == other.font && textColor == other.textColor &&
        backgroundColor == other.backgroundColor

    override fun hashCode(): Int =
        ((((text.hashCode() * 31) + align.hashCode()) * 31 + font.hashCode()) * 31 + textColor) * 31 + backgroundColor

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(align.ordinal)
        dest.writeParcelable(font, flags)
        dest.writeInt(textColor)
        dest.writeInt(backgroundColor)
    }

    companion object {
        /** The content of a text layer made without one: empty, in the system font. */
        @JvmField
        val NO_CONFIG = TextContent("", Paint.Align.CENTER, Font.SYSTEM_FONT, Color.WHITE, 0)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextContent> {
            override fun createFromParcel(source: Parcel) = TextContent(
                source.readString() ?: "",
                Paint.Align.values()[source.readInt()],
                source.readParcelable(Font::class.java.classLoader) ?: Font.SYSTEM_FONT,
                source.readInt(),
                source.readInt()
            )

            override fun newArray(size: Int): Array<TextContent?> = arrayOfNulls(size)
        }
    }
}
