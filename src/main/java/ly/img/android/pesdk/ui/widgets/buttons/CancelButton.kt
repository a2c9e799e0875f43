package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * The cancel button of the top bar: in a tool it cancels the tool (hidden where the tool cannot be
 * cancelled), on the main menu it closes the editor.
 */
open class CancelButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MenuButton(context, attrs, defStyleAttr) {

    override fun onClick(menuState: UiStateMenu) {
        if (menuState.isRootLevel()) menuState.onCloseClicked() else menuState.onCancelClicked()
    }

    override fun refresh() {
        visibility = if (menuState.isRootLevel() || menuState.currentPanel.isCancelable) View.VISIBLE else View.INVISIBLE
    }
}
