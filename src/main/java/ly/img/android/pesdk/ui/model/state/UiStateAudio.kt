/*
 * Tracks the selected audio category and its index as plain ImglyState fields.
 */
package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem as f_2

class UiStateAudio : ImglyState() {

    var selectedCategory: f_2? = null

    var selectedCategoryIndex: Int = 0
        set(value) {
            field = value
            h("UiStateAudio..SELECTED_CATEGORY_CHANGED")
        }
}
