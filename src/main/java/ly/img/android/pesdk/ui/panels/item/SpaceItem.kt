/*
 * Fixed-size gaps for item lists. A SpaceItem holds a size in density-independent units and
 * reports it in pixels; it is not selectable and uses the space-fill view holder. layoutGroups
 * fills an ItemList from groups of thumbnails, pads shorter groups to the length of the longest
 * one, and puts a WeightedSpaceItem between groups.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.utils.ColorUtils
import app.context.AppContextHolder
import items.LayoutIds
import kotlin.math.max
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import ly.img.android.pesdk.utils.ItemList

/**
 * Should be used in an [ItemList] to allocate free space between two [ThumbnailItem].
 */
open class SpaceItem : PanelItem {
    private val density = AppContextHolder.getAppResources().displayMetrics.density
    private var rawSize = 1

    override val layout: Int get() = LayoutIds.spaceItem
    override val viewHolderClass: Class<out ItemAdapter.ItemViewHolder<*, *>>
        get() = SpaceFillViewHolder::class.java
    override val isSelectable: Boolean
        get() = false

    open val size: Int
        get() = ColorUtils.roundToInt(rawSize * density)

    override fun hashCode(): Int {
        var result = rawSize
        result = 31 * result + density.hashCode()
        return result
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        rawSize = parcel.readInt()
    }

    /**
     * Creates an instance of SpaceItem
     *
     * @param size The size
     */
    constructor(size: Int = defaultSize) : super(-1) {
        this.rawSize = size
    }

    /**
     * Identity equality, so two items of equal size are still distinct entries.
     */
    override fun equals(other: Any?): Boolean = this === other

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(rawSize)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(source: Parcel): SpaceItem {
                return SpaceItem(source)
            }

            override fun newArray(size: Int): Array<SpaceItem?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        var defaultSize = 48

        /**
         * Splits the groups into the ItemList and adds SpaceItems
         * @param size Size to use for SpaceItems
         * @param list The output ItemList
         * @param groups The array of already grouped ThumbnailItems
         */
        @Suppress("UNCHECKED_CAST")
        fun <T : ThumbnailItem> layoutGroups(
            size: Int = defaultSize,
            list: ItemList<T>,
            groups: List<List<T?>>,
        ) {
            // maxSize is the length of the longest group. midPoint is the middle index, and it is
            // a fraction such as 0.5 for an even group count, so then no group counts as the
            // middle one.
            val maxSize = groups.fold(0) { acc, ts -> max(acc, ts.size) }
            val midPoint = (groups.size - 1) / 2f
            list.clear()
            groups.forEachIndexed { i, list1 ->
                var space = (maxSize - list1.size) * size
                if (space >= 1) {
                    when {
                        i.toFloat() == midPoint -> {
                            // The middle group splits its padding, half before and half after, and
                            // integer division drops an odd remainder. In the example, group 1
                            // gets 48 on each side.
                            space /= 2
                            (list as ItemList<ThumbnailItem>).add(SpaceItem(space))
                        }
                        // Groups after the middle are padded before their items, and groups before
                        // it are padded after them, so the padding lies on the side facing the
                        // middle. In the example, group 2 gets 48 in front.
                        i.toFloat() > midPoint && space >= 1 -> (list as ItemList<ThumbnailItem>).add(SpaceItem(space))
                    }
                }
                // A null entry becomes a gap the size of one slot.
                list1.forEach { (list as ItemList<ThumbnailItem>).add(it ?: SpaceItem(size)) }
                if (space >= 1) {
                    when {
                        i.toFloat() == midPoint -> (list as ItemList<ThumbnailItem>).add(SpaceItem(space))
                        i.toFloat() < midPoint && space >= 1 -> (list as ItemList<ThumbnailItem>).add(SpaceItem(space))
                    }
                }
                // A weighted spacer goes between consecutive groups, with none after the last.
                when (i < groups.size - 1) {
                    true -> (list as ItemList<ThumbnailItem>).add(WeightedSpaceItem(1))
                    else -> Unit
                }
            }
        }
    }
}
