package xs

import app.audio.StickerAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem

/**
 * The sticker category "Symbols" with placeholder images. [assets] go into every AssetConfig; [a]
 * gives the category entry of the sticker list, its first sticker as the category thumbnail.
 */
object SymbolStickers {

    /** Id, shown name, image. */
    private val STICKERS = listOf(
        Triple("imgly_sticker_symbols_star", "Star", R.drawable.imgly_sticker_symbols_star),
        Triple("imgly_sticker_symbols_heart", "Heart", R.drawable.imgly_sticker_symbols_heart),
        Triple("imgly_sticker_symbols_plus", "Plus", R.drawable.imgly_sticker_symbols_plus)
    )

    @JvmStatic
    val assets: List<StickerAsset>
        get() = STICKERS.map { (id, _, image) -> StickerAsset(id, ImageSource.create(image)) }

    @JvmStatic
    fun a(): ItemListItem = ItemListItem(
        "imgly_sticker_category_symbols",
        "Symbols",
        ImageSource.create(STICKERS[0].third),
        STICKERS.map { (id, name, image) -> ImageStickerItem(id, name, ImageSource.create(image)) }
    )

    /** The stickers of the category, for looking them up by id. */
    @JvmStatic
    fun getStickerPack(): List<ImageStickerItem> = a().items
}
