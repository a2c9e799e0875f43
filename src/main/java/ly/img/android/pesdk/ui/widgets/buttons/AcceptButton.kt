package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * The accept button of the top bar: in a tool it accepts the tool, on the main menu it saves
 * (exports) the edit.
 */
open class AcceptButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MenuButton(context, attrs, defStyleAttr) {

    override fun onClick(menuState: UiStateMenu) {
        if (menuState.isRootLevel()) menuState.onSaveClicked() else menuState.onAcceptClicked()
    }
}
