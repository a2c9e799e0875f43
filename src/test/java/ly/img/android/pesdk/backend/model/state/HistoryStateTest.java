/*
 * Drives HistoryState's undo and redo steps with one ColorAdjustmentSettings that LocalHistory
 * returns for any requested class, so no StateHandler is needed. saveSettings takes the starting
 * snapshot of level 0, and pushHistory adds a step only when the model differs from the last one.
 * undo and redo restore the gamma of the neighbouring step, and level 1 starts from level 0's
 * current snapshot.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

@RunWith(RobolectricTestRunner.class)
public class HistoryStateTest {

    /** A history whose models come from here instead of a handler. */
    static class LocalHistory extends HistoryState {
        final ColorAdjustmentSettings adjustments = new ColorAdjustmentSettings();

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <StateClass extends StateModel<?>> StateClass getState(@NonNull Class<StateClass> cl) {
            // The cast ignores cl. It holds only because the test asks for ColorAdjustmentSettings
            // and nothing else.
            return (StateClass) adjustments;
        }
    }

    @Test
    public void undoAndRedoRestoreEarlierValuesAcrossLevels() {
        LocalHistory history = new LocalHistory();
        ColorAdjustmentSettings settings = history.adjustments;
        history.saveSettings(0, ColorAdjustmentSettings.class);

        settings.setGamma(2f);
        history.pushHistory(0, ColorAdjustmentSettings.class);
        settings.setGamma(3f);
        history.pushHistory(0, ColorAdjustmentSettings.class);
        // nothing changed: no new step
        history.pushHistory(0, ColorAdjustmentSettings.class);

        history.undo(0);
        assertEquals(2f, settings.getGamma(), 0f);
        history.undo(0);
        // 1 is the gamma the model had when saveSettings ran, which is the default of a new model.
        assertEquals(1f, settings.getGamma(), 0f);
        assertFalse(history.canUndo(0));
        assertTrue(history.canRedo(0));
        history.redo(0);
        history.redo(0);
        assertEquals(3f, settings.getGamma(), 0f);
        assertFalse(history.canRedo(0));

        // level 1 starts from the current snapshot of level 0
        settings.setGamma(4f);
        history.pushHistory(1, ColorAdjustmentSettings.class);
        history.undo(1);
        assertEquals(3f, settings.getGamma(), 0f);
        history.redo(1);
        assertEquals(4f, settings.getGamma(), 0f);
    }
}
