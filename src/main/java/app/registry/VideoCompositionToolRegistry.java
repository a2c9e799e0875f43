package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel;
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel;
import ly.img.android.pesdk.ui.panels.g4_2;
import ly.img.android.pesdk.ui.panels.v3_2;

public class VideoCompositionToolRegistry {
    /**
     * VideoCompositionToolPanel and VideoCompositionTrimToolPanel are separate exact keys with
     * their own values.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(VideoCompositionToolPanel.class, new v3_2());
        factories.put(VideoCompositionTrimToolPanel.class, new g4_2());
    }
}
