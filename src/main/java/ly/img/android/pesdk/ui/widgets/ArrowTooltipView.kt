/*
 * Draws a text bubble with a triangular arrow on its bottom edge and floats it over an anchor view
 * inside the window's content container. create attaches the tooltip to that container and records
 * the anchor. showText sets the text and calls updatePosition, which keeps the bubble inside the
 * screen width and shifts the arrow by however far that clamp moved the bubble. updatePath
 * rebuilds the outline whenever the size or the arrow offset changes. onDraw fills the outline
 * before the text is drawn, and detach removes the view and forgets the anchor.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ColorUtils
import ly.img.android.pesdk.utils.MathUtils
import state.events.StateHandlerOwner
import uiresources.ColorIds

class ArrowTooltipView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), StateHandlerOwner {

  override var stateHandler: StateHandler

  private val arrowPath = Path()
  private var hostGroup: ViewGroup? = null
  private var paint: Paint
  private val anchorLocation = intArrayOf(0, 0)
  private val ownLocation = intArrayOf(0, 0)
  private val screenSize = intArrayOf(0, 0)
  private var thumbOffsetX: Float = 0.toFloat()
  private var anchorX: Float = 0.toFloat()
  private var anchorY: Float = 0.toFloat()
  private var anchorView: View? = null
  private var density: Float = 0f

  /**
   * Reuses the screenSize array and refreshes it from the display metrics on every read, so
   * callers get the current screen width and height in pixels without a new allocation.
   */
  private val screenMaxPos: IntArray
    get() {
      val screenSize = screenSize
      val displayMetrics = context.resources.displayMetrics
      screenSize[0] = displayMetrics.widthPixels
      screenSize[1] = displayMetrics.heightPixels
      return screenSize
    }

  init {
    density = context.resources.displayMetrics.density

    stateHandler = if (isInEditMode) {
      StateHandler(context)
    } else {
      StateHandler.findInViewContext(context)
    }

    paint = Paint().also {
      it.isAntiAlias = true
      it.color = ColorUtils.getColor(getContext(), backgroundColor, null)
    }

    setWillNotDraw(false)
    // The bottom padding is 15dp against 5dp at the top, which leaves room below the text for the
    // 10dp-high arrow drawn by updatePath.
    setPadding(ColorUtils.roundToInt(10 * density), ColorUtils.roundToInt(5 * density),
        ColorUtils.roundToInt(10 * density), ColorUtils.roundToInt(15 * density))
    setTextColor(ColorUtils.getColor(getContext(), textColor, null))
  }

  /**
   * Moves the tooltip from its current host into the given group at wrap-content size; passing
   * null only removes it.
   */
  private fun setHangIn(group: ViewGroup?) {
    hostGroup?.removeView(this)
    hostGroup = group
    hostGroup?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
  }

  private fun setOffsetThumbX(offsetX: Float) {
    // An unchanged offset skips rebuilding the path.
    if (offsetX != thumbOffsetX) {
      thumbOffsetX = offsetX
      updatePath()
    }
  }

  // Rectangle with a triangular arrow at the bottom pointing at the thumb position
  @Synchronized
  private fun updatePath() {
    // The arrow is 10dp tall with a 20dp base centred on thumbCenterX, and both base corners are
    // clamped to [0, width]. For example, at density 2, width 200 and offset 90, the centre is
    // 190, the base runs from 170 to 210 clamped to 200, and the tip sits at 190.
    val bottomHeight = 4 * 2.5f * density
    val thumbCenterX = width / 2f + thumbOffsetX
    arrowPath.reset()
    arrowPath.moveTo(0f, 0f)
    arrowPath.lineTo(width.toFloat(), 0f)
    arrowPath.lineTo(width.toFloat(), height - bottomHeight)
    arrowPath.lineTo(MathUtils.clamp(thumbCenterX + density * 20f / 2f, 0f, width.toFloat()), height - bottomHeight)
    arrowPath.lineTo(thumbCenterX, height.toFloat())
    arrowPath.lineTo(MathUtils.clamp(thumbCenterX - density * 20f / 2f, 0f, width.toFloat()), height - bottomHeight)
    arrowPath.lineTo(0f, height - bottomHeight)
    arrowPath.lineTo(0f, 0f)
    arrowPath.close()
  }

  override fun onDraw(canvas: Canvas) {
    canvas.drawPath(arrowPath, paint)
    // The path is filled first so that the text drawn by super.onDraw lands on top of it.
    super.onDraw(canvas)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The path is built from width and height, so it must be rebuilt after every resize.
    updatePath()
  }

  fun detach() {
    setHangIn(null)
    anchorView = null
  }

  /**
   * The defaults reuse the last stored anchor coordinates, so showText(txt) on its own only swaps
   * the text in place.
   */
  fun showText(txt: String, pointX: Float = this.anchorX, pointY: Float = anchorY) {
    setText(txt)

    updatePosition(pointX, pointY)
  }

  fun updatePosition(pointX: Float, pointY: Float) {

    anchorView?.getLocationOnScreen(anchorLocation)
    getLocationOnScreen(ownLocation)

    val maxW = screenMaxPos

    // pointX is relative to the anchor's left edge. The clamp keeps the bubble's centre at least
    // half a width from either screen edge. For example, with width 200, the anchor at screen x 0
    // and pointX 50, anchorX becomes 100 and the thumb offset is -50, so the arrow still points at
    // x 50.
    anchorX = MathUtils.clamp(pointX, width / 2f - (anchorLocation[0]), (maxW[0] - width / 2f) - (anchorLocation[0]))
    anchorY = pointY
    setOffsetThumbX(pointX - anchorX)

    // Subtracting this view's screen position from x and adding the anchor's screen position
    // converts anchor-relative coordinates into the coordinates of the tooltip's parent.
    val posX = x - ownLocation[0] + (anchorLocation[0])
    val posY = y - ownLocation[1] + (anchorLocation[1])
    // Centres the bubble on anchorX and puts its bottom edge, where the arrow tip is, at pointY.
    translationX = posX + anchorX - (width / 2f)
    translationY = posY + pointY - height
  }

  companion object {
    /**
     * These colour ids are read only in init, so changing them affects only tooltips created
     * afterwards.
     */
    @JvmField
    var backgroundColor = ColorIds.tooltipBackground
    @JvmField
    var textColor = ColorIds.tooltipText

    fun create(anchorView: View, txt: String? = null): ArrowTooltipView {
      val rootView = anchorView.rootView

      // The tooltip hangs in android.R.id.content of the anchor's root view, and a null txt
      // becomes empty text.
      val containerView = rootView.findViewById<ViewGroup>(android.R.id.content)
      val instance = ArrowTooltipView(
          anchorView.context
      ).also {
        it.text = txt ?: ""
      }
      instance.setHangIn(containerView)
      instance.anchorView = anchorView

      return instance
    }

    @JvmStatic
    fun forView(anchorView: View): ArrowTooltipView = create(anchorView)
  }
}
