/*
 * Presents a raw list as a read-only list of wrapper objects. Indices below the raw size are
 * wrapped on demand by wrapperFactory and cached per raw item. Indices at or above the raw size
 * read from extra items built at construction. Size, search, iteration and sub-lists all go
 * through get and size. Listener calls go to the raw list only when it is observable.
 */
package editor

import java.util.WeakHashMap

import ly.img.android.pesdk.utils.ItemList
import ly.img.android.pesdk.utils.ObservableList

// Read-only view that wraps the raw items lazily and appends [offset] extra items after them.
open class ReadOnlyWrapperList<RawType, WrapperType> : List<WrapperType>, ObservableList {
    private val rawList: List<RawType>
    private val wrappedItems: MutableList<WrapperType>
    /**
     * Keys are held weakly and matched by equals, so equal raw items share one wrapper.
     */
    private val wrapperCache: WeakHashMap<RawType, WrapperType>
    val wrapperFactory: (RawType) -> WrapperType
    /**
     * Number of extra items counted after the raw items in size.
     */
    private val offset: Int

    constructor(list: List<RawType>, offsetItemCreator: ((Int) -> WrapperType)?, offset: Int, wrap: (RawType) -> WrapperType) {
        wrapperCache = WeakHashMap()
        rawList = list
        this.wrapperFactory = wrap
        // A creator is called once for each index from 0 until offset to build the extra items up
        // front; for example, offset 2 yields creator(0) and creator(1).
        wrappedItems = if (offsetItemCreator == null) mutableListOf<WrapperType>() else MutableList(offset, offsetItemCreator)
        this.offset = offset
    }

    /**
     * Returns the cached wrapper, or builds and caches one on a miss; index is not used. A null
     * factory result reads as a miss again, so the factory reruns next time.
     */
    private fun wrapRaw(index: Int, item: RawType): WrapperType {
        var wrapper: WrapperType? = wrapperCache.get(item)
        if (wrapper == null) {
            wrapper = wrapperFactory.invoke(item)
            this.wrapperCache[item] = wrapper
        }
        return wrapper as WrapperType
    }

    /**
     * Both hooks only forward to the raw list when it is an ObservableList; otherwise they do nothing.
     */
    override fun removeListener(callback: ItemList.Listener) {
        (rawList as? ObservableList)?.removeListener(callback)
    }

    /**
     * The size property reads this, so a subclass override changes every index-based method.
     */
    open fun getTotalSize(): Int {
        return rawList.size + offset
    }

    /**
     * Linear scan through indexOf, which wraps and caches each raw item it passes.
     */
    override fun contains(element: WrapperType): Boolean {
        return indexOf(element) != -1
    }

    override fun containsAll(elements: Collection<WrapperType>): Boolean {
        for (element in elements) {
            if (!this.contains(element)) {
                return false
            }
        }
        return true
    }

    // Indices past the raw list address the extra items.
    override operator fun get(index: Int): WrapperType {
        // Example: with 3 raw items and offset 2, index 4 reads wrappedItems[1].
        return if (index >= 0 && index <= rawList.size - 1) {
            wrapRaw(index, rawList[index])
        } else {
            wrappedItems[index - rawList.size]
        }
    }

    override fun iterator(): ListIterator<WrapperType> {
        return listIterator()
    }

    override fun indexOf(element: WrapperType): Int {
        for (i in 0 until this.size) {
            if (this[i] == element) {
                return i
            }
        }

        return -1
    }

    override fun isEmpty(): Boolean {
        return size < 1
    }

    override fun lastIndexOf(element: WrapperType): Int {
        for (i in this.size - 1 downTo 0) {
            if (this[i] == element) {
                return i
            }
        }

        return -1
    }

    override fun listIterator(): ListIterator<WrapperType> {
        return listIterator(0)
    }

    /**
     * hasNext rereads size on each call, so iteration follows the raw list's current length.
     */
    override fun listIterator(index: Int): ListIterator<WrapperType> {
        return object : ListIterator<WrapperType> {
            private var position = index

            override fun hasNext(): Boolean {
                return this@ReadOnlyWrapperList.size > this.position
            }

            override fun hasPrevious(): Boolean {
                return this.position > 0
            }

            override fun next(): WrapperType {
                return this@ReadOnlyWrapperList[this.position++]
            }

            override fun nextIndex(): Int {
                return this.position
            }

            override fun previous(): WrapperType {
                return this@ReadOnlyWrapperList[--this.position]
            }

            override fun previousIndex(): Int {
                return this.position - 1
            }
        }
    }

    override fun addListener(callback: ItemList.Listener) {
        (rawList as? ObservableList)?.addListener(callback)
    }

    override val size: Int
        get() = getTotalSize()

    /**
     * Returns a copy rather than a view, with toIndex exclusive: 1 to 3 copies items 1 and 2.
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<WrapperType> {
        val subCount = toIndex - fromIndex
        val list: MutableList<WrapperType> = ArrayList(subCount)

        for (i in 0 until subCount) {
            list.add(this[fromIndex + i])
        }

        return list
    }
}
