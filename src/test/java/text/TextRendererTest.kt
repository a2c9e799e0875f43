/*
 * Tests TextRenderer with the text designs held in AssetConfig. It checks that layouts repeat for
 * the same seed, that every design draws short and long text both normally and inverted, that the
 * layer colour is used, and that border images stay in their side strips. prepare(design, text,
 * seed) lays the text out; only after it are layout and aspectRatio readable, and draw paints at a
 * given width. NATIVE graphics mode makes Robolectric draw real pixels, so alpha values can be
 * checked.
 */
package text

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.dimension.Size
import app.geometry.MultiRect
import app.renmetor.BorderDecoration
import app.resources.ImageIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import options.PseudoRandom
import org.robolectric.RuntimeEnvironment
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import obvilix.BaseTextLayout
import obvilix.ObviLixAssets
import obvilix.ObviLixBlocks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRendererTest {
    /**
     * One StateHandler for the whole class; designs come from its AssetConfig.
     */
    private val stateHandler = StateHandler(RuntimeEnvironment.getApplication())

    /**
     * The !! fails the test when no design has this id.
     */
    private fun design(id: String): BaseTextLayout =
        stateHandler.getStateModel(ly.img.android.pesdk.backend.model.state.AssetConfig::class.java)
            .getAssetById(BaseTextLayout::class.java, id)!!

    /** What a layout looks like: block kinds, sizes and places. */
    private fun fingerprint(renderer: TextRenderer): String {
        val layout = renderer.layout!!
        // Line list plus, for each block, its class name, rounded size and rounded top, e.g.
        // "Name:120x40@0". Rounding keeps tiny float differences from making two equal layouts
        // look different.
        return layout.lines.toString() + layout.blocks.withIndex().joinToString { (i, b) ->
            "${b.javaClass.simpleName}:${b.size.width.roundToInt()}x${b.size.height.roundToInt()}@${layout.blockTops[i].roundToInt()}"
        }
    }

    @Test
    fun sameSeedGivesSameLayoutAndNewSeedsGiveOthers() {
        val text = "a happy birthday to you my dearest friend with many happy returns"
        val renderer = TextRenderer(stateHandler)
        val blocks = design(ObviLixBlocks.IDENTIFIER)

        renderer.prepare(blocks, text, 42L)
        val first = fingerprint(renderer)
        // Other seeds in between must not leak into the next layout of seed 42.
        renderer.prepare(blocks, text, 7L)
        // Preparing with seed 7 in between must leave no state behind, and the fresh renderer on
        // the next line must match as well.
        renderer.prepare(blocks, text, 42L)
        assertEquals(first, fingerprint(renderer))
        assertEquals(first, fingerprint(TextRenderer(stateHandler).apply { prepare(blocks, text, 42L) }))

        // Seeds 1 to 8; only one of them has to differ, since some seeds may give the same layout.
        val others = (1L..8L).map { seed -> renderer.prepare(blocks, text, seed); fingerprint(renderer) }
        assertTrue("shuffled seeds give other layouts", others.any { it != first })
    }

    @Test
    fun everyDesignDrawsShortAndLongTextNormalAndInverted() {
        val designs = ObviLixAssets.designs().map { design(it.itemId) }
        // The number of designs is fixed here, so adding or removing a design changes this value.
        assertEquals(14, designs.size)
        for (design in designs) {
            for (text in listOf("Hi", "Happy birthday to you, dear friend, and many happy returns of the day")) {
                val renderer = TextRenderer(stateHandler)
                renderer.prepare(design, text, 3L)
                val aspect = renderer.aspectRatio
                // Bounds the aspect so the bitmap height below stays sensible.
                assertTrue("${design.itemId} '$text' aspect $aspect", aspect > 0.05f && aspect < 50f)

                val width = 200
                // Height follows from width and aspect, clamped to 1 to 4000. For example, aspect
                // 0.25 gives 800.
                val height = (width / aspect).roundToInt().coerceIn(1, 4000)
                val normal = draw(renderer, width, height, false)
                val inverted = draw(renderer, width, height, true)
                val drawn = count(normal) { Color.alpha(it) > 0 }
                assertTrue("${design.itemId} '$text' draws nothing", drawn > 0)
                // Inverted: the colour fills the area and the design is cut out of it, so the two
                // alphas add up to full at every pixel.
                val a = IntArray(width * height).also { normal.getPixels(it, 0, width, 0, 0, width, height) }
                val b = IntArray(width * height).also { inverted.getPixels(it, 0, width, 0, 0, width, height) }
                // A tolerance of 3 absorbs antialias rounding; off counts the pixels whose two
                // alphas miss 255 by more than that.
                val off = a.indices.count { Math.abs(Color.alpha(a[it]) + Color.alpha(b[it]) - 255) > 3 }
                assertEquals("${design.itemId} '$text' inverted is not the cut-out", 0, off)
            }
        }
    }

    @Test
    fun theLayerColourIsTheTextColour() {
        val renderer = TextRenderer(stateHandler)
        renderer.prepare(design(ObviLixBlocks.IDENTIFIER), "colour", 1L)
        // Draws in red instead of the default white.
        val bitmap = draw(renderer, 200, (200 / renderer.aspectRatio).roundToInt(), false, Color.RED)
        assertTrue(count(bitmap) { it == Color.RED } > 0)
        // Every fully opaque pixel must be exactly red; edge pixels with partial alpha are not
        // checked.
        assertEquals(0, count(bitmap) { Color.alpha(it) == 255 && it != Color.RED })
    }

    @Test
    fun borderImagesSitInTheStripOfTheirSide() {
        // On a 400 x 200 design with 10% insets, a left border stays in the left 40 px, a top border in the top 40 px.
        for ((border, inStrip) in listOf(
            BorderDecoration(leftImage = ImageSource.create(ImageIds.borderThreeLeft)) to { i: Int -> i % 400 < 40 },
            BorderDecoration(topImage = ImageSource.create(ImageIds.borderOneTopRight)) to { i: Int -> i / 400 < 40 })) {
            // The pixels are read row by row with width 400, so i % 400 is the column and i / 400
            // the row in the strip tests.
            val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
            // Renders with alpha 255 and a default PseudoRandom.
            border.render(Canvas(bitmap), Size(400f, 200f), MultiRect.obtainPermanentRect(.1f, .1f, .1f, .1f), 255, PseudoRandom())
            val pixels = IntArray(400 * 200).also { bitmap.getPixels(it, 0, 400, 0, 0, 400, 200) }
            assertTrue(pixels.any { Color.alpha(it) > 0 })
            // No visible pixel may lie outside the strip of the border's side.
            assertEquals(0, pixels.indices.count { Color.alpha(pixels[it]) > 0 && !inStrip(it) })
        }
    }

    /**
     * Draws into a fresh transparent ARGB bitmap of the given size, in white unless a colour is
     * given.
     */
    private fun draw(renderer: TextRenderer, width: Int, height: Int, inverted: Boolean, color: Int = Color.WHITE): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        renderer.draw(Canvas(bitmap), width, color, inverted)
        return bitmap
    }

    /**
     * Number of pixels in the bitmap that pass the test.
     */
    private fun count(bitmap: Bitmap, test: (Int) -> Boolean): Int {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.count(test)
    }
}
