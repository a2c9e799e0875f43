package app.datasource

import android.view.View
import android.view.ViewGroup

/**
 * Helpers for views.
 */
object ViewUtils {

    /**
     * Runs [action] on each direct child of this view; a view that is no ViewGroup has none.
     */
    inline fun View.forEachChildView(action: (View) -> Unit) {
        if (this is ViewGroup) {
            for (i in 0 until childCount) {
                action(getChildAt(i))
            }
        }
    }
}
