/*
 * Tracks the selected sticker category, starting at 0, and sends a named state-change event each
 * time the setter runs, even if the value is unchanged.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;

public class UiStateSticker extends ImglyState {

    private int selectedCategory = 0;

    public int getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(int selectedCategory) {
        this.selectedCategory = selectedCategory;
        notifyStateChanged("UiStateSticker.SELECTED_CATEGORY_CHANGED");
    }

}
