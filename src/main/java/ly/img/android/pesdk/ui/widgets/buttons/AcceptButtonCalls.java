/*
 * Registers AcceptButton.refresh for the four tool-stack events of UiStateMenu on the main thread,
 * and as the init call. refresh is open in MenuButton, so what each event does depends on the
 * class of the registered button. Clicks do not pass through these maps; MenuButton handles them
 * with its own listener. The maps are static and shared; the worker and synchrony maps stay empty
 * here.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;

/**
 * State callbacks of the {@link AcceptButton}.
 */
public class AcceptButtonCalls implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        // Unlike ToolContainerCalls, REFRESH_PANEL is not a key here, so a panel refresh alone
        // does not reach the button. The caller must be an AcceptButton or a subclass for the cast
        // to succeed.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (sa, caller, init) -> ((AcceptButton) caller).refresh());
        mainThreadCalls.put("UiStateMenu.ENTER_TOOL", (sa, caller, init) -> ((AcceptButton) caller).refresh());
        mainThreadCalls.put("UiStateMenu.LEAVE_TOOL", (sa, caller, init) -> ((AcceptButton) caller).refresh());
        mainThreadCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", (sa, caller, init) -> ((AcceptButton) caller).refresh());
        // Matches the tool shown now.
        initCall = (sa, caller, init) -> ((AcceptButton) caller).refresh();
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
