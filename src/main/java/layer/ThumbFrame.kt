/*
 * An EdgeFrame with two thumb elements centered above and below it, visible and enabled only while
 * highlighted. setSize records the requested size, which layoutChildren uses to push the thumbs
 * out by ratio times the larger side, but never less than maxHeight.
 */
package layer

class ThumbFrame(resId: Int) : EdgeFrame() {
  var highlighted = false
    set(value) {
      // Thumbs are toggled only on an actual change; the field is stored either way.
      if (field != value) {
        thumbs.forEach {
          it.visible = value
          it.enabled = value
        }
      }
      field = value
    }
  private var boundsWidth = 0F
  private var boundsHeight = 0F
  private val thumbs = List(2) {
    ThumbElement(ThumbElement.ThumbAnchor.CENTER, resId).apply {
      this@ThumbFrame.width = defaultThickness * this@ThumbFrame.density
      enabled = highlighted
      visible = highlighted
    }
  }.addAllTo(children)

  init {
    maxHeight += defaultThickness * density

    thumbs[0].tag = defaultColor
    thumbs[1].tag = defaultColor
  }

  override fun setSize(width: Float, height: Float) {
    // Stored before super.setSize so the values are already set if layout runs during that call.
    boundsWidth = width
    boundsHeight = height
    super.setSize(width, height)
  }

  override fun layoutChildren(width: Float, height: Float) {
    super.layoutChildren(width, height)
    // With bounds 600 x 400 and ratio 0.1 the offset is 60, unless maxHeight is larger. The lower
    // thumb is rotated 180 degrees to mirror the upper one.
    val topOffset = (kotlin.math.max(boundsWidth, boundsHeight) * ratio).coerceAtLeast(maxHeight)
    thumbs[0].x = width / 2
    thumbs[0].y = 0 - topOffset

    thumbs[1].x = width / 2
    thumbs[1].y = height + topOffset
    thumbs[1].setRotation(180F)
  }

  private var ratio: Float = 0.1F
  fun setRatio(value: Float) {
    ratio = value
  }

  companion object {
    @JvmField
    var defaultThickness = 28F
    val defaultColor = GroupLayer.nextId()
  }
}
