/*
 * Supplies the state callbacks that keep a MenuToggleButton in step with the tool menu state. If
 * the enter, leave or leave-and-revert event is present, the init call replays the current tool
 * state on the main thread. After that, each of those events, mapped in the main-thread map, hands
 * the view and a shared refresh callback to the accessor's dispatch. Unlike MenuSourceCalls, there
 * is no load-state entry. The worker and synchrony maps stay empty, and all maps and callbacks are
 * static, so every instance shares them.
 */
package ui.menu;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.pesdk.utils.ThreadUtils;

import editor.CallbackRegistry;
import editor.StateAccessor;

/**
 * Collection of state callbacks for the {@link MenuToggleButton} of the tool menu.<br/>
 *
 */
public class MenuToolCalls implements CallbackRegistry
{
    /**
     * Has no initializer; it is assigned in the static block below.
     */
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    /**
     * Refreshes the button's visibility from the current panel. The caller passed to dispatch must
     * be a MenuToggleButton, or the cast fails.
     */
    private static final StateAccessor.StateCallback refreshCall = (sa, caller) ->
    {
        MenuToggleButton buttonView = (MenuToggleButton) caller;
        buttonView.updateFromPanel();
    };

    /**
     * Initial call, replays the tool state.
     *
     * @param sa stateAccessor
     */
    private static void onInit(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleButton buttonView = (MenuToggleButton) caller;

        // Only the three tool events are checked. A single present one is enough, since each leads
        // to the same refresh.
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
                    // Posted to the main thread because the refresh changes the view's visibility.
                    sa.dispatch(30, buttonView, refreshCall);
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
        final MenuToggleButton buttonView = (MenuToggleButton) caller;
        // Same dispatch for all three events; the init flag is not used.
        sa.dispatch(30, buttonView, refreshCall);
    }

    /**
     * On LEAVE_AND_REVERT_TOOL state<br/>
     *
     * @param sa   stateAccessor
     */
    private static void onLeaveAndRevert(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleButton buttonView = (MenuToggleButton) caller;
        sa.dispatch(30, buttonView, refreshCall);
    }

    /**
     * On LEAVE_TOOL state<br/>
     *
     * @param sa   stateAccessor
     */
    private static void onLeaveTool(@NonNull final StateAccessor sa, @NonNull Object caller, boolean init)
    {
        final MenuToggleButton buttonView = (MenuToggleButton) caller;
        sa.dispatch(30, buttonView, refreshCall);
    }

    /**
     * Keys must match the names checked in onInit, so that init and later events cover the same
     * states.
     */
    static
    {
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sa, caller, init) -> onEnterTool(sa, caller, init));
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sa, caller, init) -> onLeaveAndRevert(sa, caller, init));
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sa, caller, init) -> onLeaveTool(sa, caller, init));
        initCall = (sa, caller, init) -> onInit(sa, caller, init);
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
        // Returns the shared static map itself, not a copy. Changes made by a caller affect every
        // instance.
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getSynchronyCalls()
    {
        // Always empty, since nothing is ever put into it.
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, ThreadCall> getWorkerThreadCalls()
    {
        return workerThreadCalls;
    }
}
