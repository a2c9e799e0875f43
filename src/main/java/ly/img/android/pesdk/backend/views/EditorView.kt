package ly.img.android.pesdk.backend.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.layer.base.LayerActions
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.backend.operator.rox.RoxScreenOperation
import ly.img.android.pesdk.backend.views.abstracts.UiSurfaceView
import ly.img.android.pesdk.utils.TouchEvent

/**
 * The editor's preview. While attached to a window it is the view of the editor's
 * [EditorShowState] (held weakly there): an export started from the editor renders through it
 * ([requestRender]) instead of headless.
 *
 * Frames run on the GL thread through a [RoxOperator] owned by this view: the preview chain is the
 * editor's operations up to the layer combination and its successors, without the saver, ended by
 * [RoxScreenOperation], which draws to the screen; the export chain is the editor's operations
 * with the saver. While an export runs each frame renders the export chain (the saver asks for the
 * next frame until it is done), otherwise the preview chain. Layers draw their UI on top with a
 * Canvas and get the touches, mapped into image coordinates.
 */
open class EditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : UiSurfaceView(context, attrs, defStyle), RoxOperator.RenderListener {

    private val saveState: EditorSaveState = stateHandler.getStateModel(EditorSaveState::class.java)
    private val layerListSettings: LayerListSettings = stateHandler.getStateModel(LayerListSettings::class.java)

    /** Built on the GL thread at the first frame. */
    private var operator: RoxOperator? = null

    /** Reads the frame back for the colour pipette. */
    private val frameReader = GlFrameBufferTexture.PixelReader()

    /** Screen to image coordinates, taken at each gesture start and kept for the gesture. */
    private val screenToImage = Matrix()

    /** The layer that got the touch sequence's first event; it gets the whole sequence. */
    private var touchedLayer: LayerActions? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showState.view = this
        stateHandler.registerListener(this)
        render(true)
    }

    override fun onDetachedFromWindow() {
        if (showState.view === this) showState.view = null
        stateHandler.unregisterListener(this)
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        showState.setViewport(0, 0, w, h)
        layerListSettings.layerSettingsList.forEach { it.getCachedLayer()?.onSizeChanged(w, h) }
        render(true)
    }

    /**
     * Asks for a new frame; callable from any thread.
     */
    open fun requestRender() {
        render(false)
    }

    override fun onRenderRequested() {
        render(false)
    }

    override fun onDrawGlFrame(forced: Boolean) {
        val operator = operator ?: RoxOperator(stateHandler, false).also {
            val operations = showState.operationClasses
            it.setExportOperations(*operations)
            it.setOperations(
                *operations.filter { op -> !RoxSaveOperation::class.java.isAssignableFrom(op) }.toTypedArray(),
                RoxScreenOperation::class.java
            )
            it.setListener(this)
            operator = it
        }
        if (saveState.isExporting) {
            // Export chain: the saver does a chunk per frame and asks for the next one.
            operator.render(false)
        } else {
            // Preview chain.
            operator.render(true)
            (layerListSettings.activeLayer?.getCachedLayer() as? ColorPipetteLayer)?.samplePreview(readFrame())
        }
    }

    /** The frame just drawn, in view coordinates (GL's rows run bottom-up, a negative stride turns them). */
    private fun readFrame(): Bitmap {
        val width = Math.max(1, showState.viewportWidth)
        val height = Math.max(1, showState.viewportHeight)
        frameReader.read(width, height)
        return Bitmap.createBitmap(frameReader.pixels(), (height - 1) * width, -width, width, height, Bitmap.Config.ARGB_8888)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The layers' UI (handles, frames) over the GL image.
        for (layerSettings in layerListSettings.layerSettingsList) {
            val layer = layerSettings.getCachedLayer()
            if (layer is UiLayer && layer.getWillDrawUi()) layer.onDrawUI(canvas)
        }
        (layerListSettings.activeLayer?.getCachedLayer() as? UiLayer)?.let {
            if (it.getWillDrawUi() && layerListSettings.layerSettingsList.none { s -> s.getCachedLayer() === it }) {
                it.onDrawUI(canvas)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Image coordinates for the whole gesture, from the canvas transformation now.
            val matrix = showState.canvasMatrix
            matrix.invert(screenToImage)
            matrix.releaseToPool()
            touchedLayer = layerListSettings.activeLayer?.getCachedLayer()
        }
        val layer = touchedLayer ?: return false
        val touch = TouchEvent.wrap(event, screenToImage)
        try {
            layer.onMotionEvent(touch)
        } finally {
            touch.recycle()
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            touchedLayer = null
        }
        invalidate()
        return true
    }
}
