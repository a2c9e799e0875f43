/*
 * Builds the frame assets and the list entries that point at them. Two frames are put together
 * from one corner image and one edge image each, one stretching and one repeating its edge, sized
 * relative to the image; two are whole images, each bound to one crop aspect ratio. Each list
 * entry after the first reuses an asset id, so choosing it resolves to the asset of that id.
 */
package ts

import app.audio.AspectRatio
import app.audio.FrameAsset
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.FrameItem
import sprite.Frame

/**
 * The frame pack: two nine-part sprite frames (for any crop aspect) and two whole-image frames
 * (one for square crops, one for 16:9), with placeholder images. [assets] go into every
 * AssetConfig; [getFramePack] gives the list entries, "no frame" first.
 */
object FramePack {

    private fun sprite(corner: Int, edge: Int, relativeWidth: Float, mode: Frame.EdgeMode): Frame {
        val c = ImageSource.create(corner)
        val e = ImageSource.create(edge)
        // The corner image fills the first, third, sixth and eighth slots, and the edge image
        // fills the other four.
        return Frame(c, e, c, e, e, c, e, c, relativeWidth, mode)
    }

    /**
     * This is a getter, so each read builds a new list; the relative width passed to the sprite is
     * repeated as the asset's own width.
     */
    @JvmStatic
    val assets: List<FrameAsset>
        get() = listOf(
            FrameAsset("imgly_frame_dark", sprite(R.drawable.imgly_frame_dark_corner, R.drawable.imgly_frame_dark_edge, 0.075f, Frame.EdgeMode.STRETCH), 0.075f),
            FrameAsset("imgly_frame_light", sprite(R.drawable.imgly_frame_light_corner, R.drawable.imgly_frame_light_edge, 0.05f, Frame.EdgeMode.REPEAT), 0.05f),
            FrameAsset("imgly_frame_square", ImageSource.create(R.drawable.imgly_frame_square_whole), AspectRatio("imgly_crop_1_1", 1, 1), 1f),
            FrameAsset("imgly_frame_wide", ImageSource.create(R.drawable.imgly_frame_wide_whole), AspectRatio("imgly_crop_16_9", 16, 9), 1f)
        )

    /**
     * The first entry, with the cancel icon, has no asset behind its id, and the others use the
     * frame's own corner or whole image as the thumbnail.
     */
    @JvmStatic
    fun getFramePack(): ArrayList<FrameItem> = arrayListOf(
        FrameItem("imgly_frame_none", R.string.pesdk_frame_button_none, ImageSource.create(R.drawable.imgly_icon_cancel)),
        FrameItem("imgly_frame_dark", "Dark", ImageSource.create(R.drawable.imgly_frame_dark_corner)),
        FrameItem("imgly_frame_light", "Light", ImageSource.create(R.drawable.imgly_frame_light_corner)),
        FrameItem("imgly_frame_square", "Square", ImageSource.create(R.drawable.imgly_frame_square_whole)),
        FrameItem("imgly_frame_wide", "Wide", ImageSource.create(R.drawable.imgly_frame_wide_whole))
    )
}
