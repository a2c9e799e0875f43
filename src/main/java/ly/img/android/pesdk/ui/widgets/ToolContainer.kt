package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel

/**
 * Holds the views of the tools on the tool stack (UiStateMenu), the current one on top. A tool that
 * comes onto the stack gets its panel layout inflated here and is attached to it; a tool that
 * leaves the stack takes its view away itself when it is detached (with its exit animation).
 */
open class ToolContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStateView(context, attrs, defStyleAttr) {

    private val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }

    /**
     * Attaches every panel of the tool stack that has no view yet, from the bottom up.
     */
    open fun syncWithToolStack() {
        for (entry in menuState.getToolStack().toList()) {
            val panel: AbstractToolPanel = entry.toolPanel
            if (panel.isAttached()) continue
            // The panel inflates its layout here, adds it, registers itself and starts its show
            // animation.
            panel.attach(context, this)
        }
    }
}
