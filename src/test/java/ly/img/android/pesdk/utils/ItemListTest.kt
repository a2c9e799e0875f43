/*
 * Tests ItemList's listener events, DataSourceArrayList's neighbour links, reading lists back from
 * a Parcel, and ReadOnlyWrapperList's forwarding of listener registration. RecordingListener turns
 * every callback into one string holding the event name, its positions and the list content at
 * call time. So one equality assertion checks both the order of the events and whether each one
 * fires before or after its change. Robolectric supplies a working android.os.Parcel.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import editor.ReadOnlyWrapperList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Records each event as "name(args)", with the list content at the time of the event. */
class RecordingListener : ItemList.Listener {
    /**
     * Events in call order; each one carries a snapshot of the list as it stood when the callback
     * ran.
     */
    val events = mutableListOf<String>()
    override fun onItemChanged(data: List<*>, index: Int) { events += "changed($index)$data" }
    override fun onItemRangeChanged(data: List<*>, start: Int, end: Int) { events += "rangeChanged($start,$end)$data" }
    override fun onListChanged(data: List<*>) { events += "listChanged$data" }
    override fun onItemAdded(data: List<*>, index: Int) { events += "added($index)$data" }
    override fun onItemRemoved(data: List<*>, index: Int) { events += "removed($index)$data" }
    override fun onItemMoved(data: List<*>, fromPosition: Int, toPosition: Int) { events += "moved($fromPosition,$toPosition)$data" }
    /**
     * The removing callbacks see the list before the item goes, while removed sees it after; the
     * expected strings rely on that difference.
     */
    override fun onItemRemoving(data: List<*>, index: Int) { events += "removing($index)$data" }
    override fun onItemRangeRemoving(data: List<*>, start: Int, end: Int) { events += "rangeRemoving($start,$end)$data" }
}

@RunWith(RobolectricTestRunner::class)
class ItemListTest {

    @Test
    fun changesArriveInOrderWithTheirPositions() {
        val list = ItemList(listOf("a", "b"))
        val listener = RecordingListener()
        list.addListener(listener)

        // Trace from [a, b]: add(1, "x") gives [a, x, b]. Both addAll events already show c and d
        // in place, so the whole batch is inserted before the first added event.
        list.add(1, "x")
        list.addAll(listOf("c", "d"))
        list[0] = "A"
        // Removing x sends removing(1) while x is still present, then removed(1) once it is gone.
        list.remove("x")
        // Moving index 0 to 2 turns [A, b, c, d] into [b, c, A, d].
        list.move(0, 2)
        // The expected events remove d at index 3 before b at index 0, one removing/removed pair
        // per item.
        list.removeAll(listOf("b", "d"))
        // setAll sends a single listChanged with the new content and no per-item events. clear
        // sends rangeRemoving(0,2) while p and q are still present, with no removed event after
        // it.
        list.setAll(listOf("p", "q"))
        list.clear()

        assertEquals(
            listOf(
                "added(1)[a, x, b]",
                "added(3)[a, x, b, c, d]", "added(4)[a, x, b, c, d]",
                "changed(0)[A, x, b, c, d]",
                "removing(1)[A, x, b, c, d]", "removed(1)[A, b, c, d]",
                "moved(0,2)[b, c, A, d]",
                "removing(3)[b, c, A, d]", "removed(3)[b, c, A]",
                "removing(0)[b, c, A]", "removed(0)[c, A]",
                "listChanged[p, q]",
                "rangeRemoving(0,2)[p, q]",
            ),
            listener.events
        )

        list.removeListener(listener)
        list.add("z")
        // The 13 events above stay 13, so add("z") after removeListener reached no listener.
        assertEquals(13, listener.events.size)
    }

    @Test
    fun aRangeIsGivenByItsStartAndEndIndexAsItsListenersReadIt() {
        val list = ItemList(listOf("a", "b", "c", "d", "e"))
        val listener = RecordingListener()
        list.addListener(listener)
        // the panels select "from until to" and the adapter notifies end - start items
        list.subList(2, 4).clear()
        // subList(2, 4) covers c and d, and the event reports 2 and 4 with the list still whole,
        // so end - start gives 2 items.
        assertEquals(listOf("rangeRemoving(2,4)[a, b, c, d, e]"), listener.events)
    }

    @Test
    fun linkedListTellsItemsTheirNeighboursAndUnlinksRemovedOnes() {
        // Records whatever neighbours the list hands to setPrev and setNext.
        class Part(val name: String) : DataSourceArrayList.Item<Part> {
            var before: Part? = null
            var after: Part? = null
            override fun setPrev(item: Part?) { before = item }
            override fun setNext(item: Part?) { after = item }
        }
        val a = Part("a"); val b = Part("b"); val c = Part("c")
        // Constructed with true, which the parcel test below reads back as isLinked.
        val list = DataSourceArrayList<Part>(true)
        list.addAll(listOf(a, b, c))
        list.remove(b)
        // After the remove and re-insert, the order is b, a, c; the assertions check each item's
        // links against that order, with null at both ends.
        list.add(0, b)

        assertNull(b.before); assertSame(a, b.after)
        assertSame(b, a.before); assertSame(c, a.after)
        assertSame(a, c.before); assertNull(c.after)

        list.remove(c)
        // Removing c clears both of its links and also a.after, since a is now last.
        assertNull(c.before); assertNull(c.after); assertNull(a.after)
    }

    @Test
    fun parcelFormsReadTheWriteListFormat() {
        // Parcel is sequential, so the reads below must follow the write order (null list, plain
        // list, linked list); setDataPosition(0) rewinds to the start before reading.
        val parcel = Parcel.obtain()
        parcel.writeList(null)
        parcel.writeList(listOf("a", "b"))
        parcel.writeParcelable(DataSourceArrayList<String>(true).apply { add("c") }, 0)
        parcel.setDataPosition(0)

        // A list written as null reads back as null; fromParcel then reads the next list in the
        // stream.
        assertNull(ItemList.readFromParcel<String>(parcel, null))
        assertEquals(listOf("a", "b"), ItemList.fromParcel<String>(parcel, null))
        // The Parcelable round trip keeps both the contents and the linked flag.
        val linked = parcel.readParcelable<DataSourceArrayList<String>>(javaClass.classLoader)!!
        assertEquals(listOf("c"), linked)
        assertEquals(true, linked.isLinked)
        parcel.recycle()
    }

    @Test
    fun readOnlyWrapperForwardsRegistrationAndRemovalToTheRawList() {
        val raw = ItemList(listOf(1, 2))
        // Wraps raw with a mapping from Int to String; the listener is registered only on the
        // wrapper.
        val wrapper = ReadOnlyWrapperList<Int, String>(raw, null, 0) { it.toString() }
        val listener = RecordingListener()

        wrapper.addListener(listener)
        raw.add(3)
        wrapper.removeListener(listener)
        raw.add(4)

        // Only raw.add(3) reached the listener. add(4) came after removeListener on the wrapper,
        // so removal also reached the raw list.
        assertEquals(listOf("added(2)[1, 2, 3]"), listener.events)
    }
}
