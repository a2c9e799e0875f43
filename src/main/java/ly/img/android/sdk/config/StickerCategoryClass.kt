package ly.img.android.sdk.config

/**
 * A sticker category: a known one by identifier, or a new one with its own stickers; a provider
 * configures a searchable category.
 */
class StickerCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<ExistingStickerCategoryItem>? = null
    var provider: StickerCategoryProvider? = null
}
