package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import panel.PanelData

class UiState : ImglyState() {

    private var menuStateId: String? = null

    /**
     * Only the id of menuState.currentToolData is kept, not the menu state itself.
     */
    fun setMenuState(menuState: UiStateMenu) {
        menuStateId = menuState.currentToolData.id
    }

    fun getSelectedTitle(): iv.TitleData? {
        // Null until setMenuState has been called, or if the id has no registered title.
        return menuStateId?.let { titleStore.o(it) }
    }

    companion object {
        /**
         * The stores live in the companion, so registrations are shared by every UiState instance.
         */
        private val titleStore = su.KeyedStore(iv.TitleData::class.java)

        private val panelStore = su.KeyedStore(PanelData::class.java)

        init {
            // The editor's tools, before the first lookup (a host may replace them afterwards).
            panel.ToolPanels.registerDefaults()
        }

        @JvmStatic
        fun registerPanel(panel: PanelData): su.KeyedStore<PanelData> {
            return panelStore.b(panel)
        }

        @JvmStatic
        fun registerTitle(title: iv.TitleData): su.KeyedStore<iv.TitleData> {
            return titleStore.b(title)
        }

        fun findPanel(id: String): PanelData? {
            return panelStore.o(id)
        }
    }

}
