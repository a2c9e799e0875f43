/*
 * Shows one child at a time as a page and slides horizontally between pages. Setting page calls
 * invalidPage with the new and old index, which hides every other child. The outgoing and incoming
 * pages then slide together over 500 ms, with the incoming page entering from the side it moves
 * towards. Adding a child re-runs invalidPage for the current page so new children stay hidden
 * unless they are current. tabListener fires after every update.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import kotlin.math.abs
import ly.img.android.pesdk.backend.views.abstracts.AbstractView
import ly.img.android.pesdk.utils.AnimatorCallbackListener

open class TabPagerView protected constructor() : AbstractView(null, null) {

  private var animator: Animator? = null
  var tabListener: (() -> Unit)? = null
  lateinit var pageTitles: List<NamedItem>
    private set
  /**
   * A fresh list is built from the current children on each access, so indices follow insertion
   * order.
   */
  private val pages: List<View>
    get() = List(childCount) { getChildAt(it) }

  var page: Int = 0
    set(value) {
      // invalidPage runs before the field is assigned, so it receives the old value as lastPage.
      invalidPage(value, field)
      field = value
    }

  val pageCount: Int
    get() = childCount

  @SuppressLint("ObjectAnimatorBinding")
  private fun invalidPage(currentPage: Int, lastPage: Int = -1) {
    val currentView = pages.getOrNull(currentPage)
    val lastView = pages.getOrNull(lastPage)

    for (page in pages) {
      if (page == currentView) continue
      if (page == lastView) continue
      page.visibility = GONE
    }

    if (currentPage != lastPage) {
      // If either view is missing, the switch happens at once without animation.
      if (lastView == null || currentView == null) {
        lastView?.visibility = GONE
        currentView?.visibility = VISIBLE
      } else {
        val animatorSet = AnimatorSet()
        // A running slide is cancelled first so that two animators never drive translationX at the
        // same time.
        animator?.cancel()
        animator = animatorSet
        val width = width
        // Place the incoming page off screen on the side it slides in from
        if (currentView.visibility == GONE || abs(currentView.translationX) >= width - 1) {
          currentView.translationX = if (lastPage < currentPage) width.toFloat() else -width.toFloat()
        }
        animatorSet.playTogether(
          ObjectAnimator.ofFloat(
            lastView, "translationX", lastView.translationX, if (lastPage < currentPage) -width.toFloat() else width.toFloat()
          ),
          ObjectAnimator.ofFloat(
            currentView, "translationX", currentView.translationX, 0f
          )
        )
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animatorSet.duration = 500
        animatorSet.addListener(AnimatorCallbackListener({ currentView.visibility = VISIBLE }, {}, {}, {}, { lastView.visibility = GONE }))
        animatorSet.start()
      }
    }
    // This fires even when the page did not change, for example after each addView.
    tabListener?.invoke()
  }

  override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
    super.addView(child, index, params)
    // The current page is re-applied so that the newly added child is hidden unless it is that
    // page.
    invalidPage(page)
  }

  override fun addViewInLayout(child: View?, index: Int, params: ViewGroup.LayoutParams?, preventRequestLayout: Boolean): Boolean {
    val addView = super.addViewInLayout(child, index, params, preventRequestLayout)
    invalidPage(page)
    return addView
  }

  companion object {
  }
}
