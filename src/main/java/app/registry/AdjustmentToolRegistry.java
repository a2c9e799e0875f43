/*
 * Maps the adjustment tool panel class to one CallbackRegistry instance, which the static block
 * creates once when the class is initialized.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;

public class AdjustmentToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(AdjustmentToolPanel.class, new ly.img.android.pesdk.ui.panels.AdjustmentToolPanelCalls());
    }
}
