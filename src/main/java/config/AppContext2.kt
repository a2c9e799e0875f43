package config

/**
 * Application-wide render configuration.
 */
object AppContext2 {
    /**
     * The export and preview operation chain, in render order, as class names: from the source
     * (video composition or image load) through the effects and layers to the save step. Read
     * through ReflectionUtils.recursiveClassArrayLoad, which skips classes that are not built in
     * (for example the video parts in a photo-only build).
     */
    @JvmField
    val operationClasses: Array<Any> = arrayOf(
        "ly.img.android.pesdk.backend.operator.rox.RoxVideoCompositionOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxClarityOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxFocusOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxLayerCombineOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxCropMaskOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxWatermarkOperation",
        "ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation"
    )
}
