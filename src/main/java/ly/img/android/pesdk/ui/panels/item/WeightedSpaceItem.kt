/*
 * A spacer whose size is base multiplied by a ratio in integer arithmetic. Its multiplier starts
 * at 0, so size is 0 until setRatio is called.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import items.LayoutIds
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * A SpaceItem whose size is its base size scaled by the ratio set with [setRatio].
 */
class WeightedSpaceItem : SpaceItem {
    private var multiplier: Int = 0
    private var divisor: Int
    private var base: Int = 0

    override val layout: Int
        get() = LayoutIds.spaceItem
    override val viewHolderClass: Class<out ItemAdapter.ItemViewHolder<*, *>>
        get() = SpaceFillViewHolder::class.java
    override val isSelectable: Boolean
        get() = false

    override val size: Int
        get() = multiplier * base / divisor

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + base
        result = 31 * result + divisor
        result = 31 * result + multiplier
        return result
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // Restored with base 1, divisor 1 and multiplier 0, so size is 0 until a new ratio is set.
        base = 1
        divisor = 1
    }

    /**
     * @param base The base size of a spaceItem
     */
    constructor(base: Int) : super(-1) {
        this.divisor = 1
        this.base = base
    }

    fun getBase() = base

    /**
     * Returns to multiplier 0 with base and divisor 1, so size reads 0.
     */
    fun reset() {
        multiplier = 0
        divisor = 1
        base = divisor
    }

    fun setRatio(multiplier: Int, divisor: Int) {
        // Leaves base untouched; the divisor must be non-zero before size is read.
        this.multiplier = multiplier
        this.divisor = divisor
    }

    /**
     * Compared by identity, so matching fields in hashCode never make two items equal.
     */
    override fun equals(other: Any?): Boolean = this === other

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeightedSpaceItem> = object : Parcelable.Creator<WeightedSpaceItem> {
            override fun createFromParcel(source: Parcel): WeightedSpaceItem {
                return WeightedSpaceItem(source)
            }

            override fun newArray(size: Int): Array<WeightedSpaceItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
