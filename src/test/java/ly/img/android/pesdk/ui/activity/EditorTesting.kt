package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import core.EditorMode
import editor.EditorResult
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.shadows.ShadowGpu
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.adapter.AdapterItem
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import uiresources.ViewIds
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The editor as a host starts it (PhotoEditorBuilder with a 640x480 PNG), for tests that work from
 * the editor's start: open a tool through the main menu, accept, save and read the result file.
 */
object EditorTesting {
    val context get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun sourcePng(width: Int = 640, height: Int = 480): Uri =
        File.createTempFile("source", ".png", context.cacheDir).let { file ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        }

    /** The controller of the editor opened last, to take it through pause, stop and destroy. */
    lateinit var editorController: ActivityController<PhotoEditorActivity>

    fun openEditor(source: Uri = sourcePng(), configure: (SettingsList) -> Unit = {}): PhotoEditorActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = SettingsList(EditorMode.PESDK)
        settings.getSettingsModel(LoadSettings::class.java).source = source
        configure(settings)
        PhotoEditorBuilder(host).setSettingsList(settings).startActivity(host, 7)
        val launch = shadowOf(host).nextStartedActivityForResult
        editorController = Robolectric.buildActivity(PhotoEditorActivity::class.java, launch.intent)
        // the panels' state updates reach them 30 ms after their events, as the quick bar's showing
        return editorController.setup().get().also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30)) }
    }

    fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    val PhotoEditorActivity.menu: UiStateMenu get() = stateHandler.getStateModel(UiStateMenu::class.java)

    /** Clicks the tool's entry in the main menu's list and returns the panel it opened. */
    fun <T : AbstractToolPanel> PhotoEditorActivity.openTool(toolId: String): T {
        val index = stateHandler.getStateModel(UiConfigMainMenu::class.java).toolList.indexOfFirst { it.id == toolId }
        assertTrue("menu lists $toolId", index >= 0)
        findViewById<HorizontalListView>(ViewIds.horizontalList)!!.getChildAt(index).performClick()
        idle()
        @Suppress("UNCHECKED_CAST")
        return menu.currentPanel as T
    }

    /** The adapter of the list on screen that shows [item]. */
    fun PhotoEditorActivity.listShowing(item: AdapterItem): ItemAdapter =
        window.decorView.descendants().filterIsInstance<RecyclerView>().mapNotNull { it.adapter as? ItemAdapter }
            .first { adapter -> (0 until adapter.itemCount).any { adapter.getItem(it) === item } }

    /** Taps [item]'s view in the list on screen that shows it, as a finger does. */
    fun PhotoEditorActivity.tap(item: AdapterItem) {
        val adapter = listShowing(item)
        val list = window.decorView.descendants().filterIsInstance<RecyclerView>().first { it.adapter === adapter }
        list.getChildAt(adapter.indexOf(item))!!.performClick()
        idle()
    }

    /** The top bar's accept: inside a tool it accepts the tool, in the main menu it saves. */
    fun PhotoEditorActivity.accept() {
        window.decorView.descendants().filterIsInstance<AcceptButton>().first().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** The top bar's cancel: inside a tool it drops the tool's changes. */
    fun PhotoEditorActivity.cancel() {
        window.decorView.descendants().filterIsInstance<CancelButton>().first().performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    /** Clicks the main menu's quick bar item [id] (UiConfigMainMenu.ITEM_UNDO, ITEM_REDO, ...). */
    fun PhotoEditorActivity.clickMenuItem(id: Int) {
        val adapter = findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter as ItemAdapter
        tap((0 until adapter.itemCount).map { adapter.getItem(it) }.first { it is PanelItem && it !is SpaceItem && it.id == id }!!)
    }

    /**
     * Runs [block] and fails if any thread threw uncaught meanwhile (reported before a failure of
     * [block]): the worker threads (ImgLyWorker) have no handler of their own, so what they throw
     * reaches the default one.
     */
    fun failOnUncaught(block: () -> Unit) {
        val thrown = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown += e }
        val failure = try { runCatching(block).exceptionOrNull() } finally { Thread.setDefaultUncaughtExceptionHandler(before) }
        assertEquals("thrown uncaught", emptyList<String>(), thrown.map { it.toString() })
        failure?.let { throw it }
    }

    /** The bitmap [image] shows once [done] holds for it (list entries make theirs on a worker thread), waiting up to 5 s. */
    fun awaitBitmap(image: ImageView, done: (Bitmap) -> Boolean = { true }): Bitmap? {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            idle()
            val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null && done(bitmap) || System.currentTimeMillis() > deadline) return bitmap
            Thread.sleep(10)
        }
    }

    /** Runs the main looper and lets the GL thread draw the frames asked for so far. */
    fun settleGl() {
        repeat(2) {
            idle()
            val latch = CountDownLatch(1)
            GlObject.queueEvent { latch.countDown() }
            assertTrue("GL thread idle", latch.await(20, TimeUnit.SECONDS))
        }
    }

    /** [save] with the GPU stand-in's records cleared once earlier frames are drawn: they then tell what the export ran. */
    fun PhotoEditorActivity.saveRecorded(): Pair<EditorResult, Bitmap> {
        settleGl()
        ShadowGpu.clearRecords()
        return save()
    }

    /** Saves from the main menu and waits for the editor to finish; the result and its decoded file. */
    fun PhotoEditorActivity.save(): Pair<EditorResult, Bitmap> {
        accept()
        val deadline = System.currentTimeMillis() + 30_000
        while (!isFinishing && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(10)
        }
        assertTrue("finished", isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
        val result = EditorResult(shadowOf(this).resultIntent)
        val decoded = context.contentResolver.openInputStream(result.resultUri!!)!!.use { BitmapFactory.decodeStream(it) }
        return result to decoded
    }
}
