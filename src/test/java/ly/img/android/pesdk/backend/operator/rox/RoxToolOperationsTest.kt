/*
 * Each test renders Source, one or more tool operations and Sink on the GL thread, then compares
 * what Sink got with what Source gave. Source clears a 64x48 FrameTexture to red and publishes it
 * in the companion's source field. Sink asks for the full 64x48 area and stores the answer in
 * result. setUp loads a 64x48 green PNG as the load source and clears both fields before every
 * test. When an operation has nothing to do, Sink receives the very same source instance. When it
 * acts, Sink receives a new framebuffer texture of the source's size, and the tests inspect the
 * uniforms and draws that ShadowGpu recorded.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import app.audio.AspectRatio
import app.geometry.MultiRect
import app.render.FrameTexture
import app.render.GlTexture
import core.EditorMode
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import requests.CachedRequest
import requests.RenderRequest
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The tool operations of the export chain, each between a 64x48 source and a sink that asks for
 * the whole image: without an effect they hand the source on, with one they draw their program
 * (the GPU stand-in keeps pixels blank, so the uniforms and draws are checked).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxToolOperationsTest {
    class Source : RoxGlOperation() {
        private val texture by SetupInit { FrameTexture(WIDTH, HEIGHT) }
        /**
         * The texture is cleared to red and finished on every request. It is also stored in source
         * so the assertions can compare identities.
         */
        override fun doOperation(requested: RenderRequest): GlTexture = texture.also {
            it.begin(true, Color.RED)
            it.finish()
            source = it
        }
        override fun getEstimatedMemoryConsumptionFactor() = 1f
    }

    class Sink : RoxGlOperation() {
        override fun doOperation(requested: RenderRequest): GlTexture? {
            val request = CachedRequest.obtain()
            // The area covers 0..64 by 0..48, which is the whole source, so a pass-through answer
            // and a drawn answer both span the full image.
            val area = MultiRect.obtain().also { it.set(0f, 0f, WIDTH.toFloat(), HEIGHT.toFloat()) }
            request.setArea(area)
            area.releaseToPool()
            // Unlike a done-only request, this takes the source's answer whether or not it is
            // done.
            result = requestSourceAsTexture(request)
            request.recycle()
            return null
        }
        override fun getEstimatedMemoryConsumptionFactor() = 1f
    }

    companion object {
        const val WIDTH = 64
        const val HEIGHT = 48
        /**
         * Both fields are written on the GL thread and read on the test thread after the latch is
         * released.
         */
        @Volatile var source: GlTexture? = null
        @Volatile var result: GlTexture? = null
    }

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var handler: StateHandler

    /**
     * The PNG goes into a fresh temp file in cacheDir and comes back as a file Uri. It feeds the
     * load source, the LUT image and the watermark images.
     */
    private fun png(bitmap: Bitmap): Uri {
        val file = File.createTempFile("image", ".png", context.cacheDir)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    @Before
    fun setUp() {
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(LoadSettings::class.java).source =
            png(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) })
        handler = StateHandler(context, list)
        // The source is loaded before any render, so the operations see the 64x48 image from the
        // start.
        handler.getStateModel(LoadState::class.java).loadSource()
        source = null
        result = null
    }

    /** Renders Source → [operation] → Sink on the GL thread once the records are cleared. */
    private fun render(vararg operations: Class<out RoxOperation>) {
        val latch = CountDownLatch(1)
        var error: Throwable? = null
        GlObject.queueEvent {
            try {
                ShadowGpu.clearRecords()
                RoxOperator(handler, true).apply {
                    // The given operations go between Source and Sink in the order passed, for
                    // example RoxLayerCombineOperation followed by RoxWatermarkOperation.
                    setExportOperations(Source::class.java, *operations, Sink::class.java)
                    render(false)
                }
            } catch (e: Throwable) {
                error = e
            } finally {
                latch.countDown()
            }
        }
        assertTrue("GL thread did not run", latch.await(20, TimeUnit.SECONDS))
        error?.let { throw it }
    }

    private fun assertPassedOn() {
        // Identity, not equality: the operation handed the source texture on untouched.
        assertSame(source, result)
    }

    private fun assertDrawnAtSourceSize() {
        // If result is null or not a GlFrameBufferTexture, the cast throws and the test fails.
        val out = result as GlFrameBufferTexture
        assertNotSame(source, out)
        assertEquals(WIDTH, out.width)
        assertEquals(HEIGHT, out.height)
    }

    @Test
    fun adjustmentsRunOnlyWhenAValueLeavesItsDefault() {
        val settings = handler.getStateModel(ColorAdjustmentSettings::class.java)
        render(RoxAdjustOperation::class.java)
        assertPassedOn()
        // With every value at its default no adjust program ran, so u_blacks was never recorded.
        assertNull(ShadowGpu.uniform("u_blacks"))

        settings.blacks = 0.4f
        settings.gamma = 1.5f
        render(RoxAdjustOperation::class.java)
        assertDrawnAtSourceSize()
        assertEquals(0.4f, ShadowGpu.uniform("u_blacks")!![0])
        assertEquals(1.5f, ShadowGpu.uniform("u_gamma")!![0])
    }

    @Test
    fun clarityAndSharpnessRunWithTheirValue() {
        val settings = handler.getStateModel(ColorAdjustmentSettings::class.java)
        render(RoxClarityOperation::class.java)
        assertPassedOn()
        render(RoxSharpnessOperation::class.java)
        assertPassedOn()

        settings.clarity = 0.5f
        settings.sharpness = 0.25f
        render(RoxClarityOperation::class.java)
        assertDrawnAtSourceSize()
        assertEquals(0.5f, ShadowGpu.uniform("u_clarity")!![0])
        render(RoxSharpnessOperation::class.java)
        assertDrawnAtSourceSize()
        assertEquals(0.25f, ShadowGpu.uniform("u_sharpness")!![0])
    }

    @Test
    fun theFilterRunsItsLutOrDuotoneProgramAtTheIntensityAndNoneIsLeftOut() {
        val settings = handler.getStateModel(FilterSettings::class.java)
        render(RoxFilterOperation::class.java)
        assertPassedOn()

        // The LUT comes from createIdentityLut(2, 2), is written as a PNG and is loaded as an
        // ImageSource with the same 2, 2 arguments.
        val lut = LutFilterModel("lut", ImageSource.create(png(LutFilterModel.createIdentityLut(2, 2))), 2, 2)
        settings.setFilter(lut)
        settings.setIntensity(0.7f)
        render(RoxFilterOperation::class.java)
        assertDrawnAtSourceSize()
        assertEquals(4f, ShadowGpu.uniform("u_lutSize")!![0])
        assertEquals(0.7f, ShadowGpu.uniform("u_intensity")!![0])

        settings.setFilter(GradientFilterModel("duo", Color.WHITE, Color.BLUE))
        settings.setIntensity(0.3f)
        render(RoxFilterOperation::class.java)
        assertDrawnAtSourceSize()
        assertEquals(0.3f, ShadowGpu.uniform("u_intensity")!![0])
        // The second (dark) colour starts the ramp.
        assertEquals(1f, ShadowGpu.uniform("u_startColor")!![2])
        // Color.BLUE has a red component of 0 and a blue component of 1.
        assertEquals(0f, ShadowGpu.uniform("u_startColor")!![0])

        // FilterAsset.NONE brings back the pass-through, just as no filter did at the start.
        settings.setFilter(FilterAsset.NONE)
        render(RoxFilterOperation::class.java)
        assertPassedOn()
    }

    @Test
    fun theCropMaskIsDrawnOnlyForAMaskAspect() {
        val transform = handler.getStateModel(TransformSettings::class.java)
        // Without the fifth argument the aspect is a plain one, and no mask is drawn.
        transform.aspect = AspectRatio("square", 1, 1)
        render(RoxCropMaskOperation::class.java)
        assertPassedOn()

        transform.aspect = AspectRatio("circle", 1, 1, false, true)
        render(RoxCropMaskOperation::class.java)
        assertDrawnAtSourceSize()
        // A 48x48 crop in the middle of 64x48: the circle fits its shorter side.
        assertEquals(23.5f, ShadowGpu.uniform("u_radius")!![0])
        // 32 is half the 64 width. The radius 23.5 is 0.5 below half the 48 crop side.
        assertEquals(32f, ShadowGpu.uniform("u_center")!![0])
    }

    @Test
    fun theWatermarkPassDrawsTheSourceImageUnderTheWatermark() {
        render(RoxWatermarkOperation::class.java)
        assertPassedOn()

        // A 20x10 white image sets the watermark, which switches the pass from pass-through to
        // drawing.
        handler.getStateModel(WatermarkSettings::class.java).setImage(
            ImageSource.create(png(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })))
        render(RoxWatermarkOperation::class.java)
        assertDrawnAtSourceSize()
        val buffer = (result as GlFrameBufferTexture).framebufferId
        val sourceHandle = source!!.textureHandle
        // Only draws into the framebuffer of the returned texture count. One of them must sample
        // the red source and at least one more must draw the watermark.
        val intoBuffer = ShadowGpu.draws().filter { it.framebuffer == buffer }
        assertTrue("the source is drawn into the watermark buffer", intoBuffer.any { it.uses(sourceHandle) })
        assertTrue("the watermark is drawn too", intoBuffer.size >= 2)
    }

    @Test
    fun theWatermarkIsDrawnOnceWhetherOrNotTheWatermarkOperationFollowsTheLayers() {
        val settings = handler.getStateModel(WatermarkSettings::class.java)
        settings.setImage(ImageSource.create(png(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888))))
        settings.setSize(0.5f)
        settings.setInset(0.1f)
        settings.setPosition(WatermarkSettings.Position.TOP_LEFT)
        // Expected bounds of the watermark quad in the order minX, minY, maxX, maxY, for the size,
        // inset and position set above.
        val watermarkQuad = listOf(-0.85f, -0.8f, -0.1f, -0.3f)
        // Positions are interleaved x, y, so even indices are x and odd indices are y. A draw
        // counts when all four bounds match within 1e-4, and a draw without positions never
        // counts.
        fun watermarkDraws() = ShadowGpu.draws().count { draw ->
            draw.positions?.let { quad ->
                val xs = quad.filterIndexed { i, _ -> i % 2 == 0 }
                val ys = quad.filterIndexed { i, _ -> i % 2 == 1 }
                listOf(xs.minOrNull()!!, ys.minOrNull()!!, xs.maxOrNull()!!, ys.maxOrNull()!!)
                    .zip(watermarkQuad).all { (a, b) -> Math.abs(a - b) < 1e-4f }
            } ?: false
        }

        render(RoxLayerCombineOperation::class.java)
        assertEquals("the layers draw it when no watermark operation follows", 1, watermarkDraws())
        render(RoxLayerCombineOperation::class.java, RoxWatermarkOperation::class.java)
        // When both operations run, the quad still appears once, so only one of them drew it.
        assertEquals("only the watermark operation draws it", 1, watermarkDraws())
    }
}
