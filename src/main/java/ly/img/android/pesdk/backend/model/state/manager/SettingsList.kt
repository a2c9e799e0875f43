package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import core.EditorMode
import core.Feature
import ly.img.android.pesdk.backend.model.state.AssetConfig
import reflect.StateClassRef
import state.events.SettingsHolder

/**
 * The settings of an editor before it starts and after it ends: the caller fills it through
 * getSettingsModel, it travels in the launch Intent (Parcelable), and the editor's StateHandler
 * takes its models over. Only Settings models are parcelled; runtime states (getState of a class
 * that is no Settings) live as long as this list.
 */
class SettingsList(val editorMode: EditorMode) : SettingsHolder {

    private val settingsModels = LinkedHashMap<Class<*>, Settings<*>>()

    private val stateModels = HashMap<Class<*>, StateModel<*>>()

    private constructor(parcel: Parcel) : this(parcel.readSerializable() as EditorMode) {
        val count = parcel.readInt()
        repeat(count) {
            @Suppress("DEPRECATION")
            val model = parcel.readParcelable<Settings<*>>(SettingsList::class.java.classLoader)
            if (model != null) {
                putSettingsModel(model)
            }
        }
    }

    /**
     * The settings model of this class, created through its no-arg constructor and bound to this
     * list on first use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Settings<*>> getSettingsModel(settingsClass: Class<T>): T = synchronized(settingsModels) {
        settingsModels[settingsClass] as T?
            // An abstract class (SaveSettings) is served by the model of its subclass in this list.
            ?: settingsModels.values.firstOrNull { settingsClass.isInstance(it) } as T?
            ?: newModel(creatableModelClass(settingsClass, editorMode)).also {
            app.config.ConfigRegistry.registerStateDefaults(it)
            settingsModels[it.javaClass] = it
            it.attachToSource(this)
        }
    }

    fun <T : Settings<*>> E0(settingsClass: Class<T>): T = getSettingsModel(settingsClass)

    /** The assets (filters, stickers, fonts, ...) this list's editor knows. */
    fun getAssetConfig(): AssetConfig = getSettingsModel(AssetConfig::class.java)

    override fun <StateClass : Settings<*>> getSettings(stateClass: Class<StateClass>?): StateClass =
        getSettingsModel(requireNotNull(stateClass))

    /**
     * Settings classes as getSettingsModel; any other state is created once and bound to this list.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : StateModel<*>> getState(stateClass: Class<T>): T {
        if (Settings::class.java.isAssignableFrom(stateClass)) {
            return getSettingsModel(stateClass as Class<Settings<*>>) as T
        }
        return synchronized(stateModels) {
            stateModels[stateClass] as T? ?: newModel(stateClass).also {
                stateModels[stateClass] = it
                it.attachToSource(this)
            }
        }
    }

    override fun <StateClass : StateModel<*>> getState(stateClass: StateClassRef<StateClass>?): StateClass =
        getState(requireNotNull(stateClass).type)

    override fun getHistory(): EditorMode = editorMode

    fun g0(): EditorMode = editorMode

    fun hasFeature(feature: Feature): Boolean = editorMode.supports(feature)

    /**
     * Drops every model; the list is empty afterwards (EditorResult releases a list nobody took).
     */
    fun release() {
        synchronized(settingsModels) { settingsModels.clear() }
        synchronized(stateModels) { stateModels.clear() }
    }

    internal fun settingsModels(): List<Settings<*>> = synchronized(settingsModels) { settingsModels.values.toList() }

    internal fun putSettingsModel(model: Settings<*>) {
        synchronized(settingsModels) { settingsModels[model.javaClass] = model }
        model.attachToSource(this)
    }

    private fun <T> newModel(type: Class<T>): T =
        type.getDeclaredConstructor().let {
            it.isAccessible = true
            it.newInstance()
        }

    override fun describeContents(): Int = 0

    /**
     * The editor mode, then the settings models, each with its class (Parcel.writeParcelable).
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val models = settingsModels()
        dest.writeSerializable(editorMode)
        dest.writeInt(models.size)
        for (model in models) {
            dest.writeParcelable(model, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsList> = object : Parcelable.Creator<SettingsList> {
            override fun createFromParcel(source: Parcel): SettingsList = SettingsList(source)

            override fun newArray(size: Int): Array<SettingsList?> = arrayOfNulls(size)
        }
    }
}
