package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.audio.Font
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.panels.item.FontItem

/**
 * A font of the text tool's font lists: [Font.previewText] (the text being edited) drawn in the
 * font the item names. A tap selects it and tells the panel.
 */
@Keep
open class FontViewHolder @Keep constructor(v: View) :
    ItemAdapter.ItemViewHolder<FontItem, Void>(v), View.OnClickListener {

    private val contentHolder: View = v.findViewById<View>(R.id.contentHolder).apply {
        setOnClickListener(this@FontViewHolder)
    }
    private val labelView: TextView? = v.findViewById(R.id.label)

    override fun bindData(data: FontItem) {
        val label = labelView ?: return
        label.text = Font.previewText
        val font = try {
            data.resolve(StateHandler.findInViewContext(itemView.context).getStateModel(AssetConfig::class.java).getAssetMap(Font::class.java))
        } catch (e: StateHandler.StateManagerException) {
            null
        }
        label.typeface = (font ?: Font.SYSTEM_FONT).typeface
        label.contentDescription = data.name
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(isSelected: Boolean) {
        contentHolder.isSelected = isSelected
    }
}
