package androidx.recyclerview.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerViewTest {

    private class Holder(view: TextView) : RecyclerView.ViewHolder(view)

    private class TextAdapter(val items: MutableList<String>) : RecyclerView.Adapter<Holder>() {
        val binds = mutableListOf<Int>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(100, 50) })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            binds += position
            (holder.itemView as TextView).text = items[position]
        }

        override fun getItemCount() = items.size
    }

    private val context = RuntimeEnvironment.getApplication()

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 50)
    }

    private fun texts(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun showsOneChildPerItemAndRebindsOnNotify() {
        val adapter = TextAdapter(mutableListOf("a", "b", "c", "d", "e"))
        val list = RecyclerView(context)
        val manager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        list.layoutManager = manager
        list.adapter = adapter
        assertEquals(-1, manager.findFirstVisibleItemPosition())

        layOut(list)
        assertEquals(listOf("a", "b", "c", "d", "e"), texts(list))
        assertEquals(listOf(0, 100, 200, 300, 400), (0 until 5).map { list.getChildAt(it).left })
        assertEquals(2, manager.findLastCompletelyVisibleItemPosition())

        adapter.binds.clear()
        adapter.items[1] = "B"
        adapter.notifyItemChanged(1)
        layOut(list)
        assertEquals(listOf(1), adapter.binds)
        assertEquals(listOf("a", "B", "c", "d", "e"), texts(list))

        adapter.items.removeAt(0)
        adapter.items[3] = "E"
        adapter.notifyDataSetChanged()
        layOut(list)
        assertEquals(listOf("B", "c", "d", "E"), texts(list))
    }

    @Test
    fun insertRemoveAndMoveKeepAdapterPositions() {
        val adapter = TextAdapter(mutableListOf("a", "b", "c"))
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        layOut(list)
        val holderOfC = (0 until 3).map { list.getChildAt(it) }.let { it[2] }

        adapter.items.add(0, "z")
        adapter.notifyItemInserted(0)
        adapter.items.removeAt(2)
        adapter.notifyItemRemoved(2)
        adapter.items.add(0, adapter.items.removeAt(2))
        adapter.notifyItemMoved(2, 0)
        layOut(list)

        assertEquals(listOf("c", "z", "a"), texts(list))
        assertEquals(holderOfC, list.getChildAt(0))
    }

    @Test
    fun scrollToPositionWithOffsetStopsAtTheEnd() {
        val list = RecyclerView(context)
        val manager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        list.layoutManager = manager
        list.adapter = TextAdapter(mutableListOf("a", "b", "c", "d", "e"))
        layOut(list)

        // Item 3 would start at 0, but only 200 px of the 500 px row are beyond the 300 px view.
        manager.scrollToPositionWithOffset(3, 0)
        layOut(list)
        assertEquals(100, list.getChildAt(3).left)
        assertEquals(2, manager.findFirstVisibleItemPosition())

        list.scrollBy(-150, 0)
        assertEquals(-50, list.getChildAt(0).left)
    }
}
