/*
 * Checks ColorPickerView by laying it out at fixed sizes, sending single ACTION_DOWN touches to
 * its select, hue and alpha subviews and decoding the color its listener receives into HSV. A
 * second test draws the HueView into a bitmap and reads the hue at set heights to confirm the
 * drawn track matches the touch mapping.
 */
package ly.img.android.pesdk.ui.widgets.colorpicker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ColorPickerViewTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Exact specs in both directions, so the view gets this size however it would measure itself.
     */
    private fun View.layoutAt(width: Int, height: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    /**
     * Calls onTouchEvent directly, bypassing dispatch and listeners. A single down event is enough
     * to pick a value.
     */
    private fun View.touch(x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)
        onTouchEvent(event)
        event.recycle()
    }

    /**
     * Returns hue in degrees, then saturation and value in 0 to 1.
     */
    private fun hsv(color: Int) = FloatArray(3).also { Color.colorToHSV(color, it) }

    @Test
    fun thePickerGivesBackTheChosenHueSaturationValueAndAlpha() {
        val picker = ColorPickerView(context, null)
        var chosen = 0
        picker.setListener(object : ColorPickerView.ColorPickerListener {
            override fun onColorPickerSelection(color: Int) { chosen = color }
        })
        picker.layoutAt(400, 200)
        val select = picker.findViewById<SelectView>(resources.ViewIds.selectView)!!
        val hue = picker.findViewById<HueView>(resources.ViewIds.hueView)!!
        val alpha = picker.findViewById<AlphaView>(resources.ViewIds.alphaView)!!

        // saturation 0.75 (x), value 0.75 (y from the top), hue 240 (a third down), alpha half
        select.touch(select.width * 0.75f, select.height * 0.25f)
        // The hue runs from 360 at the top, so one third down gives 360 - 120 = 240.
        hue.touch(hue.width / 2f, hue.height / 3f)
        alpha.touch(alpha.width / 2f, alpha.height / 2f)

        val (h, s, v) = hsv(chosen).toList()
        assertEquals(240f, h, 1f)
        assertEquals(0.75f, s, 0.01f)
        assertEquals(0.75f, v, 0.01f)
        // A touch halfway down the alpha strip gives 255 / 2, which rounds to 128.
        assertEquals(128, Color.alpha(chosen))
    }

    @Test
    fun theHueTrackRunsFrom360AtTheTopTo0AtTheBottom() {
        val hue = HueView(context, null)
        hue.layoutAt(100, 400)
        val bitmap = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)
        hue.draw(Canvas(bitmap))
        // a quarter down the track is hue 270, as the touch mapping gives there
        assertEquals(270f, hsv(bitmap.getPixel(50, 100))[0], 2f)
        assertEquals(90f, hsv(bitmap.getPixel(50, 300))[0], 2f)
    }
}
