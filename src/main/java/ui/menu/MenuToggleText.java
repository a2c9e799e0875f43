/*
 * Menu view that, while attached, keeps a UiStateMenu obtained from the view's StateHandler. A
 * click saves or accepts, depending on whether the current tool id matches the current tool data
 * id. Visibility is driven by two sources: the load state, and the current tool panel. The panel
 * state also picks which of two text resources is shown.
 */
package ui.menu;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * Toggle text of the tool menu, updated from the menu state and the load state.<br/>
 *
 */
public class MenuToggleText extends AppCompatTextView implements View.OnClickListener
{
    /**
     * Resource ids passed to setText(int): onText when the tool ids match, offText otherwise.
     */
    private int offText;
    private int onText;
    private UiStateMenu menu;

    protected MenuToggleText()
    {
        super(null);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        try
        {
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            stateHandler.w(this);
            menu = stateHandler.o(UiStateMenu.class);
        }
        catch (StateHandler.StateManagerException e)
        {
            // A failed lookup is only printed. Menu stays null, so clicks and panel updates do
            // nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (menu != null)
        {
            // Matching ids save and other cases accept. This is the same test that picks onText in
            // updateFromPanel.
            if (menu.getCurrentToolId().equals(menu.getCurrentToolData().getId()))
                menu.onSaveClicked();
            else
                menu.onAcceptClicked();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            stateHandler.C(this);
        }
        catch (StateHandler.StateManagerException e)
        {
            e.printStackTrace();
        }
        menu = null;
    }

    /**
     * Update the visibility from the load state
     */
    protected void updateFromLoadState(LoadState loadState)
    {
        // Uses INVISIBLE rather than GONE, so the view keeps its layout space while the source is
        // unknown.
        setVisibility(!loadState.isSourceKnown() ? INVISIBLE : VISIBLE);
    }

    /**
     * Update the visibility and the text from the current tool panel.
     */
    protected void updateFromPanel()
    {
        AbstractToolPanel currentProp = null;
        if (menu != null)
            currentProp = menu.getCurrentPanel();

        // No change when there is no menu, no panel, or the panel is not attached.
        if (currentProp != null && currentProp.isAttached() == true)
        {
            // Unlike MenuToggleButton, only cancelability decides visibility here. A
            // non-cancelable panel hides the text with GONE even when the ids match.
            setVisibility(currentProp.isCancelable() == true ?
                    VISIBLE : GONE);
            // The text is still updated even when the view was just set to GONE.
            if (menu.getCurrentToolId().equals(menu.getCurrentToolData().getId()))
                this.setText(onText);
            else
                this.setText(offText);
        }
    }
}
