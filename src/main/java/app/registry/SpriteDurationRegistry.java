/*
 * Maps the sprite duration tool panel class to one CallbackRegistry instance, created once when
 * this class is initialized.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel;

public class SpriteDurationRegistry {
    /**
     * The panel comes from its own sprite-duration package.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // get returns null for any class but this exact panel class.
        factories.put(SpriteDurationToolPanel.class, new ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanelCalls());
    }
}
