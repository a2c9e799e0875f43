package ws

import app.audio.StickerAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem

/**
 * The sticker category "Shapes" with placeholder images. [assets] go into every AssetConfig; [a]
 * gives the category entry of the sticker list, its first sticker as the category thumbnail.
 */
object ShapeStickers {

    /** Id, shown name, image. */
    private val STICKERS = listOf(
        Triple("imgly_sticker_shapes_circle", "Circle", R.drawable.imgly_sticker_shapes_circle),
        Triple("imgly_sticker_shapes_square", "Square", R.drawable.imgly_sticker_shapes_square),
        Triple("imgly_sticker_shapes_triangle", "Triangle", R.drawable.imgly_sticker_shapes_triangle)
    )

    @JvmStatic
    val assets: List<StickerAsset>
        get() = STICKERS.map { (id, _, image) -> StickerAsset(id, ImageSource.create(image)) }

    @JvmStatic
    fun a(): ItemListItem = ItemListItem(
        "imgly_sticker_category_shapes",
        "Shapes",
        ImageSource.create(STICKERS[0].third),
        STICKERS.map { (id, name, image) -> ImageStickerItem(id, name, ImageSource.create(image)) }
    )

    /** The stickers of the category, for looking them up by id. */
    @JvmStatic
    fun getStickerPack(): List<ImageStickerItem> = a().items
}
