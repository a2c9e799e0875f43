package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A state model whose values travel in a Parcel and can be put back to an earlier point: {@link #saveState()}
 * takes a {@link SaveState} memento, {@link #restoreState(SaveState)} returns the model to it. The history
 * (undo/redo) keeps such mementos per Settings class.
 *
 * @param <E> the (deprecated) event enum of the model; events are plain "Class.KEY" strings now.
 */
public abstract class Settings<E extends Enum<?>> extends StateModel<E> implements Parcelable, Cloneable {

    public Settings() {
        super();
    }

    /**
     * @param eventClass the event enum class, kept for the subclasses that still name one; unused.
     */
    public Settings(Class<E> eventClass) {
        super();
    }

    /**
     * Reads what {@link StateModel#writeToParcel(Parcel, int)} wrote; a null parcel keeps the defaults.
     */
    protected Settings(@Nullable Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Whether the values of this model may be put back to an earlier memento. Configuration models return
     * false.
     */
    public boolean isRevertAllowed() {
        return b0();
    }

    /**
     * The isRevertAllowed hook as some Kotlin models override it; {@link #isRevertAllowed()} answers with it.
     */
    protected boolean b0() {
        return true;
    }

    /**
     * Whether changes of this model belong to the undo history. Models describing the input or output
     * (load, save) return false.
     */
    public boolean isUndoable() {
        return true;
    }

    /**
     * A memento is only put back into a model that belongs to the history and allows reverting.
     */
    public boolean canRestore() {
        return isUndoable() && isRevertAllowed();
    }

    /**
     * True if the model holds values that change the result (an edit); plain Settings track no values.
     */
    public boolean hasNonDefaults() {
        return false;
    }

    /**
     * Whether the model is kept when the state is saved into a SettingsList.
     */
    public boolean isPersistent() {
        return isAllowedToSave();
    }

    /**
     * The isPersistent hook as some models override it; {@link #isPersistent()} answers with it.
     */
    public boolean isAllowedToSave() {
        return true;
    }

    /**
     * Whether the model belongs to the settings handed back with the result (the settings list dump).
     */
    public boolean isExportable() {
        return true;
    }

    /**
     * Takes a memento of the current values. The values each model keeps are chosen by
     * {@link #saveValues(SaveState)}; {@link #onSave(SaveState)} is called afterwards.
     *
     * @return the memento, never null for models of this project.
     */
    @Nullable
    public SaveState saveState() {
        SaveState saveState = new SaveState(getClass());
        saveValues(saveState);
        onSave(saveState);
        return saveState;
    }

    /**
     * Puts the model back to the given memento, taken from a model of the same class.
     * {@link #onSave(SaveState)} is called afterwards, as model and memento hold the same values again.
     */
    public void restoreState(@NonNull SaveState saveState) {
        if (saveState.settingsClass != getClass()) {
            throw new IllegalArgumentException("SaveState of " + saveState.settingsClass.getName() + " can not be restored into " + getClass().getName());
        }
        restoreValues(saveState);
        onSave(saveState);
    }

    /**
     * Writes the values of this model into the memento, in a fixed order.
     */
    protected void saveValues(@NonNull SaveState saveState) {
    }

    /**
     * Reads the values back in the order {@link #saveValues(SaveState)} wrote them.
     */
    protected void restoreValues(@NonNull SaveState saveState) {
    }

    /**
     * Called whenever the model and a memento have been brought to the same values, by
     * {@link #saveState()} and by {@link #restoreState(SaveState)}. Subclasses refresh values derived
     * from the saved ones here.
     */
    protected void onSave(@NonNull SaveState saveState) {
    }

    /**
     * A memento of a Settings model: the values it keeps, in the order the model wrote them. Values the
     * model does not revert are held as "not kept".
     */
    public static class SaveState {
        private static final Object NOT_KEPT = new Object();

        @NonNull
        private final Class<?> settingsClass;
        private final ArrayList<Object> values = new ArrayList<>();

        public SaveState(@NonNull Class<?> settingsClass) {
            this.settingsClass = settingsClass;
        }

        @NonNull
        public Class<?> getSettingsClass() {
            return settingsClass;
        }

        public void put(@Nullable Object value) {
            values.add(value);
        }

        /**
         * Takes the place of a value the model does not keep, so later indices stay aligned.
         */
        public void putNotKept() {
            values.add(NOT_KEPT);
        }

        public int size() {
            return values.size();
        }

        public boolean isKept(int index) {
            return index < values.size() && values.get(index) != NOT_KEPT;
        }

        @Nullable
        public Object get(int index) {
            Object value = values.get(index);
            return value == NOT_KEPT ? null : value;
        }

        /**
         * True if both mementos belong to the same class and hold equal values at every index.
         */
        public boolean isSameAs(@Nullable SaveState other) {
            if (other == null || other.settingsClass != settingsClass || other.values.size() != values.size()) {
                return false;
            }
            for (int i = 0; i < values.size(); i++) {
                if (!Objects.deepEquals(values.get(i), other.values.get(i))) {
                    return false;
                }
            }
            return true;
        }

        /** Equal as {@link #isSameAs(SaveState)}, so mementos held inside a memento compare by their values. */
        @Override
        public boolean equals(@Nullable Object other) {
            return other instanceof SaveState && isSameAs((SaveState) other);
        }

        @Override
        public int hashCode() {
            return settingsClass.hashCode();
        }
    }
}
