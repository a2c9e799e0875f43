package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.segmentation.BackgroundRemover

/**
 * Whether the background remover can take the editor's source (the main menu shows its switch
 * only then). Checked when attached, once the source is known, and by [checkSupport].
 *
 * Events: "BackgroundRemovalState.IS_SUPPORTED" or "BackgroundRemovalState.IS_UNSUPPORTED" after
 * each check.
 */
class BackgroundRemovalState : ImglyState() {

    /** The result of the last check; false before any. */
    var isSupported: Boolean = false
        private set

    override fun onAttached(stateHandler: StateHandler) {
        if (getStateModel(LoadState::class.java).getSourceType() != LoadState.SourceType.UNKNOWN) {
            checkSupport()
        }
    }

    /** Asks the remover whether it takes the loaded source and fires the matching event. */
    fun checkSupport() {
        val sourceType = getStateModel(LoadState::class.java).getSourceType()
        isSupported = BackgroundRemover.isAvailableFor(sourceType == LoadState.SourceType.IMAGE)
        notifyStateChanged(if (isSupported) IS_SUPPORTED else IS_UNSUPPORTED)
    }

    companion object {
        const val IS_SUPPORTED = "BackgroundRemovalState.IS_SUPPORTED"
        const val IS_UNSUPPORTED = "BackgroundRemovalState.IS_UNSUPPORTED"
    }
}
