/*
 * Drives the overlay tool: an overlay list and a blend mode list, both from UiConfigOverlay, plus
 * an intensity slider, all writing into OverlaySettings and calling updateLayer after each change.
 * onAttached must run first, because it looks up the views, builds both adapters with the current
 * selection and sets up the slider. Later methods guard their views and adapters with null checks.
 * applyOverlay is the path for a tapped overlay: it resolves the asset, updates the settings,
 * resyncs the blend list and slider, and shows or hides the slider and options panel. A
 * Smoother-based hide timer, gated by the shared autoHideEnabled flag, hides the options panel
 * after interaction.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import app.context.AppContextHolder
import app.audio.OverlayAsset
import common.ViewVisibilityListener
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.Smoother
import ly.img.android.pesdk.utils.ViewAnimatorListener
import overlayres.OverlayLayouts
import overlayres.OverlayViewIds
import uires.ViewIds

open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    SeekSlider.OnSeekChangeListener {


    private var overlayListView: HorizontalListView? = null
    private var blendModeListView: HorizontalListView? = null
    private var overlayAdapter: ItemAdapter? = null
    private var blendModeAdapter: ItemAdapter? = null

    private var optionsAnimator: Animator? = null
    private var sliderAnimator: Animator? = null

    private var slider: SeekSlider? = null
    private var optionsPanel: View? = null

    /**
     * Fetched once at construction from the state handler; every settings change this panel makes
     * goes to overlaySettings.
     */
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
    private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(OverlaySettings::class.java)
    override fun getLayoutResource(): Int = OverlayLayouts.toolPanel

    override fun createExitAnimator(panelView: View): AnimatorSet {
        val animatorSet = AnimatorSet()
        // Fades the panel out while sliding it down by the overlay list's height, or by the
        // panel's own height when the list has not been found.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                panelView,
                "alpha",
                1f,
                0f
            ),
            ObjectAnimator.ofFloat(
                panelView,
                "translationY",
                0f,
                (overlayListView ?: panelView).height.toFloat()
            )
        )
        animatorSet.addListener(ViewAnimatorListener(panelView))
        animatorSet.duration = 300
        return animatorSet
    }

    override fun createShowAnimator(panelView: View): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                panelView,
                "alpha",
                0f,
                1f
            ),
            ObjectAnimator.ofFloat(
                panelView, "translationY",
                (overlayListView ?: panelView).height.toFloat(), 0f
            )
        )
        animatorSet.addListener(ViewAnimatorListener(panelView))
        // The show animation is instant when the menu's current tool id equals the overlay tool
        // id, and takes 300 ms otherwise.
        animatorSet.duration =
            if ((stateHandler[UiStateMenu::class].toolId == "imgly_tool_overlay")) 0 else 300
        return animatorSet
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        optionsPanel = panelView.findViewById(OverlayViewIds.optionsPanel)
        slider = panelView.findViewById(OverlayViewIds.seekSlider)
        overlayListView = panelView.findViewById(ViewIds.optionList)
        blendModeListView = panelView.findViewById(OverlayViewIds.blendModeList)


        overlayAdapter = ItemAdapter().apply {
            items = (uiConfigOverlay.overlays)
            onItemClick = { item ->
                if (item is OverlayItem) {
                    applyOverlay(item)
                }
            }

            // Preselects the entry whose id equals the id of the overlay asset currently in the
            // settings.
            setSelectedItem(
                uiConfigOverlay.overlays.findById(
                    overlaySettings.overlayAsset.id
                )
            )
        }
        blendModeAdapter = ItemAdapter().apply {
            items = (uiConfigOverlay.blendModes)
            // Tapping a blend mode changes only the blend mode; the asset and intensity stay as
            // they are.
            this.onItemClick = { item ->
                if (item is BlendModeItem) {
                    overlaySettings.blendMode = (item.blendMode)
                    blendModeListView?.scrollItemToVisibleArea(item)
                    overlaySettings.updateLayer()
                }
            }
            // The first item equal to blendMode wins and stays null when none match; the cast
            // requires every blend mode entry to be a BlendModeItem.
            var selectedBlendMode: BlendModeItem? = null
            uiState@ for (uiItem in uiConfigOverlay.blendModes) {
                val blendModeItem = uiItem as BlendModeItem
                if (blendModeItem.blendMode == overlaySettings.blendMode) {
                    selectedBlendMode = blendModeItem
                    break@uiState
                }
            }
            setSelectedItem(selectedBlendMode)
        }

        overlayListView?.apply {
            adapter = overlayAdapter
            // selectedIndex comes from the preselection above, so the list opens scrolled to the
            // current overlay.
            scrollToPosition(overlayAdapter!!.selectedIndex)
        }
        blendModeListView?.apply {
            adapter = blendModeAdapter
            scrollToPosition(blendModeAdapter!!.selectedIndex)
            // Returning false leaves the touch unconsumed, so the list still scrolls. While
            // auto-hide is enabled, each touch calls the hide timer again with 2000.
            setOnTouchListener { _, _ ->
                if (autoHideEnabled) {
                    hideTimer.trigger(2000)
                }
                false
            }
        }

        slider?.apply {
            setRange(0f, 1f)
            steps = (255)
            value = (overlaySettings.intensity)
            setOnSeekBarChangeListener(this@OverlayToolPanel)
            translationY = (height.toFloat())
        }

        // The slider and options panel start out shown only when an overlay other than NONE is
        // set, and the options panel appears without delay.
        animateSlider(OverlayAsset.NONE != overlaySettings.overlayAsset)
        animateOptionsPanel(OverlayAsset.NONE != overlaySettings.overlayAsset, false)
    }


    override fun onDetached() {}

    /**
     * Its callback hides the options panel after a 300 ms start delay. It is triggered with 2000
     * after overlay taps and blend-list touches when auto-hide is on.
     */
    private val hideTimer: Smoother<Enum<*>?> = Smoother<Enum<*>?>(null).setCallback {
        this.animateOptionsPanel(
            false,
            true
        )
    }

    open fun applyOverlay(entity: OverlayItem) {
        // Resolving against the asset map can fail. In that case a long toast names the item id,
        // and nothing else changes.
        val overlayAsset =
            entity.resolve<OverlayAsset>(assetConfig.getAssetMap(OverlayAsset::class.java))

        if (overlayAsset == null) {
            Toast.makeText(
                AppContextHolder.getAppContext(),
                ("Missing asset data for " + entity.id),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The none item skips every blend mode change, so the previous blend mode stays in the
        // settings.
        if (entity.id != "imgly_overlay_none") {
            // Selecting the active overlay again cycles through the blend modes.
            if (overlayAsset.id == overlaySettings.overlayAsset.id) {
                blendModeAdapter?.let { adapter ->
                    val selectedIndex = adapter.selectedIndex + 1
                    val cyclicSelectedIndex =
                        if (selectedIndex >= adapter.itemCount) 0 else selectedIndex
                    val uiBlendModeItem = adapter.getItem(cyclicSelectedIndex)
                    if (uiBlendModeItem is BlendModeItem) {
                        overlaySettings.blendMode = uiBlendModeItem.blendMode
                    }
                }
            } else {
                // A different overlay starts with the asset's own blend mode.
                overlaySettings.blendMode = overlayAsset.blendMode
            }
        }

        overlaySettings.overlayAsset = overlayAsset
        // Each apply resets intensity to the asset's opacity, overwriting any slider value set for
        // the previous selection.
        overlaySettings.intensity = overlayAsset.opacity
        overlaySettings.updateLayer()

        overlayListView?.scrollItemToVisibleArea(entity)

        // This runs after the settings are written, so the blend list highlight and the slider
        // value show the new blend mode and intensity.
        updateBlendModeSelection()

        if ("imgly_overlay_none" == entity.id) {
            animateSlider(false)
            animateOptionsPanel(false, false)
        } else {
            animateSlider(true)
            animateOptionsPanel(true, false)
            if (autoHideEnabled) {
                hideTimer.trigger(2000)
            }
        }
    }

    /**
     * Selects the first blend mode item equal to the current blend mode, or no item if none match,
     * then scrolls to it and pushes the current intensity to the slider.
     */
    protected open fun updateBlendModeSelection() {
        val listView = blendModeListView
        val adapter = blendModeAdapter
        if (listView != null && adapter != null) {
            var selectedBlendMode: BlendModeItem? = null
            uiState@ for (uiItem in uiConfigOverlay.blendModes) {
                val blendModeItem = uiItem as BlendModeItem
                if (blendModeItem.blendMode == overlaySettings.blendMode) {
                    selectedBlendMode = blendModeItem
                    break@uiState
                }
            }
            adapter.setSelectedItem(selectedBlendMode)
            listView.smoothScrollToPosition(adapter.selectedIndex, true)
        }
        slider?.setValue(overlaySettings.intensity)
    }

    private fun animateOptionsPanel(show: Boolean, withDelay: Boolean) {
        val optionsPanel = optionsPanel ?: return
        // Cancelling the running animation and starting from the view's current alpha and
        // translation lets a new call take over mid-animation without a jump.
        optionsAnimator?.cancel()
        val animatorSet = AnimatorSet()
        // Hidden means fully transparent and moved down by the panel's own height; shown means
        // opaque at offset zero.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                optionsPanel, "alpha", optionsPanel.alpha,
                (if (show) 1 else 0).toFloat()
            ),
            ObjectAnimator.ofFloat(
                optionsPanel,
                "translationY",
                optionsPanel.translationY,
                (if (!show) optionsPanel.height else 0).toFloat()
            )
        )
        animatorSet.addListener(ViewVisibilityListener(optionsPanel))
        // The delay is used by the hide timer and gives 300 ms before the panel starts fading.
        if (withDelay) {
            animatorSet.startDelay = (300)
        }
        animatorSet.start()
        optionsAnimator = animatorSet
    }

    private fun animateSlider(show: Boolean) {
        val slider = slider ?: return
        sliderAnimator?.cancel()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(
                slider,
                "alpha",
                slider.alpha,
                (if (show) 1 else 0).toFloat()
            ),
            ObjectAnimator.ofFloat(
                slider,
                "translationY",
                slider.translationY, (if (!show) slider.height else 0).toFloat()
            )
        )
        var screenY = -1

        // For a shown slider, the screen y of its resting position is derived by removing the
        // current translation: at screen y 1800 with translationY 120, it is 1680. Hiding passes
        // -1.
        if (show) {
            val location = IntArray(2)
            slider.getLocationOnScreen(location)
            val originalY = location[1]
            screenY = (originalY - slider.translationY).toInt()
        }
        updateStageOverlapping(screenY)
        animatorSet.addListener(ViewVisibilityListener(slider))
        animatorSet.start()
        sliderAnimator = animatorSet
    }

    override fun onProgressChanged(seekSlider: SeekSlider, value: Float) {
        // Every slider move writes the intensity and updates the layer at once, not only when the
        // seek ends.
        overlaySettings.intensity = value
        overlaySettings.updateLayer()
    }

    override fun onSeekEnded(seekSlider: SeekSlider, value: Float) {
    }


    companion object {
        /**
         * A static flag shared by all panel instances. It is read at each trigger site, so
         * changing it affects later taps and touches.
         */
        @JvmField
        var autoHideEnabled: Boolean = true
    }
}
