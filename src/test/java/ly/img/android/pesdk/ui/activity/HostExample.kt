package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import core.EditorMode
import editor.EditorResult
import giphy.server.LocalStickerServer
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideoTest
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.buttons.AcceptButton
import ly.img.android.sdk.config.ConfigLoader
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Not a test: a small host app run under Robolectric. It opens the image given as -Dhost.image in
 * the editor through PhotoEditorBuilder, writes a PNG of the editor screen to -Dhost.screenshot,
 * saves and prints the EditorResult it gets back with the size of the result file. With
 * -Dhost.config=/path/to/config.json the configuration in that JSON file is applied first (tools of
 * the main menu, export, ...; see ly.img.android.sdk.config.ConfigLoader). With -Dhost.video=/path/to/video.mp4
 * instead it opens the video editor (EditorBuilder, video mode); Robolectric's media classes answer for
 * the video as the host registers it: -Dhost.videoSize=1280x720 and -Dhost.videoSeconds=10 (defaults).
 * Excluded from normal runs by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {

    class HostActivity : Activity() {
        var result: EditorResult? = null

        /** Stand-in of the sticker service that the sticker search asks (see README, Stand-ins). */
        private val stickerServer = LocalStickerServer()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val video = System.getProperty("host.video")?.let { registerVideo(Uri.fromFile(File(it))) }
            val image = video ?: Uri.fromFile(File(System.getProperty("host.image") ?: error("-Dhost.image=/path/to/image or -Dhost.video=/path/to/video is needed")))
            val settings = SettingsList(if (video != null) EditorMode.VESDK else EditorMode.PESDK)
            settings.getSettingsModel(LoadSettings::class.java).source = image
            stickerServer.start()
            settings.getSettingsModel(GiphySettings::class.java).apply {
                serverUrl = stickerServer.baseUrl
                apiKey = LocalStickerServer.DEFAULT_API_KEY
            }
            System.getProperty("host.config")?.let { path ->
                @Suppress("UNCHECKED_CAST")
                val values = fromJson(JSONObject(File(path).readText())) as Map<String, Any?>
                ConfigLoader.readConfiguration(values).applyOn(settings)
            }
            if (video != null) {
                EditorBuilder(this, EditorActivity::class.java).setSettingsList(settings).startActivity(this, EDITOR, arrayOf())
            } else {
                PhotoEditorBuilder(this).setSettingsList(settings).startActivity(this, EDITOR)
            }
        }

        /** Tells Robolectric's media classes what the video holds (they read no file). */
        private fun registerVideo(uri: Uri): Uri {
            val (width, height) = (System.getProperty("host.videoSize") ?: "1280x720").split("x")
            val seconds = (System.getProperty("host.videoSeconds") ?: "10").toLong()
            val source = DataSource.toDataSource(this, uri)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, (seconds * 1000).toString())
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, (seconds * 30).toString())
            RoxSaverVideoTest.addEncoders()
            return uri
        }

        override fun onDestroy() {
            stickerServer.stop()
            super.onDestroy()
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode == EDITOR && data != null) result = EditorResult(data)
        }
    }

    @Test
    fun run() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val launch = shadowOf(host).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val editorClass = Class.forName(launch.intent.component!!.className) as Class<out EditorActivity>
        val editor = Robolectric.buildActivity(editorClass, launch.intent).setup().get()
        // the panels' state updates reach them 30 ms after their events, as the quick bar's showing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))

        val decor = editor.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File(System.getProperty("host.screenshot") ?: "target/editor.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Editor screen: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")

        // The top bar's accept leaves the tools the editor opened first (a video's composition),
        // then saves at the main menu: the editor exports, finishes and hands its result to the host.
        val accept = editor.window.decorView.descendants().filterIsInstance<AcceptButton>().first()
        while (!editor.stateHandler[UiStateMenu::class].isRootLevel()) {
            accept.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        accept.performClick()
        val deadline = System.currentTimeMillis() + 60_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        if (!editor.isFinishing) {
            println("Save did not finish within 60 s: the editor is still open")
            return
        }
        val shadow = shadowOf(editor)
        shadowOf(host).receiveResult(launch.intent, shadow.resultCode, shadow.resultIntent)
        val result = host.result
        println("EditorResult: status=${result?.resultStatus} source=${result?.sourceUri} result=${result?.resultUri}")
        val size = result?.resultUri?.let { uri -> host.contentResolver.openInputStream(uri)?.use { it.readBytes().size } }
        println("Result file: ${result?.resultUri} ($size bytes)")
    }

    private fun View.descendants(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).descendants() } } ?: emptyList())

    companion object {
        const val EDITOR = 1

        /** A parsed JSON value as maps, lists, strings, numbers and booleans. */
        private fun fromJson(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
            is JSONArray -> ArrayList((0 until value.length()).map { fromJson(value.get(it)) })
            JSONObject.NULL -> null
            else -> value
        }
    }
}
