package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import core.Feature
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.model.constant.RevertStrategy

/**
 * The brush drawing: the strokes drawn so far (a layer in the layer list, drawn in preview and
 * export by [BrushLayer]) and the brush the next stroke is drawn with: its colour, hardness
 * (0 soft edge .. 1 hard edge) and size (a fraction of the shorter image side). Set values are
 * clamped: the hardness to 0..1, the size to 0 or more.
 *
 * The stroke list is immutable and replaced on every change, so a history snapshot holds the
 * strokes of its time and undo/redo puts them back.
 *
 * Events: "BrushSettings.COLOR", "HARDNESS", "SIZE", "STROKES".
 */
class BrushSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    private var colorValue: Int by SettingValue(Color.WHITE, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(COLOR))

    private var hardnessValue: Float by SettingValue(DEFAULT_HARDNESS, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(HARDNESS))

    private var sizeValue: Float by SettingValue(DEFAULT_SIZE, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(SIZE))

    private var strokeList: List<BrushStroke> by SettingValue(emptyList(), List::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(STROKES))

    /** The colour of the next stroke. */
    @get:ColorInt
    var brushColor: Int
        get() = colorValue
        set(@ColorInt color) {
            colorValue = color
        }

    /** The hardness of the next stroke, 0..1. */
    var brushHardness: Float
        get() = hardnessValue
        set(hardness) {
            hardnessValue = hardness.coerceIn(0f, 1f)
        }

    /** The size of the next stroke, a fraction of the shorter image side (0 or more). */
    var brushSize: Float
        get() = sizeValue
        set(size) {
            sizeValue = size.coerceAtLeast(0f)
        }

    /** The strokes, oldest first (a snapshot). */
    val strokes: List<BrushStroke>
        get() = strokeList

    /** Adds a stroke on top of the others; the drawing joins the layer list. */
    fun addStroke(stroke: BrushStroke) {
        strokeList = strokeList + stroke
        addToLayerList()
        invalidateLayerList()
    }

    /** Removes every stroke. */
    fun clearStrokes() {
        if (strokeList.isNotEmpty()) {
            strokeList = emptyList()
            invalidateLayerList()
        }
    }

    override fun createLayer(): BrushLayer = BrushLayer(settingsHandler, this)

    override fun getLayerName(): String = "imgly_tool_brush"

    override fun canBeSelected(): Boolean = true

    override fun isFeatureEnabled(): Boolean = hasFeature(Feature.BRUSH)

    override fun describeContents(): Int = 0

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * One stroke: its points as x, y pairs relative to the image (0..1 of its width and height),
     * drawn with [color], [size] (fraction of the shorter image side) and [hardness].
     */
    class BrushStroke(
        points: FloatArray,
        @ColorInt val color: Int,
        val size: Float,
        val hardness: Float
    ) : Parcelable {
        private val pointArray: FloatArray = points.copyOf()

        /** The points as x, y pairs (a copy). */
        val points: FloatArray
            get() = pointArray.copyOf()

        val pointCount: Int
            get() = pointArray.size / 2

        fun getX(index: Int): Float = pointArray[index * 2]

        fun getY(index: Int): Float = pointArray[index * 2 + 1]

        override fun equals(other: Any?): Boolean =
            other is BrushStroke && other.color == color && other.size == size && other.hardness == hardness &&
                other.pointArray.contentEquals(pointArray)

        override fun hashCode(): Int = ((pointArray.contentHashCode() * 31 + color) * 31 + size.hashCode()) * 31 + hardness.hashCode()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloatArray(pointArray)
            dest.writeInt(color)
            dest.writeFloat(size)
            dest.writeFloat(hardness)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BrushStroke> = object : Parcelable.Creator<BrushStroke> {
                override fun createFromParcel(source: Parcel): BrushStroke =
                    BrushStroke(source.createFloatArray() ?: FloatArray(0), source.readInt(), source.readFloat(), source.readFloat())

                override fun newArray(size: Int): Array<BrushStroke?> = arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val COLOR = "BrushSettings.COLOR"
        const val HARDNESS = "BrushSettings.HARDNESS"
        const val SIZE = "BrushSettings.SIZE"
        const val STROKES = "BrushSettings.STROKES"

        private const val DEFAULT_HARDNESS = 0.5f
        private const val DEFAULT_SIZE = 0.05f

        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel): BrushSettings = BrushSettings(source)
            override fun newArray(size: Int): Array<BrushSettings?> = arrayOfNulls(size)
        }
    }
}
