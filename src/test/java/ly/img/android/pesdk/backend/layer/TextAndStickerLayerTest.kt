/*
 * Tests text and image-sticker layers added to a LayerListSettings. It covers the text renderer's
 * sprite size, drawn colours and hit test, the text's reaction to the image transform, font pack
 * resolution, the sticker's size from its image aspect, and moving and removing a layer in the
 * list. Each test gets a new StateHandler, because JUnit makes a new instance of the class for
 * each test.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import app.audio.Font
import app.audio.StickerAsset
import app.audio.TextContent
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextAndStickerLayerTest {

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    private val layers = handler.getStateModel(LayerListSettings::class.java)

    /**
     * Creates text layer settings through the handler with centred text in the system font, adds
     * them to the layer list and returns them; the renderer is reached through their layer.
     */
    private fun addText(text: String, color: Int = Color.RED, background: Int = 0): TextLayerSettings {
        val settings = handler.f(TextLayerSettings::class.java, TextContent(text, Paint.Align.CENTER, Font.SYSTEM_FONT, color, background))
        layers.addLayer(settings)
        return settings
    }

    @Test
    fun textLayerDrawsItsTextColourOverItsBackgroundColour() {
        val settings = addText("Hello", Color.RED, Color.BLUE)
        val layer = settings.layer as TextLayerRenderer
        layer.setImageRect(Rect(0, 0, 1000, 500))
        // 0.05 of the shorter side: a 25 px text, wider than high.
        val width = layer.spriteWidth()
        val height = layer.spriteHeight()
        assertTrue(width > height && height > 25f)

        // One extra pixel on each side covers the fractional sprite size.
        val bitmap = Bitmap.createBitmap(width.toInt() + 1, height.toInt() + 1, Bitmap.Config.ARGB_8888)
        TextLayerRenderer.drawText(Canvas(bitmap), settings.stickerConfig, 25f)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // The top-left pixel lies outside the glyphs, so it shows the blue background. Some pixel
        // must be strongly red and weakly blue, where text was drawn.
        assertEquals(Color.BLUE, pixels[0])
        assertTrue(pixels.any { Color.red(it) > 200 && Color.blue(it) < 100 })

        // A longer text in the layer's content makes the sprite wider.
        settings.stickerConfig.setText("Hello, world")
        // The change is announced before the width is measured again.
        settings.notifyConfigChanged()
        assertTrue(layer.spriteWidth() > width)
    }

    @Test
    fun everyFontOfTheFontPackResolvesToItsFont() {
        val assets = handler.getStateModel(ly.img.android.pesdk.backend.model.state.AssetConfig::class.java)
        val pack = rs.FontPack.getFontPack()
        assertTrue(pack.isNotEmpty())
        for (item in pack) {
            val font = item.resolve(assets.getAssetMap(Font::class.java))
            // A font the asset map cannot find gives null here and fails against the item's id.
            assertEquals(item.id, font?.id)
        }
    }

    @Test
    fun spriteHitTestFollowsPlaceTurnAndFlip() {
        val settings = addText("Wide text line")
        val layer = settings.layer as TextLayerRenderer
        layer.setImageRect(Rect(0, 0, 1000, 1000))
        // The assertions treat the first two values as the normalized centre, 0.25 and 0.5 of
        // 1000, that is (250, 500), and the third as a turn in degrees.
        settings.updateTextLayout(0.25, 0.5, 0f, 0.05, 1.0)
        val halfWidth = layer.spriteWidth() / 2f
        // A point two pixels short of the right end is inside; 750 lies 500 px right of the centre
        // and is outside.
        assertTrue(layer.isOnSprite(250f + halfWidth - 2f, 500f))
        assertFalse(layer.isOnSprite(750f, 500f))

        // Turned by 90°, the text stands upright: its long side is now vertical.
        settings.updateTextLayout(0.25, 0.5, 90f, 0.05, 1.0)
        assertFalse(layer.isOnSprite(250f + halfWidth - 2f, 500f))
        // After the turn, the same point misses, while the point just short of half the width
        // below the centre hits.
        assertTrue(layer.isOnSprite(250f, 500f + halfWidth - 2f))

        // A vertical flip turns it by another 180° and mirrors it.
        val mirrored = settings.isHorizontalMirrored()
        // From 90°, the flip gives 90 + 180 = 270 and toggles the horizontal mirror.
        settings.flipVertical()
        assertEquals(270f, settings.getRotation(), 0.001f)
        assertNotEquals(mirrored, settings.isHorizontalMirrored())
    }

    @Test
    fun textFollowsOnlyAChangeOfTheImageFlip() {
        val settings = addText("Flip")
        val layer = settings.layer as TextLayerRenderer
        val transform = handler.getStateModel(TransformSettings::class.java)
        layer.onTransformSettingsChanged(transform)
        assertFalse(settings.isHorizontalMirrored())
        // The first notification after i1() mirrors the text, and a repeated notification with no
        // further change does not mirror it back.
        transform.i1()
        layer.onTransformSettingsChanged(transform)
        assertTrue(settings.isHorizontalMirrored())
        layer.onTransformSettingsChanged(transform)
        assertTrue(settings.isHorizontalMirrored())
    }

    @Test
    fun stickerLayerTakesTheAspectOfItsImageAndTheSizeOfItsSettings() {
        val asset = StickerAsset("test_sticker", ImageSource.create(ly.img.android.R.drawable.imgly_icon_wait), StickerAsset.StickerOptions.NO_OPTIONS)
        val settings = handler.f(ImageStickerLayerSettings::class.java, asset)
        layers.addLayer(settings)
        val layer = settings.layer as ImageStickerGlLayer
        // The shorter side of 800x400 is 400, so the sprite's long side is 0.75 · 400 = 300, and
        // its width is that times the image's width over its longer side.
        layer.setImageRect(Rect(0, 0, 800, 400))
        // refreshSync returns true and leaves no loading pending, so the sprite size checked below
        // comes from the loaded image.
        assertTrue(layer.refreshSync())
        assertFalse(layer.cacheLoading)
        val bitmap = asset.source.bitmap!!
        val longSide = 0.75f * 400f
        assertEquals(longSide * bitmap.width / maxOf(bitmap.width, bitmap.height), layer.spriteWidth(), 0.5f)

        // A size of 0.375 is half of the default 0.75, so the expected width halves too.
        settings.setPlacement(0.5, 0.5, 0f, 0.375)
        assertEquals(longSide / 2f * bitmap.width / maxOf(bitmap.width, bitmap.height), layer.spriteWidth(), 0.5f)

        // To front and delete act on the sticker's settings in the layer list.
        val text = addText("Above")
        // The front of the list is its end, as the next assertion checks with last().
        layers.bringLayerToFront(settings)
        assertSame(settings, layers.layerSettingsList.last())
        layers.clearLayer(settings)
        assertFalse(settings in layers.layerSettingsList)
        assertTrue(text in layers.layerSettingsList)
    }
}
