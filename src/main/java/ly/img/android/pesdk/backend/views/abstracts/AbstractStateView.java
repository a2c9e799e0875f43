package ly.img.android.pesdk.backend.views.abstracts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import state.events.StateHandlerProvider;

/**
 * A view of the editor that follows its state: while attached to a window it is registered with the
 * editor's StateHandler (found through its Context), so the calls its registry names reach it.
 * <p>
 * Subclasses set themselves up in {@link #onAttachToStateHandler}; the state events (and the
 * registry's init call) arrive only after that.
 */
public abstract class AbstractStateView extends FrameLayout implements StateHandlerProvider {

    @Nullable
    private StateHandler stateHandler;

    private boolean attached = false;

    protected final float uiDensity;

    public AbstractStateView(@NonNull Context context) {
        this(context, null, 0);
    }

    public AbstractStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The editor's StateHandler; in the layout editor (edit mode) a handler of its own.
     *
     * @throws StateHandler.StateManagerException if the view is not in an editor.
     */
    @NonNull
    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            stateHandler = isInEditMode() ? new StateHandler(getContext()) : StateHandler.findInViewContext(getContext());
        }
        return stateHandler;
    }

    public float getUiDensity() {
        return uiDensity;
    }

    /**
     * True between attaching to the window (and the state) and detaching.
     */
    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StateHandler handler = getStateHandler();
        attached = true;
        onAttachToStateHandler(handler);
        handler.registerCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StateHandler handler = getStateHandler();
        handler.unregisterCallback(this);
        attached = false;
        onDetachFromStateHandler(handler);
    }

    protected void onAttachToStateHandler(@NonNull StateHandler stateHandler) {
    }

    protected void onDetachFromStateHandler(@NonNull StateHandler stateHandler) {
    }
}
