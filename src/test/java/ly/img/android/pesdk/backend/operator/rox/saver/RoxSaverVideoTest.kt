package ly.img.android.pesdk.backend.operator.rox.saver

import android.net.Uri
import android.os.Looper
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.ui.panels.VideoPanelTesting
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The video export: the save operation builds RoxSaverVideo, which drives the composition into the
 * encoder and muxer at the configured output.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoxSaverVideoTest {
    private val testing = VideoPanelTesting()
    private val handler = testing.handler
    private val saveState get() = handler[EditorSaveState::class]
    private val output = File(RuntimeEnvironment.getApplication().cacheDir, "export.mp4")

    /** Starts the editor's headless export and waits until it ended (done or failed). */
    private fun export() {
        testing.open(testing.video("clip", 3))
        handler[VideoEditorSaveSettings::class]
        saveState.outputUri = Uri.fromFile(output)
        var done = false
        saveState.exportWithCallback(RuntimeEnvironment.getApplication()) { _, _, _ -> done = true }
        val until = System.currentTimeMillis() + 60_000
        while (saveState.isExporting && saveState.exportError == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("the export is still running", !saveState.isExporting || saveState.exportError != null)
    }

    @Test
    fun withoutEncoderTheExportFailsWithTheFactoryError() {
        export()
        val error = saveState.exportError
        assertTrue(error.toString(), error?.message?.contains("does not support video encoding") == true)
    }
}
