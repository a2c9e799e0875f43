package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import core.EditorMode
import core.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import java.util.Objects
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Base of the settings models whose values are Kotlin property delegates ([SettingValue], or the
 * [setting] factory). Each delegate keeps its value in this model, in declaration order, so that the
 * values travel in a Parcel, go into a [Settings.SaveState] per [RevertStrategy], and survive [clone].
 * Setting a value fires every event key ("Class.KEY") the delegate names.
 *
 * A Parcel constructor runs before the subclass creates its delegates, so the values read here are
 * buffered and each delegate takes the next one when it is created.
 */
abstract class ImglySettings @JvmOverloads constructor(parcel: Parcel? = null) : Settings<Enum<*>>(parcel) {

    /** The delegates of this model, in declaration order; shared with clones (they hold no value). */
    private val delegates = ArrayList<SettingValue<*>>()

    /** The current value of each delegate, by the delegate's index. */
    private var values = ArrayList<Any?>()

    /** Values read by the Parcel constructor, not yet taken by their delegate. */
    private var parcelValues: ArrayList<Any?>? = null

    init {
        if (parcel != null) {
            val count = parcel.readInt()
            val loader = javaClass.classLoader
            val buffer = ArrayList<Any?>(count)
            for (i in 0 until count) {
                buffer.add(if (parcel.readInt() == 1) parcel.readValue(loader) else NOT_PARCELLED)
            }
            parcelValues = buffer
        }
    }

    /**
     * Writes the fields of [StateModel] and then every delegate value. A value the Parcel cannot carry
     * is written as absent; its delegate keeps the default when read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(values.size)
        for (value in values) {
            val single = Parcel.obtain()
            try {
                single.writeValue(value)
                dest.writeInt(1)
                dest.appendFrom(single, 0, single.dataSize())
            } catch (e: RuntimeException) {
                dest.writeInt(0)
            } finally {
                single.recycle()
            }
        }
    }

    /** Binds a new delegate: the next index, with the buffered parcel value or its default. */
    private fun register(delegate: SettingValue<*>): Int {
        val index = delegates.size
        delegates.add(delegate)
        val buffer = parcelValues
        val buffered = if (buffer != null && index < buffer.size) buffer[index] else NOT_PARCELLED
        values.add(if (buffered !== NOT_PARCELLED) buffered else delegate.defaultValue)
        if (buffer != null && index >= buffer.size - 1) {
            parcelValues = null
        }
        return index
    }

    override fun saveValues(saveState: SaveState) {
        for (i in delegates.indices) {
            when (delegates[i].revertStrategy) {
                RevertStrategy.NONE -> saveState.putNotKept()
                RevertStrategy.CLONE_REVERT -> saveState.put(cloneValue(values[i]))
                else -> saveState.put(values[i])
            }
        }
    }

    override fun restoreValues(saveState: SaveState) {
        for (i in delegates.indices) {
            if (saveState.isKept(i)) {
                @Suppress("UNCHECKED_CAST")
                val delegate = delegates[i] as SettingValue<Any?>
                val value = saveState.get(i)
                // The memento must stay as it is for later restores, so a cloned value is cloned again.
                delegate.set(this, if (delegate.revertStrategy == RevertStrategy.CLONE_REVERT) cloneValue(value) else value)
            }
        }
    }

    /**
     * A copy with its own values; values reverted by cloning are cloned as well.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        val copy = super.clone() as ImglySettings
        copy.values = ArrayList(values.size)
        for (i in values.indices) {
            copy.values.add(if (delegates[i].revertStrategy == RevertStrategy.CLONE_REVERT) cloneValue(values[i]) else values[i])
        }
        return copy
    }

    /**
     * An edit is present if the model is modified, active, and its feature is enabled.
     */
    override fun hasNonDefaults(): Boolean = isModified() && isActive() && isFeatureEnabled()

    /**
     * True if a value that takes part in reverting differs from its default.
     */
    open fun isModified(): Boolean = delegates.indices.any {
        delegates[it].revertStrategy != RevertStrategy.NONE && !Objects.deepEquals(values[it], delegates[it].defaultValue)
    }

    /**
     * Whether the values of this model take effect; a model may declare itself inactive.
     */
    open fun isActive(): Boolean = true

    //region feature gate

    /**
     * Whether the feature behind this model is part of the editor. A model answers through this
     * function or one of the hook spellings below, all of which must agree.
     */
    protected open fun isFeatureEnabled(): Boolean =
        hasTool() && isFeatureSupported() && isFeatureAvailable() && hasVideoComposition() && hasAdjustmentsCategory() && w0()

    protected open fun hasTool(): Boolean = true
    protected open fun isFeatureSupported(): Boolean = true
    protected open fun isFeatureAvailable(): Boolean = true
    protected open fun hasVideoComposition(): Boolean = true
    protected open fun hasAdjustmentsCategory(): Boolean = true
    protected open fun w0(): Boolean = true

    /** True if the editor mode of this model supports the feature. */
    protected fun hasFeature(feature: Feature): Boolean = hasFlag(feature)

    /** Other spelling of [hasFeature]. */
    protected fun x(feature: Feature): Boolean = hasFlag(feature)

    /**
     * Puts every reverted value back to its default when the feature of this model is not enabled, so a
     * model carried in from a settings list cannot act without its feature.
     */
    protected fun refreshFeatures() {
        if (!isFeatureEnabled()) {
            for (i in delegates.indices) {
                @Suppress("UNCHECKED_CAST")
                val delegate = delegates[i] as SettingValue<Any?>
                if (delegate.revertStrategy != RevertStrategy.NONE) {
                    delegate.set(this, delegate.defaultValue)
                }
            }
        }
    }
    //endregion

    //region lifecycle

    override fun onAttached() {
        super.onAttached()
        stateHandler?.let { onAttachStateHandler(it) }
        removeUnsupportedOptions()
    }

    /** Called when the model is bound to a live [StateHandler] (not to a settings list). */
    protected open fun onAttachStateHandler(stateHandler: StateHandler) {}

    /** Called (through the model's event registry) once the source is loaded; models that depend on it refresh here. */
    open fun onLoadFinished() {}

    /** Drops options the editor mode of this model does not support; runs on attach. */
    protected open fun removeUnsupportedOptions() {
        H()
    }

    /** Other spelling of [removeUnsupportedOptions], overridden by some models. */
    protected open fun H() {}
    //endregion

    //region other spellings of StateModel members

    protected fun notifyPropertyChanged(event: String) = notifyKeyChanged(event)
    protected fun notifyChange(event: String) = notifyKeyChanged(event)
    protected fun fireEvent(event: String) = notifyKeyChanged(event)
    protected fun dispatchEvent(event: String) = notifyKeyChanged(event)
    protected fun h(event: String) = notifyKeyChanged(event)

    /** The live handler of this model; throws if it is not attached to one. */
    protected val settingsHandler: StateHandler
        get() = stateHandler ?: throw StateNotAttachedException()

    /** Other spelling of [getStateHandler]. */
    protected fun l(): StateHandler? = stateHandler

    /** Other spelling of [getStateType]. */
    fun g0(): EditorMode = stateType

    /** The editor mode (photo or video) the settings run in; options of the other mode are dropped. */
    val requiredExport: EditorMode
        get() = stateType

    fun <T : StateModel<*>> getStateModel(stateClass: Class<T>): T = getState(stateClass)
    fun <T : StateModel<*>> getStateModel(stateClass: KClass<T>): T = getState(stateClass.java)
    fun <T : StateModel<*>> getState(stateClass: KClass<T>): T = getState(stateClass.java)
    fun <T : Settings<*>> getSettings(settingsClass: Class<T>): T = getState(settingsClass)
    //endregion

    /**
     * A value of an [ImglySettings] model, used as `var x: T by SettingValue(...)`.
     *
     * @param defaultValue the value of a new model.
     * @param type the class of the value (may be null; kept for readers of the model).
     * @param revertStrategy how the value goes into a [Settings.SaveState].
     * @param verifyOnChange if true, setting an equal value notifies nobody.
     * @param eventKeys the event keys ("Class.KEY") fired on every change.
     * @param onChange called with the new value after a change, before the events.
     * @param readLock / readUnlock / writeLock / writeUnlock guard reads and writes of the value.
     */
    open class SettingValue<T> @JvmOverloads constructor(
        internal val defaultValue: T,
        val type: Class<*>?,
        internal val revertStrategy: RevertStrategy,
        private val verifyOnChange: Boolean,
        private val eventKeys: Array<String>,
        private val onChange: ((T) -> Unit)? = null,
        private val readLock: (() -> Unit)? = null,
        private val readUnlock: (() -> Unit)? = null,
        private val writeLock: (() -> Unit)? = null,
        private val writeUnlock: (() -> Unit)? = null
    ) {
        private var index = -1

        operator fun provideDelegate(thisRef: ImglySettings, property: KProperty<*>): SettingValue<T> {
            index = thisRef.register(this)
            return this
        }

        operator fun getValue(thisRef: ImglySettings, property: KProperty<*>): T {
            readLock?.invoke()
            try {
                @Suppress("UNCHECKED_CAST")
                return thisRef.values[index] as T
            } finally {
                readUnlock?.invoke()
            }
        }

        operator fun setValue(thisRef: ImglySettings, property: KProperty<*>, value: T) {
            set(thisRef, value)
        }

        internal fun set(thisRef: ImglySettings, value: T) {
            val oldValue: Any?
            writeLock?.invoke()
            try {
                oldValue = thisRef.values[index]
                thisRef.values[index] = value
            } finally {
                writeUnlock?.invoke()
            }
            if (!verifyOnChange || !Objects.deepEquals(oldValue, value)) {
                onChange?.invoke(value)
                for (key in eventKeys) {
                    thisRef.notifyKeyChanged(key)
                }
            }
        }
    }

    /** Other spelling of [SettingValue]. */
    open class SettingPropertyImpl<T> @JvmOverloads constructor(
        defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, verifyOnChange: Boolean, eventKeys: Array<String>,
        onChange: ((T) -> Unit)? = null, readLock: (() -> Unit)? = null, readUnlock: (() -> Unit)? = null,
        writeLock: (() -> Unit)? = null, writeUnlock: (() -> Unit)? = null
    ) : SettingValue<T>(defaultValue, type, revertStrategy, verifyOnChange, eventKeys, onChange, readLock, readUnlock, writeLock, writeUnlock)

    /** Other spelling of [SettingValue]. */
    open class PropertyValue<T> @JvmOverloads constructor(
        defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, verifyOnChange: Boolean, eventKeys: Array<String>,
        onChange: ((T) -> Unit)? = null, readLock: (() -> Unit)? = null, readUnlock: (() -> Unit)? = null,
        writeLock: (() -> Unit)? = null, writeUnlock: (() -> Unit)? = null
    ) : SettingValue<T>(defaultValue, type, revertStrategy, verifyOnChange, eventKeys, onChange, readLock, readUnlock, writeLock, writeUnlock)

    /** Other spelling of [SettingValue]. */
    open class ValueImpl<T> @JvmOverloads constructor(
        defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, verifyOnChange: Boolean, eventKeys: Array<String>,
        onChange: ((T) -> Unit)? = null, readLock: (() -> Unit)? = null, readUnlock: (() -> Unit)? = null,
        writeLock: (() -> Unit)? = null, writeUnlock: (() -> Unit)? = null
    ) : SettingValue<T>(defaultValue, type, revertStrategy, verifyOnChange, eventKeys, onChange, readLock, readUnlock, writeLock, writeUnlock)

    /** Other spelling of [SettingValue]. */
    open class ValueDelegate<T> @JvmOverloads constructor(
        defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, verifyOnChange: Boolean, eventKeys: Array<String>,
        onChange: ((T) -> Unit)? = null, readLock: (() -> Unit)? = null, readUnlock: (() -> Unit)? = null,
        writeLock: (() -> Unit)? = null, writeUnlock: (() -> Unit)? = null
    ) : SettingValue<T>(defaultValue, type, revertStrategy, verifyOnChange, eventKeys, onChange, readLock, readUnlock, writeLock, writeUnlock)

    /** Other spelling of [SettingValue]. */
    @Suppress("ClassName")
    open class d_2<T> @JvmOverloads constructor(
        defaultValue: T, type: Class<*>?, revertStrategy: RevertStrategy, verifyOnChange: Boolean, eventKeys: Array<String>,
        onChange: ((T) -> Unit)? = null, readLock: (() -> Unit)? = null, readUnlock: (() -> Unit)? = null,
        writeLock: (() -> Unit)? = null, writeUnlock: (() -> Unit)? = null
    ) : SettingValue<T>(defaultValue, type, revertStrategy, verifyOnChange, eventKeys, onChange, readLock, readUnlock, writeLock, writeUnlock)

    /**
     * A [SettingValue] with named options: `var x: T by setting(defaultValue = ..., inheritance = "Class.KEY")`.
     *
     * @param inheritance the event key fired on every change, or none.
     */
    protected fun <T> setting(
        defaultValue: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        inheritance: String? = null,
        verifyOnChange: Boolean = true
    ): SettingValue<T> = SettingValue(
        defaultValue,
        defaultValue?.let { it::class.java },
        revertStrategy,
        verifyOnChange,
        if (inheritance != null) arrayOf(inheritance) else emptyArray()
    )

    private companion object {
        /** Marks a buffered parcel value that was not written. */
        val NOT_PARCELLED = Any()

        /**
         * A copy of a value for [RevertStrategy.CLONE_REVERT]: through its public clone(), else through a
         * Parcel; a value that allows neither is shared.
         */
        fun cloneValue(value: Any?): Any? {
            if (value == null) return null
            if (value is Cloneable) {
                try {
                    return value.javaClass.getMethod("clone").invoke(value)
                } catch (e: ReflectiveOperationException) {
                    // no public clone(), try the parcel below
                }
            }
            if (value is Parcelable) {
                val parcel = Parcel.obtain()
                try {
                    parcel.writeParcelable(value, 0)
                    parcel.setDataPosition(0)
                    return parcel.readParcelable(value.javaClass.classLoader)
                } catch (e: RuntimeException) {
                    // no CREATOR: the value is shared
                } finally {
                    parcel.recycle()
                }
            }
            return value
        }
    }
}
