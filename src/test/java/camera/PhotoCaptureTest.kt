/*
 * Tests PhotoCapture's saving of a camera frame under Robolectric with native graphics, so JPEG
 * encoding and decoding really run. Each test builds a PhotoCapture over the class's StateHandler
 * and calls savePhoto or takePhoto with two callbacks: one fills error, the other fills saved.
 * waitForResult then pumps the main looper until one of them is set. The first test reads the
 * written file back and compares its URI with CameraState's output URI. The other two expect only
 * the error callback, once for an output in a missing folder and once for a picture without data.
 */
package camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import constant.OutputType
import core.EditorMode
import java.io.ByteArrayOutputStream
import java.io.File
import ly.img.android.acs.ImageSource2
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera

/** A taken frame goes to CameraState.exportPhoto's target through the export chain. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoCaptureTest {
    private val context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh handler, and
     * CameraSettings changed in one test reach only that test's PhotoCapture.
     */
    private val handler = StateHandler(context, SettingsList(EditorMode.PESDK))

    private var saved: Uri? = null
    private var error: Throwable? = null

    /**
     * Idling the main looper runs the callbacks the capture posts there, and the short sleep lets
     * its other threads move on; after 20 s the loop just returns, and the test then fails on the
     * null fields.
     */
    private fun waitForResult() {
        val deadline = System.currentTimeMillis() + 20_000
        while (saved == null && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun jpegFrame(): ByteArray {
        // A solid 640 x 480 frame at quality 90; the first test expects exactly these sizes back
        // from the saved file.
        val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        return ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    private fun save(jpeg: ByteArray?) {
        // The third argument is the error callback and the trailing lambda the success callback; a
        // null jpeg is passed on unchanged.
        PhotoCapture(handler).savePhoto(activity, jpeg, { error = it }) { saved = it }
        waitForResult()
    }

    @Test
    fun aTakenFrameIsWrittenToTheCameraOutputAtItsSize() {
        save(jpegFrame())
        assertNull(error)
        // The !! calls fail the test at once if no URI came back or it has no path.
        val output = File(saved!!.path!!)
        assertEquals(saved, handler.getStateModel(CameraState::class.java).getOutputUri())
        val options = BitmapFactory.Options()
        assertNotNull(output.inputStream().use { BitmapFactory.decodeStream(it, null, options) })
        assertEquals("image/jpeg", options.outMimeType)
        assertEquals(640, options.outWidth)
        assertEquals(480, options.outHeight)
        output.delete()
    }

    @Test
    fun anOutputThatCannotBeWrittenCallsBackTheError() {
        // Nothing creates missing-folder, so the photo's path has no existing parent directory.
        val unwritable = File(context.cacheDir, "missing-folder/photo.jpg")
        handler.getStateModel(CameraSettings::class.java).apply {
            // USER_URI makes the capture write to the outputUri set on the next line.
            imageSourceType = OutputType.USER_URI
            outputUri = Uri.fromFile(unwritable)
        }
        save(jpegFrame())
        assertNotNull(error)
        assertNull(saved)
        // A failed save must leave no file behind at that path.
        assertTrue(!unwritable.exists())
    }

    @Test
    fun aPictureWithoutDataCallsBackTheError() {
        // Registers a back camera with id 0, so ImageSource2.open below has a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val source = ImageSource2.open(context, CameraFacing.BACK)!!
        // The finally block releases the camera even if takePhoto or the wait throws.
        try {
            // Robolectric's camera hands over an empty JPEG.
            PhotoCapture(handler).takePhoto(activity, source, { error = it }) { saved = it }
            waitForResult()
        } finally {
            source.release()
        }
        assertNotNull(error)
        assertNull(saved)
    }
}
