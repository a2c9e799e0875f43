/*
 * Maps the sticker option tool panel class to a single StickerOptionToolPanelCalls instance,
 * created once in the static block.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanel;
import ly.img.android.pesdk.ui.panels.StickerOptionToolPanelCalls;

public class StickerToolRegistry {
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(StickerOptionToolPanel.class, new StickerOptionToolPanelCalls());
    }
}
