package app.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import edge.RectAnchor;
import ly.img.android.pesdk.utils.MathUtils;
import ly.img.android.pesdk.utils.DebugUtils;

/**
 * <p>
 * The MultiRect is an RectF which can handle three different features
 *  <ul>
 *   <li> Using it with a {@link ObjectPool} for a reused {@link MultiRect}
 *   <li> Add limitations to the rectangle by using {@link #setLimitRect(android.graphics.Rect)}
 *   and {@link #setAspectRatio(double)}.
 *   <li> Set a minimum side using {@link #setMinSide(float)}
 *  </ul>
 *
 */
public class MultiRect extends RectF implements PooledItem, Resettable {

  /**
   * Shared by every instance: all obtain* factories draw from this pool and recycle() hands
   * instances back to it.
   */
  private static final ObjectPool<MultiRect> pool = new ObjectPool<>(2000, MultiRect::new);
  /**
   * Builds a fresh instance with new rather than drawing from the pool, then restores only the
   * bounds.
   */
  public static final Creator<MultiRect> CREATOR = new Creator<MultiRect>() {
    public MultiRect createFromParcel(Parcel in) {
      MultiRect r = new MultiRect();
      r.readFromParcel(in);
      return r;
    }

    public MultiRect[] newArray(int size) {
      return new MultiRect[size];
    }
  };

  private RectF limits;
  private float minSide;
  private boolean limited;
  private boolean minSideEnabled;
  private Double aspectRatio;
  private boolean permanent = false;

  /**
   * Set by recycle() and cleared only by reset(), so a second recycle() logs instead of releasing
   * the same instance twice.
   */
  private volatile boolean recycled = false;

  private PooledItem parent = null;

  /**
   * Default constructor to set up the default values
   */
  protected MultiRect() {
    limits = new RectF();
    // Float.MIN_VALUE is the smallest positive float, not the most negative one. It only matters
    // once setMinSide() turns minSideEnabled on.
    minSide = Float.MIN_VALUE;
    limited = false;
    minSideEnabled = false;
    aspectRatio = null;
  }

  public float getWidth() {
    return width();
  }

  /**
   * This method finds one side, calculates the other side for the area with a given aspect ratio.
   * This sets the direction to true, to ensure it fits completely inside the frame.
   */
  @NonNull
  public static MultiRect fitInside(double originW, double originH, double targetW, double targetH) {
    MultiRect rect = obtain();
    return fitInside(rect, originW, originH, targetW, targetH);
  }

  /** Float form of {@link #fitInside(double, double, double, double)}. */
  @NonNull
  public static MultiRect fitInside(float originW, float originH, float targetW, float targetH) {
    return fitInside((double) originW, originH, targetW, targetH);
  }

  /**
   * A new pooled rect of the aspect of {@code width x height}, as large as fits into
   * {@code targetW x targetH} and centred in it (same as {@link #fitInside(double, double, double, double)}).
   */
  @NonNull
  public static MultiRect generateCenteredRect(double width, double height, double targetW, double targetH) {
    return fitInside(width, height, targetW, targetH);
  }

  /** See {@link #generateCenteredRect(double, double, double, double)}. */
  @NonNull
  public static MultiRect generateCenteredRect(float width, float height, int targetW, int targetH) {
    return fitInside((double) width, height, targetW, targetH);
  }

  /**
   * This method finds one side, calculates the other side for the area with a given aspect ratio.
   * This sets the direction to true, to ensure it fits completely inside the frame.
   */
  @NonNull
  public static MultiRect fitInside(MultiRect rect, double originW, double originH, double targetW, double targetH) {
    return fitRect(rect, originW, originH, targetW, targetH, true);
  }

  /**
   * This method finds one side, calculates the other side for the area with a given aspect ratio.
   * Depending on direction it can be to ensure it covers the given target completely or it fits
   * completely inside the frame.
   */
  @NonNull
  public static MultiRect fitRect(MultiRect rect, double originW, double originH, double targetW,
                                  double targetH, boolean direction) {
    // Worked example: a 200x100 origin in a 100x100 target gives wFactor 0.5 and hFactor 1. With
    // direction true the width drives, giving (0,25,100,75). With direction false the height
    // drives, giving (-50,0,150,100), which covers the target.
    double wFactor = targetW / originW;
    double hFactor = targetH / originH;

    // Skip scaling only if both scales are infinity
    if (!(wFactor == Double.POSITIVE_INFINITY && hFactor == Double.POSITIVE_INFINITY)) {
      if ((wFactor <= hFactor) == direction) {
        originH = originH * targetW / originW;
        originW = targetW;
      } else {
        originW = originW * targetH / originH;
        originH = targetH;
      }
    }
    double bX;
    double bY;

    // A side that already matches its target gets offset 0, and the other axis is centred.
    if (originW == targetW) {
      bX = 0;
      bY = (targetH - originH) / 2;
    } else if (originH == targetH) {
      bX = (targetW - originW) / 2;
      bY = 0;
    } else {
      bX = (targetW - originW) / 2;
      bY = (targetH - originH) / 2;
    }
    // The sizes are computed in double and narrowed to float only here.
    rect.set((float) bX, (float) bY, (float) (originW + bX), (float) (originH + bY));
    return rect;
  }

  /**
   * This method finds one side, calculates the other side for the area with a given aspect ratio.
   * Depending on direction it can be to ensure it covers the given target completely or it fits
   * completely inside the frame.
   */
  @NonNull
  public static MultiRect fitRectInt(MultiRect rect, int originW, int originH, int targetW,
                                     int targetH, boolean direction) {
    return fitRect(rect, originW, originH, targetW, targetH, direction);
  }

  @NonNull
  public static MultiRect obtainFromBounds(PooledResource parent, float left, float top, float right, float bottom) {
    MultiRect poolRect = obtainFrom(parent);

    poolRect.set(left, top, right, bottom);
    return poolRect;
  }

  @NonNull
  public static MultiRect obtainFrom(PooledResource parent) {
    return pool.obtainPooled(parent);
  }

  @NonNull
  public static MultiRect obtainFromInts(PooledResource parent, int left, int top, int right, int bottom) {
    return obtainFromBounds(parent, left, top, right, bottom);
  }

  @NonNull
  public static MultiRect obtainCopyFrom(PooledResource parent, MultiRect copyRect) {
    MultiRect rect = obtainFrom(parent);

    rect.copyFrom(copyRect);
    return rect;
  }

  @NonNull
  public static MultiRect obtainCopy(MultiRect copyRect) {
    MultiRect rect = obtain();

    rect.copyFrom(copyRect);
    return rect;
  }

  /**
   * Only use if you need a permanent rect, because it will not be recyclable!
   *
   * @see #obtain()
   */
  @NonNull
  public static MultiRect obtainPermanent() {
    // A permanent rect is never released: recycle() only logs an error for it.
    MultiRect rect = pool.obtain();
    rect.permanent = true;
    return rect;
  }

  /**
   * Only use if you need a permanent rect, because it will not be recyclable!
   *
   * @see #obtainWithBounds(float, float, float, float)
   */
  @NonNull
  public static MultiRect obtainPermanentRect(float left, float top, float right, float bottom) {
    MultiRect rect = MultiRect.obtainWithBounds(left, top, right, bottom);
    rect.permanent = true;
    return rect;
  }

  /**
   * Shifts the requested top-left so the whole rect stays within limits. Example: limits 0..100,
   * width 30, x 90 gives x 70. If the rect is wider than limits, the left limit wins.
   */
  private void offsetToClamped(float x, float y) {
    if (limited) {
      if (x < limits.left) {
        x = limits.left;
      } else if (x + width() > limits.right) {
        x = limits.right - width();
      }

      if (y < limits.top) {
        y = limits.top;
      } else if (y + height() > limits.bottom) {
        y = limits.bottom - height();
      }
    }

    super.offsetTo(x, y);
  }

  /**
   * (x, y) is where the given anchor should land, and it is converted to a top-left position.
   * Example: BOTTOM_RIGHT at (100,80) on a 40x20 rect gives top-left (60,60). A null anchor
   * centres the rect on (x, y) instead. Both paths clamp to limits.
   */
  private void offsetForEdge(RectAnchor edge, float x, float y) {
    final float w = width();
    final float h = height();

    if (edge == null) {
      centerAt(x, y);
    } else {
      switch (edge) {
        case LEFT:
          y -= h / 2;
          break;
        case TOP_LEFT:
          break;
        case TOP_RIGHT:
          x -= w;
          break;
        case BOTTOM_RIGHT:
          x -= w;
          y -= h;
          break;
        case BOTTOM_LEFT:
          y -= h;
          break;
        case TOP:
          x -= w / 2;
          break;
        case RIGHT:
          x -= w;
          y -= h / 2;
          break;
        case BOTTOM:
          x -= w / 2;
          y -= h;
          break;
        default:
          // Any RectAnchor constant not listed above lands here and throws.
          throw new RuntimeException("Edge: " + edge.name() + " not supported by iSetEdgeOffset()");
      }
      offsetToClamped(x, y);
    }
  }

  private void placeAtEdge(RectAnchor edge, float w, float h) {
    // The anchor point is read before the bounds are reset, because the anchor getters read the
    // current bounds of this rect.
    final float x = edge != null ? edge.getX(this) : centerX();
    final float y = edge != null ? edge.getY(this) : centerY();

    // reset bounds
    left = 0;
    right = w;
    top = 0;
    bottom = h;

    // Resizes to w x h while keeping the anchor point, or the centre for null, where it was.
    offsetForEdge(edge, x, y);
  }

  private static boolean isFiniteValue(float value) {
    // value == value is false only for NaN.
    return value == value && !Float.isInfinite(value);
  }

  /**
   * This method ensures all constraints limitations.<br>
   * If you have a min side this ensures that the min side length is applied to the rect.<br>
   * If you have an aspect ratio this ensures that the rect matches this aspect ratio.<br>
   * If you have a limit rect, this ensures that the rect is fully inside the limit rect.
   *
   * @param lastResizedEdge Which edge has changed. Used to place the limitation.
   */
  private void applyConstraints(RectAnchor lastResizedEdge) {
    // If any edge is NaN or infinite, all constraints are skipped and the rect stays as it is.
    // Division by zero in divideBy(), or a zero ratio, ends up here.
    if (!isFiniteValue(top) || !isFiniteValue(left) || !isFiniteValue(right) || !isFiniteValue(bottom)) {
      return;
    }

    double newWidth;
    double newHeight;
    double min = minSide;
    // The ratio is enforced by shrinking the side that is too long, never by growing one. Example:
    // 200x100 with ratio 1 becomes 100x100. A zero height makes currentAspectRatio infinite, or
    // NaN for 0/0, in which case no comparison holds and the size is kept.
    if (hasAspectRatio()) {

      double width = width();
      double height = height();
      double currentAspectRatio = width / height;

      if (aspectRatio > currentAspectRatio) {
        newWidth = width;
        newHeight = newWidth / aspectRatio;
      } else if (aspectRatio < currentAspectRatio) {
        newHeight = height;
        newWidth = newHeight * aspectRatio;
      } else {
        newWidth = width;
        newHeight = height;
      }

      // Apply min side to ensure min condition applied based on aspect ratio
      if (minSideEnabled) {
        if (aspectRatio >= 1 && newHeight < min) {
          newHeight = min;
          newWidth = aspectRatio * min;
        } else if (aspectRatio <= 1 && newWidth < min) {
          newWidth = min;
          newHeight = min / aspectRatio;
        }
      }

      // Apply limits if set to ensure the aspect ratio fits with the limit
      if (limited) {
        double clampLimitWidth = limits.width();
        double clampLimitHeight = limits.height();
        double clampAspectRatio = clampLimitWidth / clampLimitHeight;
        // Ensure aspect ratio applied inside limits
        if (aspectRatio >= clampAspectRatio && newWidth > clampLimitWidth) {
          newWidth = clampLimitWidth;
          newHeight = newWidth / aspectRatio;
        } else if (aspectRatio <= clampAspectRatio && newHeight > clampLimitHeight) {
          newHeight = clampLimitHeight;
          newWidth = newHeight * aspectRatio;
        }
      }
    } else if (minSideEnabled && limited) {
      newWidth = MathUtils.clamp(width(), min, limits.width());
      newHeight = MathUtils.clamp(height(), min, limits.height());
    } else if (minSideEnabled) {
      newWidth = Math.max(width(), min);
      newHeight = Math.max(height(), min);
    } else if (limited) {
      newWidth = Math.min(width(), limits.width());
      newHeight = Math.min(height(), limits.height());
    } else {
      // With no constraint at all, the rect is neither resized nor repositioned.
      return;
    }

    // The constrained size keeps lastResizedEdge fixed, or the centre when it is null.
    placeAtEdge(lastResizedEdge, (float) newWidth, (float) newHeight);
  }

  /**
   * This refreshes the rect to ensure that the limits have been applied.
   */
  public void refresh() {
    MultiRect.this.set(getLeft(), getTop(), getRight(), getBottom());
  }

  public double getAspectRatio() {
    // Falls back to the measured ratio, which is 0 for an empty rect.
    return hasAspectRatio() ? aspectRatio : getAspect();
  }

  public float getBottom() {
    return bottom;
  }

  public float[] getAnchorPoint(RectAnchor edge) {
    return edge.getPoint(this);
  }

  public MultiRect fillCorners(float[] dst) {
    return fillCornersOriented(dst, false);
  }

  /**
   * dst needs room for four (x,y) pairs. For false they are TL, BL, TR, BR. For true each column
   * is flipped vertically, giving BL, TL, BR, TR.
   */
  public MultiRect fillCornersOriented(float[] dst, boolean orientation) {
    if (orientation) {
      dst[0] = left;
      dst[1] = bottom;
      dst[2] = left;
      dst[3] = top;
      dst[4] = right;
      dst[5] = bottom;
      dst[6] = right;
      dst[7] = top;
    } else {
      dst[0] = left;
      dst[1] = top;
      dst[2] = left;
      dst[3] = bottom;
      dst[4] = right;
      dst[5] = top;
      dst[6] = right;
      dst[7] = bottom;
    }
    return this;
  }

  /**
   * Only 0, 90, 180 and 270 are handled. Any other rotation leaves dst untouched and still returns
   * this.
   */
  public MultiRect fillCornersRotated(float[] dst, boolean orientation, int rotation) {
    switch (rotation) {
      case 0:
        return fillCornersOriented(dst, orientation);
      case 90:
        if (orientation) {
          dst[0] = right;
          dst[1] = top;
          dst[2] = left;
          dst[3] = top;
          dst[4] = right;
          dst[5] = bottom;
          dst[6] = left;
          dst[7] = bottom;
        } else {
          dst[0] = right;
          dst[1] = bottom;
          dst[2] = left;
          dst[3] = bottom;
          dst[4] = right;
          dst[5] = top;
          dst[6] = left;
          dst[7] = top;
        }
        break;
      case 180:
        if (orientation) {
          dst[0] = right;
          dst[1] = top;
          dst[2] = right;
          dst[3] = bottom;
          dst[4] = left;
          dst[5] = top;
          dst[6] = left;
          dst[7] = bottom;
        } else {
          dst[0] = right;
          dst[1] = bottom;
          dst[2] = right;
          dst[3] = top;
          dst[4] = left;
          dst[5] = bottom;
          dst[6] = left;
          dst[7] = top;
        }
        break;
      case 270:
        if (orientation) {
          dst[0] = left;
          dst[1] = top;
          dst[2] = right;
          dst[3] = top;
          dst[4] = left;
          dst[5] = bottom;
          dst[6] = right;
          dst[7] = bottom;
        } else {
          dst[0] = left;
          dst[1] = bottom;
          dst[2] = right;
          dst[3] = bottom;
          dst[4] = left;
          dst[5] = top;
          dst[6] = right;
          dst[7] = top;
        }
        break;
      default:
        break;
    }
    return this;
  }

  public Rect roundOutToRect() {
    // The Rect comes from RectPool rather than from a new allocation.
    Rect rect = RectPool.obtainEmpty();
    super.roundOut(rect);
    return rect;
  }

  public float getHeight() {
    return height();
  }

  public float getLeft() {
    return left;
  }

  public Rect roundToRect() {
    Rect rect = RectPool.obtainEmpty();
    super.round(rect);
    return rect;
  }

  public float getRight() {
    return right;
  }

  public void roundOut() {
    // Floors left/top and ceils right/bottom so the result contains the original. Example:
    // 1.2..3.5 becomes 1..4. This goes through set(), so constraints are reapplied.
    setIntBounds((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
  }

  public void roundIn() {
    // Math.round rounds halves up: 1.5 becomes 2 and -1.5 becomes -1. Fields are assigned
    // directly, so no constraints run.
    left = Math.round(left);
    top = Math.round(top);
    right = Math.round(right);
    bottom = Math.round(bottom);
  }

  @Override
  public void releaseToPool() {
    // For a permanent rect this only logs. The rect stays in use and is not released.
    if (permanent) {
      Log.e("IllegalState", "recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, " + DebugUtils.stackTrace());
    } else {
      if (!recycled) {
        recycled = true;
        pool.recycle2(this);
      } else {
        Log.e("IllegalState", "MultiRect already recycled, " + DebugUtils.stackTrace());
      }
    }
  }

  /**
   * Divide the rect per Axis by the given float.
   * This does not respect the aspect ratio!
   *
   * @param req the divisor
   * @return self
   */
  public MultiRect divideBy(float req) {
    // A zero divisor gives infinite or NaN edges, which makes applyConstraints() return early.
    top /= req;
    left /= req;
    right /= req;
    bottom /= req;

    applyConstraints(null);
    return this;
  }

  public float getTop() {
    return top;
  }

  /**
   * Scale the rect by the given scale factor from the center
   *
   * @param scale the scale factor
   * @return self
   */
  public MultiRect scaleAroundCenter(float scale) {
    scaleAroundCenterXY(scale, scale);
    applyConstraints(null);
    return this;
  }

  /**
   * Scale the rect by the given scale factor from the center
   *
   * @param xScaleFactor the scale factor of the x Axis
   * @param yScaleFactor the scale factor if the y Axis
   * @return self
   */
  public MultiRect scaleAroundCenterXY(float xScaleFactor, float yScaleFactor) {
    // The centre stays fixed. Example: width 100 with scale 0.5 gives half-width 25 around the
    // same centre.
    final float w2 = width() / 2 * xScaleFactor;
    final float h2 = height() / 2 * yScaleFactor;
    final float cX = centerX();
    final float cY = centerY();
    top = cY - h2;
    left = cX - w2;
    right = cX + w2;
    bottom = cY + h2;
    applyConstraints(null);
    return this;
  }

  /**
   * @see #setAspectRatio(double)
   */
  public boolean hasAspectRatio() {
    return aspectRatio != null;
  }

  /**
   * multipy the rect per Axis by the given float.
   * This does not respect the aspect ratio!
   *
   * @param factor the multiplier
   * @return self
   */
  public MultiRect multiplyBy(float factor) {
    top *= factor;
    left *= factor;
    right *= factor;
    bottom *= factor;

    applyConstraints(null);
    return this;
  }

  /**
   * multipy the rect per Axis by the given float.
   * This does not respect the aspect ratio!
   *
   * @param xFactor the x Multiplier
   * @param yFactor the y Multiplier
   * @return self
   */
  public MultiRect multiplyXY(float xFactor, float yFactor) {
    top *= yFactor;
    left *= xFactor;
    right *= xFactor;
    bottom *= yFactor;

    applyConstraints(null);
    return this;
  }

  /**
   * Sets the bounds of this rectangle to the given int values.
   */
  public void setIntBounds(int left, int top, int right, int bottom) {
    set(left, top, right, bottom);
  }

  @Override
  public void finalize() throws Throwable {
    super.finalize();
    // Reports the instance to the pool when the garbage collector finalises it.
    pool.onRecycled(this);
  }

  @Override
  public void clearState() {
  }

  public void copyFrom(MultiRect source) {
    // Bounds are copied with RectF.set so that no constraint pass runs with the old settings. A
    // single pass runs at the end with the copied settings. parent, permanent and recycled are not
    // copied.
    super.set(source);
    minSide = source.minSide;
    limited = source.limited;
    limits.set(source.limits);
    minSideEnabled = source.minSideEnabled;
    aspectRatio = source.aspectRatio;
    applyConstraints(null);
  }

  public void setAspectRatioCentered(double aspectRatio) {
    // Keeps the centre and the shorter side, and derives the longer side from the ratio. Example:
    // 200x100 with ratio 0.5 becomes 100x200. this.set() applies constraints using whatever
    // aspectRatio is currently stored.
    double width = width();
    double height = height();
    double currentSmall = Math.min(width, height);
    double cX = centerX();
    double cY = centerY();
    double left;
    double right;
    double top;
    double bottom;

    if (aspectRatio > 1) {
      left = right = aspectRatio * (currentSmall / 2);
      top = bottom = currentSmall / 2;
    } else {
      left = right = currentSmall / 2;
      top = bottom = currentSmall / 2 / aspectRatio;
    }

    this.set((float) (cX - left), (float) (cY - top), (float) (cX + right), (float) (cY + bottom));
  }

  /**
   * Sets the location of the bottom edge of the rectangle and clamps it to
   * the limit rectangle if set.
   *
   * @param value The value to set the bottom edge to.
   * @return the current instance of this class
   */
  public MultiRect setBottomClamped(float value) {
    // Clamps only against limits. Ratio and min side are not enforced here.
    bottom = limited ? Math.min(value, limits.bottom) : value;
    return this;
  }

  @Override
  public void inset(float dx, float dy) {
    super.inset(dx, dy);
    applyConstraints(null);
  }

  @Override
  public boolean intersect(float left, float top, float right, float bottom) {
    boolean r = super.intersect(left, top, right, bottom);
    applyConstraints(null);
    return r;
  }

  @Override
  public boolean intersect(RectF r) {
    boolean b = super.intersect(r);
    applyConstraints(null);
    return b;
  }

  @Override
  public void setParent(PooledItem parent) {
    this.parent = parent;
  }

  public MultiRect centerAt(float cX, float cY) {
    final float left = cX - width() / 2;
    final float top = cY - height() / 2;

    offsetToClamped(left, top);

    return this;
  }

  public MultiRect centerOn(float cX, float cY) {
    centerAt(cX, cY);
    applyConstraints(null);
    return this;
  }

  public MultiRect offsetEdgeTo(RectAnchor edge, float x, float y) {
    offsetForEdge(edge, x, y);
    // Constraints keep the anchor that was just moved fixed.
    applyConstraints(edge);
    return this;
  }

  public MultiRect setEdge(RectAnchor rectEdge, float x, float y) {
    switch (rectEdge) {
      case TOP_LEFT:
        left = x;
        top = y;
        break;
      case TOP_RIGHT:
        right = x;
        top = y;
        break;
      case BOTTOM_RIGHT:
        right = x;
        bottom = y;
        break;
      case BOTTOM_LEFT:
        left = x;
        bottom = y;
        break;
      case TOP:
        top = y;
        break;
      case LEFT:
        left = x;
        break;
      case RIGHT:
        right = x;
        break;
      case BOTTOM:
        bottom = y;
        break;
    }
    // Constraints are anchored at the opposite edge, so the edge that was set is the one that
    // yields to limits and ratio.
    applyConstraints(rectEdge.getOpposite());

    return this;
  }

  /**
   * point must hold at least x then y.
   */
  public MultiRect setEdgeFromPoint(RectAnchor rectEdge, float[] point) {
    setEdge(rectEdge, point[0], point[1]);

    return this;
  }

  /**
   * This is the same as isEmpty() but think of it in reverse.
   * A empty rect has the aspect ratio 0 !?
   */
  public boolean isNotEmpty() {
    return !isEmpty();
  }

  /**
   * Change aspect Ratio.<br>
   * Add the given ratio to the rect.<br>
   * <b>This action respects also the min side and the limit!</b>
   *
   */
  public MultiRect setAspectRatio(double ratio) {
    setAspectRatioCentered(ratio);
    // The field is assigned after setAspectRatioCentered(), so the constraint pass inside it still
    // uses the previous ratio. The new ratio is enforced by the call below.
    this.aspectRatio = ratio;
    applyConstraints(null);
    return this;
  }

  /**
   * Calculates the intersection of two rectangles.
   *
   * @param a the first rectangle
   * @param b the second rectangle
   * @return true if the two rectangles intersect
   */
  @Override
  public boolean setIntersect(RectF a, RectF b) {
    boolean b1 = super.setIntersect(a, b);
    applyConstraints(null);
    return b1;
  }

  /**
   * Sort the rect left < right and top < bottom.<br>
   * This can flip both sides!
   */
  @Override
  public void sort() {
    super.sort();
    applyConstraints(null);
  }

  /**
   * Sets the location of the right edge of the rectangle and clamps it to
   * the limit rectangle if set.
   *
   * @param value The value to set the location of the right edge to.
   * @return The current instance of this class.
   */
  public MultiRect setRightClamped(float value) {
    right = limited ? Math.min(value, limits.right) : value;

    return this;
  }

  /**
   * Checks it the given rect intersects/overlaps with this rectangle.
   * <br>
   * <b>Difference to {@link #intersects(float, float, float, float)}</b><br>
   * The check is excluding the boundaries of the rects.
   *
   * @param rect the rectangle to overlap with
   * @return true if the two rectangles overlap
   */
  public boolean overlaps(MultiRect rect) {
    // Strict comparisons: rects that only touch, such as x 0..10 and 10..20, do not overlap.
    return rect.getLeft() < right && left < rect.getRight()
        && rect.getTop() < bottom && top < rect.getBottom();
  }

  public void setEdgeBounds(float width, float height, RectAnchor currentEdge) {
    placeAtEdge(currentEdge, width, height);
    applyConstraints(currentEdge);
  }

  /**
   * Sets the height of the rect to the top side
   * and clamps it to screen which is respecting the aspect ratio.
   *
   * @param value The value to set the height to.
   */
  public void setHeight(float value) {
    bottom = top + value;
    // Anchored at TOP_LEFT, so top stays put and bottom absorbs any constraint.
    applyConstraints(RectAnchor.TOP_LEFT);
  }

  @Override
  public void offset(float dx, float dy) {
    // Shrinks the move so the rect stays in limits. Example: right limit 100, right 90, dx 20
    // gives dx 10. Right and bottom are checked before left and top.
    if (limited) {
      if (right + dx > limits.right) {
        dx = limits.right - right;
      } else if (left + dx < limits.left) {
        dx = limits.left - left;
      }
      if (bottom + dy > limits.bottom) {
        dy = limits.bottom - bottom;
      } else if (top + dy < limits.top) {
        dy = limits.top - top;
      }
    }
    super.offset(dx, dy);
    applyConstraints(null);
  }

  @Override
  public void offsetTo(float newLeft, float newTop) {
    offsetToClamped(newLeft, newTop);
    applyConstraints(null);
  }

  public MultiRect transform(PooledMatrix matrix) {
    matrix.mapRect(this);
    return this;
  }

  public MultiRect setLeftClamped(float value) {
    left = limited ? Math.max(value, limits.left) : value;
    return this;
  }

  @Override
  public PooledItem getParent() {
    return parent;
  }

  /**
   * This will set the {@link MultiRect} to be clamped inside the given {@link Rect}
   *
   * @param limitRect the limits of the {@link MultiRect}
   * @return self
   */
  public MultiRect setLimitRect(Rect limitRect) {
    // Null turns limits off. The old limit values stay stored but are ignored while limited is
    // false.
    limited = limitRect != null;
    if (limited) {
      limits.set(limitRect);
    }
    applyConstraints(null);

    return this;
  }

  /**
   * This will set the {@link MultiRect} to be clamped inside the given {@link RectF}
   *
   * @param limitRect the limits of the {@link MultiRect}
   * @return self
   */
  public MultiRect setLimitRectF(RectF limitRect) {
    limited = limitRect != null;
    if (limited) {
      limits.set(limitRect);
    }
    applyConstraints(null);

    return this;
  }

  @Override
  public void readFromParcel(Parcel in) {
    // Only the bounds come from the parcel. Limits, ratio and min side keep this instance's
    // current settings.
    super.readFromParcel(in);
    applyConstraints(null);
  }

  @Override
  public void reset() {
    // Clears everything except parent and the stored limits values, which are unused once limited
    // is false.
    top = 0;
    left = 0;
    right = 0;
    bottom = 0;
    recycled = false;
    minSide = Float.MIN_VALUE;
    limited = false;
    minSideEnabled = false;
    aspectRatio = null;
    permanent = false;
  }

  /**
   * Sets the minimal side, the {@link MultiRect} should have.
   * This has <b>not</b> the same meaning as the minimal width.
   * For a landscape format the min side is the height.
   *
   * @param minSide the minimal value of the smallest side.
   * @return self
   */
  public MultiRect setMinSide(float minSide) {
    // Once enabled, the min side is turned off again only by reset().
    this.minSide = minSide;
    minSideEnabled = true;

    applyConstraints(null);
    return this;
  }

  @Override
  public void set(float left, float top, float right, float bottom) {
    super.set(left, top, right, bottom);
    applyConstraints(null);
  }

  @Override
  public void set(Rect src) {
    super.set(src);
    applyConstraints(null);
  }

  @Override
  public void set(RectF src) {
    super.set(src);
    applyConstraints(null);
  }

  @Override
  public void setEmpty() {
    super.setEmpty();
    applyConstraints(null);
  }

  @Override
  public void union(float left, float top, float right, float bottom) {
    super.union(left, top, right, bottom);
    applyConstraints(null);
  }

  @Override
  public void union(float x, float y) {
    super.union(x, y);
    applyConstraints(null);
  }

  @Override
  public void union(RectF r) {
    super.union(r);
    applyConstraints(null);
  }

  public MultiRect setTopClamped(float value) {
    top = limited ? Math.max(value, limits.top) : value;
    return this;
  }

  public MultiRect expand(float amount) {
    top -= amount;
    left -= amount;
    right += amount;
    bottom += amount;

    applyConstraints(null);
    return this;
  }

  /**
   * Sets the width of the rect to the left side
   * and clamps it to screen which is respecting the aspect ratio.
   *
   * @param value The value to set the width to.
   */
  public void setWidth(float value) {
    right = left + value;
    applyConstraints(RectAnchor.TOP_LEFT);
  }

  public MultiRect expandXY(float xAmount, float yAmount) {
    top -= yAmount;
    left -= xAmount;
    right += xAmount;
    bottom += yAmount;

    applyConstraints(null);
    return this;
  }

  public void fillPoints(float[] dst) {
    // Clockwise in screen coordinates (y down): TL, TR, BR, BL.
    dst[0] = left;
    dst[1] = top;
    dst[2] = right;
    dst[3] = top;
    dst[4] = right;
    dst[5] = bottom;
    dst[6] = left;
    dst[7] = bottom;
  }

  /**
   * The parameter order is left (w), top (n), right (e), bottom (s).
   */
  public MultiRect expandEdges(float w, float n, float e, float s) {
    top -= n;
    left -= w;
    right += e;
    bottom += s;

    applyConstraints(null);
    return this;
  }

  /**
   * Returns the aspect ratio
   */
  public double getAspect() {
    final float width = width();
    final float height = height();

    // A zero side returns 0 instead of an infinite or NaN ratio.
    return width == 0 || height == 0 ? 0 : (double) width / height;
  }

  /**
   * @see #MultiRect()
   */
  @NonNull
  public static MultiRect obtain() {
    // Unlike obtainFrom(), no parent is passed to the pool.
    return pool.obtain();
  }

  @NonNull
  public static MultiRect obtainWithBounds(float left, float top, float right, float bottom) {
    MultiRect r = obtain();
    r.set(left, top, right, bottom);
    return r;
  }

  @NonNull
  public static MultiRect obtainWithInts(int left, int top, int right, int bottom) {
    return obtainWithBounds(left, top, right, bottom);
  }

  @NonNull
  public static MultiRect obtainFromRect(Rect original) {
    MultiRect r = obtain();
    r.set(original);

    return r;
  }

  @NonNull
  public static MultiRect obtainEmpty() {
    return obtainWithBounds(0, 0, 0, 0);
  }


  @NonNull
  public static MultiRect fromRectF(RectF src) {
    MultiRect multiRect = obtain();
    multiRect.set(src);
    return multiRect;
  }

}
