package edge;

import android.graphics.RectF;

/**
 * A point on the border of a rectangle: a corner or the middle of a side.
 */
public enum RectAnchor {
  TOP_LEFT(0f, 0f),
  TOP(0.5f, 0f),
  TOP_RIGHT(1f, 0f),
  RIGHT(1f, 0.5f),
  BOTTOM_RIGHT(1f, 1f),
  BOTTOM(0.5f, 1f),
  BOTTOM_LEFT(0f, 1f),
  LEFT(0f, 0.5f);

  /** The anchors a touch can grab: the four corners. */
  public static final RectAnchor[] TOUCH_ANCHORS = {TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};

  private final float relativeX;
  private final float relativeY;

  RectAnchor(float relativeX, float relativeY) {
    this.relativeX = relativeX;
    this.relativeY = relativeY;
  }

  public float getX(RectF rect) {
    return rect.left + rect.width() * relativeX;
  }

  public float getY(RectF rect) {
    return rect.top + rect.height() * relativeY;
  }

  public float[] getPoint(RectF rect) {
    return new float[]{getX(rect), getY(rect)};
  }

  /** The anchor on the other side of the centre. */
  public RectAnchor getOpposite() {
    return values()[(ordinal() + 4) % 8];
  }

  /** The anchor mirrored across the vertical centre line (same side or row, other x). */
  public RectAnchor getHorizontalNeighbor() {
    return find(1f - relativeX, relativeY);
  }

  /** The anchor mirrored across the horizontal centre line (same column, other y). */
  public RectAnchor getVerticalNeighbor() {
    return find(relativeX, 1f - relativeY);
  }

  private static RectAnchor find(float relativeX, float relativeY) {
    for (RectAnchor anchor : values()) {
      if (anchor.relativeX == relativeX && anchor.relativeY == relativeY) {
        return anchor;
      }
    }
    throw new IllegalArgumentException("no anchor at " + relativeX + ", " + relativeY);
  }
}
