/*
 * Builds an editor state over a 640x480 red PNG written to the cache, attaches a
 * TransformToolPanel to a plain FrameLayout and drives it through its item clicks, buttons, slider
 * and detach calls. Each test then reads the aspect, flip and crop rectangle back from
 * TransformSettings. The handler, the provider context and the container are shared by every
 * helper. attach must come before any panel call, and the main looper is idled after actions whose
 * effects are posted rather than applied at once.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audio.AspectRatio
import app.geometry.MultiRect
import core.EditorMode
import ly.img.android.pesdk.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.item.CropItem
import ly.img.android.pesdk.ui.panels.item.CropMaskItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import ly.img.android.pesdk.ui.view.CropMaskView
import ly.img.android.pesdk.ui.widgets.AdjustSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import panel.PanelData
import state.events.StateHandlerProvider
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformToolPanelTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Encodes the bitmap losslessly, points LoadSettings at the file and loads it, so the crop
     * starts at the full 640x480 image that the first assertion expects.
     */
    private val handler: StateHandler = run {
        val source = File.createTempFile("source", ".png", app.cacheDir)
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        source.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(LoadSettings::class.java).source = Uri.fromFile(source)
        StateHandler(app, list).also { it.getStateModel(LoadState::class.java).loadSource() }
    }
    /**
     * Views built with this context find the state handler through StateHandlerProvider rather
     * than through an editor activity.
     */
    private val context = object : ContextWrapper(app), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    /**
     * A getter, so each use fetches the model from the handler rather than holding one instance.
     */
    private val transform get() = handler.getStateModel(TransformSettings::class.java)

    /**
     * Robolectric's main looper only runs posted tasks when told to, so this drains them before
     * state is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun attach(): Pair<TransformToolPanel, View> {
        // the panel reads the menu state, whose root tool must be known (ConfigRegistry registers it as the editor starts; this test starts no editor)
        UiState.registerPanel(PanelData("imgly_tool_mainmenu", "ly.img.android.pesdk.ui.panels.MenuToolPanel"))
        // The panel is built by class name through PanelData, the same way as the menu panel
        // registered just above. That registration must happen first.
        val panel = PanelData("imgly_tool_transform", TransformToolPanel::class.java.name).createPanel(handler) as TransformToolPanel
        val view = panel.attach(context, container)
        idle()
        return panel to view
    }

    /**
     * Matches a plain entry by its id, or a ToggleAspectItem by any of its ids, so
     * "imgly_crop_9_16" still finds the 16:9 toggle. first throws if nothing matches.
     */
    private fun aspectItem(id: String): CropItem =
        handler.getStateModel(UiConfigAspect::class.java).aspects.first { it.id == id || (it is ToggleAspectItem && id in it.ids) }

    /**
     * Rounds the cached crop size to whole pixels. For example, 9:16 on a 480-high image gives 480
     * * 9 / 16 = 270 by 480.
     */
    private fun cropSize(): Pair<Int, Int> {
        val rect = transform.getCachedCropRect(MultiRect.obtain())
        return Math.round(rect.width()) to Math.round(rect.height())
    }

    @Test
    fun choosingAnAspectCropsToItAndTheToggleEntrySwitchesToItsSwappedForm() {
        val (panel, _) = attach()
        // With no aspect chosen, the crop covers the whole image.
        assertEquals(640 to 480, cropSize())

        panel.onItemClick(aspectItem("imgly_crop_1_1"))
        assertEquals("imgly_crop_1_1", transform.aspect.id)
        // A 1:1 crop fits the shorter side, so it is 480 by 480.
        assertEquals(480 to 480, cropSize())

        val toggle = aspectItem("imgly_crop_16_9") as ToggleAspectItem
        panel.onItemClick(toggle)
        assertEquals("imgly_crop_16_9", transform.aspect.id)
        // toggle() switches the entry to its swapped form, so clicking the same item again chooses
        // 9:16 instead of 16:9.
        toggle.toggle()
        panel.onItemClick(toggle)
        assertEquals("imgly_crop_9_16", transform.aspect.id)
        assertEquals(270 to 480, cropSize())
    }

    @Test
    fun rotateTurnsTheCropFlipMirrorsAndTheStraightenSliderFollowsTheFlip() {
        val (_, view) = attach()
        // Rotating by a quarter turn swaps the crop's sides from 640x480 to 480x640.
        view.findViewById<View>(R.id.firstButton).performClick()
        assertEquals(480 to 640, cropSize())

        val slider = view.findViewById<AdjustSlider>(R.id.slider)
        slider.value = 10f
        assertEquals(10f, transform.C1(), 1e-4f)

        // The flip's effect on the slider is posted, so the looper is idled before the slider is
        // read.
        view.findViewById<View>(R.id.secondButton).performClick()
        idle()
        assertTrue(transform.isHorizontallyFlipped)
        // the slider shows the angle as seen on the mirrored image
        assertEquals(-10f, slider.value, 1e-4f)
        // While the image is flipped, the sign is inverted in both directions: -20 on the slider
        // reads back as 20.
        slider.value = -20f
        assertEquals(20f, transform.C1(), 1e-4f)
    }

    @Test
    fun cancelLeavesTheTransformAsItWasAndResetPutsTurnAndFlipBack() {
        val (panel, view) = attach()
        // Before any aspect is chosen, the crop starts disabled.
        assertTrue(transform.isCropDisabled)
        panel.onItemClick(aspectItem("imgly_crop_1_1"))
        view.findViewById<View>(R.id.firstButton).performClick()
        view.findViewById<View>(R.id.secondButton).performClick()

        // Reset undoes the turn and the flip but keeps the chosen 1:1 aspect, so the crop stays
        // 480x480.
        panel.onItemClick(aspectItem("imgly_crop_reset"))
        assertFalse(transform.isHorizontallyFlipped)
        assertEquals(480 to 480, cropSize())

        view.findViewById<View>(R.id.firstButton).performClick()
        // Mirrors the tool's cancel path: detach, then revertChanges, then onDetach, then a looper
        // pass. After it the aspect is free again, the crop is the full 640x480 image and the crop
        // is no longer disabled.
        panel.detach(true)
        panel.revertChanges()
        panel.onDetach()
        idle()
        assertFalse(transform.isCropDisabled)
        assertEquals("imgly_crop_free", transform.aspect.id)
        assertEquals(640 to 480, cropSize())
    }

    /**
     * Depth-first and pre-order: the view itself comes first, then each child's subtree in child
     * order.
     */
    private fun <T : View> findAll(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { findAll(group.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun aCropMaskEntryShowsItsMaskPreviewAndChoosingItSetsTheMaskAspect() {
        // A crop-mask aspect and its entry, which (like every CropMaskItem) comes from a parcel.
        handler.getStateModel(AssetConfig::class.java).addAsset(true, AspectRatio("imgly_crop_mask_circle", 1, 1, false, true))
        // The CropItem is written, the parcel is rewound to position 0 and it is read back as a
        // CropMaskItem. The parcel is recycled once the item is built.
        val parcel = Parcel.obtain()
        CropItem("imgly_crop_mask_circle").writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val maskItem = CropMaskItem.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // Added before attach, so the panel's list includes the new entry.
        handler.getStateModel(UiConfigAspect::class.java).aspects.add(maskItem)

        // The list lays its rows out in a window.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(container)
        val (_, view) = attach()
        // The width is exact at 1080 and the height is at most 600, so the rows get real sizes
        // before they are searched.
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        container.layout(0, 0, 1080, container.measuredHeight)
        idle()
        // single() fails unless exactly one row shows a mask preview.
        val preview = findAll(view, CropMaskView::class.java).single()
        val row = preview.parent as View
        assertEquals(View.VISIBLE, preview.visibility)
        // The label comes from the AspectRatio's 1 and 1.
        assertEquals("1 : 1", row.findViewById<TextView>(R.id.label).text.toString())

        row.performClick()
        idle()
        assertEquals("imgly_crop_mask_circle", transform.aspect.id)
        assertTrue("the chosen aspect is a crop mask", transform.aspect.isEnabled)
        assertTrue(row.isSelected)
        // A 1:1 mask on the 640x480 image crops to 480x480, the same as the plain 1:1 entry.
        assertEquals(480 to 480, cropSize())
    }

    @Test
    fun aToggledAspectEntryShowsTheNameOfItsCurrentForm() {
        // A host names the two forms of the 16:9 entry.
        val aspects = handler.getStateModel(UiConfigAspect::class.java).aspects
        // Swaps the built-in 16:9 entry in place, at its own index, for a toggle whose two forms
        // carry names.
        aspects[aspects.indexOf(aspectItem("imgly_crop_16_9"))] = ToggleAspectItem(CropItem("imgly_crop_16_9", "Landscape"), CropItem("imgly_crop_9_16", "Portrait"))
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(container)
        val (_, view) = attach()
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        container.layout(0, 0, 1080, container.measuredHeight)
        idle()
        val list = findAll(view, RecyclerView::class.java).single()
        // Uses the entry's index in the aspect list as the child index. This holds only while
        // every row up to it is laid out and the children follow adapter order.
        val label = list.getChildAt(aspects.indexOfFirst { it is ToggleAspectItem }).findViewById<TextView>(R.id.label)
        assertEquals("Landscape", label.text.toString())
        // The first tap chooses the entry, the second turns it to its other form, whose name it then shows.
        (label.parent as View).performClick()
        (label.parent as View).performClick()
        idle()
        assertEquals("imgly_crop_9_16", transform.aspect.id)
        assertEquals("Portrait", label.text.toString())
    }
}
