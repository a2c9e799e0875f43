package ly.img.android.pesdk.utils

import app.geometry.ObjectPool
import app.geometry.PooledItem
import app.geometry.PooledMatrix
import app.geometry.Resettable
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * Holds one vector (position, rotation, radius) in both source and destination coordinates, linked
 * by a matrix. Each quantity is stored on the side that was set last, and the other side is
 * derived lazily through the matrix or its inverse.
 */
@Suppress("MemberVisibilityCanBePrivate")
open class TransformedVector(
  private val threadSafe: Boolean = false,
) : PooledItem, Resettable {

  /**
   * Pool of [TransformedVector] instances.
   */
  companion object : ObjectPool<TransformedVector>(1_000, { TransformedVector() }) {

    /**
     * Obtain a TransformedVector from the instance pool
     *
     * @return the pooled vector instance
     */
    @JvmStatic
    override fun obtain(): TransformedVector {
      // Instances made by the pool factory use the default threadSafe = false.
      return super.obtain()
    }
  }

  override var parent: PooledItem? = null

  /**
   * Must be reentrant. Locked setters call other locked setters and cache getters, which take the
   * lock again on the same thread.
   */
  private val lock = ReentrantLock()

  val isThreadSafe: Boolean
    get() = threadSafe

  private var sourceContextWidth = 1.0
  private var sourceContextHeight = 1.0
  /**
   * Radii are made relative to the shorter context side. A zero side makes the relative values
   * infinite or NaN.
   */
  private val minContextSize get() = min(sourceContextWidth, sourceContextHeight)

  private val transformation = PooledMatrix.obtainPermanent() // maps source to destination
  /**
   * Rebuilt from transformation in applyTransformation whenever the matrix changes. Every
   * source-side value is derived through it.
   */
  private val inverseTransformation = PooledMatrix.obtainPermanent() // maps destination to source

  /**
   * Each CachedFloat pair works the same way. Setting one side marks the other dirty, and the
   * dirty side is recomputed from the clean side's stored value on its next read.
   */
  private val sourceRotationBase: CachedFloat = object : CachedFloat(0f, {
    // invalidate the counterpart
    destinationRotationBase.isDirty = true
  }) {
    // The stale value passed in is ignored. The result depends only on the counterpart and the
    // current matrix.
    override fun computeValue(value: Float): Float {
      return inverseTransformation.mapAngle(destinationRotationBase._value)
    }
  }
  private val destinationRotationBase: CachedFloat = object : CachedFloat(0f, {
    // invalidate the counterpart
    sourceRotationBase.isDirty = true
  }) {
    override fun computeValue(value: Float): Float {
      return transformation.mapAngle(sourceRotationBase._value)
    }
  }

  /**
   * sourceRadiusBase and scaledSourceRadiusBase form one pair, and the two destination radius
   * caches form another. Within each pair, one value is the other mapped through the matrix or its
   * inverse.
   */
  private val sourceRadiusBase = object : CachedFloat(0f, {
    // invalidate the counterpart
    scaledSourceRadiusBase.isDirty = true
  }) {
    override fun computeValue(value: Float): Float {
      return inverseTransformation.mapRadius(scaledSourceRadiusBase._value)
    }
  }

  private val scaledSourceRadiusBase: CachedFloat = object : CachedFloat(0f, {
    // invalidate the counterpart
    sourceRadiusBase.isDirty = true
  }) {
    override fun computeValue(value: Float): Float {
      return transformation.mapRadius(sourceRadiusBase._value)
    }
  }

  private val destinationRadiusBase = object : CachedFloat(0f, {
    // invalidate the counterpart
    scaledDestinationRadiusBase.isDirty = true
  }) {
    override fun computeValue(value: Float): Float {
      return inverseTransformation.mapRadius(scaledDestinationRadiusBase._value)
    }
  }

  private val scaledDestinationRadiusBase: CachedFloat = object : CachedFloat(0f, {
    // invalidate the counterpart
    destinationRadiusBase.isDirty = true
  }) {
    override fun computeValue(value: Float): Float {
      return transformation.mapRadius(destinationRadiusBase._value)
    }
  }

  /**
   * updateFromRaw overwrites this vector's own array in place with the counterpart's coordinates
   * and maps them. The same array instance is kept across recomputations.
   */
  private val sourcePositionBase: CachedVector<TransformedVector, FloatArray> =
    CachedVector(floatArrayOf(0f, 0f), updateFromRaw = {
      destinationPositionBase._value.copyInto(it)
      inverseTransformation.mapPoints(it)
      it
    }, onSet = {
      // invalidate the counterpart
      destinationPositionBase.isDirty = true
    })


  private val destinationPositionBase: CachedVector<TransformedVector, FloatArray> =
    CachedVector(floatArrayOf(0f, 0f), updateFromRaw = {
      sourcePositionBase._value.copyInto(it)
      transformation.mapPoints(it)
      it
    }, onSet = {
      // invalidate the counterpart
      sourcePositionBase.isDirty = true
    })


  /**
   * These are the same objects as the bases, not copies. Flags and values changed through either
   * name are shared.
   */
  private val sourcePositionCache: CachedVector<TransformedVector, FloatArray> = sourcePositionBase
  private val destinationPositionCache: CachedVector<TransformedVector, FloatArray> = destinationPositionBase
  private val sourceRotationCache: CachedFloat = sourceRotationBase
  private val destinationRotationCache: CachedFloat = destinationRotationBase
  private val sourceRadiusCache: CachedFloat = sourceRadiusBase
  private val scaledSourceRadiusCache: CachedFloat = scaledSourceRadiusBase
  private val destinationRadiusCache: CachedFloat = destinationRadiusBase
  private val scaledDestinationRadiusCache: CachedFloat = scaledDestinationRadiusBase


  /**
   * Lazily recomputed two-element vector. Writers change _value directly, then clear isDirty and
   * call onSet to invalidate the counterpart.
   */
  protected inner class CachedVector<R, T>(
    @Suppress("PropertyName")
    var _value: T,
    val updateFromRaw: (T) -> T,
    val onSet: () -> Unit
  ) {

    /**
     * Even a read can write, because a dirty value is recomputed and stored. So reads also take
     * the lock in thread-safe mode.
     */
    val value: T
      get() = if (isThreadSafe) {
        lock.withLock {
          if (isDirty) {
            isDirty = false
            _value = updateFromRaw(_value)
          }
          _value
        }
      } else {
        if (isDirty) {
          isDirty = false
          _value = updateFromRaw(_value)
        }
        _value
      }

    /**
     * Starts dirty, so the first read derives it from the counterpart.
     */
    var isDirty = true
  }

  protected abstract inner class CachedFloat(
    @Suppress("PropertyName")
    var _value: Float,
    val onSet: () -> Unit
  ) {

    /**
     * Same read-may-write rule as CachedVector.value.
     */
    var value: Float
      get() = if (isThreadSafe) {
        lock.withLock {
          if (isDirty) {
            isDirty = false
            _value = computeValue(_value)
          }
          _value
        }
      } else {
        if (isDirty) {
          isDirty = false
          _value = computeValue(_value)
        }
        _value
      }
      set(value) {
        // Only stores the value. Callers must also clear isDirty, or the next read overwrites it
        // via computeValue, and call onSet to invalidate the counterpart.
        _value = value
      }

    var isDirty = true

    abstract fun computeValue(rawValue: Float): Float
  }

  /**
   * Returns the internal array itself, so writes into it change the stored position.
   */
  private val sourcePositionRaw: FloatArray
    get() = sourcePositionCache.value
  private val destinationPositionRaw: FloatArray
    get() = destinationPositionCache.value

  /**
   * Position relative to the context, e.g. x = 250 with width 1000 gives 0.25.
   */
  val sourceScaleX: Double
    get() = sourcePositionRaw[0] / sourceContextWidth
  val sourceScaleY: Double
    get() = sourcePositionRaw[1] / sourceContextHeight
  /**
   * E.g. destinationRadius 50 in a 1000 x 500 context gives 0.1.
   */
  val destinationScale: Double
    get() = destinationRadius / minContextSize

  /**
   * @suppress
   */
  val sourceRadiusRatio: Double
    get() = sourceRadiusScaled / minContextSize

  /**
   * @suppress
   */
  val sourceRadiusNormalized: Double
    get() = sourceRadiusRaw / minContextSize

  /**
   * @suppress
   */
  val sourceRotationRaw get() = sourceRotationCache.value

  /**
   * @suppress
   */
  var destinationRotationRaw: Float
    get() = destinationRotationCache.value
    set(value) = setDestinationRotation(value)

  /**
   * @suppress
   */
  val sourceRadiusRaw get() = sourceRadiusScaled.takeIf { it.isFinite() }?.let {
    // If both radii are finite, the larger is used, e.g. 10 and 20 give 20. Otherwise the finite
    // one is used. If neither is finite, destinationRadius is returned as is.
    destinationRadius.takeIf { b -> b.isFinite() }?.let { a ->
      max(it, a)
    } ?: it
  } ?: destinationRadius

  /**
   * @suppress
   */
  val destinationRadiusRaw get() = scaledSourceRadius.takeIf { it.isFinite() }?.let {
    // Same rule as sourceRadiusRaw, applied to scaledSourceRadius and scaledDestinationRadius.
    scaledDestinationRadius.takeIf { b -> b.isFinite() }?.let { a ->
      max(it, a)
    } ?: it
  } ?: scaledDestinationRadius

  /**
   * @suppress
   */
  val sourceRadiusScaled get() = sourceRadiusCache.value

  /**
   * @suppress
   */
  var scaledDestinationRadius: Float
    get() = scaledDestinationRadiusCache.value
    set(value) = setDestinationRadius(value)

  /**
   * @suppress
   */
  var scaledSourceRadius: Float
    get() = scaledSourceRadiusCache.value
    set(value) = setSourceRadiusBase(value)

  /**
   * @suppress
   */
  val destinationRadius get() = destinationRadiusCache.value

  /**
   * @suppress
   */
  val sourceX get() = sourcePositionRaw[0]

  /**
   * @suppress
   */
  val sourceY get() = sourcePositionRaw[1]

  /**
   * @suppress
   */
  val destinationX get() = destinationPositionRaw[0]

  /**
   * @suppress
   */
  val destinationY get() = destinationPositionRaw[1]

  private val sourcePositionBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
  private val destinationPositionBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

  /**
   * Always called with the lock held when in thread-safe mode.
   */
  private fun applyTransformation(
    other: PooledMatrix?,
    sourceContextWidth: Double,
    sourceContextHeight: Double
  ) {
    this.sourceContextWidth = sourceContextWidth
    this.sourceContextHeight = sourceContextHeight

    if (other == null) { this.transformation.reset() } else { this.transformation.set(other) }

    // Must run after the matrix is set, since every source-side recomputation uses the inverse.
    this.transformation.invert(this.inverseTransformation)

    // invalidate the side of each pair that has to be recomputed
    scaledSourceRadiusBase.isDirty = !sourceRadiusBase.isDirty
    // In each pair the clean side was set last and keeps its stored value. The other side is
    // marked dirty so it is re-derived through the new matrix. If neither side was dirty, the
    // destination side of each pair is re-derived.
    scaledDestinationRadiusBase.isDirty = !destinationRadiusBase.isDirty
    destinationPositionBase.isDirty = !sourcePositionBase.isDirty
    destinationRotationBase.isDirty = !sourceRotationBase.isDirty
  }

  /**
   * Returns this instance to the pool.
   */
  override fun releaseToPool() {
    Companion.recycle2(this)
  }

  /**
   * Sets the target transformation.
   * A matrix which maps this vector into its target position.
   * So in fact map it from on position and apply the other matrix to map it to the destination position.
   *
   * Using of null will reset to a identity matrix.
   *
   * @param matrix A pooled matrix what transform the source coordinates of the vector into its target position.
   */
  open fun updateTransformation(
    matrix: PooledMatrix? = null,
    sourceContextWidth: Double = 1.0,
    sourceContextHeight: Double = 1.0
  ) {
    // Matrix, inverse and dirty flags change together under one lock, so no reader sees a new
    // matrix with old flags.
    if (isThreadSafe) {
      lock.withLock {
        applyTransformation(matrix, sourceContextWidth, sourceContextHeight)
      }
    } else {
      applyTransformation(matrix, sourceContextWidth, sourceContextHeight)
    }
  }

  /**
   * Sets the target transformation.
   * A matrix which maps this vector into its target position.
   * So in fact map it from on position and apply the other matrix to map it to the destination position.
   *
   * Using of null will reset to a identity matrix.
   *
   * @param other A pooled matrix what transform the source coordinates of the vector into its target position.
   */
  open fun updateTransformationFloat(
    other: PooledMatrix?,
    sourceContextWidth: Float,
    sourceContextHeight: Float
  ) {
    updateTransformation(
      other,
      sourceContextWidth.toDouble(),
      sourceContextHeight.toDouble()
    )
  }

  /**
   * Sets the target transformation.
   * A matrix which maps this vector into its target position.
   * So in fact map it from on position and apply the other matrix to map it to the destination position.
   *
   * Using of null will reset to a identity matrix.
   *
   * @param other A pooled matrix what transform the source coordinates of the vector into its target position.
   * @param sourceContextWidth A integer to determine the source context width of the vectors position.
   * @param sourceContextHeight A integer to determine the source context height of the vectors position.
   */
  open fun updateTransformationInt(
    other: PooledMatrix?,
    sourceContextWidth: Int,
    sourceContextHeight: Int
  ) {
    updateTransformation(
      other,
      sourceContextWidth.toDouble(),
      sourceContextHeight.toDouble()
    )
  }

  /**
   * Sets the source values (position, rotation and size) of the vector.
   */
  open fun setSourceRotationAndRadius(
    x: Float,
    y: Float,
    sourceRadius: Float,
    destinationRadius: Float,
    sourceRotation: Float,
    ) {

    // Takes absolute values. Position and rotation are always written, even when not finite. Radii
    // are left unchanged only when both are non-finite.
    if (isThreadSafe) {
      lock.withLock {
        when {
          // With one finite radius, it becomes the larger of the source/destination radius pair
          // and the existing ratio is kept. With two finite radii, both are stored as given.
          sourceRadius.isFinite() && !destinationRadius.isFinite() -> setSourceRadius(sourceRadius)
          !sourceRadius.isFinite() && destinationRadius.isFinite() -> setSourceRadius(destinationRadius)
          sourceRadius.isFinite() && destinationRadius.isFinite() -> {
            setSourceRadiusRaw(sourceRadius)
            setDestinationRadiusRaw(destinationRadius)
          }
        }
        setSourceRotation(sourceRotation)

        // Writes into _value directly. Clearing isDirty keeps these coordinates from being
        // overwritten on the next read.
        sourcePositionBase._value[0] = x
        sourcePositionBase._value[1] = y

        sourcePositionBase.isDirty = false
        sourcePositionBase.onSet()
      }
    } else {
      when {
        sourceRadius.isFinite() && !destinationRadius.isFinite() -> setSourceRadius(sourceRadius)
        !sourceRadius.isFinite() && destinationRadius.isFinite() -> setSourceRadius(destinationRadius)
        sourceRadius.isFinite() && destinationRadius.isFinite() -> {
          setSourceRadiusRaw(sourceRadius)
          setDestinationRadiusRaw(destinationRadius)
        }
      }
      setSourceRotation(sourceRotation)

      sourcePositionBase._value[0] = x
      sourcePositionBase._value[1] = y

      sourcePositionBase.isDirty = false
      sourcePositionBase.onSet()
    }
  }

  /**
   * Sets the source values (position, rotation and size) of the vector.
   */
  open fun setSource(
    sourceX: Float = this.sourceX,
    sourceY: Float = this.sourceY,
    sourceRotation: Float = this.sourceRotationRaw,
  ) = setSourceRotationAndRadius(sourceX, sourceY, Float.NaN, Float.NaN, sourceRotation)


  /**
   * Moves the destination position of the vector by the given offset.
   */
  open fun translateDestinationPosition(x: Float, y: Float) {
    // Reads the current destination first, which may recompute it from the source, because the
    // same array is then overwritten in place.
    val destinationX = destinationX
    val destinationY = destinationY
    if (isThreadSafe) {
      lock.withLock {
        destinationPositionBase._value[0] = this.destinationX + x
        destinationPositionBase._value[1] = this.destinationY + y

        destinationPositionBase.isDirty = false
        destinationPositionBase.onSet()
      }
    } else {
      destinationPositionBase._value[0] = destinationX + x
      destinationPositionBase._value[1] = destinationY + y

      destinationPositionBase.isDirty = false
      destinationPositionBase.onSet()
    }

  }


  /**
   * Sets the destination values (position, rotation and size) of the vector.
   */
  open fun setDestination(
    destinationX: Float = Float.NaN,
    destinationY: Float = Float.NaN,
    destinationScale: Float = Float.NaN,
    destinationRotation: Float = Float.NaN,
  ) = setDestinationWithRotation(destinationX, destinationY, destinationScale, Float.NaN, destinationRotation)

  /**
   * Sets the destination values (position, rotation and size) of the vector.
   */
  open fun setDestinationWithRotation(
    destinationX: Float,
    destinationY: Float,
    destinationScale: Float,
    destinationRadius: Float,
    destinationRotation: Float,
  ) {
    if (isThreadSafe) {
      lock.withLock {
        // NaN means "leave unchanged". A lone scale or radius keeps the scaled radius ratio. When
        // both are given, scale goes to the scaled source radius and radius to the scaled
        // destination radius.
        when {
          destinationScale.isFinite() && !destinationRadius.isFinite() ->setDestinationScaleKeepAspect(destinationScale)
          !destinationScale.isFinite() && destinationRadius.isFinite() -> setDestinationScaleKeepAspect(destinationRadius)
          destinationScale.isFinite() && destinationRadius.isFinite() -> {
            setSourceRadiusBase(destinationScale)
            setDestinationRadius(destinationRadius)
          }
        }

        if (destinationRotation.isFinite()) {
          setDestinationRotation(destinationRotation)
        }

        // Non-finite coordinates are skipped. The source side is invalidated only if at least one
        // coordinate was written.
        var isSet = false
        if (destinationX.isFinite()) {
          destinationPositionBase._value[0] = destinationX
          isSet = true
        }
        if (destinationY.isFinite()) {
          destinationPositionBase._value[1] = destinationY
          isSet = true
        }
        if (isSet) {
          destinationPositionBase.isDirty = false
          destinationPositionBase.onSet()
        }
      }
    } else {
      when {
        destinationScale.isFinite() && !destinationRadius.isFinite() ->setDestinationScaleKeepAspect(destinationScale)
        !destinationScale.isFinite() && destinationRadius.isFinite() -> setDestinationScaleKeepAspect(destinationRadius)
        destinationScale.isFinite() && destinationRadius.isFinite() -> {
          setSourceRadiusBase(destinationScale)
          setDestinationRadius(destinationRadius)
        }
      }

      if (destinationRotation.isFinite()) {
        setDestinationRotation(destinationRotation)
      }

      var isSet = false
      if (destinationX.isFinite()) {
        destinationPositionBase._value[0] = destinationX
        isSet = true
      }
      if (destinationY.isFinite()) {
        destinationPositionBase._value[1] = destinationY
        isSet = true
      }
      if (isSet) {
        destinationPositionBase.isDirty = false
        destinationPositionBase.onSet()
      }
    }
  }

  fun setDestinationRadiusScale(destinationRadius: Double) {
    // Converts a relative radius to an absolute one, e.g. 0.1 in a 1000 x 500 context gives 50.
    val scale = destinationRadius * minContextSize
    setSourceRadius(scale.toFloat())
  }

  /**
   * Sets the destination position of the vector.
   */
  open fun setDestinationPosition(x: Float, y: Float) {
    if (isThreadSafe) {
      lock.withLock {
        destinationPositionBase._value[0] = x
        destinationPositionBase._value[1] = y

        destinationPositionBase.isDirty = false
        destinationPositionBase.onSet()
      }
    } else {
      destinationPositionBase._value[0] = x
      destinationPositionBase._value[1] = y

      destinationPositionBase.isDirty = false
      destinationPositionBase.onSet()
    }
  }

  /**
   * Sets the source position, radius and rotation of the vector, relative to the source context size.
   */
  open fun setSourcePosition(x: Double, y: Double, sourceRadius: Double, sourceRotation: Float) {
    // NaN destination radius selects the single-radius path, which keeps the existing ratio.
    setSourceAndDestination(x, y, sourceRadius, Double.NaN, sourceRotation)
  }

  /**
   * Sets the source position, radius and rotation of the vector, relative to the source context size.
   */
  open fun setSourceAndDestination(x: Double, y: Double,
    sourceRadius: Double,
    destinationRadius: Double,
    sourceRotation: Float) {
    if (isThreadSafe) {
      lock.withLock {
        when {
          // Relative inputs are scaled by the shorter context side, e.g. radius 0.1 in a 1000 x
          // 500 context becomes 50.
          sourceRadius.isFinite() && !destinationRadius.isFinite() ->setSourceRadius((sourceRadius * minContextSize).toFloat())
          !sourceRadius.isFinite() && destinationRadius.isFinite() -> setSourceRadius((destinationRadius * minContextSize).toFloat())
          sourceRadius.isFinite() && destinationRadius.isFinite() -> {
            setSourceRadiusRaw((sourceRadius * minContextSize).toFloat())
            setDestinationRadiusRaw((destinationRadius * minContextSize).toFloat())
          }
        }

        if (sourceRotation.isFinite()) {
          setSourceRotation(sourceRotation)
        }

        // Each coordinate is written on its own. A non-finite one keeps its stored value.
        if (x.isFinite()) {
          sourcePositionBase._value[0] = (x * sourceContextWidth).toFloat()
          sourcePositionBase.isDirty = false
          sourcePositionBase.onSet()
        }

        if (y.isFinite()) {
          sourcePositionBase._value[1] = (y * sourceContextHeight).toFloat()
          sourcePositionBase.isDirty = false
          sourcePositionBase.onSet()
        }
      }
    } else {
      when {
        sourceRadius.isFinite() && !destinationRadius.isFinite() ->setSourceRadius((sourceRadius * minContextSize).toFloat())
        !sourceRadius.isFinite() && destinationRadius.isFinite() -> setSourceRadius((destinationRadius * minContextSize).toFloat())
        sourceRadius.isFinite() && destinationRadius.isFinite() -> {
          setSourceRadiusRaw((sourceRadius * minContextSize).toFloat())
          setDestinationRadiusRaw((destinationRadius * minContextSize).toFloat())
        }
      }

      if (sourceRotation.isFinite()) {
        setSourceRotation(sourceRotation)
      }

      if (x.isFinite()) {
        sourcePositionBase._value[0] = (x * sourceContextWidth).toFloat()
        sourcePositionBase.isDirty = false
        sourcePositionBase.onSet()
      }

      if (y.isFinite()) {
        sourcePositionBase._value[1] = (y * sourceContextHeight).toFloat()
        sourcePositionBase.isDirty = false
        sourcePositionBase.onSet()
      }
    }
  }




  /**
   * sets the source rotation of the vector
   */
  fun setSourceRotation(rotation: Float) {
    if (isThreadSafe) {
      lock.withLock {
        // The order is set value, clear dirty, then invalidate the counterpart. Clearing the flag
        // after onSet would still be correct, but skipping it would let the next read overwrite
        // the new value.
        sourceRotationCache.value = rotation
        sourceRotationCache.isDirty = false
        sourceRotationCache.onSet()
      }
    } else {
      sourceRotationCache.value = rotation
      sourceRotationCache.isDirty = false
      sourceRotationCache.onSet()
    }
  }

  /**
   * sets the destination rotation of the vector
   */
  fun setDestinationRotation(rotation: Float) {
    if (isThreadSafe) {
      lock.withLock {
        destinationRotationCache.value = rotation
        destinationRotationCache.isDirty = false
        destinationRotationCache.onSet()
      }
    } else {
      destinationRotationCache.value = rotation
      destinationRotationCache.isDirty = false
      destinationRotationCache.onSet()
    }
  }

  /**
   * sets the scaled destination radius of the vector
   */
  fun setDestinationRadius(radius: Float) {
    if (isThreadSafe) {
      lock.withLock {
        scaledDestinationRadiusCache.value = radius
        scaledDestinationRadiusCache.isDirty = false
        scaledDestinationRadiusCache.onSet()
      }
    } else {
      scaledDestinationRadiusCache.value = radius
      scaledDestinationRadiusCache.isDirty = false
      scaledDestinationRadiusCache.onSet()
    }
  }

  /**
   * sets the scaled source radius of the vector
   */
  fun setSourceRadiusBase(radius: Float) {
    if (isThreadSafe) {
      lock.withLock {
        scaledSourceRadiusCache.value = radius
        scaledSourceRadiusCache.isDirty = false
        scaledSourceRadiusCache.onSet()
      }
    } else {
      scaledSourceRadiusCache.value = radius
      scaledSourceRadiusCache.isDirty = false
      scaledSourceRadiusCache.onSet()
    }
  }

  /**
   * sets the scaled radii of the vector, keeping the ratio between them
   */
  fun setDestinationScaleKeepAspect(radius: Float) {
    if (isThreadSafe) lock.lock()
    try {
      // The ratio is read before any setter runs, because the setters change both values. A zero or
      // NaN divisor makes the ratio 1, so both radii become equal.
      var transformRadiusRatio = scaledSourceRadius / scaledDestinationRadius
      if (!transformRadiusRatio.isFinite()) {
        transformRadiusRatio = 1f
      }

      var newDestinationRadius = radius
      // The larger side receives radius, e.g. 20 and 10 give ratio 2, so radius 40 sets 40 and 20.
      // For 10 and 20 (ratio 0.5), radius 40 sets source 20 and destination 40.
      if (scaledSourceRadius >= scaledDestinationRadius) {
        setSourceRadiusBase(newDestinationRadius)
        newDestinationRadius /= transformRadiusRatio
      } else {
        val newSourceRadius = transformRadiusRatio * newDestinationRadius
        setSourceRadiusBase(newSourceRadius)
      }

      setDestinationRadius(newDestinationRadius)
    } finally {
      if (isThreadSafe) lock.unlock()
    }
  }


  /**
   * sets the source radius of the vector
   */
  fun setSourceRadiusRaw(radius: Float) {
    if (isThreadSafe) {
      lock.withLock {
        sourceRadiusCache.value = radius
        sourceRadiusCache.isDirty = false
        sourceRadiusCache.onSet()
      }
    } else {
      sourceRadiusCache.value = radius
      sourceRadiusCache.isDirty = false
      sourceRadiusCache.onSet()
    }
  }

  /**
   * sets the destination radius of the vector
   */
  fun setDestinationRadiusRaw(radius: Float) {
    if (isThreadSafe) {
      lock.withLock {
        destinationRadiusCache.value = radius
        destinationRadiusCache.isDirty = false
        destinationRadiusCache.onSet()
      }
    } else {
      destinationRadiusCache.value = radius
      destinationRadiusCache.isDirty = false
      destinationRadiusCache.onSet()
    }
  }

  /**
   * sets the source and destination radius of the vector, keeping the ratio between them
   */
  fun setSourceRadius(radius: Float) {
    if (isThreadSafe) lock.lock()
    try {
      // Same as setDestinationScaleKeepAspect, but for the unscaled source radius and destination
      // radius caches. The ratio must be taken before either setter runs.
      var transformRadiusRatio = sourceRadiusScaled / destinationRadius
      if (!transformRadiusRatio.isFinite()) {
        transformRadiusRatio = 1f
      }

      var newDestinationRadius = radius
      // E.g. 20 and 10 give ratio 2, so radius 40 sets source 40 and destination 20. A NaN
      // comparison falls to the else branch.
      if (sourceRadiusScaled >= destinationRadius) {
        setSourceRadiusRaw(newDestinationRadius)
        newDestinationRadius /= transformRadiusRatio
      } else {
        val newSourceRadius = transformRadiusRatio * newDestinationRadius
        setSourceRadiusRaw(newSourceRadius)
      }

      setDestinationRadiusRaw(newDestinationRadius)
    } finally {
      if (isThreadSafe) lock.unlock()
    }
  }

  /** Called when the vector goes back to the pool: it keeps no transformation there. */
  override fun clearState() {
    reset()
  }

  /**
   * Reset all values
   */
  override fun reset() {
    // Returns to an identity matrix and a 1 x 1 context. threadSafe and parent are not touched.
    inverseTransformation.reset()
    transformation.reset()
    sourceContextWidth = 1.0
    sourceContextHeight = 1.0

    // The stored values remain in place. Marking everything dirty makes each read derive its value
    // from its counterpart's stored value.
    sourceRadiusBase.isDirty = true
    destinationRadiusBase.isDirty = true
    sourcePositionBase.isDirty = true
    sourceRotationBase.isDirty = true
    scaledSourceRadiusBase.isDirty = true
    scaledDestinationRadiusBase.isDirty = true
    destinationPositionBase.isDirty = true
    destinationRotationBase.isDirty = true
  }

  override fun toString(): String {
    return "TransformedVector(" +
      "sourceContextWidth=$sourceContextWidth, " +
      "sourceContextHeight=$sourceContextHeight, " +
      "transformation=$transformation, " +
      "sourceRotationRaw=${sourceRotationRaw}, " +
      "destinationRotationRaw=${destinationRotationRaw}, " +
      "sourceRadiusRaw=${sourceRadiusRaw}, " +
      "destinationRadiusRaw=${destinationRadiusRaw}, " +
      "sourcePositionRaw=${sourcePositionRaw}, " +
      "destinationPositionRaw=${destinationPositionRaw}" +
      ")"
  }

  @Suppress("unused")
  protected fun finalize() {
    // Runs when the instance is garbage collected and reports it to the pool.
    Companion.onRecycled(this)
  }
}
