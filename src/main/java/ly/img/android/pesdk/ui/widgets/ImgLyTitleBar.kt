/*
 * Shows the selected menu title in a title bar and switches between title texts and an optional
 * tab bar with a slide-and-fade animation. visibleViews acts as a stack whose last entry is the
 * view now shown. onAttachToStateHandler must run before setTitle, because it links the tab
 * content holder and pushes an invisible empty placeholder that the first setTitle reuses. Each
 * later title either reuses the tab bar or inflates a new TextView. animateTransition then fades
 * out the previous view and drops it from the stack.
 */
package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView
import ly.img.android.pesdk.ui.activity.themedLayoutInflater
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.AnimatorCallbackListener

import res.R

import app.datasource.ViewUtils

/**
 * Shows a Title and can have an abstract view to represent a tab.
 */
open class ImgLyTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStateView(context, attrs, defStyleAttr) {

    /**
     * Lazy because stateHandler is only usable after the view is attached to a state handler.
     */
    private val uiState: UiState by lazy { stateHandler.getStateModel(UiState::class.java) as UiState }
    private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) as UiStateMenu }

    private val inflater: LayoutInflater = context.themedLayoutInflater(defStyleAttr)
    /**
     * The last entry is the current view; setTitle takes it as the view to animate away.
     */
    private val visibleViews: MutableList<View> = mutableListOf()
    private var firstUpdate = true
    private var tabContentHolder: TabContentHolder? = null

    init {
        inflater.inflate(R.layout.pesdk_title_bar, this)
    }

    /**
     * Declared after the inflating init block, because property initializers run in order and
     * these lookups need the inflated layout.
     */
    private val contentContainer: ViewGroup? = findViewById(R.id.contentContainer)
    private val tabBar: ImgLyTabBar? = findViewById(R.id.tabBar)
    private val tabContentLayoutId: Int

    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.pesdk_ImgLyTitleBar, defStyleAttr, 0).apply {
            // 0 means no tab content was configured, which turns tab mode off in
            // onAttachToStateHandler.
            tabContentLayoutId = getResourceId(R.styleable.pesdk_ImgLyTitleBar_pesdk_tabContent, 0)
            recycle()
        }
    }

    /**
     * With forceTextView false and both a tab bar and a holder present, the tab bar is pushed
     * again and its alpha reset, since an earlier fade-out leaves it at 0. Without
     * contentContainer it returns a TextView that is neither attached nor tracked.
     */
    private fun createTabView(forceTextView: Boolean): View {
        val tabContentHolder = this.tabContentHolder

        if (!forceTextView && tabBar != null && tabContentHolder != null) {
            visibleViews.add(tabBar)
            tabBar.alpha = 1f
            return tabBar
        }

        if (contentContainer == null) {
            return TextView(context)
        }

        val newTextView = inflater.inflate(R.layout.pesdk_title_bar_item, contentContainer, false) as TextView
        // Index 0 puts the new text behind the sibling views in drawing order.
        contentContainer.addView(newTextView, 0)
        visibleViews.add(newTextView)
        return newTextView
    }

    enum class SlideDirection {
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    private fun animateTransition(oldView: View, newView: View, slideDirection: SlideDirection) {
        val height: Float = height.toFloat()

        // Both views move half the bar height. With height 100 and TOP_TO_BOTTOM, the old view
        // goes from its translation to +50 and the new one from -50 to 0.
        val anim = AnimatorSet()
        //@formatter:off
        when (slideDirection){
            SlideDirection.TOP_TO_BOTTOM -> anim.playTogether(
                ObjectAnimator.ofFloat(oldView, "alpha", oldView .alpha          ,   0f                  ),
                ObjectAnimator.ofFloat(newView, "alpha", 0f                      ,   newView .alpha      ),
                ObjectAnimator.ofFloat(oldView, "translationY", oldView .translationY, + height / 2f        ),
                ObjectAnimator.ofFloat(newView, "translationY", - height / 2f                , 0f            ))
            SlideDirection.BOTTOM_TO_TOP -> anim.playTogether(
                ObjectAnimator.ofFloat(oldView, "alpha", oldView .alpha          ,   0f                  ),
                ObjectAnimator.ofFloat(newView, "alpha", 0f                      ,   newView .alpha      ),
                ObjectAnimator.ofFloat(oldView, "translationY", oldView .translationY, - height / 2f        ),
                ObjectAnimator.ofFloat(newView, "translationY", + height / 2f                , 0f            ))
        }

        // Runs after the animators read newView.alpha as their end value, so the new view starts
        // hidden and fades back to its own alpha.
        newView.alpha = 0f
        // Also runs on cancel, so an interrupted transition still drops the old view. Only
        // TextViews leave the container; the tab bar stays attached for reuse.
        anim.addListener(AnimatorCallbackListener(ifDoneOrCanceled = {
            visibleViews.remove(oldView)
            if (oldView is TextView) {
                contentContainer?.removeView(oldView)
            }
        }))
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = 500
        anim.start()
    }

    override fun onAttachToStateHandler(stateHandler: StateHandler) {
        super.onAttachToStateHandler(stateHandler)

        // Throws if the ancestor with the configured id is not a TabContentHolder.
        if (tabContentLayoutId != 0 && tabBar != null) {
            val tabContentHolder = ViewUtils.findAncestorViewById(this, tabContentLayoutId) as? TabContentHolder
                ?: throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")
            this.tabContentHolder = tabContentHolder
            tabBar.tabContentHolder = tabContentHolder

            // Insert the tab bar to the back. So its the first visible view
            visibleViews.add(0, tabBar)
        }

        // This invisible, empty placeholder becomes the top of the stack, so setTitle always finds
        // an old view.
        val titleView = createTabView(true)
        if (titleView is TextView) {
            titleView.text = ""
        }
        titleView.visibility = View.INVISIBLE
    }

    protected open fun showTitle() {
        uiState.getSelectedTitle()?.let {
            // The root menu level is shown in tab mode.
            setTitle(it.getTitle(), false, menuState.isRootLevel())
        }
    }

    protected open fun showTitleAnimated() {
        uiState.getSelectedTitle()?.let {
            setTitle(it.getTitle(), true, menuState.isRootLevel())
        }
    }

    fun setTitle(title: CharSequence?, isForward: Boolean, isTabMode: Boolean) {
        contentContainer ?: return
        // Throws on an empty stack, which is why onAttachToStateHandler must come first.
        val oldView = visibleViews[visibleViews.size - 1]
        val newView: View

        // The first title reuses the placeholder in place, so there is nothing to animate; in tab
        // mode the tab bar takes the placeholder's place.
        if (firstUpdate) {
            firstUpdate = false
            // The first title reuses the placeholder as is, unless tab mode swaps in the tab bar.
            newView = if (isTabMode && tabContentHolder != null) createTabView(false) else oldView
        } else {
            newView = createTabView(!isTabMode)
        }

        (newView as? TextView)?.text = title
        newView.visibility = View.VISIBLE

        // Reusing the same view, for example the tab bar in tab mode twice in a row, skips the
        // animation.
        if (oldView != newView)
            animateTransition(
                oldView, newView,
                if (isForward)
                    SlideDirection.BOTTOM_TO_TOP
                else
                    SlideDirection.TOP_TO_BOTTOM
            )
    }

    companion object

}
