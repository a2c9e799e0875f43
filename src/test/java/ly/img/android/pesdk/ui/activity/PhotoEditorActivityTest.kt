/*
 * Starts the photo editor the way a host app does, through PhotoEditorBuilder and a launch for
 * result, and checks its main menu, tool panels, close and save paths. Each test goes through
 * openEditor: the host only records the launch, and the test builds the editor from that recorded
 * intent itself. The main looper runs posted work only when idle is called, so every click is
 * followed by idle. Saves are polled in a loop of idle and a 10 ms sleep against a 30 s deadline,
 * because one idle does not bring the export to its end.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import constant.VideoExportFormat
import core.EditorMode
import editor.EditorResult
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.views.EditorView
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ProgressView
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.pesdk.ui.widgets.buttons.MenuButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uiresources.ViewIds
import java.io.File
import java.io.FileNotFoundException

/** The editor as a host starts it: PhotoEditorBuilder, an image, the main menu, close and save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorActivityTest {
    /**
     * The Robolectric application; its cacheDir holds both the source image and the output paths
     * the save tests use.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance per test, so each test writes its own temporary PNG; the 640x480
     * size is what the successful save later expects back from the decoded export.
     */
    private val source: Uri = File.createTempFile("source", ".png", context.cacheDir).let { file ->
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    }

    /**
     * Runs the tasks that are due now on the main looper; without it the editor's posted clicks
     * and state events would not land before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openEditor(): PhotoEditorActivity {
        // A plain Activity is enough as host: only its shadow's record of started activities is
        // read.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = SettingsList(EditorMode.PESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = source
        // A marker value: the close test expects this 1.5 back in the settings list of the result.
        settings.getSettingsModel(ColorAdjustmentSettings::class.java).gamma = 1.5f
        PhotoEditorBuilder(host).setSettingsList(settings).startActivity(host, 7)
        val launch = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, launch.requestCode)
        assertEquals(PhotoEditorActivity::class.java.name, launch.intent.component!!.className)
        // Robolectric does not start the launched activity; it is built from the recorded intent
        // and set up through resume, then the looper is idled so the first panel attaches.
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, launch.intent).setup().get().also { idle() }
    }

    /**
     * Depth-first list of this view and all its descendants, the view itself first; used to find
     * widgets by type anywhere in the window.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    private val PhotoEditorActivity.menu get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /** The item views of the main menu's tool list, in order. */
    private fun toolItems(editor: PhotoEditorActivity): List<View> {
        // The !! fails the test at once if the window has no view with this id.
        val list = editor.findViewById<HorizontalListView>(ViewIds.horizontalList)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun theEditorOpensWithTheImageAndTheMainMenuListsItsTools() {
        val editor = openEditor()
        assertEquals(source, editor.stateHandler.getStateModel(LoadSettings::class.java).source)
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
        val tools = editor.stateHandler.getStateModel(UiConfigMainMenu::class.java).toolList
        // Each item's label is the text of all its TextViews joined with ", ", so an item with a
        // single TextView gives just its text; the list must then equal the configured tool names
        // in order.
        val labels = toolItems(editor).map { item -> item.descendants().filterIsInstance<TextView>().joinToString { it.text } }
        assertEquals(tools.map { it.getName() }, labels)
        assertTrue(labels.containsAll(listOf("Transform", "Filter", "Adjust")))
        // the menu panel leaves the preview its share of the screen
        assertTrue("the preview has area", editor.window.decorView.descendants().filterIsInstance<EditorView>().single().height > 0)
        // the top bar's buttons carry their words
        assertEquals(listOf("Cancel", "Accept"), editor.window.decorView.descendants().filterIsInstance<MenuButton>().map { (it as View as? TextView)?.text?.toString() })
    }

    @Test
    fun everyToolListedOpensItsPanelAndBackClosesIt() {
        val editor = openEditor()
        val tools = editor.stateHandler.getStateModel(UiConfigMainMenu::class.java).toolList
        // Each round starts from the main menu that the previous back press restored, so the item
        // index still maps to the same tool.
        for (index in tools.indices) {
            toolItems(editor)[index].performClick()
            idle()
            val panel = editor.menu.currentPanel
            // The tool's id is the failure message, which names the tool that did not open.
            assertTrue(tools[index].id, panel !is MenuToolPanel && panel.isAttached)

            editor.onBackPressed()
            // idleFor moves the looper clock on by one second and also runs delayed tasks, which a
            // plain idle leaves waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            assertTrue(editor.menu.currentPanel is MenuToolPanel)
            // The closed panel has to be detached, not just hidden behind the menu panel.
            assertTrue(!panel.isAttached)
        }
        // Back from a tool never closes the editor itself.
        assertTrue(!editor.isFinishing)
    }

    /** Saves from the main menu (the top bar's accept) into a folder that does not exist: the export fails. */
    private fun failedSave(editor: PhotoEditorActivity) {
        // The missing folder is never created, so writing the output fails with the
        // FileNotFoundException asserted below.
        editor.stateHandler[SaveSettings::class].useUserOutput(Uri.fromFile(File(context.cacheDir, "missing/out.png")))
        editor.window.decorView.descendants().filterIsInstance<AcceptButton>().first().performClick()
        val deadline = System.currentTimeMillis() + 30_000
        // Polls until EditorSaveState records an error or 30 s pass; on timeout the loop falls
        // through and the assert after it fails.
        while (editor.stateHandler[EditorSaveState::class].exportError == null && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        idle()
        assertTrue(editor.stateHandler[EditorSaveState::class].exportError is FileNotFoundException)
        // After the failure the progress view is gone and the editor stays open, which the callers
        // rely on to close or retry.
        assertEquals(View.GONE, editor.window.decorView.descendants().filterIsInstance<ProgressView>().single().visibility)
        assertTrue(!editor.isFinishing)
    }

    @Test
    fun closeReturnsCanceledWithTheSettings() {
        val editor = openEditor()
        // a save that failed leaves close working
        failedSave(editor)
        // Back at the main menu closes the whole editor with RESULT_CANCELED.
        editor.onBackPressed()
        idle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        // EditorResult reads the intent the editor passed to setResult.
        val result = EditorResult(shadowOf(editor).resultIntent)
        assertEquals(EditorResult.ResultStatus.CANCELED, result.resultStatus)
        assertEquals(source, result.sourceUri)
        // The gamma set before launch survives the round trip in the returned settings.
        assertEquals(1.5f, result.takeSettingsList().getSettingsModel(ColorAdjustmentSettings::class.java).gamma)
    }

    @Test
    fun aSaveThatFailedCanBeTriedAgainAndReturnsOkWithTheUriOfADecodableFileInTheGallery() {
        val editor = openEditor()
        failedSave(editor)
        editor.stateHandler[SaveSettings::class].configureOutput("Edits", "photo")
        editor.window.decorView.descendants().filterIsInstance<AcceptButton>().first().performClick()
        val deadline = System.currentTimeMillis() + 30_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        assertTrue("finished", editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = EditorResult(shadowOf(editor).resultIntent)
        assertEquals(EditorResult.ResultStatus.EXPORT_DONE, result.resultStatus)
        val resultUri = result.resultUri
        // Only the part before the last slash is compared, leaving out the row id at the end.
        assertEquals("content://media/external/images/media", resultUri.toString().substringBeforeLast('/'))
        val decoded = context.contentResolver.openInputStream(resultUri!!)!!.use { BitmapFactory.decodeStream(it) }
        assertNotNull("decodable", decoded)
        // The unedited export keeps the source's 640x480.
        assertEquals(640, decoded.width)
        assertEquals(480, decoded.height)
    }

    @Test
    fun aSaveInAFormatThePhotoSaverCannotWriteFailsAndTheNextEditorStillSaves() {
        // a host that hands the photo editor video save settings sees the save fail, and a later editor still saves
        val editor = EditorTesting.openEditor(source) { it.getSettingsModel(VideoEditorSaveSettings::class.java).videoExportFormat = VideoExportFormat.MP4 }
        // Both editors are open together, so the second save shows that the first one's failure
        // leaves nothing behind that stops another editor.
        val next = openEditor()
        for ((index, it) in listOf(editor, next).withIndex()) {
            // out0 and out1: each editor writes its own file in the cache folder.
            it.stateHandler[SaveSettings::class].useUserOutput(Uri.fromFile(File(context.cacheDir, "out$index")))
            it.window.decorView.descendants().filterIsInstance<AcceptButton>().first().performClick()
            val deadline = System.currentTimeMillis() + 30_000
            // The wait ends when the editor finishes, which a successful save does, or records an
            // export error, whichever comes first.
            while (!it.isFinishing && it.stateHandler[EditorSaveState::class].exportError == null && System.currentTimeMillis() < deadline) {
                idle()
                Thread.sleep(10)
            }
        }
        // The exact message of the error the photo saver raised.
        assertEquals("Can not save unknown format", editor.stateHandler[EditorSaveState::class].exportError?.message)
        assertTrue("next editor saved", next.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(next).resultCode)
    }
}
