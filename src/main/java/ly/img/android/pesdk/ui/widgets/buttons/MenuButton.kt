package ly.img.android.pesdk.ui.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu

/**
 * A top-bar button bound to the tool stack: registered with the editor state while attached, a
 * click goes to [onClick] with the menu state.
 */
abstract class MenuButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    Button(context, attrs, defStyleAttr) {

    protected val stateHandler: StateHandler by lazy { StateHandler.findInViewContext(getContext()) }

    protected val menuState: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }

    init {
        setOnClickListener { onClick(menuState) }
    }

    protected abstract fun onClick(menuState: UiStateMenu)

    /** Matches the button to the tool shown now. */
    open fun refresh() {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler.registerCallback(this)
    }

    override fun onDetachedFromWindow() {
        stateHandler.unregisterCallback(this)
        super.onDetachedFromWindow()
    }
}
