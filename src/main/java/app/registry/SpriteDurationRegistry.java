package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public class SpriteDurationRegistry {
    /**
     * The panel comes from its own sprite-duration package. Its p_2 is a different class from
     * widgets.p_2.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(SpriteDurationToolPanel.class, new ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanelCalls());
    }
}
