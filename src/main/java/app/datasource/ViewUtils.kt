package app.datasource

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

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

    /**
     * The nearest ancestor of [view] (its parent, the parent's parent, …) that has the id [id], or
     * null when none has it.
     */
    @JvmStatic
    fun findAncestorViewById(view: View, id: Int): View? {
        var parent = view.parent
        while (parent is View) {
            if (parent.id == id) return parent
            parent = parent.parent
        }
        return null
    }

    /**
     * Closes the soft keyboard of the window [view] is shown in; does nothing when the view is not
     * attached to a window.
     */
    @JvmStatic
    fun hideKeyboard(view: View) {
        val token = view.windowToken ?: return
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(token, 0)
    }
}
