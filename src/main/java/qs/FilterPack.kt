package qs

import android.graphics.Color
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem

/**
 * The filter pack: four LUT filters (placeholder tables of 4 x 2 tiles, an identity table with a
 * colour tint each) and two duotone filters, in a folder per kind. [assets] go into every
 * AssetConfig; [a] gives the filter list entries, "no filter" first.
 */
object FilterPack {

    /** Id, shown name, LUT image. */
    private val LUTS = listOf(
        Triple("imgly_lut_warm", "Warm", R.drawable.imgly_lut_warm),
        Triple("imgly_lut_rose", "Rose", R.drawable.imgly_lut_rose),
        Triple("imgly_lut_cool", "Cool", R.drawable.imgly_lut_cool),
        Triple("imgly_lut_mint", "Mint", R.drawable.imgly_lut_mint)
    )

    /** Id, shown name, light colour, dark colour. */
    private val DUOTONES = listOf(
        listOf("imgly_duotone_desert", "Desert", Color.rgb(255, 234, 196), Color.rgb(92, 52, 28)),
        listOf("imgly_duotone_ocean", "Ocean", Color.rgb(196, 238, 255), Color.rgb(16, 40, 96))
    )

    @JvmStatic
    val assets: List<FilterAsset>
        get() = LUTS.map { (id, _, lut) -> LutFilterModel(id, ImageSource.create(lut), 2, 4) } +
            DUOTONES.map { GradientFilterModel(it[0] as String, it[2] as Int, it[3] as Int) }

    @JvmStatic
    fun a(): ArrayList<IdItem> = arrayListOf(
        ImageFilterItem(FilterAsset.NONE_ID, "None"),
        FolderItem("imgly_filter_category_lut", "Tints", ImageSource.create(R.drawable.imgly_lut_warm),
            LUTS.map { (id, name, _) -> ImageFilterItem(id, name) }),
        FolderItem("imgly_filter_category_duotone", "Duotone", ImageSource.create(R.drawable.imgly_lut_cool),
            DUOTONES.map { ImageFilterItem(it[0] as String, it[1] as String) })
    )

    /** The entries of [a] with every folder replaced by the filters it holds. */
    @JvmStatic
    fun getFilterPackWithoutFolders(): ArrayList<IdItem> = a().flatMapTo(ArrayList()) { item ->
        if (item is FolderItem<*>) item.items else listOf(item)
    }
}
