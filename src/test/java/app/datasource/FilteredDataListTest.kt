/*
 * Tests the filtered view over an ItemList and the id lookups of DataSourceIdItemList. The first
 * test applies each kind of source change and checks that the listener sees only changes to
 * visible items, with indexes counted in the filtered list.
 */
package app.datasource

import ly.img.android.pesdk.utils.ItemList
import ly.img.android.pesdk.utils.RecordingListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilteredDataListTest {

    class Item(private val id: String, private val children: List<Item> = emptyList()) {
        fun getId() = id
        fun getItems() = children
        override fun toString() = id
    }

    @Test
    fun sourceChangesReachTheFilteredListAtFilteredPositions() {
        val source = ItemList(listOf("a1", "b1", "a2", "b2"))
        val filtered = FilteredDataList<String>()
        filtered.setSourceList(source)
        filtered.setFilter { it.startsWith("a") }
        // The source [a1, b1, a2, b2], filtered by the a prefix, leaves a1 at index 0 and a2 at
        // index 1.
        assertEquals(listOf("a1", "a2"), filtered)

        val listener = RecordingListener()
        filtered.addListener(listener)
        source.add(3, "a3")      // source [a1, b1, a2, a3, b2]
        source.add("b3")         // filtered out: no event
        // a3 moves from filtered index 2 to index 0, since only visible items count toward the
        // index.
        source.move(3, 0)        // source [a3, a1, b1, a2, b2, b3]
        source[2] = "a4"         // b1 becomes visible
        source[0] = "b4"         // a3 becomes hidden
        source.remove("a2")
        source.removeAt(0)       // b4 was hidden: no event
        source.setAll(listOf("a9", "b9"))

        // Each event shows the filtered list at the moment it fired: removing shows it before the
        // item leaves, removed shows it after, so each visible removal gives a pair.
        assertEquals(
            listOf(
                "added(2)[a1, a2, a3]",
                "moved(2,0)[a3, a1, a2]",
                "added(2)[a3, a1, a4, a2]",
                "removing(0)[a3, a1, a4, a2]", "removed(0)[a1, a4, a2]",
                "removing(2)[a1, a4, a2]", "removed(2)[a1, a4]",
                "listChanged[a9]",
            ),
            listener.events
        )
        assertEquals(listOf("a9"), filtered)
    }

    @Test
    fun idLookupFindsDirectAndNestedItems() {
        val nested = Item("inner")
        val list = DataSourceIdItemList(listOf(Item("top"), Item("folder", listOf(nested))))

        assertEquals("top", list.findById("top")?.getId())
        // findById searches the top level only; the folder's child is found only by the recursive
        // lookup with true.
        assertNull(list.findById("inner"))
        assertSame(nested, list.findByIdRecursive("inner", true))
        assertNull(list.findByIdRecursive("inner", false))
    }
}
