package vesdkstickers

import app.audio.StickerAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem

/**
 * The sticker category "Video" (placeholder images), listed by default only in the video editor.
 * [assets] go into every AssetConfig.
 */
object VesdkStickers {

    /** Id, shown name, image. */
    private val STICKERS = listOf(
        Triple("imgly_sticker_video_play", "Play", R.drawable.imgly_sticker_video_play),
        Triple("imgly_sticker_video_record", "Record", R.drawable.imgly_sticker_video_record)
    )

    @JvmStatic
    val assets: List<StickerAsset>
        get() = STICKERS.map { (id, _, image) -> StickerAsset(id, ImageSource.create(image)) }

    /** The category entry of the sticker list, its first sticker as the thumbnail. */
    @JvmStatic
    fun getCategory(): ItemListItem = ItemListItem(
        "imgly_sticker_category_video",
        "Video",
        ImageSource.create(STICKERS[0].third),
        getStickerPack()
    )

    /** The stickers of the category. */
    @JvmStatic
    fun getStickerPack(): List<ImageStickerItem> =
        STICKERS.map { (id, name, image) -> ImageStickerItem(id, name, ImageSource.create(image)) }
}
