package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import core.EditorMode
import core.Feature
import editor.CallbackRegistry
import reflect.StateClassRef
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.HistoryState
import state.events.EventChannel
import state.events.ListenerRegistry
import state.events.SettingsHolder
import state.events.StateEventBus
import state.events.StateHandlerOwner
import state.events.StateHandlerProvider

/**
 * The live state of one editor: holds one model per state class, dispatches the keys the models
 * fire ("Class.KEY") to the objects registered for them, and remembers which keys have fired so a
 * newly registered object can catch up (initCall).
 *
 * Models of the given SettingsList are taken over as they are; every other model is created on
 * first use. Which calls an object gets for which key is read from the `factories` maps of the
 * app.registry classes.
 */
class StateHandler(context: Context?, settingsList: SettingsList) : SettingsHolder {

    /**
     * A handler of its own, for a view shown outside an editor (layout preview).
     */
    constructor(context: Context) : this(context, SettingsList(EditorMode.PESDK))

    /**
     * The editor mode of this handler, taken from its SettingsList.
     */
    val product: EditorMode = settingsList.editorMode

    private val stateModels = HashMap<Class<*>, StateModel<*>>()

    /** Every key fired so far; read by each StateEventBus for hasState (initCall replay). */
    private val firedEvents = FiredEvents()

    private val channels = ConcurrentHashMap<String, EventChannel>()

    private val buses = IdentityHashMap<Any, StateEventBus>()

    private val listenerRegistry = ListenerRegistry()

    /** The models being attached, declared before init, which attaches (and asks for) models. */
    private val attaching = HashMap<Class<*>, StateModel<*>>()

    init {
        for (model in settingsList.settingsModels()) {
            model.attachToHandler(this)
        }
    }

    // ---------------------------------------------------------------- models

    /**
     * The model of the given class; created through its no-arg constructor and attached on first
     * use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : StateModel<*>> getStateModel(stateClass: Class<T>): T {
        val modelClass = creatableModelClass(stateClass, product)
        val model = synchronized(stateModels) {
            stateModels[stateClass]?.let { return it as T }
            // A model asked for again while it attaches (its onAttached builds a panel that asks
            // for it, or another thread asks) is the one being attached.
            attaching[stateClass]?.let { return it as T }
            // An abstract class (SaveSettings) is served by the model of its subclass.
            if (java.lang.reflect.Modifier.isAbstract(stateClass.modifiers)) {
                stateModels.values.firstOrNull { stateClass.isInstance(it) }?.let { return it as T }
            }
            if (modelClass != stateClass) return@synchronized null
            val constructor = stateClass.getDeclaredConstructor()
            constructor.isAccessible = true
            val model = constructor.newInstance()
            app.config.ConfigRegistry.registerStateDefaults(model)
            // attachToHandler calls addState, which stores the model.
            attaching[stateClass] = model
            model
        } ?: return getStateModel(modelClass)
        // Attached outside the lock: attaching registers the model in the event channels, whose
        // dispatch holds a channel's lock while it calls listeners that ask for models here.
        try {
            model.attachToHandler(this)
        } finally {
            synchronized(stateModels) { attaching.remove(stateClass) }
        }
        return model
    }

    fun <T : StateModel<*>> getStateModel(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    fun <T : StateModel<*>> getState(stateClass: Class<T>): T = getStateModel(stateClass)

    fun <T : StateModel<*>> getState(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    override fun <StateClass : StateModel<*>> getState(stateClass: StateClassRef<StateClass>?): StateClass =
        getStateModel(requireNotNull(stateClass).type)

    override fun <StateClass : Settings<*>> getSettings(stateClass: Class<StateClass>?): StateClass =
        getStateModel(requireNotNull(stateClass))

    fun <T : StateModel<*>> getModel(stateClass: Class<T>): T = getStateModel(stateClass)

    operator fun <T : StateModel<*>> get(stateClass: Class<T>): T = getStateModel(stateClass)

    operator fun <T : StateModel<*>> get(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    fun <T : StateModel<*>> o(stateClass: Class<T>): T = getStateModel(stateClass)

    fun <T : StateModel<*>> j(stateClass: Class<T>): T = getStateModel(stateClass)

    fun <T : StateModel<*>> E0(stateClass: Class<T>): T = getStateModel(stateClass)

    fun <T : StateModel<*>> G0(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    /**
     * The model of the class with this name (see getStateModel).
     */
    @Suppress("UNCHECKED_CAST")
    fun getStateByName(className: String): StateModel<*> =
        getStateModel(Class.forName(className) as Class<StateModel<*>>)

    /**
     * A new model that is not shared: built through the constructor taking [argument] and bound to
     * this handler, but not kept as the model of its class (layer settings, one per layer).
     */
    fun <T : Settings<*>> createSettings(settingsClass: Class<T>, argument: Any): T {
        val constructor = settingsClass.declaredConstructors.firstOrNull {
            it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(argument)
        } ?: throw IllegalArgumentException(
            "${settingsClass.name} has no constructor taking ${argument.javaClass.name}"
        )
        constructor.isAccessible = true
        return settingsClass.cast(constructor.newInstance(argument))!!.also {
            it.attachToSource(this)
        }
    }

    fun <T : Settings<*>> f(settingsClass: Class<T>, argument: Any): T = createSettings(settingsClass, argument)

    /**
     * Called by StateModel.attachToHandler; the first model of a class stays the model of it and is
     * registered for its events.
     */
    fun addState(model: StateModel<*>) {
        val added = synchronized(stateModels) {
            stateModels.putIfAbsent(model.javaClass, model) == null
        }
        // The model hears the events its registry entry (app.registry) lists, like any listener.
        if (added) registerListener(model)
    }

    fun removeState(model: StateModel<*>) {
        synchronized(stateModels) {
            if (stateModels[model.javaClass] === model) {
                stateModels.remove(model.javaClass)
            }
        }
    }

    /**
     * True when a model of this class exists in this handler.
     */
    fun hasState(stateClass: Class<*>): Boolean = synchronized(stateModels) { stateModels.containsKey(stateClass) }

    /**
     * True when the settings model of the class with this name exists and differs from its
     * defaults; a runtime state (not Settings) that exists counts as set.
     */
    fun isSet(className: String): Boolean {
        val model = synchronized(stateModels) {
            stateModels.entries.firstOrNull { it.key.name == className }?.value
        } ?: return false
        return model !is Settings<*> || model.hasNonDefaults()
    }

    /**
     * True when the history has changes at this level (there is something to undo).
     */
    fun isFlagSet(historyLevel: Int): Boolean =
        hasState(HistoryState::class.java) && getStateModel(HistoryState::class.java).canUndo(historyLevel)

    /**
     * A detached copy of every settings model of this handler, for the caller of the editor.
     */
    fun createSettingsListDump(): SettingsList {
        val list = SettingsList(product)
        val settings = synchronized(stateModels) { stateModels.values.filterIsInstance<Settings<*>>() }
        for (model in settings) {
            list.putSettingsModel(copyByParcel(model))
        }
        return list
    }

    /**
     * Ends this handler: registered objects get no more events and the models are dropped.
     */
    fun clearStates() {
        synchronized(buses) {
            buses.values.forEach { it.clearInstance() }
            buses.clear()
        }
        channels.clear()
        firedEvents.clearAll()
        synchronized(stateModels) { stateModels.clear() }
    }

    override fun getHistory(): EditorMode = product

    fun isFeatureEnabled(feature: Feature): Boolean = product.supports(feature)

    fun s(feature: Feature): Boolean = isFeatureEnabled(feature)

    // ---------------------------------------------------------------- events

    /**
     * Called by StateModel for every key it fires: remembers the key, runs the calls registered
     * for it (synchronously, or posted to the main or a worker thread as the registry says) and
     * tells the global listeners.
     */
    fun dispatchKeyChange(event: String, fromUI: Boolean) {
        firedEvents.add(event)
        channels[event]?.dispatch(fromUI)
        listenerRegistry.notifyListeners(event, fromUI)
    }

    /**
     * Registers an object for the events its app.registry entry lists (the entry of its class, or
     * of its nearest superclass that has one). The entry's init call runs at once and sees the
     * keys fired so far. An object without entry, or already registered, is left alone.
     */
    fun registerListener(listener: Any) {
        synchronized(buses) {
            if (buses.containsKey(listener)) return
        }
        val registry = findCallbackRegistry(listener.javaClass) ?: return
        val bus = StateEventBus(listener, registry, firedEvents, this)
        synchronized(buses) {
            if (buses.containsKey(listener)) {
                bus.clearInstance()
                return
            }
            buses[listener] = bus
        }
        registry.synchronyCalls.keys.forEach { channel(it).addSynchronyAccessor(bus) }
        registry.mainThreadCalls.keys.forEach { channel(it).addMainThreadAccessor(bus) }
        registry.workerThreadCalls.keys.forEach { channel(it).addWorkerThreadAccessor(bus) }
    }

    /**
     * Stops every delivery to this object, including calls already queued for it.
     */
    fun unregisterListener(listener: Any) {
        val bus = synchronized(buses) { buses.remove(listener) } ?: return
        bus.clearInstance()
    }

    fun registerCallback(listener: Any) = registerListener(listener)

    fun unregisterCallback(listener: Any) = unregisterListener(listener)

    fun register(listener: Any) = registerListener(listener)

    fun unregister(listener: Any) = unregisterListener(listener)

    fun registerOperation(operation: Any) = registerListener(operation)

    fun addStateHandlerOwner(owner: Any) = registerListener(owner)

    fun removeStateHandlerOwner(owner: Any) = unregisterListener(owner)

    fun w(listener: Any) = registerListener(listener)

    fun C(listener: Any) = unregisterListener(listener)

    private fun channel(event: String): EventChannel =
        channels[event] ?: channels.putIfAbsent(event, EventChannel(event)) ?: channels[event]!!

    // ---------------------------------------------------------------- Parcelable

    override fun describeContents(): Int = 0

    /**
     * A handler is parcelled as its SettingsList dump (read it back with SettingsList.CREATOR).
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        createSettingsListDump().writeToParcel(dest, flags)
    }

    /**
     * Global listener of every fired key (see ListenerRegistry).
     */
    interface d_2 {
        fun a(event: String, ui: Boolean)
    }

    /**
     * Thrown by findInViewContext when no activity of the context holds a StateHandler.
     */
    class StateManagerException(message: String) : RuntimeException(message)

    /**
     * HashSet, as StateEventBus takes it, made safe for the main and worker threads that read it
     * while the models add to it.
     */
    private class FiredEvents : HashSet<String>() {
        @Synchronized
        override fun add(element: String): Boolean = super.add(element)

        @Synchronized
        override fun contains(element: String): Boolean = super.contains(element)

        @Synchronized
        fun clearAll() = super.clear()
    }

    companion object {
        /**
         * The classes holding `public static HashMap<Class<?>, CallbackRegistry> factories`; a class
         * that fails to load (its calls are not built in) is skipped.
         */
        internal val registryClassNames: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList(
            listOf(
                "AdjustmentToolRegistry", "AudioToolRegistry", "BackendStateRegistry", "BrushToolRegistry",
                "EditorActivityRegistry", "FilterOperationRegistry", "FrameLayerRegistry", "FrameToolRegistry",
                "ImageFilterRegistry", "ImageLayerRegistry", "LayerOperationRegistry", "ObviLixToolRegistry",
                "OverlayViewHolderRegistry", "RoxEffectRegistry", "ShapeLayerRegistry", "SpriteDurationRegistry",
                "StickerLayerRegistry", "StickerToolRegistry", "TextLayerRegistry", "TextOptionToolRegistry",
                "TransformToolRegistry", "TrimToolRegistry", "UiComponentRegistry", "VideoCompositionRegistry",
                "VideoCompositionToolRegistry", "ZLayerRegistry"
            ).map { "app.registry.$it" }
        )

        /** The `factories` field of each registry class, or null when the class failed to load. */
        private val registryFields = ConcurrentHashMap<String, java.util.Optional<java.lang.reflect.Field>>()

        private fun factoriesOf(registryClassName: String): Map<*, *>? {
            val field = registryFields.getOrPut(registryClassName) {
                java.util.Optional.ofNullable(
                    try {
                        Class.forName(registryClassName).getField("factories")
                    } catch (e: ReflectiveOperationException) {
                        null
                    } catch (e: LinkageError) {
                        null
                    }
                )
            }.orElse(null) ?: return null
            // Read at each lookup: the maps are public and mutable.
            return field.get(null) as? Map<*, *>
        }

        /**
         * The CallbackRegistry of this class, or of its nearest superclass that has one.
         */
        internal fun findCallbackRegistry(type: Class<*>): CallbackRegistry? {
            var current: Class<*>? = type
            while (current != null) {
                for (name in registryClassNames) {
                    (factoriesOf(name)?.get(current) as? CallbackRegistry)?.let { return it }
                }
                current = current.superclass
            }
            return null
        }

        /**
         * The StateHandler of the activity behind this context (unwrapping ContextWrappers), for
         * views and fragments.
         *
         * @throws StateManagerException if none of the wrapped contexts holds one.
         */
        @JvmStatic
        fun findInViewContext(context: Context?): StateHandler {
            var current: Context? = context
            while (current != null) {
                when (current) {
                    is StateHandlerProvider -> return current.stateHandler
                    is StateHandlerOwner -> return current.stateHandler
                }
                current = (current as? ContextWrapper)?.baseContext
            }
            throw StateManagerException("No StateHandler in context $context; it needs an editor activity")
        }

        @JvmStatic
        fun fromContext(context: Context?): StateHandler = findInViewContext(context)

        private fun <T : Settings<*>> copyByParcel(model: T): T {
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(model, 0)
                parcel.setDataPosition(0)
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                return parcel.readParcelable<T>(model.javaClass.classLoader) as T
            } finally {
                parcel.recycle()
            }
        }
    }
}
