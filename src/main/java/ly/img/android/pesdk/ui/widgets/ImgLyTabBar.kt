/*
 * A tab strip that inflates its layout into itself. Once a TabPagerView is assigned, it fills the
 * HorizontalListView with that pager's page titles and links taps to pages.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.AbstractView
import ly.img.android.pesdk.ui.activity.ActivityUtils
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.utils.ItemList
import resources.LayoutIds
import resources.ViewIds

open class ImgLyTabBar @JvmOverloads constructor(
        context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractView(context, set, defStyleAttr) {

    /**
     * Inflation happens in this initializer so the tabList lookup on the next property, which runs
     * afterwards, finds the inflated list.
     */
    private val inflater = ActivityUtils.createInflater(context, defStyleAttr)
            .apply { inflate(LayoutIds.tab_bar, this@ImgLyTabBar) }
    private val tabList = findViewById<HorizontalListView>(ViewIds.tabList)

    var tabContentHolder: TabPagerView? = null
        set(value) {
            field = value
            rebuildAdapter()
        }

    private fun rebuildAdapter() {
        val tabContentHolder = tabContentHolder ?: return
        val adapter = ItemAdapter()
        adapter.setData(ItemList(tabContentHolder.pageTitles))
        // A tapped title selects the page at that title's index.
        adapter.setOnItemClickListener { tabContentHolder.page = adapter.getEntityIndex(it) }
        // The first title starts selected, or null when there are no titles.
        adapter.setSelection(tabContentHolder.pageTitles.getOrNull(0))
        tabList.setAdapter(adapter)
    }
}
