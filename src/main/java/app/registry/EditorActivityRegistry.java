/*
 * Maps two UI classes to CallbackRegistry instances built once at class initialization: the editor
 * activity, and the menu tool panel, which is paired with MenuBackgroundRemovalCalls. Lookups use
 * the exact class.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.activity.EditorActivity;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;
import ly.img.android.pesdk.ui.panels.MenuBackgroundRemovalCalls;

public class EditorActivityRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(EditorActivity.class, new ly.img.android.pesdk.ui.activity.EditorActivityCalls());
        factories.put(MenuToolPanel.class, new MenuBackgroundRemovalCalls());
    }
}
