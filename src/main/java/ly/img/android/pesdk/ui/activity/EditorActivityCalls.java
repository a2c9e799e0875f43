package ly.img.android.pesdk.ui.activity;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import editor.CallbackRegistry;
import editor.StateAccessor;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * State callbacks of the {@link EditorActivity}: the top-bar clicks (accept, cancel, close, save),
 * the source analysis (video length, next tool, broken source), the return to the main menu and a
 * failed export, which ends the progress so that save and close work again.
 * In this package so that it reaches the activity's protected handlers.
 */
public class EditorActivityCalls implements CallbackRegistry
{
    private static final ThreadCall initCall;

    private static final Map<String, ThreadCall> mainThreadCalls  = new HashMap<>();
    private static final Map<String, ThreadCall> workerThreadCalls= new HashMap<>();
    private static final Map<String, ThreadCall> synchronyCalls   = new HashMap<>();

    /**
     * A recreated editor whose source is analysed already goes on with its tool steps.
     */
    private static void onInit(@NonNull StateAccessor sa, @NonNull Object caller, boolean init)
    {
        if (sa.hasState("LoadState.SOURCE_INFO"))
        {
            ((EditorActivity) caller).showNextMenu();
        }
    }

    /**
     * The source is analysed: check the video length, then open the first tool to step through.
     */
    private static void onSourceInfo(@NonNull StateAccessor sa, @NonNull Object caller, boolean init)
    {
        EditorActivity activity = (EditorActivity) caller;
        activity.checkVideoLength();
        activity.showNextMenu();
    }

    /**
     * Back at the main menu: the selected layer is let go, and the next tool to step through opens.
     * The call is posted, so the menu may have left its root meanwhile: a layer added by the tool
     * that was left (an accepted text) is selected and has opened its own tool, and keeps both.
     */
    private static void onEnterGround(@NonNull StateAccessor sa, @NonNull Object caller, boolean init)
    {
        if (!sa.getState(UiStateMenu.class).isRootLevel())
        {
            return;
        }
        EditorActivity activity = (EditorActivity) caller;
        activity.hideLayerList(sa.getState(LayerListSettings.class));
        activity.showNextMenu();
    }

    static
    {
        mainThreadCalls.put("UiStateMenu.ACCEPT_CLICKED", (sa, caller, init) -> ((EditorActivity) caller).hideMenu());
        mainThreadCalls.put("UiStateMenu.CANCEL_CLICKED", (sa, caller, init) -> ((EditorActivity) caller).showMenu());
        mainThreadCalls.put("UiStateMenu.CLOSE_CLICKED", (sa, caller, init) -> ((EditorActivity) caller).handleDone());
        mainThreadCalls.put("UiStateMenu.SAVE_CLICKED", (sa, caller, init) -> ((EditorActivity) caller).startTrimCheck());
        mainThreadCalls.put("UiStateMenu.ENTER_GROUND", (sa, caller, init) -> onEnterGround(sa, caller, init));
        mainThreadCalls.put("LoadState.SOURCE_INFO", (sa, caller, init) -> onSourceInfo(sa, caller, init));
        mainThreadCalls.put("LoadState.SOURCE_IS_BROKEN", (sa, caller, init) -> ((EditorActivity) caller).showErrorAlert());
        mainThreadCalls.put("EditorSaveState.EXPORT_ERROR", (sa, caller, init) -> sa.getState(ProgressState.class).hide());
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
