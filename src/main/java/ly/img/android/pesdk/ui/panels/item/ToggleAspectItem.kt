/*
 * A crop entry that bundles several CropItems and shows one at a time. currentIndex picks the
 * active entry, and id, name, resolve and getCurrentItem all answer from it. The parent, however,
 * is built with the first entry's id. toggle steps through the list in a cycle, and setCurrentId
 * jumps to the entry with a given id through a map built from the list on first use. The parcel
 * carries the list after the parent's fields.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.audio.AudioAsset as AbstractAsset
import app.audio.AspectRatio
import callbacks.Callback
import cropres.CropLayoutResources
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import ly.img.android.pesdk.utils.ItemList

open class ToggleAspectItem : CropItem, IdSelectable<CropItem> {
    constructor(vararg items: CropItem) : this(items.toList())

    /**
     * Needs at least one item, because items[0] on an empty list throws.
     */
    protected constructor(items: List<CropItem>) : super(items[0].id) {
        this.items = items
    }

    /**
     * Built lazily so it reads items only after the constructor body has set them. When ids
     * repeat, the later index wins.
     */
    private val idIndexMap: HashMap<String, Int> by lazy {
        val idMap = HashMap<String, Int>(items.size)
        items.forEachIndexed { i, item -> idMap[item.id] = i }
        idMap
    }
    private var currentIndex = 0
    override val layout: Int
        get() = CropLayoutResources.c

    override fun <T : AbstractAsset?> resolve(configMap: Callback<T>): T? {
        return items[currentIndex].resolve<T>(configMap)
    }

    /**
     * When no name is set, builds one from the resolved ratio, so width 16 and height 9 give "16 :
     * 9", then returns the name the parent holds. With no ratio, nothing is assigned.
     */
    override fun getDisplayName(cropAspectMap: Callback<AspectRatio?>): String? {
        if (name == null) {
            val ratio = resolve(cropAspectMap)
            if (ratio != null) {
                name = "${ratio.getWidth()} : ${ratio.getHeight()}"
            }
        }
        return super.getName()
    }

    override val viewHolderClass: Class<out ItemAdapter.ItemViewHolder<*, *>>
        get() = CropViewHolder::class.java

    override fun describeContents(): Int {
        return 0
    }

    override val isSelectable: Boolean
        get() = true

    open fun getCurrentItem():CropItem{
        return items[currentIndex]
    }

    override fun getId(): String {
        return items[currentIndex].getId()
    }

    override val ids: Set<String>
        get() = idIndexMap.keys

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false
        other as ToggleAspectItem
        if (items != other.items) return false
        return true
    }

    override fun hashCode(): Int {
        return super.hashCode() * 31 + items.hashCode()
    }

    override fun setCurrentId(id: String) {
        // An id not found in the map leaves the current entry unchanged.
        currentIndex = idIndexMap.get(id) ?: currentIndex
    }

    open fun toggle() {
        // Wraps around, so with three items index 2 steps to 0.
        currentIndex = (currentIndex + 1) % items.size
    }

    private val items: List<CropItem>

    override fun getName():String?=items[currentIndex].name

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(items)
    }

    /**
     * currentIndex is not read here, so a rebuilt item starts at its first entry.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        items = ItemList.fromParcel(parcel, CropItem::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<ToggleAspectItem> {
        override fun createFromParcel(parcel: Parcel): ToggleAspectItem {
            return ToggleAspectItem(parcel)
        }

        override fun newArray(size: Int): Array<ToggleAspectItem?> {
            return arrayOfNulls(size)
        }
    }
}
