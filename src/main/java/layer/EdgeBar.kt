/*
 * An EdgeFrame with two extra line elements. They are drawn in the corner color at twice the line
 * width, rotated 90 degrees and placed at the vertical middle of the left and right sides.
 */
package layer

class EdgeBar : EdgeFrame() {

  private val lines = List(2) {
    LineElement(CornerElement.color, lineWidth * 2).apply {
      setWidth(defaultThickness * this@EdgeBar.density)
      enabled = true
      visible = true
      this@EdgeBar.anchor[0] = .5F
      this@EdgeBar.anchor[1] = .5F
      setRotation(90F)
    }
  }.addAllTo(children)

  init {
    maxHeight += defaultThickness * density

    lines[0].tag = defaultColor
    lines[1].tag = defaultColor
  }

  override fun layoutChildren(width: Float, height: Float) {
    super.layoutChildren(width, height)
    lines[0].apply {
      x = lineWidth / 2
      // After the 90 degree rotation the line's width runs vertically, so offsetting y by half of
      // it centers the line around height / 2.
      y = height / 2 - getClampedWidth() / 2
    }

    lines[1].apply {
      x = width + lineWidth / 2
      y = height / 2 - getClampedWidth() / 2
    }
  }

  companion object {
    @JvmField
    var defaultThickness = 28F
    @JvmField
    val defaultColor = GroupLayer.nextId()
  }
}
