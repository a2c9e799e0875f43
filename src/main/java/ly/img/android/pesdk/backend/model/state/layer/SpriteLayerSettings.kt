/*
 * Holds the editable state shared by sprite-like layers: normalized position, rotation, mirroring,
 * start and end time, and color adjustments, each stored through an ImglySettings.SettingValue
 * delegate. The color setters and onSave only raise a dirty flag. getColorMatrix then rebuilds one
 * shared ColorMatrix on demand from the solid or colorize color, the optional head and tail
 * matrices, saturation, contrast, brightness and opacity. Placement, mirroring and color changes
 * publish events through invalidateKey, which sends the generic "SpriteLayer.*" key and also the
 * key the subclass derives from it. Subclasses must supply transformKey and may override the
 * priority, the rotation permission and the matrix rebuild.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.ColorMatrix
import android.os.Parcel

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.utils.ColorMatrixUtils

/**
 * The optional Parcel is passed straight to AbsLayerSettings.
 */
abstract class SpriteLayerSettings(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    /**
     * Both stay unused while null; when set, updateColorMatrix applies headMatrix before the
     * saturation step and tailMatrix after the opacity step.
     */
    private var headMatrix: ColorMatrix? = null
    private var tailMatrix: ColorMatrix? = null

    /**
     * Both axes default to 0.5.
     */
    protected var normalizedXValue by ImglySettings.SettingValue(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    protected var normalizedYValue by ImglySettings.SettingValue(0.5, Double::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * The JvmName keeps this generated setter from clashing on the JVM with the explicit
     * setRotationValue(Float) below.
     */
    @set:JvmName("setRotationValueField")
    protected var rotationValue by ImglySettings.SettingValue(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    /**
     * Renamed for the same reason, since the explicit setHasInitialPosition(Boolean) would
     * otherwise share its JVM signature.
     */
    @set:JvmName("setHasInitialPositionValue")
    protected var hasInitialPosition by ImglySettings.SettingValue(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(), null, null, null, null, null)
    /**
     * A value of 0 means no solid color, and updateColorMatrix skips that branch, so fully
     * transparent black can't be chosen; the same holds for colorizeColorValue.
     */
    private var solidColorValue by ImglySettings.SettingValue(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var colorizeColorValue by ImglySettings.SettingValue(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Starts true, so the first getColorMatrix call builds the matrix.
     */
    private val colorMatrixDirty = AtomicBoolean(true)
    /**
     * Mutated in place on each rebuild, so every caller of getColorMatrix holds the same instance
     * and sees later rebuilds.
     */
    private val colorMatrixValue by ImglySettings.SettingValue(ColorMatrix(), null, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var opacityValue by ImglySettings.SettingValue(1.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var contrastValue by ImglySettings.SettingValue(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var brightnessValue by ImglySettings.SettingValue(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var saturationValue by ImglySettings.SettingValue(0.0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    private var horizontalMirrored by ImglySettings.SettingValue(false, Boolean::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    var startTimeInNano by ImglySettings.SettingValue(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.START_TIME"), null, null, null, null, null)

    /**
     * The default of -1 reads back through getEndTimeInNano as an open end.
     */
    private var endTimeInNanoValue by ImglySettings.SettingValue(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("SpriteLayer.END_TIME"), null, null, null, null, null)
    /**
     * The event name under which this layer's subclass also publishes a sprite event, e.g.
     * "TextLayerSettings.SpriteLayer.POSITION" for "SpriteLayer.POSITION".
     */
    abstract fun transformKey(key: String): String

    /** Whether the user may rotate this sprite. */
    open fun canRotate(): Boolean = true

    /** Priority of this sprite kind among the layers (texts answer 12, stickers 4). */
    open fun getLayerPriority(): Int = 0

    protected fun setHasInitialPosition(hasInitialPosition: Boolean) {
        this.hasInitialPosition = hasInitialPosition
    }

    protected fun setNormalizedX(normalizedX: Double) {
        normalizedXValue = normalizedX
    }

    protected fun setNormalizedY(normalizedY: Double) {
        normalizedYValue = normalizedY
    }

    /**
     * Unlike setRotation, this writes the rotation without publishing any event.
     */
    protected fun setRotationValue(rotation: Float) {
        rotationValue = rotation
    }

    // Dispatches the event under its own key and, if it differs, under the transformed key too.
    private fun invalidateKey(key: String) {
        super.dispatchEvent(key)
        val transformedKey = transformKey(key)
        if (transformedKey != key) {
            super.dispatchEvent(transformedKey)
        }
    }

    fun getNormalizedX(): Double {
        return normalizedXValue
    }

    fun getNormalizedY(): Double {
        return normalizedYValue
    }

    fun getOpacity(): Float {
        return opacityValue
    }

    fun getRotation(): Float {
        return rotationValue
    }

    /**
     * The base version returns the same value as getRotation.
     */
    open fun getRotationAmount(): Float {
        return rotationValue
    }

    fun getSaturation(): Float {
        return saturationValue
    }

    open fun getSolidColor(): Int {
        return solidColorValue
    }

    /**
     * The base version applies no default and returns the raw value, which may be 0.
     */
    open fun getSolidColorOrDefault(): Int {
        return getSolidColor()
    }

    open fun getColorizeColorOrDefault(): Int {
        return getColorizeColor()
    }

    open fun isHorizontalMirrored(): Boolean {
        return horizontalMirrored
    }

    fun hasInitialPosition(): Boolean {
        return hasInitialPosition
    }

    /**
     * Publishes no event of its own; SpriteLayer.COLOR_FILTER goes out only when the next
     * getColorMatrix call rebuilds the matrix. The same holds for setContrast, setSaturation and
     * setOpacity.
     */
    fun setBrightness(brightness: Float) {
        this.brightnessValue = brightness
        markDirty()
    }

    open fun setColorizeColor(colorizeColor: Int) {
        this.colorizeColorValue = colorizeColor
        // The flag is set before the event goes out, so the matrix is already marked stale when
        // listeners are told.
        markDirty()
        invalidateKey("SpriteLayer.COLORIZE_COLOR")
    }

    fun setContrast(contrast: Float) {
        this.contrastValue = contrast
        markDirty()
    }

    fun setEndTimeInNano(endTimeInNano: Long) {
        this.endTimeInNanoValue = endTimeInNano
    }

    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Forces a rebuild, and with it a new COLOR_FILTER event, on the next getColorMatrix call
     * after a save.
     */
    override fun onSave(saveState: Settings.SaveState) {
        super.onSave(saveState)
        markDirty()
    }

    fun setOpacity(opacity: Float) {
        this.opacityValue = opacity
        markDirty()
    }

    /**
     * The degrees are stored as given and not wrapped into 0..360.
     */
    fun setRotation(rotation: Float) {
        this.rotationValue = rotation
        invalidateKey("SpriteLayer.POSITION")
        invalidateKey("SpriteLayer.PLACEMENT_INVALID")
    }

    fun setSaturation(saturation: Float) {
        this.saturationValue = saturation
        markDirty()
    }

    protected open fun markDirty() {
        colorMatrixDirty.set(true)
    }

    open fun setSolidColor(solidColor: Int) {
        this.solidColorValue = solidColor
        markDirty()
        invalidateKey("SpriteLayer.SOLID_COLOR")
    }

    /**
     * Returns this so calls can be chained.
     */
    open fun flipHorizontal(): SpriteLayerSettings {
        horizontalMirrored = !isHorizontalMirrored()
        invalidateKey("SpriteLayer.FLIP_HORIZONTAL")
        invalidateKey("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    open fun flipVertical(): SpriteLayerSettings {
        // A 180° turn plus a horizontal mirror equals a vertical flip. Kotlin's % keeps the sign,
        // so 270 becomes 90, while -90 becomes 90 as well.
        rotationValue = (rotationValue + 180) % 360

        horizontalMirrored = !isHorizontalMirrored()
        invalidateKey("SpriteLayer.FLIP_VERTICAL")
        invalidateKey("SpriteLayer.PLACEMENT_INVALID")
        return this
    }

    fun getBrightness(): Float {
        return brightnessValue
    }

    open fun setColorize(colorizeColor: Int) {
        setColorizeColor(colorizeColor)
    }

    open fun withRotation(degrees: Float): SpriteLayerSettings {
        setRotation(degrees)
        return this
    }

    /**
     * Uses the same monitor as updateColorMatrix, so the returned matrix is never taken
     * mid-rebuild.
     */
    @Synchronized
    open fun getColorMatrix(): ColorMatrix {
        updateColorMatrix()
        return colorMatrixValue
    }

    open fun setSolid(solidColor: Int) {
        setSolidColor(solidColor)
    }

    @Synchronized
    protected open fun updateColorMatrix() {
        // The flag is cleared before the rebuild, so only one caller rebuilds per dirty mark. A
        // markDirty during the rebuild sets it again, and the next call rebuilds. Synchronized with
        // getColorMatrix, so no reader sees the shared matrix half rebuilt.
        if (colorMatrixDirty.compareAndSet(true, false)) {
            // Resets to identity, so each rebuild starts fresh and doesn't stack on the previous
            // result.
            colorMatrixValue.reset()
            // Solid color takes precedence over colorize. The rows zero every color coefficient
            // and put the solid channels in the offset column, on the 0..255 scale of ColorMatrix,
            // so every pixel takes that color while alpha scales. Example: 0x80FF0000 gives R=255,
            // G=0, B=0 and alpha × 128/255 ≈ 0.5.
            if (solidColorValue != 0) {
                val solidR = Color.red(solidColorValue).toFloat()
                val solidG = Color.green(solidColorValue).toFloat()
                val solidB = Color.blue(solidColorValue).toFloat()
                val solidA = Color.alpha(solidColorValue).toFloat() / 0xff
                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(ColorMatrix(floatArrayOf(0f, 0f, 0f, 0f, solidR, 0f, 0f, 0f, 0f, solidG, 0f, 0f, 0f, 0f, solidB, 0f, 0f, 0f, solidA, 0f)))
                })
            } else if (colorizeColorValue != 0) {
                val colorizeR = Color.red(colorizeColorValue) / 255f
                val colorizeG: Float = Color.green(colorizeColorValue) / 255f
                val colorizeB: Float = Color.blue(colorizeColorValue) / 255f
                val colorizeA: Float = Color.alpha(colorizeColorValue) / 255f
                colorMatrixValue.postConcat(ColorMatrix().apply {
                    setSaturation(0f)
                    postConcat(ColorMatrix(floatArrayOf(colorizeR, 0f, 0f, 0f, 0f, 0f, colorizeG, 0f, 0f, 0f, 0f, 0f, colorizeB, 0f, 0f, 0f, 0f, 0f, colorizeA, 0f)))
                })
            }
            // postConcat applies each stage after the ones before, so the order is head,
            // saturation, contrast, brightness, opacity, tail.
            headMatrix?.apply { colorMatrixValue.postConcat(this) }
            colorMatrixValue.postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))
            colorMatrixValue.postConcat(ColorMatrixUtils.opacityMatrix(opacityValue))
            tailMatrix?.apply { colorMatrixValue.postConcat(this) }
            // Sent only when a rebuild actually ran, and it runs inside whichever getColorMatrix
            // call found the flag set.
            invalidateKey("SpriteLayer.COLOR_FILTER")
        }
    }

    open fun getColorizeColor(): Int {
        return colorizeColorValue
    }

    fun getContrast(): Float {
        return contrastValue
    }

    // A non-positive end time means the layer has no end.
    fun getEndTimeInNano(): Long {
        // Long.MAX_VALUE shr 1 is 4611686018427387903, so -1 or 0 returns that value while
        // 5000000000 comes back unchanged.
        return endTimeInNanoValue.takeIf { it > 0 } ?: Long.MAX_VALUE shr 1
    }

    companion object
}
