package app.config

import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import app.datasource.DataSourceIdItemList
import panel.PanelData
import panel.ToolPanels

object ConfigRegistry {
    /**
     * Runs once, on first access to the object, before any call to registerStateDefaults runs.
     */
    init {
        UiState.registerPanel(PanelData("imgly_tool_mainmenu", MenuToolPanel::class.java))
        UiState.registerTitle(iv.TitleData("imgly_tool_mainmenu", tu.f_2.J))
        // The other tools, by class name: a panel whose class is not in the build opens nothing.
        ToolPanels.registerDefaults()
    }

    // Packs whose classes are missing at runtime are skipped. Called once for each model a
    // SettingsList or StateHandler creates, before a host or a configuration changes it.
    @JvmStatic
    fun registerStateDefaults(model: ly.img.android.pesdk.backend.model.state.manager.StateModel<*>) {

        // Each pack has its own try, so a missing class in one still lets the following packs
        // register.
        try {
            (model as? UiConfigFilter)?.setFilters(qs.FilterPack.a())
        } catch (e: NoClassDefFoundError) {
        }

        try {
            (model as? UiConfigText)?.apply {
                setFontList(rs.FontPack.getFontPack())
            }
        } catch (e: NoClassDefFoundError) {
        }

        try {
            (model as? UiConfigFrame)?.apply {
                setFrameList(ts.FramePack.getFramePack())
            }
        } catch (e: NoClassDefFoundError) {
        }

        try {
            (model as? UiConfigOverlay)?.setOverlays(overlays.OverlayPack.getOverlayPack())
        } catch (e: NoClassDefFoundError) {
        }

        // The outer catch covers UiConfigSticker itself. The inner ones let either sticker pack be
        // absent alone.
        try {
            (model as? UiConfigSticker)?.apply {
                val list = DataSourceIdItemList<ly.img.android.pesdk.ui.panels.item.IdItem>()
                try {
                    list.add(ws.ShapeStickers.a())
                } catch (e: NoClassDefFoundError) {
                }
                try {
                    list.add(xs.SymbolStickers.a())
                } catch (e: NoClassDefFoundError) {
                }
                // Set even when both adds failed, leaving an empty list.
                X0(list)
            }
        } catch (e: NoClassDefFoundError) {
        }
    }
}
