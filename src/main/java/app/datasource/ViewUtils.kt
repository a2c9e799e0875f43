package app.datasource

import android.content.Context
import android.graphics.Rect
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

    /**
     * The part of the screen the window of [view] shows uncovered (the soft keyboard and the system
     * bars taken off), in screen coordinates. The rect comes from [app.geometry.RectPool]; hand it
     * back with `RectPool.recycleRect` when done.
     */
    @JvmStatic
    fun getVisibleScreenRect(view: View): Rect {
        val rect = app.geometry.RectPool.obtainEmpty()
        view.getWindowVisibleDisplayFrame(rect)
        return rect
    }

    /**
     * The top edge of [view] on the screen, in pixels, without its translation.
     */
    @JvmStatic
    fun getViewTopOnScreen(view: View): Float {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[1] - view.translationY
    }
}
