/*
 * Routes editor state events to a ProgressView. The export start, progress start and progress end
 * events, and the init call, each cast the caller to ProgressView and run its update on the main
 * thread. The maps are static, so every instance shares them. The getters hand out those same map
 * objects. Only the main-thread map is filled here; the worker and synchrony maps are left empty.
 */
package ly.img.android.pesdk.ui.widgets;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;

/**
 * State callbacks of the {@link ProgressView}.
 */
public class ProgressViewCalls implements CallbackRegistry
{
    private static final ThreadCall initCall;

    /**
     * Keys are "Class.EVENT" names. The caller passed in must be a ProgressView, or the cast
     * throws ClassCastException; the state accessor and init flag are ignored.
     */
    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        mainThreadCalls.put("ProgressState.EXPORT_START", (sa, caller, init) -> ((ProgressView) caller).update());
        mainThreadCalls.put("ProgressState.PROGRESS_START", (sa, caller, init) -> ((ProgressView) caller).update());
        mainThreadCalls.put("ProgressState.PROGRESS_END", (sa, caller, init) -> ((ProgressView) caller).update());
        // Shows or hides the view as the progress state is now.
        initCall = (sa, caller, init) -> ((ProgressView) caller).update();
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
