package ly.img.android.pesdk.backend.model.state;

import android.graphics.Rect;
import android.os.Parcel;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.layer.base.LayerActions;
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.TouchEvent;

import org.jetbrains.annotations.NotNull;

import state.events.SettingsHolder;

/**
 * Base settings for a layer that draws an edit on the image.
 */
public abstract class AbsLayerSettings extends ImglySettings {

    /**
     * This LayerActions is an empty layer the LayerSettings use when no layer is available.
     */
    protected static final LayerActions EMPTY_LAYER = new LayerActions() {
        @Override
        public boolean doRespondOnClick(@NonNull TouchEvent event) {
            return false;
        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public void setImageRect(@NonNull Rect imageRect) {

        }

        @Override
        public boolean onAttached() {
            return false;
        }

        @Override
        public boolean onDetached() {
            return false;
        }

        @Override
        public void onActivated() {

        }

        @Override
        public void onDeactivated() {

        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public boolean isRelativeToCrop() {
            return false;
        }

        @Override
        public void onMotionEvent(@NonNull TouchEvent event) {

        }
    };

    /**
     * The current {@link LayerActions} which belong to this LayerSettings
     */
    protected volatile LayerActions layer = null;
    /**
     * Fair lock that guards the lazy creation in getLayer(), so only one thread runs createLayer()
     * for an empty slot.
     */
    protected Lock layerLock = new ReentrantLock(true);

    /**
     * Whether this layer is currently active.
     */
    public boolean activated = false;

    /**
     * Filled on the first getLayerList() call and reused afterwards.
     */
    private LayerListSettings layerListSettings = null;

    @SuppressWarnings({"unchecked", "UnusedParameters"})
    @Deprecated
    public AbsLayerSettings(Class<? extends Enum> stateEnumClass) {
    }

    public AbsLayerSettings() {
        super();
    }

    protected AbsLayerSettings(Parcel in) {
        super(in);
    }

    /**
     * This method creates the layers on dement
     *
     * @return the fresh created LayerActions
     */
    @SuppressWarnings("JavaDoc")
    @NonNull
    protected abstract LayerActions createLayer()
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    /**
     * A StateHandler is attached as a handler and any other holder as a source; a null holder
     * attaches nothing.
     */
    protected void attachSettings(@NonNull SettingsHolder stateHandler) {
        if (stateHandler instanceof StateHandler) {
            super.attachToHandler((StateHandler) stateHandler);
        } else if (stateHandler != null) {
            super.attachToSource(stateHandler);
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isUILayer() {
        return false;
    }

    /**
     * Returns the layer of these settings and creates it on demand.
     * If the layer can't be created, an empty layer is returned.
     */
    public @NonNull
    final LayerActions getLayer() {
        // Read the field once so the fast path returns an existing layer without taking the lock.
        LayerActions ref = layer;
        //noinspection ConstantConditions
        if (ref == null && isInHandler()) {
            try {
                // Both rects are read before locking; if the settings are not attached, the outer
                // catch returns the empty layer.
                EditorShowState showState = getState(EditorShowState.class);
                Rect imageRect = showState.getImageRect();
                Rect viewPort = showState.getViewport();
                layerLock.lock();
                // Checked again under the lock because another thread may have created the layer
                // after the first check.
                if (layer == null) {
                    try {
                        // On any failure the field stays null and EMPTY_LAYER is returned, so the
                        // next call tries to create the layer again.
                        ref = createLayer();
                        // An image rect one pixel wide or narrower counts as not laid out yet, so no
                        // size is pushed to the new layer.
                        if (imageRect.width() > 1) {
                            ref.onSizeChanged(viewPort.width(), viewPort.height());
                            ref.setImageRect(imageRect);
                        }
                        layer = ref;
                    } catch (StateModel.StateNotAttachedException ex) {
                        return EMPTY_LAYER;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return EMPTY_LAYER;
                    } finally {
                        // The lock is released whether creation succeeds or fails; the size setup
                        // above runs inside the lock before the layer is published.
                        layerLock.unlock();
                    }
                } else {
                    // This branch is outside the try/finally above, so it must unlock on its own.
                    layerLock.unlock();
                    return layer;

                }
            } catch (StateModel.StateNotAttachedException ex) {
                return EMPTY_LAYER;
            }
        } else if (ref == null) {
            // Outside a handler the empty layer is returned and nothing is cached.
            ref = EMPTY_LAYER;
        }

        return ref;
    }

    /**
     * Returns the layer without creating it. Be aware to not do any performance relevant action on the returned
     * {@link LayerActions}.
     * </p>
     * In most cases you should use {@link #getLayer()}
     */
    public LayerActions getCachedLayer() {
        return layer;
    }

    public LayerListSettings getLayerList() {
        if (layerListSettings == null) {
            layerListSettings = getSettings(LayerListSettings.class);
        }
        return layerListSettings;
    }

    public abstract String getLayerName();

    public float getAspectRatio() {
        return 1;
    }

    /**
     * Activates or deactivates this LayerSettings.
     * If doSetActive is true, the layer list is updated too.
     */
    protected void setActivated(boolean activated, boolean doSetActive) {
        // Nothing happens when the flag already has this value, so the list and the layer hear
        // only real transitions.
        if (this.activated != activated) {
            this.activated = activated;
            if (activated) {
                // The canvas mode is switched before the layer list and the layer are told.
                Integer showStateId = getShowStateId();
                if (showStateId != null) {
                    getState(EditorShowState.class).setCanvasMode(showStateId);
                }

                // With doSetActive false only this object and its layer change; the layer list is
                // left as it is.
                if (doSetActive) {
                    getLayerList().activateLayer(this);
                }
                // This may create the layer if it does not exist yet.
                getLayer().onActivated();
            } else {
                if (doSetActive) {
                    getLayerList().deactivateLayer(this);
                }
                getLayer().onDeactivated();
            }
        }
    }

    /**
     * Adds this LayerSettings to the layer list.
     */
    public void addToLayerList() {
        // Looks up the list directly instead of through the getLayerList() cache.
        getSettings(LayerListSettings.class).addLayer(this);
    }

    /**
     * Asks the layer list to refresh its layers.
     */
    public void invalidateLayerList() {
        getLayerList().invalidateLayers();
    }

    /**
     * Returns true if the current active Layer is this one.
     */
    public final boolean isActiveLayer() {
        // Compares by identity, not equals().
        return getLayerList().getActiveLayer() == this;
    }

    /**
     * Return true if this layer can be selected.
     */
    public abstract boolean canBeSelected();

    /**
     * Default method for setting the showState while activating/deactivating this Layer
     *
     * @return null: if nothing should happen
     * >=0 if a specific Id should be set to canvas mode
     */
    public Integer getShowStateId() {
        return null;
    }

    /**
     * Outside a handler getLayer() would only return the empty layer, so the call is skipped.
     */
    protected void notifyAttached() {
        //noinspection ConstantConditions
        if (isInHandler()) {
            getLayer().onAttached();
        }
    }

    protected void notifyDetached() {
        if (isInHandler()) {
            getLayer().onDetached();
        }
    }

    protected void clearLayer() {
        // The next getLayer() call creates a new layer.
        layer = null;
    }

    public void setActive(boolean active) {
        setActivated(active, true);
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
