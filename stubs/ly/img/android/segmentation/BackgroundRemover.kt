package ly.img.android.segmentation

import android.graphics.Bitmap

/**
 * Stands in for the background segmentation service (an outside on-device model these machines
 * lack). It takes still images only, and it leaves them as they are: no background is removed.
 */
object BackgroundRemover {
    /** True if the service can take a source: still images, not videos. */
    @JvmStatic
    fun isAvailableFor(isStillImage: Boolean): Boolean = isStillImage

    /** The image with its background removed; this stand-in returns [image] unchanged. */
    @JvmStatic
    fun removeBackground(image: Bitmap): Bitmap = image
}
