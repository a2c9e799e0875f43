package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimCalls;
import ly.img.android.pesdk.ui.panels.VideoCompositionPanelCalls;

/**
 * Maps the video composition tool panel and its trim panel to their CallbackRegistry instances.
 * Both are created once by the static initializer and matched by exact class.
 */
public class VideoCompositionToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(VideoCompositionToolPanel.class, new VideoCompositionPanelCalls());
        factories.put(VideoCompositionTrimToolPanel.class, new VideoCompositionTrimCalls());
    }
}
