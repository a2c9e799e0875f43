package ly.img.android.pesdk.ui.viewholder;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;

/**
 * State callbacks of the {@link ColorViewHolder}: while the colour pipette moves, the swatches are
 * painted again from their items' colours.
 */
public class d_2 implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        mainThreadCalls.put("ColorPipetteState.SMOOTH_COLOR", (sa, caller, init) -> ((ColorViewHolder) caller).refreshColor());
        mainThreadCalls.put("ColorPipetteState.COLOR", (sa, caller, init) -> ((ColorViewHolder) caller).refreshColor());
        // A holder is bound before it is registered: its swatch is current.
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
