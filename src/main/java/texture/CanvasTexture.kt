package texture

import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.opengl.textures.GlImageTexture

/**
 * A texture drawn with an Android [Canvas] (its size: textureWidth/textureHeight): [lockCanvas] gives a canvas over a bitmap of the
 * texture size, [unlockCanvas] hands the drawn bitmap over for upload at the next bind (so the
 * drawing may happen off the GL thread). [isReady] tells whether a drawing was finished since the
 * last [changeSize].
 */
class CanvasTexture(width: Int, height: Int) : GlImageTexture() {

    private val lock = Any()
    private var bitmap: Bitmap = createBitmap(width, height)
    private var canvas: Canvas? = null
    private var lockedBitmap: Bitmap? = null

    @Volatile
    var isReady: Boolean = false
        private set

    init {
        setSize(bitmap.width, bitmap.height)
    }

    /** Same as [setFilterWrap]. */
    fun setFilterAndWrap(minFilter: Int, wrapMode: Int) = setFilterWrap(minFilter, wrapMode)

    /** Gives the texture a new size; the content is empty until the next drawing is unlocked. */
    fun changeSize(width: Int, height: Int) {
        synchronized(lock) {
            if (width.coerceAtLeast(1) != bitmap.width || height.coerceAtLeast(1) != bitmap.height) {
                bitmap = createBitmap(width, height)
                setSize(bitmap.width, bitmap.height)
                isReady = false
            }
        }
    }

    /**
     * A canvas over the texture bitmap, or null while another drawing holds it. Each lock must be
     * followed by [unlockCanvas].
     */
    fun lockCanvas(): Canvas? {
        synchronized(lock) {
            if (canvas != null) return null
            lockedBitmap = bitmap
            return Canvas(bitmap).also { canvas = it }
        }
    }

    /** Ends the drawing started by [lockCanvas] and queues the bitmap for upload. */
    fun unlockCanvas() {
        synchronized(lock) {
            if (canvas == null) return
            canvas = null
            val drawn = lockedBitmap
            lockedBitmap = null
            if (drawn !== bitmap) return
            postBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false))
            isReady = true
        }
    }

    /** A copy of the last finished drawing (for tests and thumbnails). */
    fun copyBitmap(): Bitmap = synchronized(lock) { bitmap.copy(Bitmap.Config.ARGB_8888, false) }

    private companion object {
        fun createBitmap(width: Int, height: Int): Bitmap =
            Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    }
}
