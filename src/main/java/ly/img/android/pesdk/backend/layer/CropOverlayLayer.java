/*
 * Draws the crop overlay on the editor canvas and turns touch gestures into changes of the crop
 * rect. onDrawUI builds a screen-space rect from transformSettings through getScaledRect, then
 * paints the dim, the corner marks, the thirds grid and the frame onto it. onMotionEvent records
 * an anchor or the rect centre when a gesture starts. Each later move either drags the grabbed
 * corner, kept inside imageRect by moveAnchorWithinBounds and the Edge constants, or scales and
 * recentres a copy of the start rect. On release the rect is applied to the show state with
 * history. Pooled rects and matrices from obtain, getCropRect, getScaledRect or createInverse are
 * given back with releaseToPool once used.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import app.geometry.MultiRect;
import app.geometry.PooledMatrix;

import ly.img.android.pesdk.backend.layer.base.WorldRectLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.LineUtils;

import edge.RectAnchor;

public class CropOverlayLayer extends WorldRectLayer {

  // Configuration for minimum crop size in dip
  public static float minCropSize = 40;
  // Configuration for the touch function of the edges
  public static float touchRadius = 40; // dip
  // Configuration of the overlay frame between the actual image and a cropped crop
  public static int frameColor = 0x66FFFFFF;
  /**
   * Used for the frame lines and for the circle radius in drawDimOverlay; framePaint's stroke is
   * set to one dip in the constructor and does not read this value.
   */
  public static float frameStrokeWidth = 2;
  // Configuration of the grid
  public static float gridStrokeWidth = 1;
  public static int gridColor = 0x99FFFFFF;
  // Configuration of the corner edges
  public static int edgeColor = Color.WHITE;
  public static float edgeStrokeWidth = 2;
  /**
   * Length of the horizontal arm of each corner mark drawn by drawEdge.
   */
  public static float edgeLength = 14;
  /**
   * Length of the vertical arm of each corner mark drawn by drawEdge.
   */
  public static float edgeOffset = 14;
  /**
   * Computed once when the class loads, so with the defaults it is 14 + 2 = 16 dip; assigning
   * edgeLength or edgeStrokeWidth later does not update it.
   */
  public static float cornerWidth = edgeLength + edgeStrokeWidth;
  public static float cornerHeight = edgeLength + edgeStrokeWidth;
  /**
   * Fill colour for the four bands drawn by drawDimmedArea.
   */
  public static int dimColor = 0xaa000000; // Configuration of dim on non crop canvas area

  // Inner caches for performance reasons
  private PooledMatrix transformMatrix = PooledMatrix.obtainPermanent();
  /**
   * Source of the crop rect, the aspect settings and the transformation matrix used when drawing
   * and on every touch event.
   */
  private final TransformSettings transformSettings;
  /**
   * Show-state scale captured when a corner is grabbed and passed to applyScaleAndTransform on
   * every move of that gesture.
   */
  private float startScale = 1f;
  private float scale = 1f;
  private float[] offset = new float[]{0, 0};
  /**
   * Set only through setImageRect; resetTransform does nothing while it is null or has zero size.
   */
  private Rect imageRect;
  /**
   * Gesture start point: the grabbed corner's screen position, or the crop rect centre when no
   * corner was grabbed.
   */
  private float touchStartX;
  private float touchStartY;
  /**
   * Copy of the crop rect at gesture start; pan and scale moves rebuild from it, so each move
   * applies the total offset since the start rather than adding to the previous move.
   */
  private MultiRect startTouchRect = MultiRect.obtainPermanent();
  /**
   * Null means the current gesture pans and scales the whole rect instead of dragging a corner.
   */
  private RectAnchor selectedAnchor = null;
  /**
   * Starts true, so the first refresh takes the branch without history and clears the flag; later
   * refreshes of an enabled layer record history.
   */
  private boolean initialized = true;

  // Cache to preventing unnecessary allocation
  private MultiRect workingRect = MultiRect.obtainPermanent();

  private Path edgePath;
  private Paint linePaint;
  private Paint framePaint;
  private Paint clearPaint;

  public CropOverlayLayer(ly.img.android.pesdk.backend.model.state.manager.StateHandler stateHandler) {
    super(stateHandler);
    transformSettings = getStateHandler().o(TransformSettings.class);

    edgePath = new Path();

    linePaint = new Paint();
    linePaint.setAntiAlias(true);

    framePaint = new Paint();
    framePaint.setAntiAlias(true);
    framePaint.setColor(frameColor);
    framePaint.setStyle(Paint.Style.STROKE);
    // Stroke width equals uiDensity, which is one dip.
    framePaint.setStrokeWidth(uiDensity);

    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    // CLEAR sets the pixels it covers to transparent; drawDimOverlay uses this to cut a circle out
    // of the dark fill.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  /**
   * Calculates the distance between two points. {x, y} => {1,2}
   *
   * @param point0 first point
   * @param point1 second point
   * @return The distance in the unit you entered
   */
  private float distance(float[] point0, float[] point1) {
    float dx = point0[0] - point1[0];
    float dy = point0[1] - point1[1];
    // Euclidean distance, e.g. {0,0} and {3,4} give 5.
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Internal render helper drawing the main frame around the crop area
   *
   * @param canvas   The canvas to draw on
   * @param drawRect the area to draw into
   */
  private void drawFrame(Canvas canvas, RectF drawRect) {
    linePaint.setColor(gridColor);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(uiDensity * frameStrokeWidth);
    // The side lines stop one corner size short of each corner so that they leave room for the
    // marks from drawEdge; with density 2 and a rect from x=100 to x=500 the top line runs from
    // 132 to 468.
    float cw = cornerWidth * uiDensity;
    float ch = cornerHeight * uiDensity;
    // Four floats per segment, two points each, so this array holds four segments: top, left,
    // right and bottom.
    float[] cornerList = new float[]{
            drawRect.left + cw, drawRect.top,
            drawRect.right - cw, drawRect.top,

            drawRect.left, drawRect.top + ch,
            drawRect.left, drawRect.bottom - ch,

            drawRect.right, drawRect.top + ch,
            drawRect.right, drawRect.bottom - ch,

            drawRect.left + cw, drawRect.bottom,
            drawRect.right - cw, drawRect.bottom
    };

    canvas.drawLines(cornerList, linePaint);
  }

  /**
   * Internal render helper drawing the line grid in the crop area
   *
   * @param canvas   The canvas to draw on
   * @param drawRect the area to draw into
   */
  private void drawGrid(Canvas canvas, RectF drawRect) {
    linePaint.setColor(gridColor);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(uiDensity * gridStrokeWidth);

    // Two horizontal and two vertical segments at one and two thirds; with top 0 and height 300
    // the horizontal lines sit at y=100 and y=200.
    float[] gridList = new float[]{
            drawRect.left, drawRect.top + drawRect.height() * 1f / 3,
            drawRect.right, drawRect.top + drawRect.height() * 1f / 3,
            drawRect.left, drawRect.top + drawRect.height() * 2f / 3,
            drawRect.right, drawRect.top + drawRect.height() * 2f / 3,

            drawRect.left + drawRect.width() * 1f / 3, drawRect.top,
            drawRect.left + drawRect.width() * 1f / 3, drawRect.bottom,
            drawRect.left + drawRect.width() * 2f / 3, drawRect.top,
            drawRect.left + drawRect.width() * 2f / 3, drawRect.bottom
    };
    canvas.drawLines(gridList, linePaint);
  }

  /**
   * Internal render helper drawing the circle around the crop area
   *
   * @param canvas   The canvas to draw on
   * @param drawRect the area to draw into
   */
  private void drawDimOverlay(Canvas canvas, RectF drawRect) {
    // The radius is taken from the width alone and reduced by the frame stroke; width 400, density
    // 2 and stroke 2 give floor((400 - 4) / 2) = 198.
    float radius = (float) Math.floor((drawRect.width() - uiDensity * frameStrokeWidth) / 2.0f);
    // Darkens the whole canvas first; the circle drawn next with clearPaint then removes that dark
    // fill inside the circle.
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), radius, clearPaint);
  }

  /**
   * Internal render helper drawing the shadow over the image outside the crop area
   *
   * @param canvas   The canvas to draw on
   * @param drawRect the area to draw into
   */
  private void drawDimmedArea(Canvas canvas, RectF drawRect) {
    linePaint.setColor(dimColor);
    linePaint.setStyle(Paint.Style.FILL);

    int width = canvas.getWidth();
    int height = canvas.getHeight();
    // Top and bottom bands span the full width while the side strips span only the rect height, so
    // the four regions cover everything outside drawRect without overlapping and no area is dimmed
    // twice.
    canvas.drawRect(0, 0, width, drawRect.top, linePaint);
    canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, linePaint);
    canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, linePaint);
    canvas.drawRect(0, drawRect.bottom, width, height, linePaint);
  }

  /**
   * Internal render helper drawing for balancing corner of the drawRect
   *
   * @param canvas   The canvas to draw on
   * @param drawRect the area to draw into
   * @param anchor   The corner which getting balanced
   */
  private void drawEdge(Canvas canvas, MultiRect drawRect, @NonNull RectAnchor anchor) {
    linePaint.setColor(edgeColor);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(uiDensity * edgeStrokeWidth);
    // The path object is reused for every corner, so it must be cleared before a new shape is
    // added.
    edgePath.reset();

    // Each shape is built at the origin as an L whose arms point into the rect, downward for top
    // corners and upward for bottom ones, toward the right for left corners and toward the left
    // for right ones, then moved onto the corner.
    switch (anchor) {
      case TOP_LEFT:
        edgePath.moveTo(0, edgeOffset * uiDensity);
        edgePath.lineTo(0, 0);
        edgePath.lineTo(edgeLength * uiDensity, 0);
        break;
      case TOP_RIGHT:
        edgePath.moveTo(0, edgeOffset * uiDensity);
        edgePath.lineTo(0, 0);
        edgePath.lineTo(-edgeLength * uiDensity, 0);
        break;
      case BOTTOM_RIGHT:
        edgePath.moveTo(0, -edgeOffset * uiDensity);
        edgePath.lineTo(0, 0);
        edgePath.lineTo(-edgeLength * uiDensity, 0);
        break;
      case BOTTOM_LEFT:
        edgePath.moveTo(0, -edgeOffset * uiDensity);
        edgePath.lineTo(0, 0);
        edgePath.lineTo(edgeLength * uiDensity, 0);
        break;
      default:
        // Only the four corner anchors have a shape here; any other anchor value ends up in this
        // branch.
        throw new RuntimeException("EDGE unknown");
    }

    float[] point0Location = drawRect.getAnchorPoint(anchor);
    edgePath.offset(point0Location[0], point0Location[1]);

    canvas.drawPath(edgePath, linePaint);
  }

  /**
   * Pushes the rect to the show state together with its w0() value. If that throws StateModel.StateNotAttachedException, the
   * exception is ignored and nothing else is done.
   */
  private void applyTransform(MultiRect rect, boolean noInterrupt, boolean withHistory) {
    try {
      // When the state is not attached the exception is swallowed, so this call then changes
      // nothing.
      getShowState().applyCropRect(rect, getShowState().getLayerScale(), withHistory);
    } catch (StateModel.StateNotAttachedException ignored) {
    }
  }

  public static boolean isFinite(float value) {
    // value == value is false only for NaN, and the abs test rejects both infinities; for example
    // Float.POSITIVE_INFINITY returns false.
    return value == value && Math.abs(value) <= Float.MAX_VALUE;
  }

  private MultiRect getScaledRect(PooledMatrix rect) {
    // Returns a rect taken from the pool; every caller releases it after drawing or hit-testing.
    MultiRect multiRect = transformSettings.getTransformedRect(MultiRect.obtain(), rect);
    if (transformSettings.hasFixedAspect()) {
      multiRect.setAspectRatioCentered(transformSettings.cropAspectRatio());
      multiRect.setAspectRatio(transformSettings.cropAspectRatio());
    }
    // With density 3 the minimum side passed is 40 * 3 = 120 pixels.
    multiRect.setMinSide(minCropSize * uiDensity);

    return multiRect;
  }

  /**
   * Moves an anchor of the rect back onto the edges of {@link #imageRect}, along the line to its
   * dependent anchor, wherever it lies outside of them.
   *
   * @return if anchor is moved
   */
  public boolean clampAnchorToEdges(PooledMatrix visualWorldRotationInversed, RectAnchor axisAnchor,
                                    RectAnchor dependentAnchor, MultiRect rect) {
    // Maps points from the rect's space into image space; the matrix that was passed in maps the
    // clamped point back.
    PooledMatrix visualWorldRotation = visualWorldRotationInversed.createInverse();
    float[] anchorMovePoint = new float[4];
    boolean needsBounds = false;

    // Anchor points are read again on each pass because an earlier edge may already have moved the
    // anchor.
    for (Edge edge : Edge.values()) {
      float[] aNew = rect.getAnchorPoint(axisAnchor);
      float[] bNew = rect.getAnchorPoint(dependentAnchor);

      anchorMovePoint[0] = aNew[0];
      anchorMovePoint[1] = aNew[1];
      anchorMovePoint[2] = bNew[0];
      anchorMovePoint[3] = bNew[1];

      // Maps both points, the anchor and its dependent anchor, so clampToEdge can use the line
      // that joins them.
      visualWorldRotation.mapPoints(anchorMovePoint);

      if (edge.isOutside(anchorMovePoint, imageRect)) {
        edge.clampToEdge(anchorMovePoint, imageRect);
        // A non-finite result leaves the rect unchanged for this edge and does not count as a
        // clamp.
        if (!isFinite(anchorMovePoint[0]) || !isFinite(anchorMovePoint[1])) {
          continue;
        }
        needsBounds = true;
        // Both points are mapped back, but only the first, the clamped anchor, is written into the
        // rect.
        visualWorldRotationInversed.mapPoints(anchorMovePoint);
        rect.setEdge(axisAnchor, anchorMovePoint[0], anchorMovePoint[1]);
      }
    }

    visualWorldRotation.releaseToPool();

    return needsBounds;
  }

  /**
   * Moves the selected anchor of the crop rect to the given point, limited to {@link #imageRect}.
   *
   * @return if the anchor had to be limited to the image bounds
   */
  public boolean moveAnchorWithinBounds(PooledMatrix transform, MultiRect cropRect, @NonNull float[] moved, boolean keepCenter) {
    // All work happens on workingRect; cropRect changes only at the end, and only when the result
    // is finite.
    workingRect.copyFrom(cropRect);

    float[] newPoint = moved;
    boolean needBounds = false;

    // When true, which the caller passes for a fixed aspect, a target outside the image moves the
    // anchor along the line to its opposite corner, not onto the target point.
    if (keepCenter) {
      PooledMatrix inverseTransform = transform.createInverse();

      float[] movingPoint = new float[4];
      boolean boundsFail = false;
      for (Edge edge : Edge.values()) {
        movingPoint[0] = newPoint[0];
        movingPoint[1] = newPoint[1];
        inverseTransform.mapPoints(movingPoint);

        // The requested target point, not the anchor, decides whether this edge is crossed.
        if (edge.isOutside(movingPoint, imageRect)) {
          float[] aRot = workingRect.getAnchorPoint(selectedAnchor);
          float[] bRot = workingRect.getAnchorPoint(selectedAnchor.getOpposite());
          movingPoint[0] = aRot[0];
          movingPoint[1] = aRot[1];
          movingPoint[2] = bRot[0];
          movingPoint[3] = bRot[1];

          inverseTransform.mapPoints(movingPoint);
          edge.clampToEdge(movingPoint, imageRect);
          if (!isFinite(movingPoint[0]) || !isFinite(movingPoint[1])) {
            continue;
          }
          transform.mapPoints(movingPoint);
          workingRect.setEdge(selectedAnchor, movingPoint[0], movingPoint[1]);
          boundsFail = true;
        }
      }

      // No edge was crossed, so the anchor moves straight to the target; otherwise the clamped
      // positions from the loop remain.
      if (!boundsFail) {
        workingRect.setEdgeFromPoint(selectedAnchor, newPoint);
      }
      needBounds = boundsFail;
      inverseTransform.releaseToPool();
    } else {
      // Free mode moves the anchor first and then makes three clamp passes: each neighbour along
      // the line to its other neighbour, then the anchor along its diagonal; each pass sees the
      // rect left by the one before.
      workingRect.setEdgeFromPoint(selectedAnchor, newPoint);
      needBounds |= clampAnchorToEdges(transform,
              selectedAnchor.getHorizontalNeighbor(), selectedAnchor.getHorizontalNeighbor().getVerticalNeighbor(), workingRect);
      needBounds |= clampAnchorToEdges(transform,
              selectedAnchor.getVerticalNeighbor(), selectedAnchor.getVerticalNeighbor().getHorizontalNeighbor(), workingRect);
      needBounds |= clampAnchorToEdges(transform,
              selectedAnchor, selectedAnchor.getOpposite(), workingRect);
    }


    float[] aRot = workingRect.getAnchorPoint(selectedAnchor);
    // A non-finite anchor leaves cropRect unchanged and reports no clamp, so the caller skips the
    // rescale path for a fixed aspect.
    if (isFinite(aRot[0]) && isFinite(aRot[1])) {
      cropRect.setEdgeFromPoint(selectedAnchor, aRot);
    } else {
      needBounds = false;
    }
    return needBounds;
  }
  protected void refresh() {
    if(!initialized && isEnabled) {
      resetTransform(isEnabled, true);
    } else {
      initialized = false;
      resetTransform(isEnabled, false);
    }

    requestRedraw();
  }

  private void resetTransform(boolean noInterrupt, boolean withHistory) {
    // Nothing happens before an image rect is set or while the layer has zero size, for example
    // before the first layout.
    if (imageRect != null && imageRect.width() > 0 && imageRect.height() > 0
            && sizeRect.width() > 0 && sizeRect.height() > 0) {
      scale = 1f;
      offset[0] = 0;
      offset[1] = 0;

      // getCropRect hands out a pooled rect, which is released right after it is applied.
      MultiRect cropRect = transformSettings.getCropRect();
      applyTransform(cropRect, noInterrupt, withHistory);
      cropRect.releaseToPool();
      // J1 runs only when the guard passes, after the crop rect was applied.
      transformSettings.J1();
    }
  }

  @Override
  public void onActivated() {
    super.onActivated();

    // Activation applies the current crop rect with history.
    resetTransform(true, true);
    requestRedraw();
  }

  protected void invalidateUI() {
    requestRedraw();
  }

  @Override
  protected void onAttachedToUI(ly.img.android.pesdk.backend.model.state.manager.StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
  }

  @Override
  protected void onDetachedFromUI(ly.img.android.pesdk.backend.model.state.manager.StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    // J1 is called before resetTransform, so it runs even when resetTransform's guard skips its
    // own work.
    transformSettings.J1();

    resetTransform(false, true);
    requestRedraw();
  }

  @Override
  protected void applyWorldTransformation(EditorShowState showState) {
    super.applyWorldTransformation(showState);
  }

  @Override
  public void onDrawUI(Canvas canvas) {
    if (isEnabled) {
      if (getShowState().isReady()) {
        // The image outline is drawn in world coordinates; restore returns to screen coordinates
        // for the overlay parts below.
        canvas.save();
        canvas.concat(worldTransform);
        canvas.drawRect(imageRect, this.framePaint);
        canvas.restore();
      }

      MultiRect drawRect = getScaledRect(worldTransform);

      // With an aspect that is enabled, a circular cut-out is drawn in addition to the rectangular
      // dim.
      if (transformSettings.getAspect().isEnabled()) {
        drawDimOverlay(canvas, drawRect);
      }

      // The dim is painted first so that the corner marks, grid and frame are drawn over it.
      drawDimmedArea(canvas, drawRect);
      drawEdge(canvas, drawRect, RectAnchor.TOP_LEFT);
      drawEdge(canvas, drawRect, RectAnchor.TOP_RIGHT);
      drawEdge(canvas, drawRect, RectAnchor.BOTTOM_RIGHT);
      drawEdge(canvas, drawRect, RectAnchor.BOTTOM_LEFT);
      drawGrid(canvas, drawRect);
      drawFrame(canvas, drawRect);
      drawRect.releaseToPool();
    }
  }

  @Override
  public boolean equals(Object o) {
    // Equality is by class alone: any two CropOverlayLayer instances compare equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Find the nearest Corner to an input point in limited radius {@link
   * #touchRadius}>=distance
   *
   * @return the corner near the point or null if the distance is larger
   */
  public RectAnchor findNearestAnchor(MultiRect drawRect, float[] touchPoint) {
    // miss starts at the touch radius and shrinks to each closer distance, so the nearest anchor
    // strictly inside the radius wins; with density 2 the radius is 80 px, and distances 90 and 50
    // select the second anchor, while all distances at or above 80 return null.
    float miss = touchRadius * uiDensity;
    RectAnchor result = null;

    for (RectAnchor anchor : RectAnchor.TOUCH_ANCHORS) {
      float distance = this.distance(touchPoint, drawRect.getAnchorPoint(anchor));
      if (distance < miss) {
        miss = distance;
        result = anchor;
      }
    }
    return result;
  }

  @Override
  public void onMotionEvent(@NonNull ly.img.android.pesdk.utils.TouchEvent event) {
    super.onMotionEvent(event);
    // The screen-space event is used to hit-test corners and to move them, while the pan and scale
    // branch reads the original event.
    ly.img.android.pesdk.utils.TouchEvent localEvent = event.getScreenEvent();

    if (isEnabled) {
      // Read on every event and released at the end; the pan branch overwrites it before pushing
      // it.
      MultiRect uiValues = transformSettings.getCropRect();

      // Only a release applies the final rect with history; intermediate moves apply it without
      // history.
      if (event.isRelease()) {
        MultiRect uiValues_ = transformSettings.getCropRect();
        this.applyTransform(uiValues_, true, true);
        uiValues_.releaseToPool();
      } else if (event.isGestureStart()) {
        // Captures the world transform so that every move of this gesture maps through the same
        // matrix.
        transformMatrix.set(worldTransform);

        MultiRect drawRect = getScaledRect(transformMatrix);
        selectedAnchor = null;
        // Only a one-finger gesture can grab a corner; two fingers always pan and scale.
        if (event.getPointerCount() == 1) {
          selectedAnchor = findNearestAnchor(drawRect, localEvent.getPosition(0));
        }

        if (selectedAnchor != null) {
          // Moves start from the corner's position, not the finger's, so the corner does not jump
          // under the finger and keeps the touch offset.
          float[] worldPointXY = drawRect.getAnchorPoint(selectedAnchor);
          touchStartX = worldPointXY[0];
          touchStartY = worldPointXY[1];
          startScale = getShowState().getScale();
          transformMatrix.set(worldTransform);
        } else {
          touchStartX = uiValues.centerX();
          touchStartY = uiValues.centerY();
        }

        startTouchRect.copyFrom(uiValues);
        drawRect.releaseToPool();
      } else {
        // Rebuilt on each move from the captured matrix, so it reflects the crop rect as it is
        // now.
        MultiRect drawRect = getScaledRect(transformMatrix);
        if (selectedAnchor != null) {
          ly.img.android.pesdk.utils.TouchEvent.TransformDiff transformDifference = localEvent.obtainTransformDifference();
          float[] newPoint = new float[]{touchStartX + transformDifference.getXDiff(), touchStartY + transformDifference.getYDiff()};
          transformDifference.recycle();

          // A fixed aspect selects the keepCenter path of moveAnchorWithinBounds.
          boolean needBounds = moveAnchorWithinBounds(transformMatrix, drawRect, newPoint, transformSettings.hasFixedAspect());
          applyTransformSettings(transformMatrix, drawRect);

          // The show state is rescaled on every free-aspect move, but for a fixed aspect only when
          // the corner was clamped.
          if (!transformSettings.hasFixedAspect() || needBounds) {
            float[] worldPointXY = drawRect.getAnchorPoint(selectedAnchor);

            // Maps the corner from screen space back through the captured transform, then through
            // transformSettings' matrix, before it is passed to applyScaleAndTransform with the
            // target point.
            PooledMatrix invertTransform = transformMatrix.createInverse();

            invertTransform.mapPoints(worldPointXY);
            invertTransform.releaseToPool();

            PooledMatrix transformationMatrix = transformSettings.getTransformationMatrix();
            transformationMatrix.mapPoints(worldPointXY);
            transformationMatrix.releaseToPool();

            getShowState().applyScaleAndTransform(startScale, worldPointXY, newPoint);
          }
        } else {
          ly.img.android.pesdk.utils.TouchEvent.TransformDiff transformDifference = event.obtainTransformDifference();
          uiValues.copyFrom(startTouchRect);
          // A pinch scale of 2 shrinks the copied rect to half its size, so spreading the fingers
          // shrinks the crop area.
          uiValues.scaleAroundCenter(1f / transformDifference.getScale());
          // The offset is subtracted; a start centre of (500, 400) and a move of (+30, 0) give a
          // centre of (470, 400).
          uiValues.centerOn(touchStartX - transformDifference.getXDiff(), touchStartY - transformDifference.getYDiff());
          transformDifference.recycle();

          // The rect is stored first and then read back through getCropRect, so the show state
          // receives the value that transformSettings holds.
          pushTransform(uiValues);
          MultiRect uiValues_ = transformSettings.getCropRect();
          this.applyTransform(uiValues_, true, false);
          uiValues_.releaseToPool();
        }
        drawRect.releaseToPool();
      }
      uiValues.releaseToPool();
      requestRedraw();
    }
  }

  protected void pushTransform(MultiRect newRect) {
    transformSettings.setCropRect(newRect);
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean doRespondOnClick(@NonNull ly.img.android.pesdk.utils.TouchEvent detectedEvent) {
    // Clicks are never handled by this layer.
    return false;
  }

  protected void applyTransformSettings(PooledMatrix transform, MultiRect drawRect) {
    transformSettings.Z1(transform, drawRect);
  }

  /**
   * @inheritDoc
   */
  @Override
  public void setImageRect(@NonNull Rect rect) {
    // Stores the caller's object itself, so later changes made to it by the caller are seen here.
    imageRect = rect;
  }

  /**
   * @inheritDoc
   */
  @Override
  public boolean isRelativeToCrop() {
    return false;
  }

  /**
   * Internal used helper enum
   */
  private enum Edge {
    /**
     * Each constant tests the first point of xyRot against one side of the target rect;
     * comparisons are strict, so a point lying on the edge counts as inside.
     */
    TOP {
      @Override
      boolean isOutside(float[] xyRot, Rect targetRect) {
        return xyRot[1] < targetRect.top;
      }

      @Override
      void clampToEdge(float[] xyRot, Rect targetRect) {
        // xyRot is passed before either coordinate is overwritten, so LineUtils.a sees the unclamped
        // points. The same order holds in every constant.
        xyRot[0] = LineUtils.a(xyRot, targetRect.top);
        xyRot[1] = targetRect.top;
      }
    },
    BOTTOM {
      @Override
      boolean isOutside(float[] xyRot, Rect targetRect) {
        return xyRot[1] > targetRect.bottom;
      }

      @Override
      void clampToEdge(float[] xyRot, Rect targetRect) {
        xyRot[0] = LineUtils.a(xyRot, targetRect.bottom);
        xyRot[1] = targetRect.bottom;
      }
    },
    LEFT {
      @Override
      boolean isOutside(float[] xyRot, Rect targetRect) {
        return xyRot[0] < targetRect.left;
      }

      @Override
      void clampToEdge(float[] xyRot, Rect targetRect) {
        // For the vertical edges the y value is replaced before x is set to the edge, so the
        // helper reads the original coordinates.
        xyRot[1] = LineUtils.b(xyRot, targetRect.left);
        xyRot[0] = targetRect.left;
      }
    },
    RIGHT {
      @Override
      boolean isOutside(float[] xyRot, Rect targetRect) {
        return xyRot[0] > targetRect.right;
      }

      @Override
      void clampToEdge(float[] xyRot, Rect targetRect) {
        xyRot[1] = LineUtils.b(xyRot, targetRect.right);
        xyRot[0] = targetRect.right;
      }
    };

    /**
     * Reads only the first point of xyRot.
     */
    abstract boolean isOutside(float[] xyRot, Rect targetRect);

    /**
     * xyRot holds two points; only the first is rewritten, and the second is the other end of the
     * line it moves along.
     */
    abstract void clampToEdge(float[] xyRot, Rect targetRect);
  }
}
