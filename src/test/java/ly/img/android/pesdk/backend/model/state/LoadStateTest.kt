/*
 * Points LoadSettings at temporary files and calls loadSource directly on the handler's LoadState,
 * then checks how the source is classified. Text in a .jpg file is broken and unsupported with an
 * empty size, and a real PNG is an image with its pixel size. Text in an .mp4 opened in video mode
 * is broken and has no video source. Native graphics mode lets Bitmap.compress write real PNG
 * data.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoadStateTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Sets the source before the handler is built, then runs loadSource directly so the state can
     * be checked right afterwards. The mode defaults to the photo editor.
     */
    private fun loadStateFor(file: File, mode: EditorMode = EditorMode.PESDK): LoadState {
        val list = SettingsList(mode)
        list.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(file)
        val loadState = StateHandler(context, list)[LoadState::class]
        loadState.loadSource()
        return loadState
    }

    @Test
    fun aFileThatIsNoImageIsReportedBroken() {
        // The extension says JPEG but the content is text; the assertions expect the content, not
        // the file name, to decide the result.
        val file = File.createTempFile("broken", ".jpg", context.cacheDir).apply { writeText("no image") }
        val loadState = loadStateFor(file)

        assertEquals(LoadState.SourceType.BROKEN, loadState.getSourceType())
        assertTrue(loadState.isBroken)
        assertTrue(loadState.isUnsupported)
        assertTrue(loadState.sourceSize.isEmpty())
    }

    @Test
    fun anImageIsKnownWithItsSize() {
        val file = File.createTempFile("image", ".png", context.cacheDir)
        val bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // use closes the stream after compressing, so the file is complete before it is loaded.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val loadState = loadStateFor(file)

        assertEquals(LoadState.SourceType.IMAGE, loadState.getSourceType())
        assertFalse(loadState.isUnsupported)
        // A 30 x 20 bitmap reads back as 30 wide and 20 high, so width and height are not swapped.
        assertEquals(30, loadState.sourceSize.width)
        assertEquals(20, loadState.sourceSize.height)
    }

    @Test
    fun aFileThatIsNoVideoGivesTheVideoEditorNoVideo() {
        val file = File.createTempFile("broken", ".mp4", context.cacheDir).apply { writeText("no video") }
        val loadState = loadStateFor(file, EditorMode.VESDK)

        // the video editor reports the source broken and has no video to build a composition from
        assertTrue(loadState.isBroken)
        assertNull(loadState.getVideoSource())
    }
}
