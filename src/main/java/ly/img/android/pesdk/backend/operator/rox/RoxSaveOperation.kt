/*
 * While an export is running, this render operation drives a saver one chunk per render pass,
 * shows each texture the saver returns in the preview, and flags itself dirty until the saver
 * reports it is finished. Outside an export it passes the source through, rendered at the full
 * stage size. The saver is chosen once per export by initSaver and is kept on the shared save
 * state until the export finishes or fails. Starting an export takes the export lock unless
 * rendering is headless, and finishing or failing releases it. Companion counters shared across
 * all instances decide whether the saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.PngRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.utils.ThreadUtils
import constant.ExportFormat as MimeType
import app.geometry.MultiRect
import app.geometry.PooledResource
import ly.img.android.opengl.programs.GlProgramShapeDraw
import requests.CachedRequest
import requests.RenderRequest
import app.render.GlTexture

@Keep
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * Each state model is fetched lazily from stateHandler on first use; saveState and
     * editorSaveState both come from the EditorSaveState model class.
     */
    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val screenShape by SetupInit { GlRect() }
    private val drawToScreenProgram by SetupInit { GlProgramShapeDraw() }

    /**
     * Set by onRelease so that the next doOperation tells the saver that the GL context was
     * created again before it does any more work.
     */
    private var contextLost = false
    override fun getEstimatedMemoryConsumptionFactor(): Float = 0F

    /**
     * Marks that the export lock was taken and the saver set up for the current export; every end
     * path clears it so that the next export starts from scratch.
     */
    private var isStarted = false

    /**
     * Returns at once when a saver exists, so one saver lasts across chunks. For video, any
     * exception from the reflective lookup (missing class or constructor) falls back to
     * PngRoxSaver. An unknown image format throws, and doOperation catches it.
     */
    private fun initSaver() {
        if (saveState.saver != null) {
            return
        }

        saveState.saver = if (loadState.getSourceType() == LoadState.SourceType.VIDEO) {
            try {
                Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                    .getConstructor(RoxSaveOperation::class.java)
                    .newInstance(this) as AbstractRoxSaver
            } catch (t: Exception) {
                PngRoxSaver(this)
            }
        } else {
            when (editorSaveState.format) {
                MimeType.IMAGE_JPEG -> RoxSaverJPEG(this)
                MimeType.IMAGE_PNG -> PngRoxSaver(this)
                else -> throw RuntimeException("Can not save unknown format")
            }
        }
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        if (contextLost) {
            contextLost = false
            saveState.saver?.onGlContextCreated()
        }

        if (editorSaveState.isExporting) {
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    ThreadUtils.acquireExportLock()
                }
                try {
                    initSaver()
                } catch (e: Exception) {
                    Log.e("RoxSaveOperation", "Export failed", e)
                    // Undoes the start so that a later render can try again, and releases the lock
                    // to match the acquire above.
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.releaseExportLock()
                    }
                    editorSaveState.failExport(e)
                    return null
                }
            }

            val saver = saveState.saver ?: throw RuntimeException("Export Saver lost")
            // Low priority needs all three conditions. For example, with a paused editor, one
            // low-priority hold and one background task it is true; once the editor resumes it is
            // false.
            saver.lowPriority = (!showState.isResumed &&
                    instancedForceLowPriority.get() > 0 &&
                    backgroundTaskCount.get() > 0)

            val texture = try {
                saver.doAChunkOfWork()
            } catch (e: Exception) {
                // The output can't be written (or encoded): the export ends without a result.
                Log.e("RoxSaveOperation", "Export failed", e)
                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.releaseExportLock()
                    }
                }
                // Dropping the saver makes the next export build a new one through initSaver.
                saveState.saver = null
                editorSaveState.failExport(e)
                return null
            }

            if (texture != null) {
                showTextureInPreview(texture)
            }

            // On finish the callback runs first, then the export is marked finished, the lock is
            // released and the saver is cleared.
            if (saver.isFinished) {
                saveSettings.exportCallback?.onExportDone()
                editorSaveState.finishExport()
                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        ThreadUtils.releaseExportLock()
                    }
                }
                saveState.saver = null
            } else {
                // Keep rendering until the saver has finished.
                flagAsDirty()
            }
            // During an export the result goes out through the saver, so no texture is passed on.
            return null
        } else {
            // Asks for the whole stage region in non-preview mode; the cached request is recycled
            // once the texture has been obtained.
            val request = CachedRequest.obtain(requested)
            request.setPreviewMode(false)
            request.setRegion(
                MultiRect.obtainWithInts(
                    0,
                    0,
                    showState.stageWidth,
                    showState.stageHeight
                )
            )
            return requestSourceAsTexture(request).also { request.recycle() }
        }
    }

    override fun glSetup(): Boolean {
        return true
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun onRelease() {
        super.onRelease()
        contextLost = true
    }

    /**
     * Draws nothing when no view is attached. When a rect is given, the shape is not recomputed
     * and screenShape keeps its last shape.
     */
    protected fun showTextureInPreview(texture: GlTexture, rect: MultiRect? = null) {
        if (showState.view != null) {
            if (rect == null) {
                // Fit the cropped image centered into the stage; pooled rects are released afterwards.
                PooledResource
                    .obtain()
                    .also { scope ->
                        val cropRect = showState.transformedCropRect
                        scope.target.parent = cropRect
                        scope.target = cropRect
                        screenShape.setShape(
                            MultiRect.generateCenteredRect(
                                cropRect.width,
                                cropRect.height,
                                showState.stageWidth,
                                showState.stageHeight
                            ).also {
                                scope.target.parent = it
                                scope.target = it
                                it.refresh()
                            }
                        )
                        scope.releaseToPool()
                    }
            }

            // The program is bound to the shape before the texture is set and the shape is drawn,
            // and it is disabled afterwards.
            screenShape.enable(drawToScreenProgram)
            drawToScreenProgram.setTexture(texture)
            screenShape.draw()
            screenShape.disable()
        }
    }

    companion object {
        /**
         * Both counters are shared by all instances. One counts low-priority holds from paused
         * editors and explicit acquisitions; the other counts running background encodings.
         */
        private val instancedForceLowPriority = AtomicInteger(0)
        private val backgroundTaskCount = AtomicInteger(0)

        @JvmStatic
        fun backgroundEncodingIsRunning() = backgroundTaskCount.get() > 0

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }

        /**
         * An editor screen came back to the front: the low-priority hold it took when it went to
         * the background is given back (a first resume has none to give back).
         */
        @JvmStatic
        fun onEditorResumed() {
            // The count is clamped at zero: 2 becomes 1, and 0 stays 0.
            instancedForceLowPriority.updateAndGet { if (it > 0) it - 1 else 0 }
        }

        /**
         * An editor screen went to the background: while it is away, a running background export
         * may go on at low priority.
         */
        @JvmStatic
        fun onEditorPaused() {
            instancedForceLowPriority.incrementAndGet()
        }
    }
}
