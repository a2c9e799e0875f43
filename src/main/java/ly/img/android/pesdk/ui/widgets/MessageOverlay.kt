/*
 * Inflates a single-acknowledgement overlay. Both the confirm button and the dismiss area report
 * true to the listener and then remove the overlay. show fills the title and message, attaches the
 * overlay to the root group and fades it in over 300 ms. A call made while it is already attached
 * is ignored.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import overlayresources.OverlayIds
import uiresources.LayoutIds
import uiresources.ViewIds

class MessageOverlay(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
  private var listener: MessageOverlayListener? = null
  /**
   * This is non-null only while the overlay is shown, and show checks it to refuse a second
   * attach.
   */
  private var parent: ViewGroup? = null

  private val clickListener = OnClickListener {
    listener?.onResult(true)
    dismiss()
  }

  init {
    val rootView = inflate(context, LayoutIds.messageOverlay, this)

    rootView.findViewById<View>(ViewIds.confirmButton).setOnClickListener(clickListener)
    rootView.findViewById<View>(ViewIds.dismissArea).setOnClickListener(clickListener)
  }

  /**
   * dismiss is private, so only the two clickable areas can close this overlay.
   */
  private fun dismiss() {
    parent?.removeView(this)
    parent = null
  }

  fun setListener(listener: (Boolean) -> Unit): MessageOverlay {
    this.listener = object : MessageOverlayListener {
      override fun onResult(result: Boolean) = listener(result)
    }
    return this
  }

  fun show(title: String, content: String, rootView: View) {
    // The texts are set after this check, so calling show again while the overlay is visible does
    // not change them.
    if (parent != null) {
      return
    }
    // The cast throws ClassCastException if rootView is not a ViewGroup.
    val rootContainer = rootView as ViewGroup

    findViewById<TextView>(ViewIds.title)?.text = title
    findViewById<TextView>(ViewIds.message)?.text = content

    id = OverlayIds.messageOverlay

    rootContainer.addView(this)
    parent = rootContainer

    alpha = 0f

    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(this, "alpha", alpha, 1f)
    )
    animatorSet.duration = 300
    animatorSet.start()
  }

  interface MessageOverlayListener {
    fun onResult(result: Boolean)
  }
}
