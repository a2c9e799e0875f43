/*
 * Exercises StateHandler in six ways. A SettingsList survives a launch Intent and Parcel, the
 * handler is built on it, and its settings dump is checked. A GAMMA change reaches a registered
 * listener synchronously on the changing thread, later on the main thread, and not at all after
 * unregistering. The init call tells a new listener whether the key already fired. Models can be
 * created during a dispatch without deadlock. The editor opens and closes repeatedly. The handler
 * is found through wrapped contexts. A test registry maps GammaWatcher to GammaCalls and is added
 * to StateHandler.registryClassNames around each test.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import core.EditorMode
import editor.CallbackRegistry
import editor.StateAccessor
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.activity.EditorTesting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.events.StateHandlerProvider
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class StateHandlerTest {

    /** A registry entry as the app.registry classes hold them: sync and main-thread calls of GAMMA. */
    open class GammaWatcher : ImglyState() {
        /**
         * Filled by the synchronous call with the thread that changed the value.
         */
        val syncThreads = ArrayList<Thread>()
        /**
         * Filled by the main-thread call, which runs only when the main looper is idled.
         */
        val mainThreads = ArrayList<Thread>()
        /**
         * Null until the init call runs at registration. It then holds whether GAMMA had already
         * fired.
         */
        var replayed: Boolean? = null
        /**
         * A hook run inside the synchronous call, so a test can act in the middle of a dispatch.
         */
        var onSync: () -> Unit = {}
    }

    /**
     * No registry entry names this class. The delivery test uses it to show that a subclass still
     * gets the calls.
     */
    class SubWatcher : GammaWatcher()

    object GammaCalls : CallbackRegistry {
        override val synchronyCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf(
            GAMMA to call { (it as GammaWatcher).syncThreads += Thread.currentThread(); it.onSync() }
        )
        override val mainThreadCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf(
            GAMMA to call { (it as GammaWatcher).mainThreads += Thread.currentThread() }
        )
        override val workerThreadCalls: MutableMap<String, CallbackRegistry.ThreadCall?> = hashMapOf()
        override val initCall = object : CallbackRegistry.ThreadCall {
            override fun call(stateAccessor: StateAccessor, event: Any, syncViews: Boolean) {
                (event as GammaWatcher).replayed = stateAccessor.hasState(GAMMA)
            }
        }

        /**
         * Wraps a lambda as a ThreadCall that ignores the state accessor and the syncViews flag.
         */
        private fun call(body: (Any) -> Unit) = object : CallbackRegistry.ThreadCall {
            override fun call(stateAccessor: StateAccessor, event: Any, syncViews: Boolean) = body(event)
        }
    }

    /** Loaded by name like app.registry.*Registry. */
    class TestRegistry {
        companion object {
            @JvmField
            val factories = HashMap<Class<*>, CallbackRegistry>(mapOf(GammaWatcher::class.java to GammaCalls))
        }
    }

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Before
    fun addRegistry() {
        StateHandler.registryClassNames += TestRegistry::class.java.name
    }

    @After
    fun removeRegistry() {
        StateHandler.registryClassNames -= TestRegistry::class.java.name
    }

    /**
     * Main-thread calls stay queued until this runs the main looper's pending tasks.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun settingsListTravelsInTheLaunchIntentIntoAStateHandler() {
        val list = SettingsList(EditorMode.VESDK)
        // The gamma is set before any handler exists, so it can only reach the handler by
        // travelling with the list.
        list.getSettingsModel(ColorAdjustmentSettings::class.java).gamma = 1.5f

        // As EditorBuilder puts it, then through a Parcel as the system hands it to the activity.
        val intent = Intent().putExtra("SETTINGS_LIST", Bundle().apply { putParcelable("BUNDLE", list) })
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val received = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        val bundle = received.getBundleExtra("SETTINGS_LIST")!!
        // The unparcelled bundle needs the SettingsList class loader before getParcelable can
        // rebuild the list.
        bundle.classLoader = SettingsList::class.java.classLoader
        @Suppress("DEPRECATION")
        val restored = bundle.getParcelable<SettingsList>("BUNDLE")!!

        val handler = StateHandler(context, restored)
        assertEquals(EditorMode.VESDK, handler.product)
        val settings = handler.getStateModel(ColorAdjustmentSettings::class.java)
        assertEquals(1.5f, settings.gamma)
        assertSame(handler, settings.stateHandler)
        // isSet takes the class name, not the class.
        assertTrue(handler.isSet(ColorAdjustmentSettings::class.java.name))

        // The dump handed back to the caller is a copy with the same values.
        val dump = handler.createSettingsListDump()
        val copy = dump.getSettingsModel(ColorAdjustmentSettings::class.java)
        assertNotSame(settings, copy)
        assertEquals(1.5f, copy.gamma)
        assertEquals(EditorMode.VESDK, dump.editorMode)
    }

    @Test
    fun changeReachesRegisteredObjectOnItsThreadsUntilUnregistered() {
        val handler = StateHandler(context, SettingsList(EditorMode.PESDK))
        val settings = handler.getStateModel(ColorAdjustmentSettings::class.java)
        // Found through the entry of its superclass.
        val watcher = SubWatcher()
        handler.registerListener(watcher)

        // The change runs on a worker thread, and join ensures the synchronous call has finished
        // before the checks.
        val worker = thread { settings.gamma = 2f }
        worker.join()
        // The synchronous call ran on the worker itself, while the main-thread call is still
        // queued.
        assertEquals(listOf(worker), watcher.syncThreads)
        assertTrue(watcher.mainThreads.isEmpty())
        idleMain()
        assertEquals(listOf(Looper.getMainLooper().thread), watcher.mainThreads)

        // A main-thread call still queued when the object unregisters is dropped too.
        settings.gamma = 3f
        // 3 was set while the watcher was registered: its synchronous call has run, but its queued
        // main-thread call must not run after this point.
        handler.unregisterListener(watcher)
        settings.gamma = 4f
        idleMain()
        // The synchronous count covers the changes to 2 and 3, and the main-thread count only 2.
        // The change to 4 after unregistering reaches nothing.
        assertEquals(2, watcher.syncThreads.size)
        assertEquals(1, watcher.mainThreads.size)
    }

    @Test
    fun initCallReplaysKeysAlreadyFired() {
        val handler = StateHandler(context, SettingsList(EditorMode.PESDK))
        val early = GammaWatcher()
        handler.registerListener(early)
        // No GAMMA had fired on this handler yet, so the init call reports false.
        assertEquals(false, early.replayed)

        handler.getStateModel(ColorAdjustmentSettings::class.java).gamma = 2f
        val late = GammaWatcher()
        handler.registerListener(late)
        // GAMMA fired before this registration, so the init call sees the key as set.
        assertEquals(true, late.replayed)
    }

    /**
     * As the GL thread creates a model that listens to a key while a worker dispatches that key to
     * a listener asking for a model: the creation waits for the channel, not the listener for it.
     */
    @Test
    fun aModelIsCreatedWhileItsKeyIsDispatchedToAListenerAskingForModels() {
        val handler = StateHandler(context, SettingsList(EditorMode.PESDK))
        val settings = handler.getStateModel(ColorAdjustmentSettings::class.java)
        // Created unstarted; the listener below starts it in the middle of the dispatch.
        val creator = thread(start = false, isDaemon = true) { handler.getStateModel(GammaWatcher::class.java) }
        handler.registerListener(GammaWatcher().apply {
            onSync = {
                creator.start()
                while (creator.isAlive && creator.state != Thread.State.WAITING) Thread.sleep(1)
                handler.getStateModel(ColorAdjustmentSettings::class.java)
            }
        })
        val worker = thread(isDaemon = true) { settings.gamma = 2f }
        // The joins are bounded. If the threads deadlock, both are still alive after 5 s, and the
        // assertion fails instead of the test hanging. Daemon threads do not keep the JVM alive.
        worker.join(5_000)
        creator.join(5_000)
        assertFalse("deadlock", worker.isAlive || creator.isAlive)
        // Once the dispatch ended, the blocked creation completed.
        assertTrue(handler.hasState(GammaWatcher::class.java))
    }

    /** From the editor's start: each start races the worker's source info against the GL thread's preview set-up. */
    @Test
    fun theEditorOpensAndClosesManyTimesInARow() {
        // Twenty rounds give the race many chances to show up.
        repeat(20) {
            val editor = EditorTesting.openEditor()
            EditorTesting.settleGl()
            editor.onBackPressed()
            idleMain()
            assertTrue(editor.isFinishing)
            // Takes the activity through pause, stop and destroy, so the next round starts with a
            // new editor.
            EditorTesting.editorController.pause().stop().destroy()
        }
    }

    @Test
    fun findInViewContextUnwrapsToTheHolderOfTheHandler() {
        val handler = StateHandler(context, SettingsList(EditorMode.PESDK))
        val activity = object : ContextWrapper(context), StateHandlerProvider {
            override val stateHandler = handler
        }
        // The context is wrapped two levels deep; the lookup unwraps base contexts until it
        // reaches the StateHandlerProvider.
        assertSame(handler, StateHandler.findInViewContext(ContextWrapper(ContextWrapper(activity))))
        try {
            // A context chain without a provider must throw StateManagerException, which is caught
            // below. Returning normally reaches the AssertionError and fails the test.
            StateHandler.findInViewContext(ContextWrapper(context))
            throw AssertionError("no handler expected")
        } catch (expected: StateHandler.StateManagerException) {
        }
    }

    private companion object {
        /**
         * The key string used by the registry's call tables and by the init call's hasState check.
         */
        const val GAMMA = "ColorAdjustmentSettings.GAMMA"
    }
}
