package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import ly.img.android.pesdk.utils.WeakCallSet;

import jvm.ClassResolver;
import core.EditorMode;
import core.Feature;
import reflect.StateClassRef;
import state.events.SettingsHolder;
import state.events.StateChangeListener;
import parcel.ParcelHelper;

/**
 * This is the base model for configuration-objects who stores settings of an editor.
 */
public abstract class StateModel<EventEnum extends Enum<?>> {
    /**
     * Held weakly so a model never keeps its holder alive; it starts empty, so get() returns null
     * until a holder is attached.
     */
    @NonNull
    private WeakReference<SettingsHolder> stateRef = new WeakReference<>(null);
    /**
     * Tells "never attached" apart from "holder already collected": the lookups below throw only
     * when the reference is empty and this is still false.
     */
    private boolean attached = false;
    protected boolean usesSource = false;

    private StateChangeCallbacks callbacks = new StateChangeCallbacks();


    private EditorMode stateType = EditorMode.UNKNOWN;

    public StateModel() {

    }

    /**
     * Reads the fields first and the EditorMode second; this order must match writeToParcel. A
     * null parcel keeps the defaults, with stateType UNKNOWN.
     */
    protected StateModel(Parcel in) {
        if (in != null) {
            ParcelHelper.read(getClass(), in);
            stateType = (EditorMode) in.readSerializable();
        }
    }

    @Deprecated
    public StateModel(Class<? extends Enum> class1) {

    }

    protected boolean isSet(@NonNull String k) {
        SettingsHolder srcRef = stateRef.get();
        if (srcRef == null && !attached) {
            throw new StateNotAttachedException();
        }
        if (srcRef instanceof StateHandler) {
            return ((StateHandler) srcRef).isSet(k);
        }

        return false;
    }

    protected boolean isInHandler() {
        return getStateSource() instanceof StateHandler;
    }

    /**
     * A model still typed UNKNOWN adopts the handler's type; one already typed differently is
     * rejected. onAttached and onReady run before the handler registers the model through
     * addState.
     */
    protected void attachToHandler(@NonNull StateHandler hist) {
        EditorMode oldSettingType = stateType;
        stateType = hist.getHistory();

        if (oldSettingType != EditorMode.UNKNOWN && stateType != oldSettingType) {
            throw new IllegalArgumentException("Mixed Settings, found " + oldSettingType + " Settings in " + stateType + " config");
        }
        stateRef = new WeakReference<>(hist);
        attached = true;
        onAttached();
        onReady();
        hist.addState(this);
    }

    /**
     * Bind this setting to a {@link StateHandler} or {@link SettingsList}
     *
     * @param src The setting holder
     */
    protected void attachToSource(@NonNull SettingsHolder src) {
        // Same type rule as attachToHandler, but the model is not registered with the source.
        // usesSource marks the model as bound to a plain holder.
        EditorMode oldSettingType = stateType;
        stateType = src.getHistory();
        if (oldSettingType != EditorMode.UNKNOWN && stateType != oldSettingType) {
            throw new IllegalArgumentException("Mixed Settings, found " + oldSettingType + " Settings in " + stateType + " config");
        }

        usesSource = true;
        stateRef = new WeakReference<>(src);
        attached = true;
        onAttached();
        onReady();
    }

    protected void onAttached() {
    }

    /**
     * Removes the model from its previous handler only when that handler differs from the one
     * passed in. The passed handler is then kept weakly, with attached cleared.
     */
    protected void detachFromHandler(StateHandler hist) {
        SettingsHolder src = stateRef.get();
        if (src instanceof StateHandler) {
            if (src != hist)
                ((StateHandler) src).removeState(this);
        }
        attached = false;
        stateRef = new WeakReference<>(hist);
    }

    /**
     * If a configuration object does implement {@link StateModel}, this will remove a value-changed callback.
     *
     * @param listener the listener which will be removed from the object
     * @throws RuntimeException in case the object is frozen
     */
    public synchronized void removeCallback(StateChangeListener listener) {
        // Unlike addCallback, which only logs, this throws for a frozen model. Here isFrozen is
        // always false, so only overriding subclasses reach either branch.
        if (isFrozen()) {
            throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
        }
        callbacks.remove(listener);
    }

    /**
     * If a configuration object does implement {@link StateModel}, this will add a value-changed callback.
     * If the object is frozen, the callback is not added.
     *
     * @param call the listener which will be attached to the object
     */
    public synchronized void addCallback(StateChangeListener call) {
        if (isFrozen()) {
            Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
            return;
        }
        callbacks.add(call);
    }

    /**
     * Called after the object got attached, right after {@link #onAttached()}.
     */
    protected void onReady() {

    }

    /**
     * States must be used in enviroments with same state-types (There is a assertion for this).
     */
    public final EditorMode getStateType() {
        // While the type is still UNKNOWN, the answer comes from the current source, so a source
        // must be attached at that point.
        if (stateType != EditorMode.UNKNOWN) {
            return stateType;
        }
        SettingsHolder src = getStateSource();
        return src.getHistory();
    }

    protected void notifyKeyChanged(String key) {
        dispatchKeyChange(key, false);
    }

    /**
     * If an object is frozen, it will prevent any modification to its properties.
     */
    public boolean isFrozen() {
        // Subclasses override this. While it returns true, key changes are not dispatched and
        // callbacks cannot be added.
        return false;
    }

    /**
     * Frozen models stay silent. Only a StateHandler source triggers notification: the handler is
     * told first, then the local listeners. A plain SettingsHolder source, or none, notifies
     * nobody.
     */
    protected void dispatchKeyChange(String key, boolean fromUI) {
        if (isFrozen()) {
            return;
        }

        StateHandler h = getStateHandler();
        if (h != null) {
            h.dispatchKeyChange(key, fromUI);
            callbacks.fireChange(key);
        }
    }

    public StateHandler getStateHandler() {
        SettingsHolder srcRef = getStateSource();
        if (srcRef instanceof StateHandler)
            return (StateHandler) srcRef;
        return null;
    }

    protected SettingsHolder getStateSource() {
        return stateRef.get();
    }


    /**
     * Get state of type StateClass from the
     * attached {@link StateHandler}.
     *
     * @param cl The state class
     * @return The referenced state
     * @throws StateNotAttachedException if state is not attached. Use {@link StateModel#isInHandler()} to prevent that.
     */
    @NonNull
    public <StateClass extends StateModel<?>> StateClass getState(
            @NonNull Class<StateClass> cl) {
        // Lookup order is handler, then Settings classes from any source, then SettingsList.
        // Otherwise a fresh instance is built through the no-arg constructor, so cl needs an
        // accessible one.
        SettingsHolder srcRef = stateRef.get();

        if (srcRef == null && !attached) {
            throw new StateNotAttachedException();
        } else if (srcRef instanceof StateHandler) {
            return ((StateHandler) srcRef).getState(cl);
        } else if (srcRef != null && Settings.class.isAssignableFrom(cl)) {
            return (StateClass) srcRef.getSettings((Class) cl);
        } else if (srcRef instanceof SettingsList) {
            return ((SettingsList) srcRef).getState(cl);
        }

        try {
            return cl.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get an state by its class name
     *
     * @param cl class-name
     * @return The referenced state
     * @throws StateNotAttachedException if state is not attached. Use {@link StateModel#isInHandler()} to prevent that.
     */
    public StateModel<?> getStateByName(@NonNull String cl) {
        // Only a handler returns a shared state. Once attached without a handler, each call builds
        // a new instance by class name.
        SettingsHolder h = stateRef.get();

        if (h instanceof StateHandler) {
            return ((StateHandler) h).getStateByName(cl);
        } else if (attached) {
            try {
                return (StateModel<?>) Class.forName(cl).newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else {
            throw new StateNotAttachedException();
        }
    }

    /**
     * Get state of type StateClass from the
     * attached {@link StateHandler}.
     *
     * @param cl The state class
     * @return The referenced state
     * @throws StateNotAttachedException if state is not attached. Use {@link StateModel#isInHandler()} to prevent that.
     */
    public <StateClass extends StateModel<?>> StateClass getStateByRef(
            @NonNull StateClassRef<StateClass> cl) {
        Class<StateClass> decl = ClassResolver.resolve(cl);
        return getState(decl);
    }

    /**
     * Writes the fields first and the EditorMode second, in the order the Parcel constructor reads
     * them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.write(getClass(), dest);
        dest.writeSerializable(stateType);
    }

    protected final boolean hasFlag(Feature flag) {
        return getStateType().supports(flag);
    }

    /**
     * Check if the state `cl` is present
     *
     * @param cl The state class to search for
     * @return true if the state is present
     * @throws StateNotAttachedException if configuration is not bound
     */
    protected boolean hasState(@NonNull Class<? extends Settings<?>> cl) {
        // Outside a StateHandler the answer is always false, even when attached to another holder.
        SettingsHolder h = stateRef.get();
        if (h == null && !attached) {
            throw new StateNotAttachedException();
        }
        if (h instanceof StateHandler) {
            return ((StateHandler) h).hasState(cl);
        }

        return false;
    }

    /**
     * Passes the changed key to every listener in the set; it is called only after the handler has
     * dispatched the change.
     */
    private static final class StateChangeCallbacks extends WeakCallSet<StateChangeListener> {
        public void fireChange(String event) {
            for (StateChangeListener call : this) {
                call.onStateChangeEvent(event);
            }
        }
    }

    @Deprecated
    public static class StateUnattachedException extends RuntimeException {
        StateUnattachedException() {
            super("This stateClass model must be attached to a StateHandler before you can call this action");
        }

    }

    /**
     * Extends the deprecated type, so callers catching either exception still catch this one.
     */
    public static class StateNotAttachedException extends StateUnattachedException {
    }
}
