package uistate;

import androidx.annotation.NonNull;

import java.util.HashMap;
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
                selectLayerTool((UiStateMenu) caller, sa.getState(LayerListSettings.class)));
        // The menu starts with its root tool; a layer selected before it existed has no tool to
        // open yet.
        initCall = (sa, caller, init) -> { };
    }

    /**
     * A layer activated by its own tool while that tool is open (the frame options, which push the
     * frame list on top, or the brush), or given back to its tool open under the current one (a
     * colour tool whose pipette held the selection), leaves the tool stack as it is; any other
     * change selects the layer's tool, or the main menu when none is active.
     */
    private static void selectLayerTool(UiStateMenu menu, LayerListSettings layers)
    {
        AbsLayerSettings active = layers.getActiveLayer();
        for (UiStateMenu.ToolStackEntry entry : menu.getToolStack())
        {
            if (active != null && entry.panelData.getId().equals(active.getLayerName())) return;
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
