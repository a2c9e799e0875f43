/*
 * Inflates a confirm/cancel overlay, adds it to a root group on show and fades it in over 300 ms.
 * The confirm button reports true to the listener. The cancel button and the dismiss area both
 * report false. Each of them then removes the overlay. dismissFrom finds a showing overlay by its
 * fixed id and cancels it the same way a click would.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import overlayresources.OverlayIds
import uiresources.LayoutIds
import uiresources.ViewIds

open class ConfirmOverlay(context: Context) : RelativeLayout(context) {
  private var listener: ConfirmOverlayListener? = null
  /**
   * This is non-null only while the overlay is attached, and show uses it as the is-showing flag
   * so a second call does nothing.
   */
  private var parent: ViewGroup? = null

  private val cancelListener = OnClickListener {
    // The listener runs before dismiss, so the overlay is still attached while the callback
    // executes.
    listener?.onResult(false)
    dismiss()
  }

  private val confirmListener = OnClickListener {
    listener?.onResult(true)
    dismiss()
  }

  init {
    val view = inflate(context, LayoutIds.confirmOverlay, this)

    view.findViewById<View>(ViewIds.confirmButton).setOnClickListener(confirmListener)
    view.findViewById<View>(ViewIds.cancelButton).setOnClickListener(cancelListener)
    view.findViewById<View>(ViewIds.dismissArea).setOnClickListener(cancelListener)
  }

  open fun dismiss() {
    parent?.removeView(this)
    parent = null
  }

  /**
   * Wraps the lambda and replaces any earlier listener; it returns this so calls can be chained.
   */
  open fun setResultListener(listener: (Boolean) -> Unit): ConfirmOverlay {
    this.listener = object : ConfirmOverlayListener {
      override fun onResult(result: Boolean) {
        listener(result)
      }
    }
    return this
  }

  open fun show(rootView: View) {
    if (this.parent != null) {
      return
    }
    // The cast throws ClassCastException if rootView is not a ViewGroup.
    val parent = rootView as ViewGroup

    // The fixed id is how dismissFrom locates a showing overlay.
    id = OverlayIds.confirmOverlay

    parent.addView(this)
    this.parent = parent

    // The overlay starts fully transparent so the animator can fade it from 0 to 1.
    alpha = 0f

    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(this, "alpha", alpha, 1f)
    )
    animatorSet.duration = 300
    animatorSet.start()
  }

  open fun show(
    rootView: View,
    title: String? = null,
    message: String? = null,
    confirmText: String? = null,
    cancelText: String? = null
  ) {
    // Null arguments keep the layout's text. The texts are set before show checks parent, so
    // calling this on a visible overlay still updates its labels.
    title?.let { findViewById<TextView>(ViewIds.title)?.text = it }
    message?.let { findViewById<TextView>(ViewIds.message)?.text = it }
    confirmText?.let { findViewById<TextView>(ViewIds.confirmButton)?.text = it }
    cancelText?.let { findViewById<TextView>(ViewIds.cancelButton)?.text = it }
    show(rootView)
  }

  interface ConfirmOverlayListener {
    fun onResult(result: Boolean)
  }

  companion object {
    fun dismissFrom(rootView: View): Boolean {
      val rootGroup = rootView as ViewGroup
      // findViewById returns only the first match, so at most one overlay is cancelled per call;
      // the result is true only when one was found.
      val view = rootGroup.findViewById<View>(OverlayIds.confirmOverlay)
      return if (view is ConfirmOverlay) {
        view.cancelListener.onClick(view)
        true
      } else {
        false
      }
    }
  }
}
