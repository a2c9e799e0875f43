package playback

/**
 * How an overlay's pixels are combined with the image below it (the blend mode). Parcels store
 * the ordinal, so the order of the constants is fixed.
 */
enum class PlaybackMode {
    NORMAL,
    COLOR_BURN,
    DARKEN,
    HARD_LIGHT,
    LIGHTEN,
    MULTIPLY,
    OVERLAY,
    SCREEN,
    SOFT_LIGHT
}
