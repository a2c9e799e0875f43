package uistate;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * State callbacks of the {@link UiState}: it follows the tool on top of the tool stack, so the
 * title of that tool is the selected title.
 */
public class UiStateHandler implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        // Synchronous, so the title bar (called on the main thread for the same keys) reads the
        // title of the new tool.
        ThreadCall followMenu = (sa, caller, init) -> ((UiState) caller).setMenuState(sa.getState(UiStateMenu.class));
        synchronyCalls.put("UiStateMenu.TOOL_STACK_CHANGED", followMenu);
        synchronyCalls.put("UiStateMenu.ENTER_TOOL", followMenu);
        synchronyCalls.put("UiStateMenu.LEAVE_TOOL", followMenu);
        synchronyCalls.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", followMenu);
        // A tool stack that exists already is followed at once.
        initCall = (sa, caller, init) -> {
            if (sa.hasState("UiStateMenu.TOOL_STACK_CHANGED"))
            {
                followMenu.call(sa, caller, init);
            }
        };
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
