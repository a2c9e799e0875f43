package layer

import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import androidx.core.graphics.ColorUtils
import app.context.AppContextHolder
import app.geometry.MultiRect
import app.geometry.PooledMatrix
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.MathUtils

/**
 * Base layer with its own position, size, anchor and rotation.
 *
 * It is drawn through its local transformation matrix and can optionally
 * invert its colors with [INVERT_FILTER].
 */
abstract class CanvasLayer {

    /**
     * The main [Paint] used for drawing.
     */
    protected val paint = Paint().apply {
        // Anti-aliasing smooths edges and bitmap filtering smooths scaled bitmaps, both of which
        // show once the layer is rotated by its local matrix.
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * The initial color of [paint], compared against the color given to [show].
     */
    protected open val color = paint.color

    /**
     * Whether this [CanvasLayer] is drawn.
     */
    @JvmField var visible = true

    /**
     * The anchor point of this [CanvasLayer] relative to its size.
     */
    @JvmField protected val anchor = floatArrayOf(0f, 0f)

    /**
     * Whether the color filter check is enabled.
     */
    private var filterEnabled = false

    /**
     * The color given to [show].
     */
    private var colorValue = 0

    /**
     * Lower bound of [mappedWidth].
     */
    @JvmField protected var minWidth = 0f

    /**
     * Lower bound of [mappedHeight].
     */
    @JvmField protected var minHeight = 0f

    /**
     * Lower bound of [getClampedWidth].
     */
    private var maxWidth = 0f

    /**
     * Lower bound of [getClampedHeight].
     */
    @JvmField protected var maxHeight = 0f

    /**
     * The current width of this [CanvasLayer].
     */
    @JvmField protected var width = 0f

    /**
     * The current height of this [CanvasLayer].
     */
    @JvmField protected var height = 0f

    /**
     * Buffer for the anchor offset of the unmapped size, see [getScaledOffset].
     */
    @JvmField protected val scaledOffset = floatArrayOf(0f, 0f)

    /**
     * Buffer for the anchor offset of the mapped size, see [getScaledSize].
     */
    private val scaledSize = floatArrayOf(0f, 0f)

    /**
     * The rotation in degrees.
     */
    private var rotation = 0f

    /**
     * The current transformation matrix.
     */
    private var matrix: PooledMatrix? = null

    /**
     * The inverse [matrix].
     */
    private var matrixCopy: PooledMatrix? = null

    /**
     * A cached local matrix.
     */
    private val localMatrix = PooledMatrix.obtainPermanent()

    /**
     * A cached pivot matrix.
     */
    private val pivotMatrix = PooledMatrix.obtainPermanent()

    /**
     * A cached world matrix.
     */
    private val worldMatrix = PooledMatrix.obtainPermanent()


    /**
     * A cached inverse matrix.
     */
    private val inverseMatrix = PooledMatrix.obtainPermanent()

    /**
     * The current position in local coordinates.
     */
    private val position = floatArrayOf(0f, 0f)

    /**
     * Whether [mappedPosition] needs to be recomputed.
     */
    private var dirty = true

    /**
     * A cached re-used mapped position.
     */
    private val mappedPosition = floatArrayOf(0f, 0f)

    /**
     * Maps a length through [getMatrix].
     * If there is no matrix, the length is simply returned.
     */
    protected fun mapLength(length: Float): Float = getMatrix()?.mapAngle(length) ?: length

    /**
     * Maps a radius through [getMatrix].
     * If there is no matrix, the length is simply returned.
     */
    protected fun mapRadius(length: Float): Float = getMatrix()?.mapRadius(length) ?: length

    /**
     * Marks the mapped position as outdated.
     * @see [onTransformChanged]
     */
    private fun invalidate() {
        // The flag is set before the callback so that overrides reading getX or getY there see the
        // new mapped position.
        dirty = true
        onTransformChanged()
    }

    /**
     * Sets the width of this [CanvasLayer].
     */
    protected open fun setWidth(width: Float) {
        this.width = width
    }

    /**
     * Sets the height of this [CanvasLayer].
     */
    protected open fun setHeight(height: Float) {
        this.height = height
    }

    /**
     * Called by [invalidate] when the position or matrix changed.
     * The default implementation does nothing.
     */
    open fun onTransformChanged() {}

    fun setMinWidth(minWidth: Float) {
        this.minWidth = minWidth
    }

    fun setMinHeight(minHeight: Float) {
        this.minHeight = minHeight
    }

    fun setMaxHeight(value: Float) {
        this.maxHeight = value
    }

    fun getMaxHeight(): Float = maxHeight

    open fun setSize(width: Float, height: Float) {
        setWidth(width)
        setHeight(height)
    }

    open fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    open fun getMatrix(): PooledMatrix? = matrix

    open fun setMatrix(matrix: PooledMatrix?) {
        // The inverse is rebuilt on every change, and the previous one goes back to the pool
        // first. A null matrix leaves no inverse.
        this.matrix = matrix
        matrixCopy?.releaseToPool()
        matrixCopy = matrix?.createInverse()
        invalidate()
    }

    protected open fun getMappedPosition(): FloatArray {
        val pos = getPositionBuffer()
        // The position is computed lazily. It is copied into the buffer and mapped in place, so
        // with no matrix it equals the local position.
        if (dirty) {
            dirty = false
            pos[0] = getPosition()[0]
            pos[1] = getPosition()[1]
            getMatrix()?.mapPoints(pos)
        }
        return pos
    }

    protected open fun getPosition(): FloatArray = position

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    protected fun getAnchor(): FloatArray = anchor

    /**
     * A buffer to hold the result of [getMappedPosition].
     */
    protected open fun getPositionBuffer(): FloatArray = mappedPosition

    open fun getRotation(): Float = rotation

    open fun setRotation(degree: Float) {
        this.rotation = degree
    }

    /**
     * This returns the mapped coordinate. setX stores the local one.
     */
    open var x: Float get() = getMappedPosition()[0]

        set(x) {
        getPosition()[0] = x
        invalidate()
    }

    open var y: Float get() = getMappedPosition()[1]

        set(y) {
        getPosition()[1] = y
        invalidate()
    }

    open val mappedWidth: Float
        get() {
            // maxWidth acts as a lower bound before mapping and minWidth after it. For example,
            // width 10, maxWidth 40, a matrix scaling radii by 2 and minWidth 50 give max(80, 50)
            // = 80.
            return MathUtils.max(mapRadius(getClampedWidth()), minWidth)
        }

    protected open fun getClampedWidth() = MathUtils.max(width, maxWidth)

    open val mappedHeight: Float
        get() {
            return MathUtils.max(mapRadius(getClampedHeight()), minHeight)
        }

    protected open fun getClampedHeight() = MathUtils.max(height, maxHeight)

    open val mappedRotation: Float
        get() = mapLength(getRotation())

    /**
     * Draws the content of this layer.
     */
    abstract fun draw(canvas: Canvas)

    /**
     * Returns the local transformation matrix of this [CanvasLayer].
     */
    protected fun getLocalMatrix(): PooledMatrix {
        val temp = localMatrix
        temp.reset()

        // The translation puts the anchor point on the mapped position. For example, x 100, mapped
        // width 40 and anchor 0.5 give a left edge of 80.
        temp.postTranslate(x - getScaledSize()[0], y - getScaledSize()[1])
        // The rotation comes after the translation and pivots on the mapped position, so the
        // anchor point stays fixed while the layer turns.
        temp.postRotate(mappedRotation, x, y)

        return temp
    }

    /**
     * Returns the world transformation matrix of this [CanvasLayer].
     */
    protected fun getWorldMatrix(): PooledMatrix {
        val temp = worldMatrix
        temp.reset()

        // Unlike getLocalMatrix, this uses the unmapped position, clamped size and rotation.
        temp.postTranslate(getPosition()[0] - getScaledOffset()[0], getPosition()[1] - getScaledOffset()[1])
        temp.postRotate(getRotation(), getPosition()[0], getPosition()[1])

        return temp
    }

    /**
     * Returns the inversed world transformation matrix of this [CanvasLayer].
     */
    protected fun getInverseMatrix(): PooledMatrix {
        val temp = inverseMatrix
        getWorldMatrix().invert(temp)
        return temp
    }

    protected fun getDensity() = density

    /**
     * Display density of the app resources.
     */
    @JvmField protected val density = AppContextHolder.getAppResources().displayMetrics.density

    protected fun getScaledSize(): FloatArray {
        // With mapped width 40, mapped height 20 and anchor (0.5, 0.5), the result is (20, 10).
        scaledSize[0] = mappedWidth * anchor[0]
        scaledSize[1] = mappedHeight * anchor[1]
        return scaledSize
    }

    protected fun getScaledOffset(): FloatArray {
        scaledOffset[0] = getClampedWidth() * anchor[0]
        scaledOffset[1] = getClampedHeight() * anchor[1]
        return scaledOffset
    }

    /**
     * The rectangle spans the origin to the mapped size, then goes through the world matrix.
     */
    open val bounds: MultiRect get() = MultiRect.obtainWithBounds(0f, 0f, mappedWidth, mappedHeight).also {
        getWorldMatrix().mapRect(it)
    }

    fun obtainVector(): TransformedVector = TransformedVector.obtain().apply { updateTransformationInt(getLocalMatrix(), 1, 1) }

    fun render(canvas: Canvas) {
        if (visible) {
            // save and restore are paired so that the concatenated matrix does not carry over to
            // layers drawn afterwards.
            canvas.save()
            canvas.concat(getLocalMatrix())
            // The filter is reassigned on every render, so turning off the check also clears an
            // earlier inversion.
            paint.colorFilter = if (shouldUseColorFilter()) INVERT_FILTER else null
            draw(canvas)
            canvas.restore()
        }
    }

    /**
     * The inverting filter is used when enabled and the luminance of [color]
     * is close to the luminance of the color given to [show].
     */
    protected open fun shouldUseColorFilter(): Boolean = filterEnabled && color != 0 && Math.abs(ColorUtils.calculateLuminance(color) - ColorUtils.calculateLuminance(colorValue)) < 0.3

    /**
     * Enables the color filter check against the given color.
     */
    open fun show(color: Int) {
        // The check takes effect on the next render, not immediately.
        setFilterEnabled(true)
        colorValue = color
    }

    /**
     * Disables the color filter check.
     */
    open fun hide() {
        setFilterEnabled(false)
    }

    protected open fun setFilterEnabled(filterEnabled: Boolean) {
        this.filterEnabled = filterEnabled
    }

    /**
     * INVERT_FILTER maps each color channel c to 255 - c and keeps alpha unchanged.
     */
    companion object {
        /**
         * Default color filter to invert colors
         */
        protected val INVERT_FILTER: ColorMatrixColorFilter = ColorMatrixColorFilter(
            ColorMatrix(floatArrayOf(
                -1f, 0f, 0f, 0f, 255f,
                0f, -1f, 0f, 0f, 255f,
                0f, 0f, -1f, 0f, 255f,
                0f, 0f, 0f, 1f, 0f
            )))
    }
}
