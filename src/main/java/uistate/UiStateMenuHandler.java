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
     * A layer whose tool is open under the current one (the frame options, which push the frame
     * list on top, or a colour tool whose pipette held the selection) leaves the tool stack as it
     * is; any other change selects the layer's tool (refreshing it when it is on top), or the main
     * menu when none is active.
     */
    private static void selectLayerTool(UiStateMenu menu, LayerListSettings layers)
    {
        AbsLayerSettings active = layers.getActiveLayer();
        java.util.List<UiStateMenu.ToolStackEntry> stack = menu.getToolStack();
        // The tool on top is refreshed for the layer (selectLayerTool), the ones under it are kept.
        for (int i = 1; i < stack.size() - 1; i++)
        {
            if (active != null && stack.get(i).panelData.getId().equals(active.getLayerName())) return;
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
