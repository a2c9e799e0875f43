package ly.img.android.pesdk.backend.model.state;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;

/**
 * This class is a history manager. With this the user will be able to make undo and redo work.
 * You can define your own history levels, by default there is one main level called 0.
 * To create different levels, just use any value higher than 0.
 */
public class HistoryState extends ImglyState {
    /**
     * Contains the current position from the user in its levels.
     */
    @NonNull
    private final SparseIntArray positions = new SparseIntArray();
    /**
     * This SparseArray contains all HistoryLevel
     */
    private final HistoryLevels levels = new HistoryLevels();

    /**
     * Base snap for the first level; it is the only level snap that is never removed from a level.
     * This snap can only be overwritten by {@link #addBaseSetting(Class, Settings.SaveState)}
     */
    private final SettingsSnapshot baseSnapshot = new SettingsSnapshot();

    /**
     * This method records the current state which is only created if there is no state in the
     * history.
     * Settings which are already recorded in the current snapshot are not recorded again.
     * If you have many states that not all are enabled use:
     * {@link #pushHistory(int, Class[])} or {@link #saveSettings(int, Class[])}
     *
     * @param historyLevel level where to record the current history state
     * @param history      All settings classes to record
     */
    @SafeVarargs
    public final void recordState(int historyLevel, @NonNull Class<? extends Settings>... history) {
        // Adds only classes missing from the current snapshot, and skips classes whose saveState()
        // returns null.
        levels.get(historyLevel).snapshotIfAbsent(history);
        notifyKeyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * Get the next SettingsSnapshot based on the {@link #positions}
     * ( which is equivalent to historyArray.getCurrent() + 1 ).
     * If this position doesn't exist return null.
     *
     * @param historyLevel level where to search for the snapshot
     * @return the SettingsSnapshot or null
     */
    protected SettingsSnapshot getNextSnapshot(int historyLevel) {
        return getSnapshot(historyLevel, 1);
    }

    /**
     * Finds the current Position.
     *
     * @param historyLevel level where to find the positions at
     * @return Index of the current SettingsSnapshot
     */
    public int getCurrentIndex(int historyLevel) {
        // Clamp the position to the size of the history array
        return Math.min(Math.max(positions.get(historyLevel, 0), 0), levels.get(historyLevel).size() - 1);
    }

    /**
     * Get the last SettingsSnapshot based on the {@link #positions}
     * ( which is equivalent to historyArray.getCurrent() - 1 ).
     * If this position doesn't exist return null.
     *
     * @param historyLevel level where to search for the snapshot
     * @return the SettingsSnapshot or null
     */
    protected SettingsSnapshot getPreviousSnapshot(int historyLevel) {
        return getSnapshot(historyLevel, -1);
    }

    /**
     * Try to get a snapshot by offset
     *
     * @param historyLevel level where to search for the snapshot
     * @param offset       offset where to look for the snapshot location relative to current position.
     * @return the SettingsSnapshot or null
     * @see #getCurrentIndex(int)
     */
    protected SettingsSnapshot getSnapshot(int historyLevel, int offset) {
        // The index may be out of range: HistoryLevel.get() returns null past the end and the
        // fallback snapshot at index 0.
        return levels.get(historyLevel).get(getCurrentIndex(historyLevel) + offset);
    }

    /**
     * If at least one redo can be made, return true
     *
     * @param historyLevel level where to look for position
     * @return true if there is at least one redo
     */
    public boolean canRedo(int historyLevel) {
        // The size counts the fallback slot at index 0, so a level with no stored snapshots has
        // size 1 and nothing to redo.
        return levels.get(historyLevel).size() - 1 > getCurrentIndex(historyLevel);
    }

    /**
     * If at least one undo can be made, return true
     *
     * @param historyLevel level where to look for position
     * @return true if there is at least one undo
     */
    public boolean canUndo(int historyLevel) {
        // Index 0 is the fallback slot, so at least one stored snapshot must be behind the current
        // position.
        return getCurrentIndex(historyLevel) > 0;
    }

    /**
     * Use this method to reset the history of level 0 and the base snapshot
     */
    public void clearHistory() {
        // Only level 0 is cleared; the other levels and their positions are kept.
        levels.get(0).clear();
        positions.put(0, 0);
        // Cleared in place, so existing references to baseSnapshot see the empty map.
        baseSnapshot.settingsMementos.clear();
        notifyKeyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * Moves to the previous snapshot of the level and restores it into the model
     *
     * @param historyLevel level where to undoById the snapshot
     */
    public void undo(int historyLevel) {
        // get the snap
        SettingsSnapshot nextSnap = getPreviousSnapshot(historyLevel);

        // set the previous snap
        positions.append(historyLevel, getCurrentIndex(historyLevel) - 1);

        // The position is stored before this check; reads clamp it to the level's range, so a
        // value past the end is corrected on the next read.
        if (nextSnap != null) {
            // restore the snap
            nextSnap.restore();

            notifyKeyChanged("HistoryState.UNDO");
        }
    }

    /**
     * This will remove all {@link SettingsSnapshot} from a given history level.
     *
     * @param newLevel the level that should be "reseted"
     */
    public void clearLevel(int newLevel) {
        // Positions are not reset here; a stale position is clamped on the next read.
        levels.get(newLevel).clear();
        notifyKeyChanged("HistoryState.HISTORY_LEVEL_LIST_CREATED");
    }

    /**
     * Reset the model in the history to index 0
     *
     * @param historyLevel level where to reset the model
     */
    public void resetToBase(int historyLevel) {
        // get the snap
        int nextPos = 0;
        HistoryLevel snapshots = levels.get(historyLevel);
        // Index 0 maps to the fallback: the parent level's current snapshot, or baseSnapshot on
        // level 0.
        SettingsSnapshot nextSnap = snapshots.get(nextPos);

        // set the next snap
        positions.append(historyLevel, nextPos);

        if (nextSnap != null) {
            // restore the snap
            nextSnap.restore();

            notifyKeyChanged("HistoryState.REDO");
        }
    }

    /**
     * This method creates a SnapShot of the given StateClasses into the History array.
     * Check before if the new snapshot has changed. If all snapshots are the same
     * (no change is made by the user) the state recording will not take place.
     * <p>
     * If the new SnapShot is a new one, there will be a cleanup. The SnapShot array
     * will be truncated to current position. The new SnapShot will be added to the array.
     *
     * @param history All settings classes to record
     */
    @SafeVarargs
    public final void pushHistory(int historyLevel, @NonNull Class<? extends Settings>... history) {
        int newSnapshotIndex = levels.get(historyLevel).pushSnapshot(history);
        if (newSnapshotIndex >= 0) {
            // The stored value is the new size, one past the last index; getCurrentIndex() clamps
            // it to size - 1, which is the new snapshot.
            positions.append(historyLevel, newSnapshotIndex);
            notifyKeyChanged("HistoryState.HISTORY_CREATED");
        }
    }

    /**
     * This method will set a base settings {@link Settings.SaveState}
     * in the HistoryState.
     * The base snapshot is used if a level has no snapshot at the requested position.
     *
     * @param stateClass     the Settings class to identify the {@link Settings.SaveState}
     * @param saveState the state of the Settings which can be restored
     */
    public void addBaseSetting(@NonNull Class<? extends Settings> stateClass, Settings.SaveState saveState) {
        // Replaces any earlier state stored for this class.
        this.baseSnapshot.putSetting(stateClass, saveState);
    }

    /**
     * Moves to the next snapshot of the level and restores it into the model
     *
     * @param historyLevel level where to redo the snapshot
     */
    public void redo(int historyLevel) {
        // get the snap
        SettingsSnapshot nextSnap = getNextSnapshot(historyLevel);

        // set the next snap
        positions.append(historyLevel, getCurrentIndex(historyLevel) + 1);

        if (nextSnap != null) {
            // restore the snap
            nextSnap.restore();

            notifyKeyChanged("HistoryState.REDO");
        }
    }

    /**
     * In this method you can specify the StateClasses that the History should store.
     * This method doesn't check, if the current snap is really new.
     * This is for a correct initial state in the historyLevel.
     *
     * @param history All settings classes to record
     */
    @SafeVarargs
    public final void saveSettings(int historyLevel, @NonNull Class<? extends Settings>... history) {
        HistoryLevel snapShots = levels.get(historyLevel);

        // Overwrites entries already present, unlike recordState().
        snapShots.snapshot(history);

        notifyKeyChanged("HistoryState.HISTORY_CREATED");
    }

    /**
     * Levels are created on first access, so get() never returns null and looking up an unknown
     * level allocates it.
     */
    private class HistoryLevels extends SparseArray<HistoryLevel> {
        @Override
        @NonNull
        public HistoryLevel get(int key) {
            HistoryLevel mapHistoryLevel = super.get(key);

            if (mapHistoryLevel == null) {
                mapHistoryLevel = new HistoryLevel(key);
                put(key, mapHistoryLevel);
            }

            return mapHistoryLevel;
        }

    }

    public class SettingsSnapshot {
        private HashMap<Class<? extends Settings>, Settings.SaveState> settingsMementos;

        public SettingsSnapshot() {
            settingsMementos = new HashMap<>();
        }

        protected boolean containsSetting(Class<? extends Settings> stateClass) {
            return settingsMementos.containsKey(stateClass);
        }

        protected boolean differsFrom(SettingsSnapshot otherSnapshot) {
            // Only the keys of the other snapshot are checked; a key missing here counts as a
            // difference.
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> em : otherSnapshot.settingsMementos.entrySet()) {
                Settings.SaveState thisMemento = settingsMementos.get(em.getKey());
                if (thisMemento == null || !thisMemento.isSameAs(em.getValue())) {
                    return true;
                }
            }
            return false;
        }

        public void putSetting(Class<? extends Settings> stateClass, Settings.SaveState saveState) {
            settingsMementos.put(stateClass, saveState);
        }

        protected void restore() {
            for (Map.Entry<Class<? extends Settings>, Settings.SaveState> en : settingsMementos.entrySet()) {
                Settings setting = getState(en.getKey());
                // Settings that cannot restore are skipped without notice.
                if (setting.canRestore()) {
                    setting.restoreState(en.getValue());
                }
            }
        }
    }

    /**
     * Index 0 is a fallback slot (the parent level's current snapshot, or baseSnapshot on level
     * 0); stored snapshots occupy indices 1 to size() - 1, backed by list index - 1.
     */
    protected class HistoryLevel extends ArrayList<SettingsSnapshot> {
        private final int level;

        public HistoryLevel(int level) {
            this.level = level;
        }

        /**
         * Will save the given settings into the current snapshot.
         *
         * @param history defining which {@link Settings} should be saved
         */
        @SuppressWarnings("unchecked")
        @SafeVarargs
        public final void snapshot(@NonNull Class<? extends Settings>... history) {
            // At index 0 this is the parent's or the base snapshot, so the states are written into
            // that shared object.
            SettingsSnapshot current = getCurrent();

            for (Class<? extends Settings> aHistory : history) {
                current.putSetting(aHistory, getState(aHistory).saveState());
            }
        }

        /**
         * Will save the given settings into the current snapshot only if they are not saved there yet.
         *
         * @param history defining which {@link Settings} should be saved
         */
        @SuppressWarnings("unchecked")
        @SafeVarargs
        public final void snapshotIfAbsent(@NonNull Class<? extends Settings>... history) {
            SettingsSnapshot current = getCurrent();

            for (Class<? extends Settings> aHistory : history) {
                if (!current.containsSetting(aHistory)) {
                    Settings.SaveState saveState = getState(aHistory).saveState();
                    if (saveState != null) {
                        current.putSetting(aHistory, saveState);
                    }
                }
            }
        }

        /**
         * Truncates the creating until the history position
         *
         * @param position current position
         */
        public void truncate(int position) {
            int oldSize = size();
            // Keeps indices 0 to position, e.g. size 5 with position 2 removes indices 3 and 4.
            if (oldSize > 0 && oldSize >= position + 1) {
                removeRange(position + 1, oldSize);
            }
        }

        @Override
        public SettingsSnapshot get(int index) {
            // Shifts from level index to list index; index 0 becomes -1 and selects the fallback.
            index--;
            if (index >= 0) {
                return index < super.size() ?
                        super.get(index) : null;
            } else {
                return level > 0 ?
                        levels.get(level - 1).getCurrent() : baseSnapshot;
            }
        }

        /**
         * @return the snapshot at the current position
         * @see #getCurrentIndex(int)
         */
        @NonNull
        public SettingsSnapshot getCurrent() {
            return get(getCurrentIndex(level));
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            // Both bounds are level indices and are shifted to list indices.
            super.removeRange(fromIndex - 1, toIndex - 1);
        }

        @Override
        public int size() {
            // Plus one for the fallback slot.
            return super.size() + 1;
        }

        /**
         * Try to push the current {@link Settings} as new {@link SettingsSnapshot} into {@link HistoryLevel}
         *
         * @param history defining which {@link Settings} should be saved
         * @return If the size of the array increased returns the array size. If not it returns -1
         */
        @SafeVarargs
        public final int pushSnapshot(@NonNull Class<? extends Settings>... history) {
            SettingsSnapshot snapshot = new SettingsSnapshot();
            for (Class<? extends Settings> setting : history) {
                snapshot.putSetting(setting, getState(setting).saveState());
            }
            SettingsSnapshot oldSnap = getCurrent();
            // A snapshot is added only if it differs; everything after the current position is
            // dropped first, so the redo entries are lost.
            if (oldSnap.differsFrom(snapshot)) {
                int current = getCurrentIndex(level);
                truncate(current);
                add(snapshot);
                return size();
            }

            return -1;
        }
    }
}
