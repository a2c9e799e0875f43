/*
 * Runs a headless photo export end to end and checks the written file. The export helper writes a
 * 640x480 red PNG to the cache as the load source, sets the export format and a user output Uri,
 * lets each test adjust the settings, then saves and exports through EditorSaveState. It pumps the
 * main looper until the export callback fires, an export error appears or 20 seconds pass. Tests
 * then check the file's leading bytes, decoded MIME type and size, and the uniforms that ShadowGpu
 * recorded for adjustment, filter and crop-mask passes.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.audio.AspectRatio
import constant.ImageExportFormat
import core.EditorMode
import filters.GradientFilterModel
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Headless photo export: EditorSaveState → RoxOperator chain → PNG / JPEG saver → result Uri. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoExportTest {
    private val context = RuntimeEnvironment.getApplication()


    /**
     * finished turns true only in the export callback. error is exportError as read after polling
     * stops, so a timeout gives finished false and may leave error null.
     */
    private class Outcome(val finished: Boolean, val resultUri: Uri?, val error: Throwable?)

    /**
     * configure runs after the load source and save settings are set, so a test can add or
     * override settings. The default lambda changes nothing.
     */
    private fun export(format: ImageExportFormat, output: File, configure: (SettingsList) -> Unit = {}): Outcome {
        // createTempFile picks a fresh name in cacheDir on each call, so every export gets its own
        // source file.
        val source = File.createTempFile("source", ".png", context.cacheDir)
        // The 640x480 size is what assertImage expects back, so the exports are shown to keep the
        // source size.
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source)
        list.getSettingsModel(PhotoEditorSaveSettings::class.java).apply {
            setExportFormat(format)
            // The PNG and JPEG tests expect this same Uri back as the export's result.
            useUserOutput(Uri.fromFile(output))
        }
        configure(list)
        var finished = false
        var result: Uri? = null
        val saveState = list.getState(EditorSaveState::class.java)
        // get() returns the Activity instance without running it through its lifecycle. save is
        // given that instance.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // The first lambda fails the test with an AssertionError if save calls it. The second
        // starts the export, and its callback stores the result Uri before it sets finished.
        saveState.save(activity, { throw AssertionError("no output Uri") }) {
            saveState.exportWithCallback(context) { _, _, resultUri ->
                result = resultUri
                finished = true
            }
        }
        // A fixed 20 s deadline keeps a stuck export from hanging the test. A timeout shows up as
        // finished false.
        val deadline = System.currentTimeMillis() + 20_000
        while (!finished && saveState.exportError == null && System.currentTimeMillis() < deadline) {
            // idle() runs the tasks posted to the main looper, which is how callbacks posted there
            // get to run. The short sleep gives other threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The export must leave the temporary source file in place.
        assertTrue("source kept", source.exists())
        return Outcome(finished, result, saveState.exportError)
    }

    private fun assertImage(file: File, mimeType: String, magic: ByteArray) {
        // copyOf cuts the file's bytes to the length of magic, or pads them with zeros if the file
        // is shorter, so a short or empty file fails here.
        assertArrayEquals(magic, file.readBytes().copyOf(magic.size))
        val options = BitmapFactory.Options()
        // decodeStream fills options.outMimeType as it decodes. It returns null for data it cannot
        // decode.
        val decoded = file.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
        assertNotNull("decodable", decoded)
        assertEquals(mimeType, options.outMimeType)
        assertEquals(640, decoded.width)
        assertEquals(480, decoded.height)
    }

    @Test
    fun aPngExportWritesThePhotoAtItsSizeAndReturnsTheUri() {
        val output = File(context.cacheDir, "out.png")
        val outcome = export(ImageExportFormat.PNG, output)
        assertTrue(outcome.finished)
        assertEquals(Uri.fromFile(output), outcome.resultUri)
        // 0x89 followed by "PNG" is the start of the standard PNG signature.
        assertImage(output, "image/png", byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
    }

    @Test
    fun aJpegExportWritesThePhotoAtItsSizeAndReturnsTheUri() {
        val output = File(context.cacheDir, "out.jpg")
        val outcome = export(ImageExportFormat.JPEG, output)
        assertTrue(outcome.finished)
        assertEquals(Uri.fromFile(output), outcome.resultUri)
        // FF D8 is the JPEG start-of-image marker, and the next marker begins with FF.
        assertImage(output, "image/jpeg", byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()))
    }

    @Test
    fun anExportWithAnAdjustmentAndAFilterRunsTheirProgramsAndKeepsTheSize() {
        val output = File(context.cacheDir, "edited.png")
        // Clearing first means the uniform lookups below see only values from this export.
        ShadowGpu.clearRecords()
        val outcome = export(ImageExportFormat.PNG, output) { list ->
            list.getSettingsModel(ColorAdjustmentSettings::class.java).blacks = 0.25f
            list.getSettingsModel(FilterSettings::class.java).apply {
                setFilter(GradientFilterModel("duotone", Color.WHITE, Color.BLACK))
                setIntensity(0.6f)
            }
        }
        assertTrue(outcome.finished)
        assertImage(output, "image/png", byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        // uniform returns the recorded values of the named uniform as an array, and [0] is its
        // first component.
        assertEquals(0.25f, ShadowGpu.uniform("u_blacks")!![0])
        assertEquals(0.6f, ShadowGpu.uniform("u_intensity")!![0])
    }

    @Test
    fun anOutputThatCannotBeWrittenGivesNoResult() {
        // The test never creates missing-folder, so the output path cannot be written.
        val output = File(context.cacheDir, "missing-folder/out.png")
        val outcome = export(ImageExportFormat.PNG, output)
        assertNotNull(outcome.error)
        assertFalse(outcome.finished)
        assertFalse(output.exists())
    }

    @Test
    fun aCropMaskAspectRunsTheMaskPassInTheExport() {
        val output = File(context.cacheDir, "masked.png")
        ShadowGpu.clearRecords()
        val outcome = export(ImageExportFormat.PNG, output) { list ->
            list.getSettingsModel(TransformSettings::class.java).aspect = AspectRatio("imgly_crop_mask_circle", 1, 1, false, true)
        }
        assertTrue(outcome.finished)
        // The mask circle of the 480x480 crop in the middle of the 640x480 photo.
        assertEquals(239.5f, ShadowGpu.uniform("u_radius")!![0])
        // Both numbers are half the photo's sides: 640 / 2 = 320 and 480 / 2 = 240. The radius
        // 239.5 is 0.5 below half the 480 crop side.
        assertEquals(listOf(320f, 240f), ShadowGpu.uniform("u_center")!!.toList())
    }
}
