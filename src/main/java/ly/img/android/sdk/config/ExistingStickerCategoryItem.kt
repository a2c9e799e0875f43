package ly.img.android.sdk.config

class ExistingStickerCategoryItem {

    /**
     * The [StickerCategory]'s identifer.
     */
    var identifier: String? = null

    /**
     * The [StickerCategory] thumbnail of the image URL, falls back to [stickerURI].
     */
    var thumbnailURI: URI? = null
        get() = field ?: stickerURI

    /**
     * The [StickerCategory] name.
     */
    var name: String? = null

    /**
     * Allow this category to contain adjustment stickers.
     */
    var adjustments: Boolean? = null

    /**
     * The [StickerCategory] sticker.
     */
    var stickerURI: URI? = null

    /**
     * Tint mode; [TintMode.ADJUSTMENTS] whenever [adjustments] is true.
     */
    var tintMode: TintMode? = null
        get() = when(adjustments) {
            // A true adjustments value forces ADJUSTMENTS over any stored tint mode. False or null
            // returns the stored value.
            true -> TintMode.ADJUSTMENTS
            else -> field
        }
}
