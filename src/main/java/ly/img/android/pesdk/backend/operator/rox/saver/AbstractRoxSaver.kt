package ly.img.android.pesdk.backend.operator.rox.saver

import android.os.SystemClock
import app.geometry.MultiRect
import app.geometry.PooledResource
import ly.img.android.opengl.egl.GlThread
import app.render.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import requests.CachedRequest
import state.events.StateHandlerOwner
import kotlin.reflect.KProperty

/**
 * A saver is a component that is used to process a loaded video through the pipeline.
 * Each saver provides on implementation for a specific format.
 */
abstract class AbstractRoxSaver(
  saveOperation: RoxSaveOperation,
) : StateHandlerOwner {
  override var stateHandler: StateHandler = saveOperation.stateHandler
    private var saveOperation: RoxSaveOperation = saveOperation
    private var iterationStep = 0
    private val setupBlocks = mutableListOf<SetupInit<*>>()
    private var glContextInitialized = false
    private var previewTexture: GlTexture? = null

    /**
     * This flag is set as soon as the saver is finished.
     */
    @Volatile
    var isFinished: Boolean = false
      private set

    /**
     * If this flag is true, [doAChunkOfWork] keeps processing chunks for up to [MIN_CHUNK_SIZE_MS].
     * It is taken from the rendering thread when the export starts.
     */
    var lowPriority = false

    /**
     * Return true, if the saver is really started
     */
    var isStarted = false
      private set

    /**
     * Bind a state handler to the saver.
     */
    override fun assignStateHandler(stateHandler: StateHandler) {
      super.assignStateHandler(stateHandler)
    }

    /**
     * Does a chunk of the export work.
     * While working
     * 1. [processChunk] collects and process needed tiles from the pipeline
     * 2. [updatePreviewTexture] sets the texture that is returned as preview
     * 3. [finishingExport] is called once the saver has finished its work
     *
     * @return the preview texture set during this call, or null
     */
    fun doAChunkOfWork(): GlTexture? {
      if (!isStarted) {
        // Taken from the rendering thread on the first call only, overriding any earlier
        // assignment; a thread that is not a GlThread counts as normal priority.
        lowPriority = (Thread.currentThread() as? GlThread)?.isLowPriority ?: false
        iterationStep = 0
        isStarted = true
        glContextInitialized = true
        // All setup blocks, eager or not, are built before onGlContextCreated and startExport, so
        // subclasses can read their delegated values there.
        setupBlocks.forEach { it.initialize() }
        onGlContextCreated()

        startExport()
      } else if (!glContextInitialized) {
        glContextInitialized = true
        setupBlocks.forEach { if (it.isEager) it.initialize() }
        onGlContextCreated()
      }
      startChunkBench()

      // The deadline only matters when lowPriority is true; otherwise the loop runs processChunk
      // exactly once per call. With lowPriority, chunks repeat until DONE or until 100 ms have
      // passed, e.g. a start at 5000 ms stops after the first chunk that ends past 5100 ms.
      val stopAtTimeInMs = SystemClock.uptimeMillis() + MIN_CHUNK_SIZE_MS
      do {
        when (processChunk(iterationStep)) {
          // INIT_PHASE leaves iterationStep unchanged, so the same step is asked for again on the
          // next chunk.
          ChunkState.INIT_PHASE -> isFinished = false
          ChunkState.PROCESSING -> iterationStep++
          ChunkState.DONE -> isFinished = true
        }
      } while (!isFinished && lowPriority && stopAtTimeInMs >= SystemClock.uptimeMillis())

      interruptChunkBench()
      if (isFinished) {
        finishingExport()
      }

      // The preview is handed out once; later calls return null until updatePreviewTexture is
      // called again.
      return previewTexture.also { previewTexture = null }
    }

    /**
     * This will be called once for every time the GlContext is created and bound
     */
    open fun onGlContextCreated() = Unit

    /**
     * Representation of the states of the saver by its processChunk functions.
     */
    protected enum class ChunkState {
      /**
       * Interface is expected to call [processChunk] at a later state again.
       * This call was used for initialisation and so on.
       *
       * This is the initial start method.
       */
      INIT_PHASE,
      /**
       * Interface is expected to call [processChunk] again.
       * Some data has been worked on.
       * Saving maybe has not finished.
       *
       * This phase is used while processing chunks of data.
       */
      PROCESSING,
      /**
       * Interface is expected to call [finishingExport].
       * All data has been worked on and saved.
       *
       * This phase is to promote the beginning of the finalization.
       */
      DONE
    }

    /**
     * Indicates the beginning of the saving phase.
     * After this Method [processChunk] will repeatedly called again and again until it returns [ChunkState.DONE].
     */
    abstract fun startExport()

    /**
     * Do a part of the work of this saver
     * If this method returns [ChunkState.DONE], Saver indicate that it is finished with the export work.
     */
    protected abstract fun processChunk(iterationStep: Int): ChunkState

    /**
     * Called after [processChunk] returned [ChunkState.DONE].
     */
    abstract fun finishingExport()

    /**
     * Indicates the begin of a series of call to [processChunk].
     */
    abstract fun startChunkBench()

    /**
     * This ends a bench series of [processChunk]s
     */
    abstract fun interruptChunkBench()

    object Uninitialized

    /**
     * Defer an init code to a later part in saver lifetime
     */
    protected inner class SetupInit<T : Any> constructor(
      private val eager: Boolean,
      private val init: () -> T,
    ) {
      /**
       * Uninitialized marks a block whose init has not run yet; the value must only be read after
       * initialize().
       */
      private var value: Any? = Uninitialized

      val isEager get() = eager

      /**
       * This will reinitialize the value
       * if its already initialized.
       */
      fun initialize() {
        value = init()
      }

      @Suppress("UNCHECKED_CAST")
      val requireValue
        get() = value as T

      /**
       * Registering in the owning saver's list lets doAChunkOfWork build every block declared by a
       * subclass, in declaration order.
       */
      init {
        setupBlocks.add(this)
      }

      operator fun getValue(thisRef: Any?, property: KProperty<*>): T = requireValue
      override fun toString() = requireValue.toString()
    }

    /**
     * Request a tile at specific area as texture from the pipeline
     */
    fun requestTile(area: MultiRect, scale: Float = 1f): GlTexture? {
      return PooledResource.obtain().let { cacheKey ->
        val request = CachedRequest.obtain(cacheKey).apply {
          setArea(area)
          setCacheable(false)
          setScale(scale)
        }
        saveOperation.requestSourceAsTextureIfDone(request).also {
          // The key is returned to the pool as soon as the request has been made, before the
          // texture is used.
          cacheKey.releaseToPool()
        }
      }
    }

    /**
     * Sets the currently rendered texture as the preview texture returned by [doAChunkOfWork].
     */
    fun updatePreviewTexture(glTexture: GlTexture) {
      previewTexture = glTexture
    }

    companion object {
      /**
       * The default after a chunk of work the saver will stop the work and check up if it needs to
       * run longer.
       * This value will be only used while [lowPriority] is true
       */
      private const val MIN_CHUNK_SIZE_MS = 100L

      private const val TARGET_PREVIEW_FPS = 10
    }
  }
