package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.views.abstracts.AbstractStateView

/**
 * Covers the editor while an export runs (ProgressState shown), with a spinner; it takes the
 * touches meanwhile, so no tool can be used.
 */
open class ProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStateView(context, attrs, defStyleAttr) {

    private val progressState: ProgressState by lazy { stateHandler.getStateModel(ProgressState::class.java) }

    init {
        if (childCount == 0) {
            addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        isClickable = true
        visibility = View.GONE
    }

    /** Shown while the progress state runs, gone otherwise. */
    open fun update() {
        visibility = if (progressState.isRunning) View.VISIBLE else View.GONE
    }
}
