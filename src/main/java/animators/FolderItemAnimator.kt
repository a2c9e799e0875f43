package animators

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator of the lists with folders: the items of an opening folder grow out of the folder
 * from its side while they fade in; moves slide as in [DefaultItemAnimator].
 */
open class FolderItemAnimator : DefaultItemAnimator() {

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        view.pivotX = 0f
        view.scaleX = 0f
        if (!super.animateAdd(holder)) {
            view.scaleX = 1f
            return false
        }
        view.animate().scaleX(1f)
        return true
    }

    override fun endAnimation(holder: RecyclerView.ViewHolder) {
        super.endAnimation(holder)
        holder.itemView.scaleX = 1f
    }

    override fun onAddFinished(item: RecyclerView.ViewHolder) {
        super.onAddFinished(item)
        item.itemView.scaleX = 1f
    }
}
