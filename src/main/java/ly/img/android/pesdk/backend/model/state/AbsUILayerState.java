/*
 * Base for layer settings that act as UI layers: isUILayer returns true, and activation registers
 * with the layer list through activateUiLayer instead of activateLayer. Deactivation, the
 * canvas-mode switch and the layer callbacks follow the same path as in AbsLayerSettings.
 */
package ly.img.android.pesdk.backend.model.state;

import android.os.Parcel;

/**
 * Base class for the settings of UI layers.
 */
public abstract class AbsUILayerState extends AbsLayerSettings {
    @SuppressWarnings("deprecation")
    public AbsUILayerState() {
        super(Enum.class);
    }

    protected AbsUILayerState(Parcel in) {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUILayer() {
        return true;
    }

    @Override
    protected void setActivated(boolean activated, boolean doSetActive) {
        // Repeating the current value is a no-op, so the layer list and layer are notified only on
        // a real change.
        if (this.activated != activated) {
            this.activated = activated;
            if (activated) {
                Integer showStateId = getShowStateId();
                if (showStateId != null) {
                    getState(EditorShowState.class).setCanvasMode(showStateId);
                }

                if (doSetActive) {
                    // This is the only step that differs from the base class, where the layer
                    // list's activateLayer is called.
                    getLayerList().activateUiLayer(this);
                }
                // getLayer may create the layer here on first use, after the canvas mode is
                // already set.
                getLayer().onActivated();
            } else {
                if (doSetActive) {
                    getLayerList().deactivateLayer(this);
                }
                getLayer().onDeactivated();
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        setActivated(active, true);
    }
}
