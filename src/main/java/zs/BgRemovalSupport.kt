package zs

/**
 * Whether background removal works on a sticker's image: not checked yet, yes or no
 * (ImageStickerLayerSettings.getBgRemovalSupport).
 */
enum class BgRemovalSupport {
    UNKNOWN,
    YES,
    NO
}
