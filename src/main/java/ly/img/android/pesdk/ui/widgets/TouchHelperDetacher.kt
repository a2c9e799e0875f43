/*
 * Detaches an ItemTouchHelper by attaching it to a null RecyclerView.
 */
package ly.img.android.pesdk.ui.widgets

import androidx.recyclerview.widget.ItemTouchHelper

internal object TouchHelperDetacher : (ItemTouchHelper) -> Unit {
  override fun invoke(p1: ItemTouchHelper) {
    p1.attachToRecyclerView(null)
  }
}
