package overlays

import app.audio.OverlayAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import playback.PlaybackMode

/**
 * The overlay pack: two overlays with placeholder images, each with its default blend mode and
 * opacity. [assets] go into every AssetConfig; [getOverlayPack] gives the list entries, "no
 * overlay" first.
 */
object OverlayPack {

    @JvmStatic
    val assets: List<OverlayAsset>
        get() = listOf(
            OverlayAsset("imgly_overlay_golden", R.drawable.imgly_overlay_golden, PlaybackMode.LIGHTEN, 0.8f),
            OverlayAsset("imgly_overlay_mosaic", R.drawable.imgly_overlay_mosaic, PlaybackMode.MULTIPLY, 0.6f)
        )

    @JvmStatic
    fun getOverlayPack(): ArrayList<OverlayItem> = arrayListOf(
        OverlayItem("imgly_overlay_none", R.string.pesdk_overlay_button_none, ImageSource.create(R.drawable.imgly_overlay_none)),
        OverlayItem("imgly_overlay_golden", "Golden", ImageSource.create(R.drawable.imgly_overlay_golden)),
        OverlayItem("imgly_overlay_mosaic", "Mosaic", ImageSource.create(R.drawable.imgly_overlay_mosaic))
    )
}
