package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimCalls;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.ui.widgets.e0_2;

public class TrimToolRegistry {
    /**
     * TrimSlider and VideoTrimToolPanel each need their own entry.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(VideoTrimToolPanel.class, new VideoTrimCalls());
        // This e0_2 is ui.widgets.e0_2, not the RecyclerView.e0_2 used in ViewHolderCallback.
        factories.put(TrimSlider.class, new e0_2());
    }
}
