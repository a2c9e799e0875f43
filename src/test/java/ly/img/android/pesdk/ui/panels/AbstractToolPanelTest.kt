/*
 * Exercises AbstractToolPanel's attach and detach cycle against a FrameLayout container and a
 * shared StateHandler. GammaPanel logs each lifecycle hook, gives 10 ms show and exit animations,
 * returns 50 from onBeforeDetach, and names ColorAdjustmentSettings as its history settings. The
 * tests change gamma while the panel is attached and then cancel or accept. They check the
 * resulting value, when the view leaves its parent and the order of the hooks, and after accept
 * they check for one undo step on history level 0.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panel.PanelData
import state.events.StateHandlerProvider

@RunWith(RobolectricTestRunner::class)
class AbstractToolPanelTest {

    class GammaPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
        val calls = ArrayList<String>()
        override fun getLayoutResource() = android.R.layout.simple_list_item_1
        /**
         * These are the settings whose changes the tests below revert and undo.
         */
        override fun getHistorySettings(): Array<Class<*>> = arrayOf(ColorAdjustmentSettings::class.java)
        override fun createShowAnimator(panelView: View): Animator = ValueAnimator.ofFloat(0f, 1f).setDuration(10)
        override fun createExitAnimator(panelView: View): Animator = ValueAnimator.ofFloat(1f, 0f).setDuration(10)
        override fun preAttach(context: Context?, panelView: View) { calls += "preAttach parent=${panelView.parent != null}" }
        override fun onAttached(context: Context?, panelView: View) { calls += "onAttached parent=${panelView.parent != null}" }
        /**
         * Logs the cancel flag so the recorded hook order shows which path detach took.
         */
        override fun onBeforeDetach(panelView: View, cancel: Boolean): Int { calls += "onBeforeDetach $cancel"; return 50 }
        override fun onDetached() { calls += "onDetached" }
    }

    private val handler = StateHandler(RuntimeEnvironment.getApplication())
    /**
     * The context the view inflates with doubles as a StateHandlerProvider over the same handler
     * the panel uses.
     */
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
        override val stateHandler = handler
    }
    private val container = FrameLayout(context)
    private val gamma get() = handler.getStateModel(ColorAdjustmentSettings::class.java)
    private val history get() = handler.getStateModel(HistoryState::class.java)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Advancing the main looper clock by 1 s covers both the onBeforeDetach delay and the 10 ms
     * exit animation.
     */
    private fun finishAnimations() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    @Test
    fun cancelRevertsToTheStateAtAttachAndRemovesTheViewAfterItsExit() {
        // Built from the class name given to PanelData and the handler; the cast holds because
        // that name is GammaPanel's.
        val panel = PanelData("gamma", GammaPanel::class.java.name).createPanel(handler) as GammaPanel
        val view = panel.attach(context, container)
        idle()
        // preAttach runs before the view has a parent, and onAttached runs after it was added.
        assertEquals(listOf("preAttach parent=false", "onAttached parent=true"), panel.calls)
        assertSame(container, view.parent)

        gamma.gamma = 2f
        // detach(true), revertChanges and onDetach run in the order of a cancel, and gamma is back
        // at 1, its value at attach, before the animation ends.
        panel.detach(true)
        panel.revertChanges()
        panel.onDetach()
        assertEquals(1f, gamma.gamma)
        // the view waits for onBeforeDetach's delay and the exit animation
        assertSame(container, view.parent)
        finishAnimations()
        assertNull(view.parent)
        // drop(2) skips the two attach entries.
        assertEquals(listOf("onBeforeDetach true", "onDetached"), panel.calls.drop(2))
        assertTrue(!panel.isAttached)
    }

    @Test
    fun acceptKeepsTheChangesAsOneUndoStepOfTheLevelBelow() {
        val panel = GammaPanel(handler)
        panel.attach(context, container)
        gamma.gamma = 2f
        // detach(false) keeps the changes, so gamma stays at 2 after the exit.
        panel.detach(false)
        panel.onDetach()
        finishAnimations()
        assertEquals(2f, gamma.gamma)
        assertEquals(0, container.childCount)

        // The kept change sits on history level 0, and one undo restores 1.
        assertTrue(history.canUndo(0))
        history.undo(0)
        assertEquals(1f, gamma.gamma)
    }

    @Test
    fun aPanelClassMissingFromTheBuildMakesNoPanel() {
        // A class name that does not resolve gives null rather than an exception.
        assertNull(PanelData("gone", "ly.img.android.pesdk.ui.panels.NoSuchToolPanel").createPanel(handler))
    }
}
