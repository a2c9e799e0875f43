/*
 * Describes one overlay, and thumbnailURI returns overlayURI when no thumbnail is set.
 */
package ly.img.android.sdk.config

class OverlayItem {
  var identifier: String? = null

  var name: String? = null

  var overlayURI: URI? = null

  var thumbnailURI: URI? = null
    get() = field ?: overlayURI

  var defaultBlendMode: BlendMode = BlendMode.NORMAL
}
