/*
 * Keeps the editor's stack of open tool panels and announces every change to it through string
 * keys passed to notifyKeyChanged. onAttach builds the root entry from currentToolId, and that
 * entry stays at index 0. selectTool and popToRoot drop everything above the root, pushTool adds
 * on top, and leaveTool removes only the top entry once its panel agrees to detach. Because the
 * stack is lateinit, onAttach must run before any stack method or current* property is used.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import panel.PanelData

@Suppress("unused")
class UiStateMenu : ImglyState() {

    /**
     * Looked up lazily, on the first call to onCloseClicked or onSaveClicked.
     */
    private val progressState: ProgressState by lazy { getState(ProgressState::class.java) }

    private lateinit var toolStack: ToolStack
    /**
     * Read through currentToolId when onAttach creates the root entry.
     */
    var toolId: String? = null

    /**
     *
     * Replaces all tools above the root of the tool stack with [newTool],
     * unless [newTool] is already on top of the stack.
     * ```
     *
     * toolStack: [ root, A ] -> selectTool(B) -> [ root, B ]
     *
     * toolStack: [ root, B ] -> selectTool(B) -> refreshes B
     *
     * ```
     *
     * @param newTool the tool to select and display
     * */
    fun selectTool(newTool: PanelData) {
        // The loop detaches each panel above index 1 without cancelling. wasRootLevel stays true
        // only when the root was alone, so a first selection raises ENTER_TOOL and swapping one
        // tool for another raises LEAVE_TOOL.
        if (currentEntry.panelData != newTool) {
            var wasRootLevel = true
            // Only the root tool stays on the stack
            for (index in toolStack.size - 1 downTo 1) {
                toolStack.removeAt(index).toolPanel.detach(false)
                wasRootLevel = false
            }
            toolStack.addTool(newTool)

            notifyKeyChanged(TOOL_STACK_CHANGED)
            notifyKeyChanged(if (wasRootLevel) ENTER_TOOL else LEAVE_TOOL)
        } else {
            currentPanel.refresh()
        }
    }

    fun selectToolById(toolId: String) {
        // An id that UiState.findPanel cannot resolve pops back to the root instead.
        UiState.findPanel(toolId)?.also { selectTool(it) } ?: popToRoot()
    }

    override fun onAttach(stateHandler: StateHandler) {
        super.onAttach(stateHandler)

        getStateByName("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")
        toolStack = ToolStack(stateHandler)
        // The !! throws if currentToolId names no known panel.
        toolStack.addTool(UiState.findPanel(currentToolId)!!)
        notifyKeyChanged(TOOL_STACK_CHANGED)
        notifyKeyChanged(ENTER_TOOL)
    }

    fun pushTool(newTool: PanelData) {
        // Pushing the tool already on top adds no entry and raises REFRESH_PANEL. Unlike
        // selectTool, nothing below is removed.
        val toolChanged = newTool != currentEntry.panelData
        if (toolChanged) {
            toolStack.addTool(newTool)

            notifyKeyChanged(TOOL_STACK_CHANGED)
        }
        notifyKeyChanged(if (toolChanged) ENTER_TOOL else REFRESH_PANEL)
    }

    fun pushToolById(toolId: String) {
        UiState.findPanel(toolId)?.also { pushTool(it) } ?: popToRoot()
    }

    val currentToolData: PanelData
        get() = toolStack[toolStack.size - 1].panelData

    val currentEntry: ToolStackEntry
        get() = toolStack[toolStack.size - 1]

    val currentPanel: AbstractToolPanel
        get() = toolStack[toolStack.size - 1].toolPanel

    val currentToolId: String
        get() = toolId ?: "imgly_tool_mainmenu"

    /**
     * A panel not on the stack yields index -2 and the root yields -1, so getOrNull returns null
     * for both.
     */
    fun getPreviousEntry(toolPanel: AbstractToolPanel): ToolStackEntry? =
            toolStack.getOrNull(toolStack.indexOfFirst { it.toolPanel == toolPanel } - 1)

    fun getToolStack() = toolStack

    fun leaveTool(cancel: Boolean) {
        val size = toolStack.size
        // The root entry is never removed.
        if (size <= 1) return

        val toolStackEntry = currentEntry
        val panel = toolStackEntry.toolPanel
        if (panel.canDetach()) {

            // The leave key fires while the entry is still on top. After that the panel is
            // detached, its changes are reverted if cancelled, and then onDetach runs.
            notifyKeyChanged(if (cancel) CANCEL_AND_LEAVE else ACCEPT_AND_LEAVE)
            toolStack.remove(toolStackEntry)
            panel.detach(cancel)
            if (cancel)
                panel.revertChanges()
            panel.onDetach()
            notifyKeyChanged(TOOL_STACK_CHANGED)
            notifyKeyChanged(if (cancel) LEAVE_AND_REVERT_TOOL else LEAVE_TOOL)

            // ENTER_GROUND fires only when this pop leaves the root alone on the stack.
            if (toolStack.size == 1) notifyKeyChanged(ENTER_GROUND)
        } else {
            // The detach was refused, so the entry stays on top and the panel is told why through
            // the cancel flag.
            panel.onDetachPrevented(cancel)

        }

    }

    fun isRootLevel() = toolStack.size <= 1

    fun onAcceptClicked() {
        notifyKeyChanged(ACCEPT_CLICKED)
    }

    fun onCancelClicked() {
        notifyKeyChanged(CANCEL_CLICKED)
    }

    fun onCloseClicked() {
        // Ignored while ProgressState reports a running operation; onSaveClicked behaves the same
        // way.
        if (!progressState.isRunning) notifyKeyChanged(CLOSE_CLICKED)
    }

    fun onSaveClicked() {
        if (!progressState.isRunning) notifyKeyChanged(SAVE_CLICKED)
    }

    fun selectLayerTool(listSettings: LayerListSettings) {
        val activeLayer = listSettings.activeLayer
        // A layer without a layerName leaves the selection unchanged.
        if (activeLayer != null) {
            activeLayer.layerName?.also {
                selectToolById(it)
            }
        } else {
            popToRoot()
        }
    }

    // Guards against re-entrant calls while the stack is being cleared
    private var isClearing = false

    fun popToRoot() {
        if (toolStack.size > 1 && !isClearing) {
            isClearing = true
            var wasRootLevel = true
            // The counter runs size - 1 times. For example, a size of 3 gives i = 2, then 1, so
            // two entries are removed and only the root stays.
            var i = toolStack.size - 1
            while (i >= 1) {
                i--
                toolStack.removeLast().toolPanel.detach(false)
                wasRootLevel = false
            }
            notifyKeyChanged(TOOL_STACK_CHANGED)
            notifyKeyChanged(if (wasRootLevel) ENTER_TOOL else LEAVE_TOOL)
            notifyKeyChanged(ENTER_GROUND)
            isClearing = false
        }
    }

    companion object {
        const val TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
        const val CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"
        const val ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"
        const val LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"
        const val LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"
        const val ENTER_GROUND = "UiStateMenu.ENTER_GROUND"
        const val ENTER_TOOL = "UiStateMenu.ENTER_TOOL"
        const val REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"
        const val CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED"
        const val ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED"
        const val CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED"
        const val SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED"
    }

    class ToolStack(private val stateHandler: StateHandler) : ArrayList<ToolStackEntry>() {

        /**
         * Returns true only when createPanel yields a panel. Otherwise it logs an error and leaves
         * the list unchanged.
         */
        fun addTool(panelData: PanelData): Boolean {
            panelData.createPanel(stateHandler)?.let {
                return super.add(ToolStackEntry(panelData, it))
            } ?: run {
                Log.e("IMGLY", "Panel class not found, you may not have included the package")
            }

            return false
        }

    }

    /**
     * Pairs a tool's PanelData with the panel instance created from it.
     */
    class ToolStackEntry(@JvmField val panelData: PanelData, @JvmField val toolPanel: AbstractToolPanel)
}
