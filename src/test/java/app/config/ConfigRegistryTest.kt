/*
 * Checks, under Robolectric, that a state handler built for EditorMode.PESDK fills the filter and
 * sticker lists with defaults. It also checks that every listed entry has an asset of the same id
 * in AssetConfig, and that a LUT filter image matches its tile layout.
 */
package app.config

import app.audio.StickerAsset
import core.EditorMode
import filters.FilterAsset
import filters.LutFilterModel
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.ItemListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigRegistryTest {

    @Test
    fun editorListsGetTheDefaultPacksAndEachEntryHasItsAsset() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), SettingsList(EditorMode.PESDK))
        val assets = handler.getStateModel(AssetConfig::class.java)

        // Folders are replaced by their items, one level deep, so only leaf ids are compared with
        // the assets.
        val filterIds = handler.getStateModel(UiConfigFilter::class.java).filters
            .flatMap { if (it is FolderItem<*>) it.items.toList() else listOf(it) }
            .map { it.id }
        assertEquals(FilterAsset.NONE_ID, filterIds.first())
        assertTrue(filterIds.size > 4)
        for (id in filterIds) {
            // The id is the failure message, so a missing asset names itself.
            assertNotNull(id, assets.getAssetById(FilterAsset::class.java, id))
        }
        // A LUT image has the tile layout its filter reads.
        val lut = assets.getAssetsOfType(FilterAsset::class.java).filterIsInstance<LutFilterModel>().first()
        // For example, 8 tiles across with a lutSize of 64 require an image 512 px wide; the
        // height follows the same rule with the vertical count.
        assertEquals(lut.horizontalTileCount * lut.lutSize, lut.lutBitmap.width)
        assertEquals(lut.verticalTileCount * lut.lutSize, lut.lutBitmap.height)

        val categories = handler.getStateModel(UiConfigSticker::class.java).V0().filterIsInstance<ItemListItem>()
        // Only category entries are counted, and exactly two must be present in this mode.
        assertEquals(2, categories.size)
        for (sticker in categories.flatMap { it.items }) {
            assertNotNull(sticker.id, assets.getAssetById(StickerAsset::class.java, sticker.id))
        }
    }
}
