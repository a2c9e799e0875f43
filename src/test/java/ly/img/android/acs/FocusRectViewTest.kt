package ly.img.android.acs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Camera
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import camera.CameraFacing
import org.junit.After
import app.geometry.MultiRect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** Tap to focus: the camera gets the tapped area in its own coordinates, the rectangle shows the result. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FocusRectViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private var source: ImageSource2? = null

    @After
    fun releaseCamera() {
        source?.release()
    }

    private fun pixel(view: View, x: Int, y: Int): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    /** Lets the animations run for the given time in frames of 10 ms. */
    private fun advance(millis: Long) {
        repeat((millis / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    }

    @Test
    fun aTapFocusesTheCameraThereAndShowsTheResultThenFades() {
        // A back camera mounted at 90 degrees, as in most phones, on a display in its natural rotation.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        })
        val source = ImageSource2.open(context, CameraFacing.BACK)!!.also { source = it }
        val camera = ImageSource2::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(source) as Camera
        shadowOf(camera.parameters).apply {
            setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO)
            setMaxNumFocusAreas(1)
        }
        ShadowChoreographer.setPaused(true)
        val view = FocusRectView(context, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 200)

        // Density 1: a 50 px square around the tap, (-15, 75, 35, 125); on the display that is
        // (-1150, -250, -650, 250) of -1000..1000, the sensor sees it turned back by 90 degrees and cut
        // to the camera's range.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        assertEquals(Rect(-250, 650, 250, 1000), camera.parameters.focusAreas!!.single().rect)
        assertEquals(Color.WHITE, pixel(view, 10, 75))
        // The rect on screen stays out of the shared pool, where any caller could take and change it.
        val shown = FocusRectView::class.java.getDeclaredField("focusRect").apply { isAccessible = true }.get(view)
        assertFalse(MultiRect::class.java.getDeclaredField("recycled").apply { isAccessible = true }.getBoolean(shown))

        shadowOf(camera).invokeAutoFocusCallback(false, camera)
        advance(600)
        assertEquals(Color.RED, pixel(view, 10, 75))

        advance(1500)
        assertEquals(Color.TRANSPARENT, pixel(view, 10, 75))
    }
}
