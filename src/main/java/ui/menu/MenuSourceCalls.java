/*
 * Supplies the state callbacks that keep a MenuToggleText in step with the load state and the tool
 * menu state. The registry exposes an init call plus three maps keyed by state-event names; only
 * the main-thread map is filled, and the worker and synchrony maps stay empty. The init call
 * replays whichever of these states the accessor already holds, posting the work to the main
 * thread, while later events run the mapped handler. Tool events pass the view and a shared update
 * callback to the accessor's dispatch, and the load-state event updates the view directly. All
 * maps and callbacks are static, so every instance returns the same objects.
 */
package ui.menu;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Collection of state callbacks for the {@link MenuToggleText} of the tool menu.<br/>
 *
 */
public class MenuSourceCalls implements CallbackRegistry
{
    /**
     * Has no initializer; it is assigned in the static block, which runs after the map fields
     * above are created.
     */
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    /**
     * Shared callback handed to dispatch by every tool event. It refreshes the view from the
     * current tool panel and expects the caller to be a MenuToggleText.
     */
    private static final StateAccessor.StateCallback updateCall = (sa, caller) ->
    {
        MenuToggleText buttonView = (MenuToggleText) caller;
        buttonView.updateFromPanel();
    };

    /**
     * Initial call, replays the load state and the tool state.
     *
     * @param sa stateAccessor
     */
    private static void onInit(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleText buttonView = (MenuToggleText) caller;

        // Replays the load state only if the accessor already has it. The view update is posted to
        // the main thread because it changes the view.
        if (sa.hasState("LoadState.SOURCE_INFO"))
        {
            // calling on the main Thread from here
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask()
            {
                @Override
                public void run()
                {
                    buttonView.updateFromLoadState(sa.getState(LoadState.class));
                }
            });
        }

        // Any one of the three tool events is enough to refresh from the panel once, since all
        // three lead to the same update callback.
        if (sa.hasState("UiStateMenu.ENTER_TOOL")
                || sa.hasState("UiStateMenu.LEAVE_TOOL")
                || sa.hasState("UiStateMenu.LEAVE_AND_REVERT_TOOL"))
        {
            // calling on the main Thread from here
            ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask()
            {
                @Override
                public void run()
                {
                    // Same dispatch as the mapped tool handlers, so init and later events produce
                    // the same view state.
                    sa.dispatch(30, buttonView, updateCall);
                }
            });
        }
    }

    /**
     * On ENTER_TOOL state<br/>
     *
     * @param sa   stateAccessor
     */
    private static void onEnterTool(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleText buttonView = (MenuToggleText) caller;
        // The init flag is ignored here, so an event during init and a later one take the same
        // path.
        sa.dispatch(30, buttonView, updateCall);
    }

    /**
     * On LEAVE_AND_REVERT_TOOL state<br/>
     *
     * @param sa   stateAccessor
     */
    private static void onLeaveAndRevert(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleText buttonView = (MenuToggleText) caller;
        sa.dispatch(30, buttonView, updateCall);
    }

    /**
     * On LEAVE_TOOL state<br/>
     *
     * @param sa   stateAccessor
     */
    private static void onLeaveTool(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleText buttonView = (MenuToggleText) caller;
        sa.dispatch(30, buttonView, updateCall);
    }

    /**
     * Keys must match the names tested by hasState in onInit, so that init and later events cover
     * the same states.
     */
    static
    {
        // Unlike the tool events, the load-state event updates the view directly, without
        // dispatch.
        mainThreadCalls.put("LoadState.SOURCE_INFO", (sa, caller, init) -> applyLoadState(sa, caller, init));
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sa, caller, init) -> onEnterTool(sa, caller, init));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sa, caller, init) -> onLeaveAndRevert(sa, caller, init));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sa, caller, init) -> onLeaveTool(sa, caller, init));
        initCall = (sa, caller, init) -> onInit(sa, caller, init);
    }

    private static void applyLoadState(@NonNull StateAccessor sa, Object caller, boolean init)
    {
        final MenuToggleText buttonView = (MenuToggleText) caller;
        // Casts the caller, so registering this with a different view type fails with a
        // ClassCastException.
        buttonView.updateFromLoadState(sa.getState(LoadState.class));
    }

    @NonNull
    @Override
    public ThreadCall getInitCall()
    {
        return initCall;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getMainThreadCalls()
    {
        // Returns the shared static map itself, not a copy. A change made by any caller affects
        // every instance.
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getSynchronyCalls()
    {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getWorkerThreadCalls()
    {
        return workerThreadCalls;
    }
}
