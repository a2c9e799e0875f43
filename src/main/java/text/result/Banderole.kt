/*
 * Holds one ribbon design: a font id, an image and text insets stored as fractions of the line
 * width, which rect turns into pixels by scaling a copy. It is Parcelable: writeToParcel writes
 * the font id, the image and the four inset floats, and CREATOR reads them back in that same
 * order. Four preset ribbons are kept as companion constants.
 */
package text.result

import android.os.Parcel
import android.os.Parcelable
import app.geometry.MultiRect
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A ribbon image with the text cut out of it, one line of a blocks or celebrate design: the font
 * [fontId] and the room around the text as fractions of the line width ([relativeInsets]).
 */
class Banderole(
    val fontId: String,
    val imageSource: ImageSource,
    private val relativeInsets: MultiRect
) : Parcelable {

    /** The insets of the text on the ribbon, in pixels for a line [width] wide (a new pooled rect). */
    fun rect(width: Float): MultiRect = MultiRect.obtainCopy(relativeInsets).multiplyBy(width)

    override fun describeContents() = 0

    /**
     * The write order here (font id, image, then left, top, right, bottom) must match the read
     * order in createFromParcel. Changing one without the other mixes up the fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fontId)
        dest.writeParcelable(imageSource, flags)
        dest.writeFloat(relativeInsets.left)
        dest.writeFloat(relativeInsets.top)
        dest.writeFloat(relativeInsets.right)
        dest.writeFloat(relativeInsets.bottom)
    }

    override fun equals(other: Any?) = other is Banderole && other.fontId == fontId &&
            other.imageSource == imageSource && other.relativeInsets == relativeInsets

    /**
     * The hash leaves out the insets, but equals compares them too. Banderoles that are equal
     * therefore still get equal hashes.
     */
    override fun hashCode() = 31 * fontId.hashCode() + imageSource.hashCode()

    companion object {
        private fun insets(left: Float, top: Float, right: Float, bottom: Float) =
            MultiRect.obtainPermanentRect(left, top, right, bottom)

        @JvmField
        val PRIMARY = Banderole(
            "imgly_font_campton_bold",
            ImageSource.create(R.drawable.text_design_banderole_primary),
            insets(0.08f, 0.03f, 0.08f, 0.03f)
        )

        @JvmField
        val SECONDARY = Banderole(
            "imgly_font_campton_bold",
            ImageSource.create(R.drawable.text_design_banderole_secondary),
            insets(0.12f, 0.05f, 0.12f, 0.05f)
        )

        // The two celebrate ribbons swap their top and bottom insets (0.04 and 0.06).
        @JvmField
        val CELEBRATE_FIRST = Banderole(
            "imgly_font_rasa_regular",
            ImageSource.create(R.drawable.text_design_banderole_celebrate_first),
            insets(0.15f, 0.04f, 0.15f, 0.06f)
        )

        @JvmField
        val CELEBRATE_SECOND = Banderole(
            "imgly_font_rasa_regular",
            ImageSource.create(R.drawable.text_design_banderole_celebrate_second),
            insets(0.15f, 0.06f, 0.15f, 0.04f)
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<Banderole> {
            override fun createFromParcel(parcel: Parcel): Banderole {
                val fontId = parcel.readString()!!
                val image = parcel.readParcelable<ImageSource>(ImageSource::class.java.classLoader)!!
                // Kotlin evaluates the arguments from left to right, so the four reads fill left,
                // top, right and bottom in the order they were written.
                return Banderole(fontId, image, insets(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat()))
            }

            override fun newArray(size: Int): Array<Banderole?> = arrayOfNulls(size)
        }
    }
}
