package uistate;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import editor.CallbackRegistry;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * State callbacks of the {@link UiStateMenu}: selecting a layer opens the tool of that layer, and
 * letting it go returns to the main menu.
 */
public class UiStateMenuHandler implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    static
    {
        mainThreadCalls.put("LayerListSettings.SELECTED_LAYER", (sa, caller, init) ->
                onSelectedLayer((UiStateMenu) caller, sa.getState(LayerListSettings.class)));
        // The menu starts with its root tool; a layer selected before it existed has no tool to
        // open yet.
        initCall = (sa, caller, init) -> { };
    }

    /**
     * Opens the tool of the selected layer. A layer whose tool is open already under the current
     * tool keeps the stack: the tool on top was opened from it and gave the layer back (a colour
     * tool whose pipette held the selection while it was open).
     */
    private static void onSelectedLayer(@NonNull UiStateMenu menu, @NonNull LayerListSettings layers)
    {
        AbsLayerSettings active = layers.getActiveLayer();
        String toolId = active != null ? active.getLayerName() : null;
        if (toolId != null)
        {
            List<UiStateMenu.ToolStackEntry> stack = menu.getToolStack();
            for (int i = 1; i < stack.size() - 1; i++)
            {
                if (toolId.equals(stack.get(i).panelData.getId()))
                {
                    return;
                }
            }
        }
        menu.selectLayerTool(layers);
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
