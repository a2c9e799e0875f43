package ly.img.android.pesdk.backend.model.state

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import app.geometry.MultiRect
import app.geometry.PooledMatrix as Transformation
import config.AppContext2
import java.lang.ref.WeakReference
import kotlin.math.min
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.utils.ReflectionUtils
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.MathUtils

/**
 * Manages the show Image show things: Position, scale and other available transformations
 * of the canvas including the crop and rotation.
 */
class EditorShowState : ImglyState() {
  /**
   * The view of this editor show state, held weakly.
   */
  var view: EditorView?
    get() = viewRef.get()
    set(view) {
      // Held weakly so this state does not keep the view alive.
      viewRef = WeakReference(view)
    }
  private val destinationPoints = FloatArray(2)
  private val scratchRect = Rect()
  private val transformSettings: TransformSettings by lazy { getState(TransformSettings::class.java) }
  private val loadState: LoadState by lazy { getState(LoadState::class.java) }
  private var transformAnimator: ValueAnimator? = null
  /**
   * Rect with the size of the source image.
   */
  var imageRect = Rect(0, 0, 1, 1)
    get() {
      // While only the 1x1 placeholder is set, reads off the main thread fill it from the load
      // state. Main-thread reads get the placeholder.
      if (field.width() <= 1 && !ThreadUtils.thisIsUiThread()) {
        field = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
      }
      return field
    }
    private set
  val imageRectF = MultiRect.obtainPermanentRect(0f, 0f, 1f, 1f)
  private var loaded = false
  var isResumed = false
    private set
  var isInteractive = false
    private set
  private var pendingRefresh = false
  /**
   * Determines whether the whole initializing of the Editor is done.
   */
  var isReady = false
    private set
  private var previewReady = false
  /**
   * The set canvas mode as a bit mask.
   */
  private var canvasMode = defaultCanvasMode
  /**
   * Transformation of the canvas, applied after the transformation of the transform settings.
   */
  private var canvasTransformation: Transformation? = null
  /**
   * Get the viewport in which all views should be persisting.
   */
  val viewport = Rect()
  /**
   * The current scale of the pixel buffer is stored.
   */
  var scale = 1f
    private set
  private var sourceIsPng = false
  /**
   * Gets all Op-Classes which should be used by the Editor.
   *
   * @return the operations array
   */
  val operationClasses: Array<Class<out RoxOperation>>
    get() =
      ReflectionUtils.recursiveClassArrayLoad(AppContext2.operationClasses, RoxOperation::class.java)
  private var sourceHasAlpha = false
  private var viewRef = WeakReference<EditorView?>(null)
  private var stageOverlap = -1
  private val sourcePoints = FloatArray(2)
  private val animatorListener: TransformAnimatorListener =
    TransformAnimatorListener()
  /**
   * One shared rect is reset on every call, so it is only valid until the next call.
   */
  private fun getScratchRect(): Rect = scratchRect.also(this::clampRect)

  val viewportWidth: Int
    get() = viewport.width()
  val viewportHeight: Int
    get() = viewport.height()

  /** The size of the stage, the part of the viewport the image is shown in (see [clampRect]). */
  val stageWidth: Int
    get() = clampRect(Rect()).width()
  val stageHeight: Int
    get() = clampRect(Rect()).height()

  private fun setCanvasTransformation(canvasTransformation: Transformation) {
    this.canvasTransformation = canvasTransformation
    notifyKeyChanged("EditorShowState.TRANSFORMATION")
  }

  fun notifyUiOverlayInvalid() =
    notifyKeyChanged("EditorShowState.UI_OVERLAY_INVALID")

  /**
   * Cancelling first makes the start value the transformation reached so far. The running animator
   * and its listener are reused for the new run.
   */
  fun animateTransform(startDelay: Int, duration: Int, scale: Float, po1: FloatArray, po2: FloatArray) {
    transformAnimator?.cancel()

    val startValue = Transformation.obtain(this.canvasTransformation)
    val endValue = Transformation.obtain()
    endValue.setPolyScaleRotate(scale, 0f, false, po1, po2)

    var animator = transformAnimator
    if (animator == null) {
      animator = ValueAnimator.ofObject(Transformation.EVALUATOR, startValue, endValue)
      animator.addUpdateListener { onTransformAnimationUpdate(it) }
      animator.addListener(animatorListener)
      transformAnimator = animator
    } else {
      animator.setObjectValues(startValue, endValue)
    }

    // Cancelling above sets the listener's cancelled flag through onAnimationCancel, so it must be
    // cleared here or the new run would skip its final apply.
    animatorListener.setCancelled(false)
    animatorListener.setScaleValue(scale)
    // The callers' point arrays are shared scratch buffers that later calls overwrite, so the
    // end-of-animation values are copied into the listener's own buffers.
    po1.copyInto(animatorListener.getSourcePoints())
    po2.copyInto(animatorListener.getDestinationPoints())

    transformAnimator?.startDelay = startDelay.toLong()
    transformAnimator?.duration = duration.toLong()
    transformAnimator?.start()
  }

  fun transformRect(result: Transformation?, floatRect: MultiRect?): MultiRect {
    val state = getState(TransformSettings::class.java)
    return state.getTransformedRect(floatRect!!, result!!)
  }

  /**
   * Takes the viewport's size, moved to 0,0. A positive overlap first caps the bottom. Example:
   * viewport (0,100,1080,1900), overlap 1500: bottom 1500, result (0,0,1080,1400). The default of
   * -1 means no cap.
   */
  fun clampRect(rect: Rect): Rect {
    rect.set(viewport)
    val overlap = stageOverlap

    if (overlap <= 0) {
      rect.offsetTo(0, 0)
    } else {
      val maxBottom = min(viewport.bottom, overlap)

      rect.bottom = maxBottom
      rect.offsetTo(0, 0)
    }

    return rect
  }

  fun clampRectF(floatRect: MultiRect): MultiRect {
    floatRect.set(viewport)
    val overlap = stageOverlap

    if (overlap <= 0) {
      floatRect.offsetTo(0f, 0f)
    } else {
      val maxBottom = min(viewport.bottom, overlap)

      floatRect.setBottomClamped(maxBottom.toFloat())
      floatRect.offsetTo(0f, 0f)
    }

    return floatRect
  }

  /**
   * PREVIEW_IS_READY fires once only; PREVIEW_RENDERED fires on every call.
   */
  fun markPreviewRendered() {
    if (!previewReady) {
      previewReady = true
      notifyKeyChanged("EditorShowState.PREVIEW_IS_READY")
    }
    notifyKeyChanged("EditorShowState.PREVIEW_RENDERED")
  }

  /**
   * True only if every bit of flag is set; a flag of 0 is always true.
   */
  fun hasCanvasMode(flag: Int): Boolean =
    (canvasMode and flag) == flag

  fun notifyPreviewDirty() =
    notifyKeyChanged("EditorShowState.PREVIEW_DIRTY")

  fun refreshPreview() {
    ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
      override fun run() {
        val rect = applySettingsTransform(MultiRect.obtain())
        applyCropRectWithScale(rect, false)
        rect.releaseToPool()
      }
    })
  }

  /**
   * Registers that the whole initializing of the Editor is done
   * and the Editor is ready to be shown.
   */
  fun markReady() {
    isReady = true
    notifyKeyChanged("EditorShowState.IS_READY")
  }

  fun applyLoadState(loadState: LoadState) {
    // Does nothing until the source size is known and the viewport has been laid out. The crop fit
    // runs on the main thread.
    if (!loadState.sourceSize.isEmpty() && viewportWidth > 0 && viewportHeight > 0) {
      val imageSource = loadState.getImageSource()
      sourceIsPng = imageSource != null && imageSource.imageFormat == ImageFileFormat.PNG
      imageRect = Rect(0, 0, loadState.sourceSize.width, loadState.sourceSize.height)
      imageRectF.set(imageRect)
      this.notifyKeyChanged("EditorShowState.IMAGE_RECT")
      ThreadUtils.runOnMainThread(object : ThreadUtils.RunnableTask() {
        override fun run() {
          val rect = applySettingsTransform(MultiRect.obtain())
          applyCropRectWithScale(rect, false)
          rect.releaseToPool()
        }
      })
    }
  }

  fun markLoaded() {
    loaded = true
  }

  fun isLoaded() =
    loaded

  /**
   * Fits the scaled crop into the clamped viewport and maps the crop centre onto its centre.
   * Example: 1080x1400 available, crop 4000x3000 at scale 1: min(0.27, 0.467) = 0.27.
   */
  fun applyCropRect(floatRect: MultiRect, scale: Float, isAnimated: Boolean) {
    val scratchRect = getScratchRect()
    val availableW: Float = scratchRect.width().toFloat()
    val availableH: Float = scratchRect.height().toFloat()
    val imageW: Float = floatRect.width() * scale
    val imageH: Float = floatRect.height() * scale
    val w: Float = min(availableW / imageW, availableH / imageH)
    // Keeps the factor positive and nonzero.
    val scaleFactor: Float = MathUtils.atLeast(w, 0.0001f)

    sourcePoints[0] = floatRect.centerX()
    sourcePoints[1] = floatRect.centerY()
    destinationPoints[0] = scratchRect.centerX().toFloat()
    destinationPoints[1] = scratchRect.centerY().toFloat()

    if (isAnimated) {
      animateTransform(200, 500, scaleFactor, sourcePoints, destinationPoints)
    } else {
      applyScaleAndTransform(scaleFactor, sourcePoints, destinationPoints)
    }
  }

  /**
   * Determines whether all required layers and the preview have been rendered.
   *
   * @return `true` if is ready.
   */
  fun isFullyReady() =
    isReady && previewReady

  fun notifyLayerEventCanceled() =
      notifyKeyChanged("EditorShowState.CANCELED_LAYER_EVENT")

  fun notifyLayerDoubleTapped() =
    notifyKeyChanged("EditorShowState.LAYER_DOUBLE_TAPPED")

  fun applyCropRectWithScale(floatRect: MultiRect, isAnimated: Boolean) =
    applyCropRect(floatRect, layerScale, isAnimated)

  fun notifyLayerTouchEnd() =
      notifyKeyChanged("EditorShowState.LAYER_TOUCH_END")

  fun applyCurrentCrop(isAnimated: Boolean) {
    transformSettings.getCachedCropRect(MultiRect.obtain()).apply {
      applyCropRect(this, layerScale, isAnimated)
      releaseToPool()
    }
  }

  fun notifyLayerTouchStart() =
    notifyKeyChanged("EditorShowState.LAYER_TOUCH_START")

  fun pause() {
    notifyKeyChanged("EditorShowState.PAUSE")
    // Listeners of PAUSE still see isResumed as true.
    isResumed = false
  }

  /**
   * Gets the crop rect of the transform settings by using the given rect.
   */
  fun applySettingsTransform(floatRect: MultiRect?): MultiRect =
    (getState(TransformSettings::class.java)).getCachedCropRect(floatRect!!)

  /**
   * Resumes all processes and refresh the Editor.
   */
  fun resume() {
    // Listeners of RESUME still see isResumed as false.
    notifyKeyChanged("EditorShowState.RESUME")
    isResumed = true
    if (pendingRefresh) {
      pendingRefresh = false
      refreshPreview()
    }
  }

  fun shutdown() =
    notifyKeyChanged("EditorShowState.SHUTDOWN")

  /**
   * Gets a pooled copy of the canvas transformation.
   */
  fun obtainCanvasTransformation(): Transformation {
    // The field must be set before updateCanvasTransformation, because that call writes into it
    // through applyScaleAndTransform and does nothing there while it is null.
    if (canvasTransformation == null) {
      canvasTransformation = Transformation.obtainPermanent()
      updateCanvasTransformation(transformSettings)
    }
    // Returns a pooled copy, which the caller releases; the permanent field itself is never handed
    // out.
    return Transformation.obtain(canvasTransformation)
  }

  /**
   * Gets the image transformation matrix.
   */
  val canvasMatrix: Transformation
    get() {
      if (canvasTransformation == null) {
        val permanent = Transformation.obtainPermanent()
        permanent.reset()
        canvasTransformation = permanent
        updateCanvasTransformation(transformSettings)
      }
      // Settings transform first, canvas transform after. The result must be released by the
      // caller, as transformedCropRect does.
      val passive = transformSettings.transformationMatrix
      passive.postConcat(canvasTransformation)
      return passive
    }

  /**
   * Updates the internal state to reflect the state of the given Transform Settings object.
   *
   * @param ts the TransformSettings State.
   */
  fun updateCanvasTransformation(ts: TransformSettings?) {
    val cropRect = ts!!.cropRect
    applyCropRect(cropRect, layerScale, false)
    cropRect.releaseToPool()
  }

  /**
   * Determines if the source image has a alpha channel or pixels in ALPHA.
   *
   * @return `true` if it has alpha.
   */
  fun hasAlphaSource() =
    sourceIsPng || sourceHasAlpha

  fun setCanvasMode(mode: Int) {
    this.canvasMode = mode
    notifyKeyChanged("EditorShowState.CANVAS_MODE")
  }

  /**
   * Writes into [rect] the crop rect mapped by [worldMatrix] (a layer's world transformation), the
   * area of the image in view coordinates; returns [rect].
   */
  fun mapRectToWorld(worldMatrix: Transformation?, rect: MultiRect): MultiRect =
    getState(TransformSettings::class.java).getTransformedRect(rect, worldMatrix)

  val transformedCropRect: MultiRect
    /**
     * Gets the crop rect transformed with the canvas matrix.
     */
    get() {
      // Releases the pooled matrix even if the transform throws.
      val matrix = canvasMatrix

      try {
        return (getState(TransformSettings::class.java)).getTransformedRect(MultiRect.obtain(), matrix)
      } finally {
        matrix.releaseToPool()
      }
    }

  /**
   * 1 when there is no active layer.
   */
  val layerScale: Float
    get() = (getState(LayerListSettings::class.java)).activeLayer?.aspectRatio ?: 1f

  fun setStageOverlap(overlap: Int) {
    this.stageOverlap = overlap
    notifyKeyChanged("EditorShowState.STAGE_OVERLAP")
  }

  /**
   * Resets the global Transform matrix of the main image and applies the given scale
   * and translation for all following calls to the Editor.
   *
   * @param scale the scale to set
   * @param src   the source mapping coordinates
   * @param dst   the screen mapping coordinates
   */
  fun applyScaleAndTransform(scale: Float, src: FloatArray?, dst: FloatArray?) {
    transformAnimator?.cancel()

    this.scale = scale

    // With no canvas transformation yet, only the scale is stored; the change is still notified.
    canvasTransformation?.setPolyScaleRotate(scale, 0f, false, src!!, dst!!)
    notifyKeyChanged("EditorShowState.TRANSFORMATION")
  }

  fun setViewport(x: Int, y: Int, width: Int, height: Int): EditorShowState {
    // Width and height become right and bottom offsets from x and y.
    viewport.set(x, y, x + width, y + height)
    notifyKeyChanged("EditorShowState.CHANGE_SIZE")
    return this
  }

  fun setPendingRefresh(value: Boolean) {
    pendingRefresh = value
  }

  // ###################################################################################################################
  //	 ANIM
  // ###################################################################################################################
  
  private fun onTransformAnimationUpdate(animation: ValueAnimator) =
    setCanvasTransformation(
      animation.animatedValue as Transformation
    )
  
  private inner class TransformAnimatorListener : Animator.AnimatorListener {
    private val sourcePointBuffer = floatArrayOf(0f, 0f)
    private val destinationPointBuffer = floatArrayOf(0f, 0f)
    /**
     * Determines if this animation was cancelled or not.
     */
    private var cancelled = false
    /**
     * this field will store the scaling during the animation.
     */
    private var scaleValue = 0f
    override fun onAnimationStart(animation: Animator) {
      this.cancelled = false
    }

    // Android calls onAnimationEnd after onAnimationCancel too. The flag keeps a cancelled run
    // from snapping to its target.
    override fun onAnimationEnd(animation: Animator) {
      if (!cancelled) {
        applyScaleAndTransform(scaleValue, sourcePointBuffer, destinationPointBuffer)
      }
    }

    override fun onAnimationCancel(animation: Animator) {
      this.cancelled = true
    }

    override fun onAnimationRepeat(animation: Animator) {
      // nothing
    }

    fun getSourcePoints() =
            sourcePointBuffer

    fun getDestinationPoints() =
            destinationPointBuffer

    fun setCancelled(cancelled: Boolean) {
      this.cancelled = cancelled
    }

    fun setScaleValue(scaleValue: Float) {
      this.scaleValue = scaleValue
    }

  }

  companion object {
    /**
     * Default canvas mode bit mask.
     */
    @JvmField
    var defaultCanvasMode = 15
    }
}
