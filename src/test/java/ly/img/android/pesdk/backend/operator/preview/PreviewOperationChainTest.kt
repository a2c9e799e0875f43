package ly.img.android.pesdk.backend.operator.preview

import android.hardware.Camera
import camera.CameraFacing
import camera.CameraTexture
import core.EditorMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.acs.ImageSource2
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCamera

/** A camera frame runs through the preview chain: corrected (and thumbnailed), filtered, drawn to the screen. */
@RunWith(RobolectricTestRunner::class)
class PreviewOperationChainTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aCameraFrameIsDrawnToTheScreenAndLeavesAThumbnail() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val source = ImageSource2.open(context, CameraFacing.BACK)!!
        try {
            val texture = CameraTexture()
            source.startPreview(texture)
            val handler = StateHandler(context, SettingsList(EditorMode.PESDK))
            val latch = CountDownLatch(1)
            var result: Result<Any?>? = null
            var draws = emptyList<ShadowGpu.Draw>()
            GlObject.queueEvent {
                result = runCatching {
                    val chain = PreviewOperationChain(handler, 300, 400)
                    chain.setOperations(GlCameraInputCorrectionOperation::class.java, GlFilterOperation::class.java, GlCameraDrawOperation::class.java)
                    ShadowGpu.clearRecords()
                    chain.renderOperations(texture, true).also {
                        // read here: later frames of other views on the shared GL thread draw too
                        draws = ShadowGpu.draws()
                    }
                }
                latch.countDown()
            }
            assertTrue(latch.await(10, TimeUnit.SECONDS))
            // The screen pass draws into the bound (screen) buffer and hands nothing on.
            assertNull(result!!.getOrThrow())
            // Full-size frame and thumbnail from the camera texture, then the frame to the screen.
            assertEquals(3, draws.size)
            assertTrue(draws[0].uses(texture.textureHandle) && draws[1].uses(texture.textureHandle))
            assertEquals(0, draws[2].framebuffer)
            assertTrue(draws[0].framebuffer != 0 && draws[1].framebuffer != 0)
            val thumbnail = RoxLoadOperation.previewTexture!!
            assertEquals(72, thumbnail.width)
            assertEquals(draws[1].framebuffer, thumbnail.framebufferId)
        } finally {
            source.release()
        }
    }
}
