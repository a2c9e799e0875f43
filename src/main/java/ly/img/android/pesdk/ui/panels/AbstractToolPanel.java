package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import core.Feature;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ActivityUtils;
import ly.img.android.pesdk.ui.activity.EditorContext;
import ly.img.android.pesdk.utils.ViewAnimatorListener;

/**
 * Base of the tool panels of the editor. A panel is made for a tool id by its {@code (StateHandler)}
 * constructor (see PanelData) when the tool enters the tool stack of UiStateMenu.
 *
 * <p>Attaching ({@link #attach(Context, ViewGroup)}): the layout of {@link #getLayoutResource()} is
 * inflated into the container, {@link #preAttach} finds its views, the view is added,
 * {@link #onAttached} sets it up, the panel is registered for the state events and the show
 * animator runs. The settings of {@link #getHistorySettings()} are recorded as the start state of
 * the panel's history level.
 *
 * <p>Detaching ({@link #detach(boolean)}): {@link #onBeforeDetach} applies what the panel still
 * holds and says how long to wait; an accepted panel hands its end state to the level below
 * ({@link #saveEndState()}); then the exit animator runs, the view leaves the container and
 * {@link #onDetached()} is called. A cancelled panel is brought back to its start state by
 * {@link #revertChanges()}.
 */
public abstract class AbstractToolPanel {

    private final StateHandler stateHandler;

    /**
     * The settings classes recorded by the history helpers (from {@link #getHistorySettings()}).
     */
    @SuppressWarnings("rawtypes")
    @NonNull
    protected final Class<? extends Settings>[] historySettings;

    @Nullable
    private View toolView;
    /** The Context the panel was last attached with (kept after detaching, for the activity). */
    @Nullable
    private Context attachContext;
    private boolean attached = false;

    public AbstractToolPanel(@NonNull StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.historySettings = castHistorySettings(getHistorySettings());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @NonNull
    private static Class<? extends Settings>[] castHistorySettings(@Nullable Class<?>[] classes) {
        if (classes == null) {
            return (Class<? extends Settings>[]) new Class[0];
        }
        for (Class<?> c : classes) {
            if (c == null || !Settings.class.isAssignableFrom(c)) {
                throw new IllegalArgumentException("history settings must be Settings classes: " + c);
            }
        }
        return (Class<? extends Settings>[]) classes;
    }

    // ---------------------------------------------------------------- what subclasses give

    @LayoutRes
    protected abstract int getLayoutResource();

    /**
     * The settings whose changes this panel can undo; none by default.
     */
    @Nullable
    protected Class<?>[] getHistorySettings() {
        return new Class<?>[0];
    }

    /**
     * The history level of this panel: 0 is the main menu, 1 a tool, 2 a tool opened from a tool.
     */
    protected int getHistoryLevel() {
        return 1;
    }

    /** Shows the panel: it fades in while sliding up from below. */
    @NonNull
    protected Animator createShowAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0f)
        );
        animatorSet.addListener(new ViewAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /** Hides the panel: it fades out while sliding down. */
    @NonNull
    protected Animator createExitAnimator(@NonNull View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.getHeight())
        );
        animatorSet.addListener(new ViewAnimatorListener(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    /**
     * Called after the layout is inflated, before the view is added: find the views here.
     */
    protected void preAttach(Context context, @NonNull View panelView) {
    }

    /**
     * Called once the view is in its container.
     */
    protected void onAttached(Context context, @NonNull View panelView) {
    }

    /**
     * Called before the exit animation, with the flag given to {@link #detach(boolean)}.
     *
     * @return the milliseconds to wait before the exit animation starts.
     */
    protected int onBeforeDetach(@NonNull View panelView, boolean cancel) {
        return 0;
    }

    /**
     * Called when the view has left its container.
     */
    protected abstract void onDetached();

    /**
     * The feature this panel belongs to, or null if it belongs to none.
     */
    @Nullable
    public Feature feature() {
        return null;
    }

    // ---------------------------------------------------------------- attach and detach

    /**
     * Inflates the panel's layout into the container and attaches the panel (see the class notes).
     *
     * @return the panel's view.
     */
    @MainThread
    @NonNull
    public View attach(@NonNull Context context, @NonNull ViewGroup container) {
        if (attached && toolView != null) {
            return toolView;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater.getContext() != context) {
            // A plain context wrapper hands out the application's inflater; the panel's views
            // must get this context to find the editor state.
            inflater = inflater.cloneInContext(context);
        }
        View panelView = inflater.inflate(getLayoutResource(), container, false);
        toolView = panelView;
        attachContext = context;
        preAttach(context, panelView);
        container.addView(panelView);
        attached = true;
        onAttached(context, panelView);
        stateHandler.registerCallback(this);
        if (historySettings.length > 0) {
            getHistoryState().saveSettings(getHistoryLevel(), historySettings);
        }
        panelView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Started once laid out, so the animator sees the panel's real height.
                v.removeOnLayoutChangeListener(this);
                createShowAnimator(v).start();
            }
        });
        return panelView;
    }

    /**
     * Detaches the panel (see the class notes). {@code cancel} is true when the changes are to be
     * dropped.
     */
    @MainThread
    public void detach(boolean cancel) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The menu can be left from a worker (the video library returns to the menu once its
            // clip is loaded); views and animators belong to the main thread.
            new Handler(Looper.getMainLooper()).post(() -> detach(cancel));
            return;
        }
        if (!attached) {
            return;
        }
        attached = false;
        stateHandler.unregisterCallback(this);
        final View panelView = toolView;
        if (panelView == null) {
            onDetached();
            return;
        }
        int delay = onBeforeDetach(panelView, cancel);
        if (!cancel) {
            saveEndState();
        }
        Runnable exit = () -> {
            Animator animator = createExitAnimator(panelView);
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean done = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (done) return;
                    done = true;
                    ViewParent parent = panelView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(panelView);
                    }
                    if (toolView == panelView) {
                        toolView = null;
                    }
                    onDetached();
                }
            });
            animator.start();
        };
        if (delay > 0) {
            // The main handler, not the view: a view outside a window would hold the runnable back.
            new Handler(Looper.getMainLooper()).postDelayed(exit, delay);
        } else {
            exit.run();
        }
    }

    /**
     * Called by the menu once the panel left the tool stack (after {@link #revertChanges()} when it
     * was cancelled): the panel's history level is dropped.
     */
    @CallSuper
    public void onDetach() {
        int level = getHistoryLevel();
        if (level > 0 && historySettings.length > 0) {
            getHistoryState().clearLevel(level);
        }
    }

    /**
     * Brings the settings of this panel back to the state they had when it was attached.
     */
    public void revertChanges() {
        if (historySettings.length > 0) {
            getHistoryState().resetToBase(getHistoryLevel());
        }
    }

    /**
     * Asks the panel to show the current state again (its tool was selected once more).
     */
    public void refresh() {
    }

    /**
     * Whether the panel may be left now; the menu calls {@link #onDetachPrevented} when not.
     */
    public boolean canDetach() {
        return true;
    }

    /**
     * Called when leaving was refused by {@link #canDetach()}; the flag is the cancel flag.
     */
    public void onDetachPrevented(Boolean cancel) {
    }

    /**
     * Whether the panel can be left without keeping its changes (a cancel button is shown).
     */
    public boolean isCancelable() {
        return true;
    }

    public boolean isAttached() {
        return attached;
    }

    // ---------------------------------------------------------------- history

    /**
     * Records the current state of the panel's settings as a new undo step of its level.
     */
    protected void saveLocalState() {
        if (historySettings.length > 0) {
            getHistoryState().pushHistory(getHistoryLevel(), historySettings);
        }
    }

    protected void undoLocalState() {
        getHistoryState().undo(getHistoryLevel());
    }

    protected void redoLocalState() {
        getHistoryState().redo(getHistoryLevel());
    }

    /**
     * Records the state the panel ends with as a step of the level below, so the tool's changes
     * are one undo step there.
     */
    protected void saveEndState() {
        int level = getHistoryLevel();
        if (level > 0 && historySettings.length > 0) {
            HistoryState historyState = getHistoryState();
            historyState.pushHistory(level, historySettings);
            historyState.pushHistory(level - 1, historySettings);
        }
    }

    /**
     * Tells the editor how far the panel covers the stage: the screen y of the panel's top, or -1
     * when nothing overlaps. The preview keeps the image above that line.
     */
    protected void updateStageOverlapping(int screenY) {
        stateHandler.getStateModel(EditorShowState.class).setStageOverlap(screenY);
    }

    // ---------------------------------------------------------------- accessors

    @NonNull
    public StateHandler getStateHandler() {
        return stateHandler;
    }

    @NonNull
    public HistoryState getHistoryState() {
        return stateHandler.getStateModel(HistoryState.class);
    }

    /**
     * The panel's view while it is attached (and during its exit animation), else null.
     */
    @Nullable
    public View getToolView() {
        return toolView;
    }

    /**
     * The editor activity the panel was attached in: it starts pickers for a result
     * ({@link ActivityUtils#startForResult}) and hosts fragments.
     *
     * @throws IllegalStateException if the panel was never attached in an editor activity.
     */
    @NonNull
    public ActivityUtils getActivity() {
        Context context = attachContext;
        while (context != null) {
            if (context instanceof EditorContext) {
                return ((EditorContext) context).getActivityUtils();
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        throw new IllegalStateException(getClass().getSimpleName() + " is not attached in an editor activity");
    }

    /**
     * The fragment manager of the editor activity (see {@link #getActivity()}).
     */
    @NonNull
    public FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }
}
