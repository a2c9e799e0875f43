package core

/**
 * The editor tools that can be switched on or off. [videoOnly] marks the tools that exist only in
 * the video editor ([EditorMode.VESDK]); all others work on photos and videos alike.
 */
enum class Feature(internal val videoOnly: Boolean) {
    ADJUSTMENTS(false),
    BRUSH(false),
    FILTER(false),
    FOCUS(false),
    FRAME(false),
    OVERLAY(false),
    STICKER(false),
    TEXT(false),
    TEXT_DESIGN(false),
    TRANSFORM(false),
    AUDIO(true),
    COMPOSITION(true),
    TRIM(true),
    VIDEO_LIBRARY(true);
}
