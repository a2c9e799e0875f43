/*
 * Maps the video trim tool panel and the trim slider widget to CallbackRegistry instances. The
 * static initializer creates both once, and lookups match the exact class.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel;
import ly.img.android.pesdk.ui.panels.VideoTrimCalls;
import ly.img.android.pesdk.ui.widgets.TrimSlider;
import ly.img.android.pesdk.ui.widgets.TrimSliderCalls;

public class TrimToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(VideoTrimToolPanel.class, new VideoTrimCalls());
        factories.put(TrimSlider.class, new TrimSliderCalls());
    }
}
