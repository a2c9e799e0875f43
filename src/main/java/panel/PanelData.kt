package panel

import android.util.Log
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import java.lang.reflect.InvocationTargetException

/**
 * Binds a tool id to the panel class that shows the tool. The panel is made by its
 * `(StateHandler)` constructor each time the tool enters the tool stack.
 *
 * A panel given by class name whose class is not in the build has no panel class:
 * [createPanel] then gives null.
 */
class PanelData(id: String, panelClass: Class<out AbstractToolPanel>?) : su.KeyedStore.Keyed {

    override val id: String = id

    @JvmField
    val panelClass: Class<out AbstractToolPanel>? = panelClass

    constructor(id: String, panelClassName: String) : this(id, loadPanelClass(panelClassName))

    /**
     * A new panel for the editor state, or null when the panel class is missing.
     */
    fun createPanel(stateHandler: StateHandler): AbstractToolPanel? {
        val type = panelClass ?: return null
        return try {
            type.getConstructor(StateHandler::class.java).newInstance(stateHandler)
        } catch (e: NoClassDefFoundError) {
            Log.e("IMGLY", "Panel of $id needs a class that is missing", e)
            null
        } catch (e: InvocationTargetException) {
            throw e.cause ?: e
        }
    }

    override fun equals(other: Any?): Boolean = other is PanelData && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "PanelData($id, ${panelClass?.name})"

    private companion object {
        fun loadPanelClass(className: String): Class<out AbstractToolPanel>? = try {
            Class.forName(className).asSubclass(AbstractToolPanel::class.java)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: NoClassDefFoundError) {
            null
        }
    }
}
