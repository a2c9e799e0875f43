package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView

/**
 * Root of the editor layout (id rootView): holds the preview, the top bar, the tool container and
 * the progress view, and takes the overlays (confirm, message) that the activity adds at run time
 * on top of them.
 */
open class EditorRootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStateView(context, attrs, defStyleAttr) {

    /**
     * A tool was entered or left: a soft keyboard opened by the previous tool (text input) closes.
     */
    open fun onToolStackChanged() {
        val focused = findFocus() ?: return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(focused.windowToken, 0)
        focused.clearFocus()
    }
}
