/*
 * A frame made of four corner elements joined by four line elements, all added to the group's
 * children. layoutChildren first places three corners relative to width and height. It then
 * stretches each edge line between the bounds of the two corners it connects, leaving an inset gap
 * at each end. Each corner carries its own tag from GroupLayer.nextId(). The minimum size fits two
 * corners plus their insets, and the mapped size adds padding on every side.
 */
package layer

open class EdgeFrame : GroupLayer() {
  private val topLeftCorner: BaseElement = addTo(CornerElement(CornerElement.CornerPosition.TOP_LEFT).apply {
    tag = topLeftColor
  }, children)
  private val topRightCorner: BaseElement = addTo(CornerElement(CornerElement.CornerPosition.TOP_RIGHT).apply {
    tag = topRightColor
  }, children)
  private val bottomLeftCorner: BaseElement = addTo(CornerElement(CornerElement.CornerPosition.BOTTOM_LEFT).apply {
    tag = bottomLeftColor
  }, children)
  private val bottomRightCorner: BaseElement = addTo(CornerElement(CornerElement.CornerPosition.BOTTOM_RIGHT).apply {
    tag = bottomRightColor
  }, children)
  private val edges: List<LineElement> = List(4) {
    LineElement(strokeWidth = lineWidth)
  }.addAllTo(children)

  init {
    // Minimum width fits two corners and two insets: (14*2 + 5*2) * density = 38 dp, which is 76
    // px at density 2.
    minWidth = (CornerElement.widthDp * 2 + inset * 2) * density
    minHeight = (CornerElement.heightDp * 2 + inset * 2) * density
          anchor[0] = .5F
          anchor[1] = .5F
  }

  override fun layoutChildren(width: Float, height: Float) {
    // The top-left corner is not repositioned here. The other three are moved to the far ends of
    // width and height.
    topRightCorner.x = width
    topRightCorner.y = 0F
    bottomRightCorner.x = width
    bottomRightCorner.y = height
    bottomLeftCorner.x = 0F
    bottomLeftCorner.y = height

    // top edge, between the two top corners
    val topLeftBounds = topLeftCorner.bounds
    val topRightBounds = topRightCorner.bounds
    edges[0].placeBetween(
        topLeftBounds.right + density * inset,
        topLeftBounds.top,
        topRightBounds.left - density * inset,
        topRightBounds.top,
        LineElement.Alignment.TOP
    )
    // Each pooled bounds object is released right after its coordinates have been passed to
    // placeBetween.
    topLeftBounds.releaseToPool()
    topRightBounds.releaseToPool()

    // bottom edge, between the two bottom corners
    val bottomLeftBounds = bottomLeftCorner.bounds
    val bottomRightBounds = bottomRightCorner.bounds
    edges[1].placeBetween(
        bottomLeftBounds.right + density * inset,
        bottomLeftBounds.bottom,
        bottomRightBounds.left - density * inset,
        bottomRightBounds.bottom,
        LineElement.Alignment.TOP
    )
    bottomLeftBounds.releaseToPool()
    bottomRightBounds.releaseToPool()

    // left edge, between the two left corners
    val leftTopBounds = topLeftCorner.bounds
    val leftBottomBounds = bottomLeftCorner.bounds
    edges[2].placeBetween(
        leftTopBounds.left,
        leftTopBounds.bottom + density * inset,
        leftBottomBounds.left,
        leftBottomBounds.top - density * inset,
        LineElement.Alignment.TOP
    )
    leftTopBounds.releaseToPool()
    leftBottomBounds.releaseToPool()

    // right edge, between the two right corners
    val rightTopBounds = topRightCorner.bounds
    val rightBottomBounds = bottomRightCorner.bounds
    // This edge is given from its bottom point to its top point. The others run left-to-right or
    // top-to-bottom, so the angle placeBetween computes differs in direction.
    edges[3].placeBetween(
        rightBottomBounds.right,
        rightBottomBounds.top - density * inset,
        rightTopBounds.right,
        rightTopBounds.bottom + inset * density,
        LineElement.Alignment.TOP
    )
    rightTopBounds.releaseToPool()
    rightBottomBounds.releaseToPool()
  }

  /**
   * Mapped size grows by padding on both sides: 8 * 2 = 16 dp, which is 32 px at density 2.
   */
  override val mappedHeight get() = super.mappedHeight + padding * density * 2
  override val mappedWidth get() = super.mappedWidth + padding * density * 2

  companion object {
    private val padding = 8F
    private val inset = 5F
    val lineWidth = 2F

    private val topLeftColor = GroupLayer.nextId()
    private val topRightColor = GroupLayer.nextId()
    private val bottomLeftColor = GroupLayer.nextId()
    private val bottomRightColor = GroupLayer.nextId()
  }
}
