/*
 * Holds a static map from three audio UI classes (two tool panels and a slider view) to
 * CallbackRegistry instances created once during class initialization.
 */
package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel;
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel;
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView;

public class AudioToolRegistry {
    /**
     * Lookups match the exact Class key, so a subclass of a registered panel gets null from get.
     */
    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        factories.put(AudioGalleryToolPanel.class, new ly.img.android.pesdk.ui.panels.AudioGalleryCalls());
        factories.put(AudioOverlayOptionsToolPanel.class, new ly.img.android.pesdk.ui.panels.AudioOverlayPanelCalls());
        factories.put(AudioPlayWindowSliderView.class, new ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderViewCalls());
    }
}
