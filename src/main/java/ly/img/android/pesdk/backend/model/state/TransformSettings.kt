package ly.img.android.pesdk.backend.model.state

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import app.audio.AspectRatio
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import editor.ImageSize
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.layer.CropOverlayLayer
import ly.img.android.pesdk.backend.layer.base.LayerActions
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Crop, rotation and flip of the source.
 *
 * The crop rect lies in source pixels: its centre is a point of the source, its size is measured in
 * the frame that is turned by [totalRotation] (and mirrored by [isHorizontallyFlipped]) around that
 * centre. [transformationMatrix] is that turn, so the crop rect is axis-aligned in the space it maps
 * to and keeps its centre. The rect is kept relative to the source size, so it survives a settings
 * list made before the source is known; an unset rect is the largest rect of the [aspect] that fits
 * the turned source.
 *
 * Events: "TransformSettings.ASPECT", "CROP_RECT" (size changed), "CROP_RECT_TRANSLATE" (only moved),
 * "ROTATION", "HORIZONTAL_FLIP" and "TRANSFORMATION" (any change of the matrix or crop).
 *
 * Its UI layer is the crop overlay ([CropOverlayLayer]), active while the crop is disabled (the
 * transform tool is open).
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsUILayerState(parcel) {

    /** The crop aspect; free crop by default. */
    var aspect: AspectRatio by SettingValue(
        AspectRatio.DEFAULT, AspectRatio::class.java, RevertStrategy.PRIMITIVE, true,
        arrayOf(ASPECT), onChange = { fitCropRect(it, keepCenter = true) }
    )

    /** The crop rect relative to the source size (x by width, y by height); null means the largest fitting rect. */
    private var relativeCropRect: RectF? by SettingValue(
        null, RectF::class.java, RevertStrategy.PRIMITIVE, true, emptyArray()
    )

    /** The straighten angle in degrees, -45..45, as the transform slider shows it. */
    private var straightenAngle: Float by SettingValue(
        0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(ROTATION, TRANSFORMATION)
    )

    /** The turn in 90 degree steps: 0, 90, 180 or 270. */
    private var orientation: Int by SettingValue(
        0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(ROTATION, TRANSFORMATION)
    )

    /** True if the source is mirrored along its vertical axis. */
    var isHorizontallyFlipped: Boolean by SettingValue(
        false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(HORIZONTAL_FLIP, TRANSFORMATION)
    )
        private set

    /** Colour drawn outside the crop mask (ARGB); configuration, not part of the history. */
    var cropMaskColor: Int by SettingValue(
        0, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(TRANSFORMATION)
    )

    /**
     * True while the transform tool is open: the whole source is shown, so the crop mask is not
     * drawn. Runtime only, neither parcelled nor saved.
     */
    @Volatile
    var isCropDisabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyKeyChanged(TRANSFORMATION)
                setActive(value)
            }
        }

    override fun describeContents(): Int = 0

    override fun createLayer(): LayerActions = CropOverlayLayer(stateHandler)

    /** No name: activating the overlay leaves the open tool in place. */
    override fun getLayerName(): String? = null

    override fun canBeSelected(): Boolean = false

    /** The crop rect is put back without its own events, so they are fired here (undo/redo). */
    override fun restoreState(saveState: SaveState) {
        super.restoreState(saveState)
        notifyKeyChanged(CROP_RECT)
        notifyKeyChanged(TRANSFORMATION)
    }

    //region rotation and flip

    /** The straighten angle (slider value). */
    fun C1(): Float = straightenAngle

    /** Sets the straighten angle, limited to -45..45; the crop rect is fitted into the turned source. */
    fun e2(rotation: Float) {
        straightenAngle = rotation.coerceIn(-45f, 45f)
        fitCropRect(aspect, keepCenter = true)
    }

    /** The whole turn in degrees: 90 degree steps plus straighten angle. */
    val totalRotation: Float
        get() = orientation + straightenAngle

    /** Turns the source by 90 degrees clockwise; a free crop turns with it, a crop of fixed aspect is fitted anew. */
    fun rotateClockwise() {
        val rect = getCachedCropRect(MultiRect.obtain())
        orientation = (orientation + 90) % 360
        if (hasFixedAspect()) {
            fitCropRect(aspect, keepCenter = false)
        } else if (relativeCropRect != null) {
            val cx = rect.centerX()
            val cy = rect.centerY()
            val halfW = rect.height() / 2f
            val halfH = rect.width() / 2f
            rect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH)
            setCropRect(rect)
        }
        rect.releaseToPool()
    }

    /** Mirrors the source horizontally. */
    fun i1() {
        isHorizontallyFlipped = !isHorizontallyFlipped
    }

    /** Puts crop, turn and flip back; the aspect stays. */
    fun O1() {
        straightenAngle = 0f
        orientation = 0
        isHorizontallyFlipped = false
        fitCropRect(aspect, keepCenter = false)
    }
    //endregion

    //region aspect

    /** True if the aspect holds a ratio (not free crop). */
    fun hasFixedAspect(): Boolean = !aspect.isFreeCrop

    /** The width : height ratio of the crop: the aspect's, or for free crop the current rect's. */
    fun cropAspectRatio(): Double {
        if (hasFixedAspect()) return aspect.aspect
        val rect = getCachedCropRect(MultiRect.obtain())
        return try {
            if (rect.height() > 0f) rect.width().toDouble() / rect.height() else 1.0
        } finally {
            rect.releaseToPool()
        }
    }

    /**
     * True if the crop of the current aspect does not cover the whole turned source, so the tool
     * should be shown when the crop does not match the source.
     */
    val isAspectModified: Boolean
        get() {
            if (!hasFixedAspect()) return false
            val (w, h) = turnedSourceSize()
            if (w <= 0f || h <= 0f) return false
            return abs(aspect.aspect - w / h) * min(w, h) >= 1.0
        }
    //endregion

    //region crop rect

    /** The crop rect in source pixels, as a new pooled rect the caller releases. */
    var cropRect: MultiRect
        get() = getCachedCropRect(MultiRect.obtain())
        set(rect) = setCropRect(rect)

    /** Writes the crop rect in source pixels into [target] and returns it. */
    fun getCachedCropRect(target: MultiRect): MultiRect {
        val size = sourceSize()
        val relative = relativeCropRect
        if (relative == null) {
            maxCropRect(target, aspect, size.width.toFloat() / 2f, size.height.toFloat() / 2f)
        } else {
            target.set(
                relative.left * size.width, relative.top * size.height,
                relative.right * size.width, relative.bottom * size.height
            )
        }
        return target
    }

    /**
     * Sets the crop rect (source pixels). Fires CROP_RECT if its size changed, else CROP_RECT_TRANSLATE.
     */
    fun setCropRect(rect: RectF) {
        val size = sourceSize()
        if (size.width <= 0 || size.height <= 0) return
        val old = getCachedCropRect(MultiRect.obtain())
        val resized = abs(old.width() - rect.width()) > SIZE_TOLERANCE || abs(old.height() - rect.height()) > SIZE_TOLERANCE
        val moved = abs(old.centerX() - rect.centerX()) > SIZE_TOLERANCE || abs(old.centerY() - rect.centerY()) > SIZE_TOLERANCE
        old.releaseToPool()
        relativeCropRect = RectF(
            rect.left / size.width, rect.top / size.height,
            rect.right / size.width, rect.bottom / size.height
        )
        if (resized) notifyKeyChanged(CROP_RECT)
        if (moved && !resized) notifyKeyChanged(CROP_RECT_TRANSLATE)
        if (resized || moved) notifyKeyChanged(TRANSFORMATION)
    }

    /**
     * Limits the crop rect to the turned source and to the aspect (keeping its centre where it
     * fits), e.g. when the crop tool leaves or starts.
     */
    fun J1() {
        if (relativeCropRect == null) return
        val rect = getCachedCropRect(MultiRect.obtain())
        val limited = limitToSource(MultiRect.obtainCopy(rect))
        if (limited != rect) setCropRect(limited)
        limited.releaseToPool()
        rect.releaseToPool()
    }

    /**
     * Sets the crop rect from a rect drawn on screen through [transform] (the world matrix of the
     * view), e.g. while a crop corner is dragged.
     */
    fun Z1(transform: PooledMatrix, drawRect: MultiRect) {
        val inverse = transform.createInverse()
        val rect = MultiRect.obtainCopy(drawRect)
        inverse.mapCenteredRect(rect, false)
        setCropRect(rect)
        rect.releaseToPool()
        inverse.releaseToPool()
    }
    //endregion

    //region transformation

    /**
     * The turn and flip around the crop centre, as a new pooled matrix the caller releases. Maps
     * source pixels into the space where the crop rect is axis-aligned.
     */
    val transformationMatrix: PooledMatrix
        get() {
            val rect = getCachedCropRect(MultiRect.obtain())
            val matrix = PooledMatrix.obtain()
            matrix.reset()
            matrix.postRotate(totalRotation, rect.centerX(), rect.centerY())
            if (isHorizontallyFlipped) {
                matrix.postScale(-1f, 1f, rect.centerX(), rect.centerY())
            }
            rect.releaseToPool()
            return matrix
        }

    /**
     * Writes the crop rect, as it appears through [matrix] (for example the canvas matrix, which
     * includes [transformationMatrix]), into [target]: the centre is mapped, the size scaled, and
     * the rect stays axis-aligned.
     */
    fun getTransformedRect(target: MultiRect, matrix: PooledMatrix?): MultiRect {
        getCachedCropRect(target)
        matrix?.mapCenteredRect(target, false)
        return target
    }

    /** The crop rect through [matrix] (see [getTransformedRect]) as a new pooled rect the caller releases. */
    fun getTransformedCropRect(matrix: PooledMatrix?): MultiRect = getTransformedRect(MultiRect.obtain(), matrix)
    //endregion

    //region geometry

    /** The source size, from the load state; empty while no handler or source is known. */
    protected open fun sourceSize(): ImageSize =
        if (stateHandler != null) getStateModel(LoadState::class.java).sourceSize else ImageSize.EMPTY

    /** Width and height of the bounding box the source has after the 90 degree steps. */
    private fun turnedSourceSize(): Pair<Float, Float> {
        val size = sourceSize()
        return if (orientation % 180 == 90) {
            size.height.toFloat() to size.width.toFloat()
        } else {
            size.width.toFloat() to size.height.toFloat()
        }
    }

    /**
     * Writes the largest crop rect of [aspectRatio] centred at (cx, cy) that lies in the turned
     * source into [target]: for a rect w x h turned by the angle a, it fits the W x H source if
     * w|cos a| + h|sin a| <= W and w|sin a| + h|cos a| <= H, both also limited by the centre's
     * distance to the edges.
     */
    private fun maxCropRect(target: MultiRect, aspectRatio: AspectRatio, cx: Float, cy: Float): MultiRect {
        val size = sourceSize()
        val width = size.width.toFloat()
        val height = size.height.toFloat()
        if (width <= 0f || height <= 0f) {
            target.set(0f, 0f, 0f, 0f)
            return target
        }
        val radians = Math.toRadians(totalRotation.toDouble())
        val c = abs(cos(radians))
        val s = abs(sin(radians))
        val ratio = if (aspectRatio.isFreeCrop) {
            val (tw, th) = turnedSourceSize()
            (tw / th).toDouble()
        } else {
            aspectRatio.aspect
        }
        // Half sizes available around the centre, as the rect must stay inside on every side.
        val availW = 2.0 * min(cx, width - cx)
        val availH = 2.0 * min(cy, height - cy)
        val h = min(availW / (ratio * c + s), availH / (ratio * s + c))
        val w = h * ratio
        target.set(
            (cx - w / 2).toFloat(), (cy - h / 2).toFloat(),
            (cx + w / 2).toFloat(), (cy + h / 2).toFloat()
        )
        return target
    }

    /** Shrinks [rect] around its centre (moved into the source if outside) to fit the turned source and aspect. */
    private fun limitToSource(rect: MultiRect): MultiRect {
        val size = sourceSize()
        val cx = rect.centerX().coerceIn(0f, size.width.toFloat())
        val cy = rect.centerY().coerceIn(0f, size.height.toFloat())
        val max = maxCropRect(MultiRect.obtain(), if (hasFixedAspect()) aspect else AspectRatio("", rect.width().toInt().coerceAtLeast(1), rect.height().toInt().coerceAtLeast(1)), cx, cy)
        val w = min(rect.width(), max.width())
        val h = min(rect.height(), max.height())
        max.releaseToPool()
        rect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2)
        return rect
    }

    /**
     * Refits the crop rect after the aspect or the turn changed: the largest rect of the aspect in
     * the turned source, around the current centre or the source centre.
     */
    private fun fitCropRect(aspectRatio: AspectRatio, keepCenter: Boolean) {
        val size = sourceSize()
        if (size.width <= 0 || size.height <= 0) {
            relativeCropRect = null
            return
        }
        val current = getCachedCropRect(MultiRect.obtain())
        val cx = if (keepCenter) current.centerX() else size.width / 2f
        val cy = if (keepCenter) current.centerY() else size.height / 2f
        current.releaseToPool()
        val rect = maxCropRect(MultiRect.obtain(), aspectRatio, cx, cy)
        setCropRect(rect)
        rect.releaseToPool()
    }
    //endregion

    companion object {
        const val ASPECT = "TransformSettings.ASPECT"
        const val CROP_RECT = "TransformSettings.CROP_RECT"
        const val CROP_RECT_TRANSLATE = "TransformSettings.CROP_RECT_TRANSLATE"
        const val ROTATION = "TransformSettings.ROTATION"
        const val HORIZONTAL_FLIP = "TransformSettings.HORIZONTAL_FLIP"
        const val TRANSFORMATION = "TransformSettings.TRANSFORMATION"

        /** Changes below this many pixels count as none. */
        private const val SIZE_TOLERANCE = 0.01f

        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel): TransformSettings = TransformSettings(source)
            override fun newArray(size: Int): Array<TransformSettings?> = arrayOfNulls(size)
        }
    }
}
