package app.registry;

import editor.CallbackRegistry;
import java.util.HashMap;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.ColorOptionToolPanel;
import ly.img.android.pesdk.ui.panels.ColorOptionPipetteCalls;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;
import ly.img.android.pesdk.ui.widgets.EditorRootView;
import ly.img.android.pesdk.ui.widgets.ImgLyTitleBar;
import ly.img.android.pesdk.ui.widgets.ProgressView;
import ly.img.android.pesdk.ui.widgets.ToolContainer;
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton;
import ly.img.android.pesdk.ui.widgets.buttons.CancelButton;
import ui.menu.MenuSourceCalls;
import ui.menu.MenuToggleButton;
import ui.menu.MenuToggleText;
import ui.menu.MenuToolCalls;
import uistate.UiStateHandler;
import uistate.UiStateMenuHandler;

/**
 * Gathers UI classes into one static map from Class to a CallbackRegistry instance: UI state
 * models, a color panel and view holder, root and title widgets, progress and tool container
 * views, accept and cancel buttons, and menu toggles. The static block creates every value once
 * when the class is initialized. Lookups by exact class share that instance.
 */
public class UiComponentRegistry {

    public static HashMap<Class<?>, CallbackRegistry> factories = new HashMap<>();
    static {
        // The two state models take handlers from the uistate package rather than from the model's
        // own package.
        factories.put(UiState.class, new UiStateHandler());
        factories.put(UiStateMenu.class, new UiStateMenuHandler());
        // The color option panel's handler is ColorOptionPipetteCalls, a class imported from the
        // panels package.
        factories.put(ColorOptionToolPanel.class, new ColorOptionPipetteCalls());
        factories.put(ColorViewHolder.class, new ly.img.android.pesdk.ui.viewholder.ColorViewHolderCalls());
        factories.put(EditorRootView.class, new ly.img.android.pesdk.ui.widgets.EditorRootViewCalls());
        factories.put(ImgLyTitleBar.class, new ly.img.android.pesdk.ui.widgets.ImgLyTitleBarCalls());
        factories.put(ProgressView.class, new ly.img.android.pesdk.ui.widgets.ProgressViewCalls());
        factories.put(ToolContainer.class, new ly.img.android.pesdk.ui.widgets.ToolContainerCalls());
        factories.put(AcceptButton.class, new ly.img.android.pesdk.ui.widgets.buttons.AcceptButtonCalls());
        // The menu toggle text and button classes come from ui.menu and pair with MenuSourceCalls
        // and MenuToolCalls respectively.
        factories.put(MenuToggleText.class, new MenuSourceCalls());
        factories.put(CancelButton.class, new ly.img.android.pesdk.ui.widgets.buttons.CancelButtonCalls());
        factories.put(MenuToggleButton.class, new MenuToolCalls());
    }
}
