package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.pesdk.R
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/**
 * A folder of a list (filter categories): its thumbnail and name. A tap selects it and tells the
 * panel, which opens or closes the folder.
 */
@Keep
open class FolderViewHolder @Keep constructor(v: View) :
    ItemAdapter.ItemViewHolder<FolderItem<*>, Void>(v), View.OnClickListener {

    private val contentHolder: View = v.findViewById<View>(R.id.contentHolder).apply {
        setOnClickListener(this@FolderViewHolder)
    }
    private val labelView: TextView? = v.findViewById(R.id.label)
    private val imageView: ImageSourceView? = v.findViewById(R.id.image)

    override fun bindData(data: FolderItem<*>) {
        labelView?.text = data.name
        data.thumbnailSource.let { if (it != null) imageView?.setImageSource(it) else imageView?.setImageDrawable(null) }
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(isSelected: Boolean) {
        contentHolder.isSelected = isSelected
    }
}
