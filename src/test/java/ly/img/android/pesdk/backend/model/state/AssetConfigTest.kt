/*
 * Registers two aspect-ratio assets under the same id in a settings list, sends the list through a
 * Parcel and builds a state handler on the unparcelled copy. The test then expects a lookup by id
 * to return the first registration's 16:9 values, and null for an id that was never added.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import app.audio.AspectRatio
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AssetConfigTest {

    @Test
    fun registeredAssetIsFoundByItsIdInTheEditor() {
        val list = SettingsList(EditorMode.PESDK)
        val first = AspectRatio("imgly_crop_16_9", 16, 9)
        list.getSettingsModel(AssetConfig::class.java).apply {
            addAsset(false, first)
            // This entry has the same id but other sides. The assertions below expect it not to
            // replace the first entry.
            addAsset(false, AspectRatio("imgly_crop_16_9", 4, 3))
        }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(list, 0)
        // The parcel must be rewound to 0 before reading; otherwise the read would start after the
        // written data.
        parcel.setDataPosition(0)
        // The SettingsList class loader is passed so the parcel can resolve the parcelled classes.
        val copy = parcel.readParcelable<SettingsList>(SettingsList::class.java.classLoader)!!
        parcel.recycle()

        val config = StateHandler(RuntimeEnvironment.getApplication(), copy).getStateModel(AssetConfig::class.java)
        val found = config.getAssetById(AspectRatio::class.java, "imgly_crop_16_9")!!
        assertEquals(16, found.width)
        assertEquals(9, found.height)
        assertNull(config.getAssetById(AspectRatio::class.java, "imgly_crop_unknown"))
    }
}
