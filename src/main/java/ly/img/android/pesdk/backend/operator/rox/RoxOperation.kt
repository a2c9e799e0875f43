/*
 * Defines a render node that sits in two linked chains at once, one for preview and one for
 * export, and builds its output from its predecessor's result. Rendering started at any node jumps
 * to the tail of the selected chain. The tail then pulls its input backward through the
 * requestSource methods, and each predecessor renders on demand. Setup runs lazily on the first
 * render after creation or release. Preview results are cached per node, and dirty flags plus an
 * upstream cache permission decide when a node recomputes.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import app.context.AppContextHolder
import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import state.events.StateHandlerOwner
import app.render.GlTexture
import requests.CachedRequest
import rendering.OperationOutput
import rendering.PixelCache
import rendering.RenderAnswer
import requests.RenderRequest
import rendering.RequestSource

abstract class RoxOperation : GlObject(), StateHandlerOwner {

  interface OperationListener {
    fun onOperationDirty(operation: RoxOperation)
  }

  protected val uiDensity = AppContextHolder.getAppResources().displayMetrics.density

  override lateinit var stateHandler: StateHandler

  private var prevOperation: RoxOperation? = null
  private var nextOperation: RoxOperation? = null
  private var prevExportOperation: RoxOperation? = null
  private var nextExportOperation: RoxOperation? = null

  /**
   * Links both directions, so the given operation's preview predecessor becomes this one; passing
   * null clears only the forward link.
   */
  fun setNextOperation(op: RoxOperation?) {
    nextOperation = op
    op?.prevOperation = this
  }

  /**
   * Uses the same two-way linking for the export chain, which is separate so an operation can have
   * different neighbours at export.
   */
  fun setNextExportOperation(op: RoxOperation?) {
    nextExportOperation = op
    op?.prevExportOperation = this
  }

  fun getNextOperation(): RoxOperation? {
    return nextOperation
  }

  fun getNextExportOperation(): RoxOperation? {
    return nextExportOperation
  }

  private var callback: OperationListener? = null

  private var canCache = true

  /**
   * Starts true so the first render runs doOperation instead of reading the empty cache.
   */
  private var isDirty = true
  var isHeadlessRendered = false

  protected var cache: PixelCache = PixelCache.obtain()
  protected var cachedRequest: CachedRequest = CachedRequest.obtain()

  private val sourceTextureId = -1

  protected abstract fun setup()

  protected abstract fun doOperation(requested: RenderRequest, output: OperationOutput)

  open fun onOperatorReleased() = Unit

  protected var needSetup = true
    private set

  /**
   * Notifies the listener, which in RoxOperator only asks for a new render; successors notice the
   * change because isDirtyFor walks back to this node.
   */
  open fun flagAsDirty() {
    isDirty = true
    callback?.onOperationDirty(this)
  }

  /**
   * Resetting both flags makes the next render rerun every SetupInit block and setup() and
   * recompute instead of serving the old cache.
   */
  override fun onRelease() {
    needSetup = true
    isDirty = true
  }

  /**
   * Recomputes when caching is off upstream, the own flag is set, the request is not a preview,
   * nothing is cached, the request differs from the cached one, or the preview predecessor is
   * dirty for the same request, which recurses back to the head.
   */
  protected open fun isDirtyFor(requested: RenderRequest): Boolean {
    return !getCanCache()
        || isDirty
        || !requested.isPreviewMode()
        || cache.isEmpty()
        || cachedRequest != requested
        || prevOperation != null
        && prevOperation?.isDirtyFor(requested) == true
  }

  protected abstract fun getEstimatedMemoryConsumptionFactor(): Float

  /**
   * Takes the largest factor among this node and its preview predecessors, not the sum: factors
   * 1.0, 2.5 and 1.5 give 2.5, and if every factor is below zero the result stays 0.
   */
  protected fun getNecessaryMemory(): Float {
    var necessaryMemoryFactor = 0f
    var currentOperation: RoxOperation? = this
    while (currentOperation != null) {
      necessaryMemoryFactor = Math.max(necessaryMemoryFactor, currentOperation.getEstimatedMemoryConsumptionFactor())
      currentOperation = currentOperation.prevOperation
    }
    return necessaryMemoryFactor
  }

  open fun bindStateHandler(stateHandler: StateHandler) = this.assignStateHandler(stateHandler)

  /**
   * Marker for a [SetupInit] value that is not initialized yet.
   */
  object UnsetValue

  /**
   * Holds a value computed by the lambda at setup time. Constructing an instance registers it in
   * setupBlocks, and render initializes every block in creation order before setup() runs. Until
   * then the value holds UnsetValue.
   */
  protected inner class SetupInit<T : Any>(private var initializer: () -> T) {
    private var value: Any? = UnsetValue

    init {
      setupBlocks.add(this)
    }

    @Suppress("UNCHECKED_CAST")
    fun get(): T = value as T

    @Suppress("UNUSED_PARAMETER")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      return get()
    }

    fun initialize() {
      value = initializer()
    }

    override fun toString(): String {
      return get().toString()
    }
  }

  private val setupBlocks: MutableList<SetupInit<*>> = mutableListOf()

  /**
   * True checks the export chain's predecessor and false the preview chain's; callers pass whether
   * the request is not a preview.
   */
  protected fun hasPrevOperation(result: Boolean): Boolean {
    return !result && prevOperation != null
        || result && prevExportOperation != null
  }

  protected fun isDirty(): Boolean = isDirty

  // Caching needs the own flag and a previous operation that can cache too; the first operation
  // has no predecessor and depends on its own flag only.
  protected fun getCanCache(): Boolean = canCache && prevOperation?.getCanCache() != false

  protected fun setDirty(dirty: Boolean) {
    isDirty = dirty
  }

  protected fun setCanCache(canCache: Boolean) {
    this.canCache = canCache
  }

  /**
   * The last operation has no next operation, it must be the last one.
   */
  fun last(): RoxOperation {
    // Follows preview links until one is null: for A→B→C, both A.last() and B.last() return C.
    var op = this
    while (true) {
      op = op.nextOperation ?: return op
    }
  }

  /**
   * The last export operation has no next export operation, it must be the last one.
   */
  fun lastAtExport(): RoxOperation {
    var op = this
    while (true) {
      op = op.nextExportOperation ?: return op
    }
  }

  /**
   * True selects the preview links. A node with a successor hands rendering to that chain's tail.
   * Only a tail renders itself, using a fresh request whose preview mode equals the flag, and it
   * recycles both the answer and the request.
   */
  fun render(headless: Boolean) {
    val nextOp = if (headless) nextOperation else nextExportOperation
    if (nextOp != null) {
      val op = if (headless) last() else lastAtExport()
      op.render(headless)
      return
    }

    val copyReq = CachedRequest.obtain()
    copyReq.setPreviewMode(headless)
    render(copyReq).recycle() // release answer
    copyReq.recycle() // release request
  }

  /**
   * Stores only cacheable preview results, so every export render recomputes; the returned output
   * is a newly obtained PixelCache.
   */
  protected open fun render(requested: RenderRequest): OperationOutput {
    if (needSetup) {
      needSetup = false
      // SetupInit values are filled before setup() so setup can read them.
      setupBlocks.forEach(SetupInit<*>::initialize)
      setup()
    }
    val output = PixelCache.obtain()
    if (isDirtyFor(requested)) {
      setDirty(false)
      doOperation(requested, output)
      if (getCanCache() && requested.isPreviewMode()) {
        cache.copyFrom(output)
        cachedRequest.set(requested)
      }
    } else {
      output.copyFrom(cache)
    }
    return output
  }

  /**
   * Preview requests pull from the preview predecessor and all others from the export predecessor.
   * When that yields nothing, it logs an error and renders through the preview predecessor, where
   * !! throws a NullPointerException if that is also null.
   */
  protected open fun requestSourceAnswer(requestI: RequestSource): RenderAnswer {
    val request = requestI.getRequest()
    var answer = if (request.isPreviewMode()) {
      prevOperation?.render(request)?.getAnswer()
    } else {
      prevExportOperation?.render(request)?.getAnswer()
    }

    if (answer == null) {
      Log.e("Error",
          "Missing previous operation for \"${this.javaClass.simpleName}\", "
              + "please specify a start operation e.g. a loader or a content generator")

      answer = prevOperation!!.render(request).getAnswer()
    }
    return answer
  }

  /**
   * Returns null without rendering when the chain matching the request's mode has no predecessor;
   * the copied request is recycled once the texture is taken.
   */
  protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GlTexture? {
    return if (hasPrevOperation(!dependOn.isPreviewMode())) {
      val request = CachedRequest.obtainFrom(dependOn)
      val texture = requestSourceAsTextureOrNull(request)
      request.recycle()
      texture
    } else {
      null
    }
  }

  fun sourceTextureAsRequested(dependOn: RenderRequest): GlTexture {
    val request = CachedRequest.obtainFrom(dependOn)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  open fun requestSourceAsBitmap(requestI: RequestSource): Bitmap {
    val answer = requestSourceAnswer(requestI)
    val bitmap = answer.getBitmap()
    answer.recycle()
    return bitmap
  }

  open fun requestSourceAsTextureIfDone(requestI: RequestSource): GlTexture? {
    val answer = requestSourceAnswer(requestI)
    // Yields null unless the answer reports that it is done.
    val texture = if (answer.isDone()) answer.getTexture() else null
    answer.recycle()
    return texture
  }

  open fun requestSourceAsTextureOrNull(requestI: RequestSource): GlTexture? {
    val answer = requestSourceAnswer(requestI)
    val texture = if (answer.getResultType() != RenderAnswer.ResultType.None) answer.getTexture() else null
    answer.recycle()
    return texture
  }


  open fun requestSourceAsTexture(requestI: RequestSource): GlTexture {
    val answer = requestSourceAnswer(requestI)
    val texture = answer.getTexture()
    answer.recycle()
    return texture
  }

  /**
   * Lets the caller adjust a copy of the request before pulling the source texture, then recycles
   * that copy.
   */
  fun requestSourceAsTexture(dependOn: RenderRequest, block: (copy: RequestSource) -> Unit): GlTexture {
    val request = CachedRequest.obtainFrom(dependOn)
    block(request)
    val texture = requestSourceAsTexture(request)
    request.recycle()
    return texture
  }

  fun setCallback(callback: OperationListener) {
    this.callback = callback
  }

  override fun toString(): String {
    return "RoxOperation{" +
        "id=" + javaClass.name +
        '}'
  }

}
