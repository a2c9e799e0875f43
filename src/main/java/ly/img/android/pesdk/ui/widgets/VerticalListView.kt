package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.ui.adapter.ItemAdapter

/**
 * A [HorizontalListView] that lays its items out from top to bottom; an [ItemAdapter] set on it
 * uses the layouts of vertical lists.
 */
open class VerticalListView @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyle: Int = 0
) : HorizontalListView(context, set, defStyle) {

    init {
        (layoutManager as? LinearLayoutManager)?.orientation = RecyclerView.VERTICAL
    }

    override fun setAdapter(adapter: ItemAdapter?) {
        adapter?.setUseVerticalLayout(true)
        super.setAdapter(adapter)
    }
}
