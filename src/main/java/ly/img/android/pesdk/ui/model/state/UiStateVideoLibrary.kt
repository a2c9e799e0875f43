/*
 * Holds the video library category index shown in the UI.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * Contains the [selectedCategory] to show on UI.
 */
class UiStateVideoLibrary : ImglyState() {
    /**
     * Starts at -1. Every assignment raises SELECTED_CATEGORY_CHANGED, even if the value is
     * unchanged.
     */
    var selectedCategory: Int = -1
        set(value) {
            field = value
            notifyKeyChanged(SELECTED_CATEGORY_CHANGED)
        }


    companion object {

        const val SELECTED_CATEGORY_CHANGED = "UiStateVideoLibrary..SELECTED_CATEGORY_CHANGED"
    }
}
