/*
 * Maps the brush tool panel class to a single BrushToolPanelCalls instance, created once when the
 * class is initialized.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.BrushToolPanel;
import ly.img.android.pesdk.ui.panels.BrushToolPanelCalls;

public class BrushToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(BrushToolPanel.class, new BrushToolPanelCalls());
    }
}
