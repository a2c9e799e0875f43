package extrastickers

import app.audio.StickerAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem

/**
 * The sticker category "Extras" (placeholder images). It is in no default sticker list: a
 * configuration adds it by naming its id. [assets] go into every AssetConfig.
 */
class ExtraStickers : ItemListItem(
    ID,
    "Extras",
    ImageSource.create(STICKERS[0].third),
    STICKERS.map { (id, name, image) -> ImageStickerItem(id, name, ImageSource.create(image)) }
) {
    companion object {
        const val ID = "imgly_sticker_category_extras"

        /** Id, shown name, image. */
        private val STICKERS = listOf(
            Triple("imgly_sticker_extras_diamond", "Diamond", R.drawable.imgly_sticker_extras_diamond),
            Triple("imgly_sticker_extras_ring", "Ring", R.drawable.imgly_sticker_extras_ring)
        )

        @JvmStatic
        val assets: List<StickerAsset>
            get() = STICKERS.map { (id, _, image) -> StickerAsset(id, ImageSource.create(image)) }
    }
}
