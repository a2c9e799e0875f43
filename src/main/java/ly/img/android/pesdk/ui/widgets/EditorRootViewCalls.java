/*
 * Connects EditorRootView to menu state. Only a tool-stack change is handled, on the main thread,
 * where the view drops focus and closes the soft keyboard. The init call does nothing.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;

/**
 * State callbacks of the {@link EditorRootView}.
 */
public class EditorRootViewCalls implements CallbackRegistry
{
    private static final ThreadCall initCall;

    /**
     * Only the main-thread map gets an entry; the worker and synchrony maps are returned empty.
     */
    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        // Ignores the state accessor and the init flag; each tool-stack change triggers the same
        // keyboard and focus cleanup.
        mainThreadCalls.put("UiStateMenu.TOOL_STACK_CHANGED", (sa, caller, init) -> ((EditorRootView) caller).onToolStackChanged());
        // Nothing to catch up with: a keyboard can only be open after the view is shown.
        initCall = (sa, caller, init) -> { };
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
