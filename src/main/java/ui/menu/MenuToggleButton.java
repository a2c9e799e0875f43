/*
 * Menu view that, while attached, keeps a UiStateMenu obtained from the view's StateHandler. It
 * uses that menu both to choose between close and cancel on click and to show or hide itself for
 * the current tool panel. The menu reference exists only between attach and detach; outside that
 * window, clicks and updates do nothing.
 */
package ui.menu;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * Toggle button of the tool menu, shown or hidden by the current tool panel.<br/>
 *
 */
public class MenuToggleButton extends AppCompatTextView implements View.OnClickListener
{
    /**
     * Null before attach, after detach, or when the StateHandler lookup failed. Every use checks
     * for null first.
     */
    private UiStateMenu menu;

    protected MenuToggleButton()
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
            // A failed lookup is only printed, which leaves menu null so the button stays inert.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (menu != null)
        {
            // When the current tool id equals the id of the current tool data, the click closes;
            // otherwise it cancels.
            if (menu.getCurrentToolId().equals(menu.getCurrentToolData().getId()))
                menu.onCloseClicked();
            else
                menu.onCancelClicked();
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
        // Cleared after the handler call, so a click arriving after detach does nothing.
        menu = null;
    }

    /**
     * Update the visibility from the current tool panel.
     */
    protected void updateFromPanel()
    {
        AbstractToolPanel currentProp = null;
        if (menu != null)
            currentProp = menu.getCurrentPanel();

        // Leaves visibility unchanged when there is no panel or the panel is not attached.
        if (currentProp != null && currentProp.isAttached() == true)
        {
            final boolean hasRevertButton = currentProp.isCancelable();
            final boolean toolIdMatches = menu.getCurrentToolData().getId().equals(
                    menu.getCurrentToolId());
            // Example: a non-cancelable panel whose ids match still leaves the button VISIBLE.
            // Only when both conditions are false does it become GONE and stop taking layout
            // space.
            setVisibility((hasRevertButton || toolIdMatches) ?
                    VISIBLE : GONE);

        }
    }
}
