/*
 * Exercises the GL wrapper classes under Robolectric, with ShadowGpu standing in for the GPU.
 * onGlThread queues a block through GlObject.queueEvent, waits up to 10 s for it, and rethrows the
 * block's failure on the test thread, so an assertion failing on the GL thread still fails the
 * test. The tests cover framebuffer sizes and read-back, the texture uploads ShadowGpu records,
 * programs building and drawing, a lost context releasing and rebinding a GlObject, and
 * CachedRequest's size arithmetic, which runs on the test thread.
 */
package ly.img.android.opengl

import adjustments.AdjustProgram
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import app.render.FrameTexture
import app.render.GlTexture
import filterprogram.LutProgram
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import programs.CropMaskProgram
import requests.CachedRequest
import app.geometry.MultiRect
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GlWrapperTest {

    /** Runs [block] on the GL thread (with its context) and waits for it. */
    private fun <T> onGlThread(block: () -> T): T {
        val latch = CountDownLatch(1)
        // Holds either the block's value or its exception; the latch's countDown and await make
        // the GL thread's write visible here.
        var result: Result<T>? = null
        GlObject.queueEvent {
            result = runCatching(block)
            latch.countDown()
        }
        // Without this check, an event that never ran would surface as a bare null failure from
        // result!! below.
        assertTrue("GL thread did not run the event", latch.await(10, TimeUnit.SECONDS))
        return result!!.getOrThrow()
    }

    @Test
    fun frameBufferKeepsItsSizeAndReadsBackOneValuePerPixel() = onGlThread<Unit> {
        val texture = GlFrameBufferTexture(7, 5)
        texture.begin(true, 0)
        texture.finish()
        assertEquals(7, texture.width)
        assertEquals(5, texture.height)
        assertNotEquals(-1, texture.framebufferId)
        // 7 x 5 = 35 values, one per pixel.
        assertEquals(35, texture.readPixels().pixels().size)

        // ping-pong: the next buffer takes size of the one before; a resize reads the new size
        val next = FrameTexture()
        // chainFrom gives next the 7 x 5 size of texture, so its read-back also has 35 values.
        next.chainFrom(texture)
        assertEquals(35, next.readPixels().pixels().size)
        // After the resize to 3 x 2, the bitmap must come out 3 x 2.
        next.setSize(3, 2)
        val bitmap = next.toBitmap()
        assertEquals(3, bitmap.width)
        assertEquals(2, bitmap.height)
    }

    @Test
    fun aResizedTextureGetsNewStorageAndASetBitmapIsNotBlankedOnBind() = onGlThread<Unit> {
        // Clearing the records first means uploads() lists only this texture's storage.
        ShadowGpu.clearRecords()
        // a texture given a new size after its first use gets storage of that size on its next bind
        GlTexture().apply { setSize(4, 4); bindToUnit(0); setSize(8, 2); bindToUnit(0) }
        // Two binds give two uploads, each at the size set just before it.
        assertEquals(listOf("4x4", "8x2"), ShadowGpu.uploads())
        // a bitmap set on an image texture stays: its next bind does not upload blank storage over it
        ShadowGpu.clearRecords()
        GlImageTexture().apply { setBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)); bindToUnit(0) }
        assertEquals(emptyList<String>(), ShadowGpu.uploads())
    }

    @Test
    fun programsCompileAndDrawThroughTheWrapper() = onGlThread<Unit> {
        val target = FrameTexture(4, 4)
        val source = FrameTexture(4, 4)
        // Every draw below goes into target between begin here and finish further down; the test
        // asserts no pixels, so it only checks that each call runs without throwing.
        target.begin(true, 0)
        AdjustProgram().apply {
            begin()
            inputTexture = source
            gamma = 1.2f
            colorMatrix = ColorMatrix()
            end()
        }
        CropMaskProgram().apply {
            begin()
            inputTexture = source
            radius = 2f
            end()
        }
        LutProgram().apply {
            begin()
            inputTexture = source
            lutTexture = source
            lutSize = 8
            end()
        }
        GlRect().apply {
            setShape(MultiRect.obtainWithInts(0, 0, 2, 2))
            val program = GlProgramShapeDraw()
            enable(program)
            program.setTexture(source)
            draw()
            disable()
        }
        target.finish()
        // an external (camera) input switches the sampler and links again
        GlProgramShapeDraw().apply {
            setExternalTexture(true)
            use()
        }
    }

    @Test
    fun maxTextureSizeComesFromTheGlAndLostContextsRebindTheirObjects() {
        // The counts are taken on the GL thread right after recreateContext returns; 1 and 1 mean
        // one release and one rebind for one recreation.
        val released = onGlThread {
            assertEquals(ShadowGpu.MAX_TEXTURE_SIZE, GlTexture.getMaxTextureSize())
            var releases = 0
            var rebounds = 0
            val obj = object : GlObject() {
                override fun onRelease() { releases++ }
                override fun onRebound() { rebounds++ }
            }
            GlThread.obtain().recreateContext()
            Triple(obj, releases, rebounds)
        }
        assertEquals(1, released.second)
        assertEquals(1, released.third)
    }

    @Test
    fun requestSizeIsTheAreaDividedByTheScale() {
        // Requests are obtained here and handed back with recycle at the end of the test.
        val request = CachedRequest.obtain()
        request.setArea(MultiRect.obtainWithInts(0, 0, 3000, 2000))
        request.setScale(2f)
        // 3000 / 2 = 1500 and 2000 / 2 = 1000.
        assertEquals(1500, request.width)
        assertEquals(1000, request.height)
        // obtain(request) builds a second request that must equal the first by value.
        val copy = CachedRequest.obtain(request)
        assertEquals(request, copy)
        assertTrue(!copy.isFullRender)
        copy.recycle()
        request.recycle()
    }
}

