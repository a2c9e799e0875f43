package app.audio

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.TypefaceCache
import java.io.File

/**
 * A font asset: a font file in the app assets, a font file on disk, or a system family. The
 * [typeface] is loaded on first use; a file that cannot be loaded gives [Typeface.DEFAULT].
 */
class Font : AudioAsset {
    private val assetPath: String?
    private val filePath: String?
    private val systemFamily: String?
    private val systemStyle: Int

    @Transient
    private var loadedTypeface: Typeface? = null

    /** A font file in the app assets, e.g. "fonts/title.ttf". */
    constructor(id: String, assetPath: String) : super(id) {
        this.assetPath = assetPath
        this.filePath = null
        this.systemFamily = null
        this.systemStyle = Typeface.NORMAL
    }

    /** A font file on disk. */
    constructor(id: String, file: File) : super(id) {
        this.assetPath = null
        this.filePath = file.absolutePath
        this.systemFamily = null
        this.systemStyle = Typeface.NORMAL
    }

    /** A system font family (null for the default family) in [style] ([Typeface.NORMAL], …). */
    constructor(id: String, systemFamily: String?, style: Int) : super(id) {
        this.assetPath = null
        this.filePath = null
        this.systemFamily = systemFamily ?: ""
        this.systemStyle = style
    }

    private constructor(parcel: Parcel) : super(parcel) {
        assetPath = parcel.readString()
        filePath = parcel.readString()
        systemFamily = parcel.readString()
        systemStyle = parcel.readInt()
    }

    val typeface: Typeface
        get() = loadedTypeface ?: loadTypeface().also { loadedTypeface = it }

    private fun loadTypeface(): Typeface = try {
        when {
            assetPath != null -> TypefaceCache.loadFromAssets(assetPath)
            filePath != null -> TypefaceCache.loadFromFile(File(filePath)) ?: Typeface.DEFAULT
            else -> Typeface.create(systemFamily?.takeIf { it.isNotEmpty() }, systemStyle)
        }
    } catch (e: RuntimeException) {
        Typeface.DEFAULT
    }

    override fun getItemClass(): Class<out AudioAsset> = Font::class.java

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as Font
        return assetPath == other.assetPath && filePath == other.filePath
                && systemFamily == other.systemFamily && systemStyle == other.systemStyle
    }

    override fun hashCode(): Int = 31 * super.hashCode() + (assetPath ?: filePath ?: systemFamily ?: "").hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(assetPath)
        dest.writeString(filePath)
        dest.writeString(systemFamily)
        dest.writeInt(systemStyle)
    }

    companion object {
        /** The default system font. */
        @JvmField
        val SYSTEM_FONT = Font("imgly_font_system", null, Typeface.NORMAL)

        /** The text font lists show in each font. */
        @JvmField
        var previewText: String = "Abc"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Font> {
            override fun createFromParcel(parcel: Parcel) = Font(parcel)
            override fun newArray(size: Int): Array<Font?> = arrayOfNulls(size)
        }
    }
}
