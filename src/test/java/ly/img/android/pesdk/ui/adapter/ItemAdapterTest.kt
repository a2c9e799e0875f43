/*
 * Drives ItemAdapter on a real RecyclerView laid out at 1000x1000 px, with a minimal PanelItem
 * subclass shown in a plain platform row. The first test records the adapter's data-observer
 * callbacks while an observed ItemList is changed, replaced and cleared, and counts the rows left
 * after each relayout. The second clicks rows and checks the listener, the selected item and
 * index, and each row's selected flag. The third rebinds a thumbnail row to an entry without a
 * thumbnail and checks that the reused ImageView is emptied.
 */
package ly.img.android.pesdk.ui.adapter

import android.content.ContextWrapper
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ObviLixItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder
import ly.img.android.pesdk.utils.ItemList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.events.StateHandlerProvider

@RunWith(RobolectricTestRunner::class)
class ItemAdapterTest {

    /** An option in a plain platform row; odd ids cannot be selected. */
    class Option(id: Int) : PanelItem(id, "option $id", null) {
        override val layout: Int get() = android.R.layout.simple_list_item_1
        override val viewHolderClass: Class<out ItemAdapter.ItemViewHolder<*, *>> get() = DefaultViewHolder::class.java
        override val isSelectable: Boolean get() = id % 2 == 0
        override fun describeContents() = 0
        /**
         * Writes only what PanelItem itself parcels; Option has no fields of its own to add.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = super.writeToParcel(dest, flags)
    }

    /**
     * The rows' context also provides a StateHandler, so code that asks the context for a
     * StateHandlerProvider finds one, backed by a fresh handler.
     */
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = StateHandler(RuntimeEnvironment.getApplication())
    }

    /**
     * Attaches the list to a parent and lays it out at exactly 1000x1000 so rows are created and
     * bound at once; all five single-line rows fit in that height, so childCount matches the item
     * count.
     */
    private fun listOn(adapter: ItemAdapter) = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        FrameLayout(context).addView(this)
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 1000)
    }

    private fun relayout(view: RecyclerView) {
        // Idling first lets any work queued on the main looper run before the new measure and
        // layout pass.
        shadowOf(Looper.getMainLooper()).idle()
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 1000)
    }

    @Test
    fun listEventsBecomeNotificationsWithCountsFromTheRange() {
        val items = ItemList<Option>((0 until 5).map { Option(it) })
        val adapter = ItemAdapter().apply { setData(items) }
        val view = listOn(adapter)
        val ranges = ArrayList<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { ranges += "changed $positionStart+$itemCount" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { ranges += "removed $positionStart+$itemCount" }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { ranges += "inserted $positionStart+$itemCount" }
        })
        assertEquals(5, view.childCount)

        // An identity replaceAll still reports all five as changed (0+5); adding at the end
        // reports one insert at 5; clearing subList(1, 3) drops items 1 and 2, reported as 1+2.
        items.replaceAll { it }
        items.add(Option(8))
        items.subList(1, 3).clear()
        assertEquals(listOf("changed 0+5", "inserted 5+1", "removed 1+2"), ranges)
        relayout(view)
        // Options 0, 3, 4 and 8 remain, so four rows.
        assertEquals(4, view.childCount)

        // clear tells only the removal to come, so the rows must leave with it
        items.clear()
        relayout(view)
        // The four items left are reported as one removal starting at 0.
        assertEquals("removed 0+4", ranges.last())
        assertEquals(0, view.childCount)

        // a list set in place of the observed one is no longer followed
        adapter.setData(ArrayList(listOf(Option(0))))
        items.add(Option(2))
        // The new plain list holds one item, and the later add to items does not reach the
        // adapter.
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun aClickSelectsSelectableItemsAndAlwaysTellsTheListener() {
        val items = ItemList<Option>((0 until 3).map { Option(it) })
        val clicked = ArrayList<Int>()
        val adapter = ItemAdapter().apply {
            setData(items)
            // The listener receives the clicked Option, recorded here by id.
            setItemClickListener(ItemAdapter.ItemClickListener<Option> { clicked += it.id })
        }
        val view = listOn(adapter)

        // Option(2) has an even id, so the click selects it and marks its row.
        view.getChildAt(2).performClick()
        assertSame(items[2], adapter.selectedItem)
        assertEquals(true, view.getChildAt(2).isSelected)

        view.getChildAt(1).performClick()
        // Option(1) is odd: the listener still hears it, but the selection stays at index 2.
        assertEquals(listOf(2, 1), clicked)
        assertEquals(2, adapter.selectedIndex)

        view.getChildAt(0).performClick()
        // Selecting index 0 unmarks the old row, so just one row shows as selected.
        assertEquals(false, view.getChildAt(2).isSelected)
        assertEquals(true, view.getChildAt(0).isSelected)

        // A null selection clears both the adapter's item and the row's flag.
        adapter.setSelection(null)
        assertNull(adapter.selectedItem)
        assertEquals(false, view.getChildAt(0).isSelected)
    }

    @Test
    fun aRowReboundToAnItemWithoutThumbnailShowsNoImage() {
        // a text design row reused for an entry without a thumbnail no longer shows the old thumbnail
        val adapter = ItemAdapter().apply { setData(listOf(ObviLixItem("a", android.R.string.ok, ImageSource.create(R.drawable.imgly_icon_wait)))) }
        val view = listOn(adapter)
        val image = view.getChildAt(0).findViewById<ImageView>(R.id.image)
        assertNotNull(image.drawable)
        // The new data uses the same kind of row but has no thumbnail source.
        adapter.setData(listOf(ObviLixItem("b", android.R.string.ok, null)))
        relayout(view)
        // The same ImageView shows the view holder was rebound rather than recreated, so the empty
        // drawable comes from binding the new entry.
        assertSame(image, view.getChildAt(0).findViewById<ImageView>(R.id.image))
        assertNull(image.drawable)
    }
}
