/*
 * Starts PhotoEditorActivity the way a host app does and drives the sticker tool through its
 * on-screen views. It covers picking stickers from a category, the category row's layout, tinting,
 * uploading a PNG, fragment categories, the option list's actions, and a sticker search backed by
 * a local server. openEditor sets up a caller activity, lets PhotoEditorBuilder start the editor
 * for a result, and builds the editor from that recorded intent with a generated blue PNG as its
 * source. openStickerTool can change the SettingsList before launch and the UiConfigSticker after
 * it, then opens the tool. Clicks use performClick on laid-out children, each followed by draining
 * the main looper so panels have switched before the asserts.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.StickerAsset
import core.EditorMode
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.activity.EditorTesting
import ly.img.android.pesdk.ui.activity.PhotoEditorActivity
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder
import ly.img.android.pesdk.ui.adapter.ItemAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AddStickerItem
import ly.img.android.pesdk.ui.panels.item.ColorItem2
import ly.img.android.pesdk.ui.panels.item.FragmentItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import giphy.repository.Repository
import giphy.server.LocalStickerServer
import giphy.sticker.StickerSearchFragment
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.StickerViewIds
import sticker.source.BaseStickerFragment
import uiresources.ViewIds
import java.io.File
import java.time.Duration

/** The sticker tool as a user reaches it: the editor started by a host, the sticker tool chosen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerToolPanelTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Writes a 64x48 single-colour PNG into a new temp file in the cache directory and returns its
     * file URI; it serves as the editor's source and as the picked upload.
     */
    private fun png(name: String, color: Int): Uri = File.createTempFile(name, ".png", context.cacheDir).let { file ->
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Uri.fromFile(file)
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun openEditor(configure: (SettingsList) -> Unit = {}): PhotoEditorActivity {
        // A plain Activity is set up only to be the caller, so Robolectric records the editor
        // launch as a started activity for result instead of running it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val settings = SettingsList(EditorMode.PESDK)
        configure(settings)
        // The source is set after configure runs, so a configure callback cannot replace it.
        settings.getSettingsModel(LoadSettings::class.java).source = png("source", Color.BLUE)
        PhotoEditorBuilder(host).setSettingsList(settings).startActivity(host, 1)
        val launch = shadowOf(host).nextStartedActivityForResult
        // The recorded launch intent builds and sets up the editor, then the looper is drained so
        // its first layout and posted work are done.
        return Robolectric.buildActivity(PhotoEditorActivity::class.java, launch.intent).setup().get().also { idle() }
    }

    private val PhotoEditorActivity.menu get() = stateHandler[UiStateMenu::class]
    /**
     * Keeps only image sticker layers; layers of other types in the list are left out.
     */
    private val PhotoEditorActivity.stickerLayers
        get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

    /** Opens the sticker tool; [before] changes the sticker configuration first. */
    private fun openStickerTool(
        configure: (SettingsList) -> Unit = {},
        before: (UiConfigSticker) -> Unit = {}
    ): Pair<PhotoEditorActivity, StickerToolPanel> {
        val editor = openEditor(configure)
        // before gets the live UiConfigSticker after launch but before the tool opens, so its
        // changes reach the panel's lists.
        before(editor.stateHandler[UiConfigSticker::class])
        with(EditorTesting) { editor.openTool<StickerToolPanel>("imgly_tool_sticker_selection") }
        // 400 ms of looper time lets the tool finish opening before currentPanel is read.
        idle(400)
        return editor to editor.menu.currentPanel as StickerToolPanel
    }

    /** Clicks the item view at [index] of a list on screen as the user would. */
    private fun RecyclerView.clickItem(index: Int) {
        // Uses the laid-out child at the index, so that item must be on screen; otherwise
        // getChildAt returns null and !! throws.
        getChildAt(index)!!.performClick()
        idle(400)
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)!!

    @Test
    fun pickingAStickerAddsAStickerLayerWithThatAssetAndOpensItsOptions() {
        val (editor, panel) = openStickerTool()
        val view = panel.toolView!!
        // The first category (the shapes pack) is open.
        val stickers = view.list(StickerViewIds.stickerList)
        assertEquals(3, stickers.adapter!!.itemCount)
        assertTrue(view.findViewById<DraggableExpandView>(StickerViewIds.expandView)!!.isExpanded)

        // Picking the item at index 1 is expected to add a square sticker layer, make it the
        // active layer, and move the menu on to the sticker's option panel.
        stickers.clickItem(1)
        idle(1000)
        val layer = editor.stickerLayers.single()
        assertEquals("imgly_sticker_shapes_square", layer.getStickerConfig().id)
        assertEquals(layer, editor.stateHandler[LayerListSettings::class].activeLayer)
        assertTrue(editor.menu.currentPanel is StickerOptionToolPanel)
    }

    @Test
    fun tappingTwoStickersInARowAddsALayerForEach() {
        val (editor, panel) = openStickerTool()
        // a quick second tap before the options open adds the second sticker too, it is not swallowed
        val stickers = panel.toolView!!.list(StickerViewIds.stickerList)
        // Both clicks happen before the looper runs, so the option panel cannot open between them.
        stickers.getChildAt(0)!!.performClick()
        stickers.getChildAt(1)!!.performClick()
        idle(1000)
        assertEquals(listOf("imgly_sticker_shapes_circle", "imgly_sticker_shapes_square"), editor.stickerLayers.map { it.getStickerConfig().id })
    }

    @Test
    fun theConfiguredCategoriesSitSideBySideWithTheirNamesAndTheSecondShowsItsStickersInColumns() {
        val names = listOf("imgly_sticker_category_shapes" to "My Shapes", "imgly_sticker_category_symbols" to "Signs", "imgly_sticker_category_video" to "Clips")
        // The configuration renames the three categories, and applyOn writes it into the
        // SettingsList before launch.
        val (_, panel) = openStickerTool(configure = {
            ConfigLoader.readConfiguration(mapOf("sticker" to mapOf("categories" to names.map { (id, name) -> mapOf("identifier" to id, "name" to name) })))
                .applyOn(it)
        })
        val view = panel.toolView!!
        val row = view.findViewById<HorizontalListView>(ViewIds.horizontalList)!!
        val cells = (0 until 3).map { row.getChildAt(it)!! }
        assertEquals(names.map { it.second }, cells.map { it.findViewById<TextView>(R.id.label)!!.text.toString() })
        // Each cell ends at or before the next one starts, so no two overlap; the last one fits in
        // the row, and the row is no wider than the screen.
        for (i in 0 until 2) assertTrue(cells[i].right <= cells[i + 1].left)
        assertTrue(cells[2].right <= row.width && row.width <= view.resources.displayMetrics.widthPixels)

        cells[1].performClick()
        idle(400)
        val grid = view.list(StickerViewIds.stickerList)
        assertEquals(xs.SymbolStickers.getStickerPack().map { it.id }, (grid.adapter as ItemAdapter).data.map { (it as ImageStickerItem).id })
        val stickers = (0 until 3).map { grid.getChildAt(it)!! }
        // A sticker cell one fifth of the grid's width means five columns; the next check keeps
        // the first three cells left to right inside the grid.
        assertEquals(grid.width / 5, stickers[0].width)
        assertTrue(stickers[0].right <= stickers[1].left && stickers[1].right <= stickers[2].left && stickers[2].right <= grid.width)
    }

    @Test
    fun theColourEntriesShowAndTintingTheStickerSetsItsColourMatrix() = EditorTesting.failOnUncaught {
        val (editor, panel) = openStickerTool()
        panel.toolView!!.list(StickerViewIds.stickerList).clickItem(0)
        idle(1000)
        val options = editor.menu.currentPanel as StickerOptionToolPanel
        val sticker = options.stickerSettings!!
        val optionList = options.toolView!!.list(R.id.optionList)
        // the tint (2) and ink (1) colour entries on screen show a label and an image (made on a worker thread)
        val entry = { id: Int -> optionList.getChildAt((optionList.adapter as ItemAdapter).data.indexOfFirst { (it as? PanelItem)?.id == id }) }
        for (id in listOf(2, 1)) {
            assertEquals("Color", entry(id).findViewById<TextView>(R.id.label)!!.text.toString())
            assertNotNull(EditorTesting.awaitBitmap(entry(id).findViewById(R.id.image)!!))
        }
        entry(2).performClick()
        idle(400)
        val tint = editor.menu.currentPanel as ColorOptionStickerTintToolPanel

        val colours = tint.toolView!!.list(R.id.optionList)
        // 0xFFE75050 is opaque, with red 0xE7 and green and blue both 0x50.
        val red = (colours.adapter as ItemAdapter).data.indexOfFirst { (it as? ColorItem2)?.color?.colorInt == 0xFFE75050.toInt() }
        colours.clickItem(red)
        assertEquals(0xFFE75050.toInt(), sticker.getSolidColor())
        // Every pixel becomes the tint colour, keeping its alpha.
        val m = sticker.getColorMatrix().array
        assertEquals(0xE7.toFloat(), m[4], 0.5f)
        assertEquals(0x50.toFloat(), m[9], 0.5f)
        assertEquals(0x50.toFloat(), m[14], 0.5f)
        assertEquals(0f, m[0] + m[1] + m[2], 1e-4f)
        assertEquals(1f, m[18], 1e-4f)
    }

    @Test
    fun anUploadedPngBecomesAStickerOfThePersonalCategoryAndALayer() {
        // The add entry is inserted at position 0, so the category row's first cell is the upload
        // entry.
        val (editor, panel) = openStickerTool(before = { it.V0().add(0, AddStickerItem()) })
        panel.toolView!!.findViewById<HorizontalListView>(ViewIds.horizontalList)!!.clickItem(0)
        // The tap is expected to start an ACTION_PICK activity for result, which Robolectric
        // records instead of running.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val upload = png("upload", Color.GREEN)
        // Answers the picker with RESULT_OK and the PNG's URI as data, as a gallery would.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(upload))
        idle(1000)

        // The upload is expected to create the personal category with one sticker, registered as a
        // StickerAsset whose source is the picked URI, and to add a layer for it.
        val personal = editor.stateHandler[UiConfigSticker::class].T0("imgly_sticker_category_personal") as ItemListItem
        val id = personal.items.single().id
        val asset = editor.stateHandler[AssetConfig::class].getAssetById(StickerAsset::class.java, id)!!
        assertEquals(upload, asset.source.uri)
        assertEquals(id, editor.stickerLayers.single().getStickerConfig().id)
    }

    @Test
    fun aPickerThatReturnsNothingAddsNothing() {
        val (editor, panel) = openStickerTool(before = { it.V0().add(0, AddStickerItem()) })
        val categories = panel.toolView!!.findViewById<HorizontalListView>(ViewIds.horizontalList)!!
        // The picker answers once cancelled with no data and once OK with an empty Intent; neither
        // answer carries a URI.
        for (result in listOf(Activity.RESULT_CANCELED to null, Activity.RESULT_OK to Intent())) {
            categories.clickItem(0)
            val pick = shadowOf(editor).nextStartedActivityForResult
            shadowOf(editor).receiveResult(pick.intent, result.first, result.second)
            idle(1000)
        }
        assertNull(editor.stateHandler[UiConfigSticker::class].T0("imgly_sticker_category_personal"))
        assertTrue(editor.stickerLayers.isEmpty())
        assertTrue(editor.menu.currentPanel is StickerToolPanel)
    }

    /**
     * A BaseStickerFragment that adds nothing, used as a fragment category's content.
     */
    class EmptyStickerFragment : BaseStickerFragment()

    @Test
    fun aFragmentCategoryCollapsesTheStickerListThatARegularCategoryExpands() {
        /**
         * The fragment category is appended, so it becomes the row's last cell.
         */
        val (_, panel) = openStickerTool(before = {
            it.V0().add(FragmentItem("search", EmptyStickerFragment::class.java, "Search", null))
        })
        val view = panel.toolView!!
        val categories = view.findViewById<HorizontalListView>(ViewIds.horizontalList)!!
        val expand = view.findViewById<DraggableExpandView>(StickerViewIds.expandView)!!
        /**
         * Choosing it collapses the expand view and shows the fragment container in place of the
         * sticker list, which is GONE and so takes no space.
         */
        categories.clickItem(categories.adapter!!.itemCount - 1)
        assertFalse(expand.isExpanded)
        assertEquals(View.VISIBLE, view.findViewById<View>(StickerViewIds.fragmentContainer)!!.visibility)
        assertEquals(View.GONE, view.list(StickerViewIds.stickerList).visibility)

        categories.clickItem(0)
        assertTrue(expand.isExpanded)
        assertEquals(View.VISIBLE, view.list(StickerViewIds.stickerList).visibility)
    }

    /**
     * Clicks the option with the given PanelItem id, located by its position in the adapter's
     * data.
     */
    private fun RecyclerView.clickOption(id: Int) =
        clickItem((adapter as ItemAdapter).data.indexOfFirst { (it as? PanelItem)?.id == id })

    @Test
    fun theOptionsFlipSetOpacityAndDeleteTheSelectedSticker() {
        val (editor, panel) = openStickerTool()
        panel.toolView!!.list(StickerViewIds.stickerList).clickItem(0)
        idle(1000)
        val options = editor.menu.currentPanel as StickerOptionToolPanel
        val sticker = options.stickerSettings!!
        val view = options.toolView!!
        val quick = view.list(R.id.quickOptionList)

        // The quick option with id 3 is checked to mirror the sticker horizontally.
        quick.clickOption(3)
        assertTrue(sticker.isHorizontalMirrored())

        val slider = view.findViewById<SeekSlider>(R.id.seekSlider)!!
        // The seek slider stays GONE until option 13 is chosen, then shows the sticker's current
        // opacity of 1.
        assertEquals(View.GONE, slider.visibility)
        view.list(R.id.optionList).clickOption(13)
        assertEquals(View.VISIBLE, slider.visibility)
        assertEquals(1f, slider.value, 1e-4f)
        // Calls the panel's seek listener directly with 0.25 instead of moving the slider, and
        // expects that value as the opacity.
        options.onSeekChanged(slider, 0.25f)
        assertEquals(0.25f, sticker.getOpacity(), 1e-4f)

        // Option 7 is expected to remove the layer; with no sticker left, the menu returns to
        // MenuToolPanel.
        quick.clickOption(7)
        idle(1000)
        assertTrue(editor.stickerLayers.isEmpty())
        assertTrue(editor.menu.currentPanel is MenuToolPanel)
    }

    @Test
    fun aStickerPickedInTheStickerSearchBecomesAStickerLayer() {
        // The local server's base URL and default API key are given to GiphySettings before
        // launch.
        val server = LocalStickerServer().start()
        try {
            val (editor, panel) = openStickerTool(configure = {
                it.getSettingsModel(GiphySettings::class.java).apply {
                    serverUrl = server.baseUrl
                    apiKey = LocalStickerServer.DEFAULT_API_KEY
                }
                it.getSettingsModel(UiConfigSticker::class.java).V0().add(FragmentItem("giphy", StickerSearchFragment::class.java, "Search", null))
            })
            val categories = panel.toolView!!.findViewById<HorizontalListView>(ViewIds.horizontalList)!!
            categories.clickItem(categories.adapter!!.itemCount - 1)
            // The fragment is found by a fixed tag prefix followed by the category id "giphy".
            val search = editor.supportFragmentManager.findFragmentByTag("CUSTOM_STICKERS_FRAGMENT_TAGgiphy") as StickerSearchFragment
            val end = System.currentTimeMillis() + 10000
            // Polls for up to 10 s of wall time until 50 results arrive: idle(20) runs main-looper
            // work, and the short sleep gives background threads real time.
            while (search.adapter.itemCount < 50 && System.currentTimeMillis() < end) {
                idle(20)
                Thread.sleep(5)
            }
            val grid = search.view!!.findViewById<RecyclerView>(giphy.sticker.R.id.e)!!
            grid.getChildAt(2).performClick()
            idle(1000)

            // The clicked cell is at adapter position 2, and its original image URL is expected as
            // the new layer's source URI.
            val original = search.adapter.peek(2)!!.images!!.original!!.url
            assertEquals(original, editor.stickerLayers.single().getStickerConfig().source.uri.toString())
        } finally {
            server.stop()
            // Stops the server and resets the shared Repository's base URL so later tests do not
            // reach this server.
            Repository.getInstance().baseUrl = ""
        }
    }
}
