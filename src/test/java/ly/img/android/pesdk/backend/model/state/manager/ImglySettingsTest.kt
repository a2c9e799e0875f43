/*
 * Checks the settings base class through two subclasses. RecordingAdjustments captures dispatched
 * keys instead of sending them to a handler. Sample declares one property per revert strategy plus
 * a plain field. The tests cover which keys a change fires, reading values back from a Parcel in
 * write order, restoring from a memento according to each strategy, and cloning and resetting.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImglySettingsTest {

    /** Records the keys the model dispatches (no handler needed). */
    class RecordingAdjustments : ColorAdjustmentSettings() {
        val fired = ArrayList<String>()
        /**
         * Overriding dispatch lets the model run without a StateHandler, and each key lands in
         * fired in order.
         */
        override fun dispatchKeyChange(key: String, fromUI: Boolean) {
            fired.add(key)
        }
    }

    /** One value per revert strategy, a value no Parcel can carry, and a field written after the values. */
    class Sample(parcel: Parcel? = null) : ImglySettings(parcel) {
        var primitive: Int by SettingValue(1, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("Sample.PRIMITIVE"))
        var unparcelable: Any by d_2(Any(), null, RevertStrategy.NONE, true, arrayOf())
        var kept: String? by setting(null, RevertStrategy.NONE, inheritance = "Sample.KEPT")
        var cloned: ArrayList<String> by PropertyValue(arrayListOf("a"), ArrayList::class.java, RevertStrategy.CLONE_REVERT, true, arrayOf())
        /**
         * Initialised after the delegated properties, so the parcel is read here only once their
         * values have been consumed. writeToParcel writes this field after super's values to
         * match. Without a parcel it starts as null.
         */
        var tail: String? = parcel?.readString()

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(tail)
        }
    }

    @Test
    fun aChangeFiresEveryKeyOnceAndAnEqualValueNone() {
        val settings = RecordingAdjustments()
        settings.gamma = 2f
        settings.gamma = 2f
        // The second, equal assignment fires nothing. A real change fires its own key and then
        // PREVIEW_DIRTY.
        assertEquals(listOf("ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.PREVIEW_DIRTY"), settings.fired)
    }

    @Test
    fun valuesSurviveParcellingInDeclarationOrder() {
        val settings = Sample().apply {
            primitive = 7
            // Not asserted after reading; this property is left out of the checks below.
            unparcelable = Any()
            kept = "k"
            cloned = arrayListOf("x", "y")
            tail = "after"
        }
        val parcel = Parcel.obtain()
        settings.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // Reading goes through the same constructor, so the values come back in declaration order,
        // followed by tail.
        val copy = Sample(parcel)
        assertEquals(7, copy.primitive)
        assertEquals("k", copy.kept)
        assertEquals(listOf("x", "y"), copy.cloned)
        assertEquals("after", copy.tail)

        val adjustments = ColorAdjustmentSettings().apply { temperature = 0.25f; gamma = 1.5f }
        val p2 = Parcel.obtain()
        adjustments.writeToParcel(p2, 0)
        p2.setDataPosition(0)
        val read = ColorAdjustmentSettings.CREATOR.createFromParcel(p2)
        assertEquals(0.25f, read.temperature)
        assertEquals(1.5f, read.gamma)
        // contrast was never set, so it comes back at its 0 default.
        assertEquals(0f, read.contrast)
    }

    @Test
    fun restoreFollowsTheRevertStrategy() {
        val settings = Sample()
        // The memento is taken with the defaults: primitive 1, kept null, cloned ["a"].
        val memento = settings.saveState()!!
        settings.primitive = 5
        settings.kept = "new"
        settings.cloned.add("b")
        // Changing the list in place is enough to make the memento differ.
        assertTrue(!memento.isSameAs(settings.saveState()))

        settings.restoreState(memento)
        assertEquals(1, settings.primitive)
        assertEquals("new", settings.kept) // NONE: not part of the memento
        // CLONE_REVERT puts back a list equal to the one in the memento.
        assertEquals(listOf("a"), settings.cloned)

        settings.cloned.add("c") // the restored list is a copy, the memento stays as taken
        settings.restoreState(memento)
        assertEquals(listOf("a"), settings.cloned)
        assertTrue(memento.isSameAs(settings.saveState()))
    }

    @Test
    fun aCloneKeepsItsOwnValues() {
        val settings = ColorAdjustmentSettings().apply { gamma = 3f }
        // The clone is independent: changing gamma on the copy leaves the original at 3.
        val copy = settings.clone() as ColorAdjustmentSettings
        copy.gamma = 4f
        assertEquals(3f, settings.gamma)
        assertEquals(4f, copy.gamma)
        assertTrue(copy.isModified())
        // reset returns the original to its defaults, so it no longer counts as modified.
        settings.reset()
        assertTrue(!settings.isModified())
    }
}
