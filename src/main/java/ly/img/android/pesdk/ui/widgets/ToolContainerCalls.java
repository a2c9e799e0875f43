/*
 * Binds the tool-stack events of UiStateMenu to ToolContainer.syncWithToolStack on the main
 * thread. A push, enter, leave, revert or panel refresh, and the init call, each make the
 * container attach every stacked panel that has no view yet. A repeated call adds nothing for
 * panels already attached, since syncWithToolStack skips them. The maps are static and shared by
 * all instances; only the main-thread map is filled.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;

/**
 * State callbacks of the {@link ToolContainer}.
 */
public class ToolContainerCalls implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        // All five events go to the same method, so the event name only decides whether a sync
        // happens at all. The state accessor and init flag are unused, and the caller must be a
        // ToolContainer for the cast to succeed.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack());
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack());
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack());
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack());
        mainThreadCalls.put("UiStateMenu.REFRESH_PANEL", (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack());
        // The root tool is on the stack from the start: show it.
        initCall = (sa, caller, init) -> ((ToolContainer) caller).syncWithToolStack();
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
