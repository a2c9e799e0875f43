package broadcast

import android.content.Context
import editor.EditorResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The result broadcast of an editor started with a broadcast name (instead of
 * startActivityForResult): receivers learn that an export starts, with the settings it is made of.
 */
object BroadcastUtils {

    /**
     * Sends an [EditorResult] with status EXPORT_STARTED, the product, the source Uri and a dump of
     * the editor's settings as a broadcast with the action [broadcastName], which only receivers
     * holding [broadcastPermission] get (any receiver when it is null). Without a broadcast name
     * nothing is sent.
     */
    @JvmStatic
    fun dispatchBroadcast(
        context: Context,
        stateHandler: StateHandler,
        broadcastName: String?,
        broadcastPermission: String?
    ) {
        if (broadcastName == null) return
        val result = EditorResult.Builder(EditorResult.ResultStatus.EXPORT_STARTED)
        result.setProduct(stateHandler.product)
        result.setSourceUri(stateHandler[LoadSettings::class].source)
        result.setSettingsList(stateHandler.createSettingsListDump())
        val intent = result.toIntent()
        intent.action = broadcastName
        context.sendBroadcast(intent, broadcastPermission)
    }
}
