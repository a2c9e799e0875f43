/*
 * Drives StickerSearchFragment inside an ActivityUtils that Robolectric starts from an intent
 * carrying a SettingsList whose GiphySettings name a LocalStickerServer. The fragment's listener
 * records every ImageSource it receives in picked. open builds that editor, clears the
 * Repository's base URL so only the editor's own settings can point the client at the server, and
 * adds the fragment with commitNow, so its view exists once open returns. Loads finish off the
 * main thread and reach the adapter through the main looper, so the tests wait with waitUntil.
 * stopServers stops every server made by server() and resets the Repository base URL.
 */
package giphy.sticker

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import core.EditorMode
import giphy.repository.Repository
import giphy.server.LocalStickerServer
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.ui.activity.ActivityBuilder
import ly.img.android.pesdk.ui.activity.ActivityUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sticker.source.ImageSourceListener
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StickerSearchFragmentTest {

    /**
     * Exposes the intent ActivityBuilder assembles, with the settings list put in, so
     * Robolectric.buildActivity can start ActivityUtils from it.
     */
    class Builder(activity: Activity) : ActivityBuilder(activity, ActivityUtils::class.java) {
        fun intentFor(list: SettingsList): Intent {
            putSettingsList(list)
            return getIntent()
        }
    }

    private val servers = ArrayList<LocalStickerServer>()
    private val picked = ArrayList<ImageSource>()
    private lateinit var activity: ActivityUtils
    private lateinit var fragment: StickerSearchFragment

    /**
     * Starts a server on port (0 by default) and records it in servers so stopServers stops it;
     * the retry test passes an earlier server's port to bring a server back at the same address.
     */
    private fun server(port: Int = 0) = LocalStickerServer(port = port).also { servers += it }.start()

    @After
    fun stopServers() {
        servers.forEach { it.stop() }
        Repository.getInstance().baseUrl = ""
    }

    /** An editor whose sticker search is configured for [serverUrl], with the search fragment shown. */
    private fun open(serverUrl: String) {
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(GiphySettings::class.java).apply {
            this.serverUrl = serverUrl
            apiKey = LocalStickerServer.DEFAULT_API_KEY
        }
        // The editor's own settings point the client at the server, not the host's copy.
        Repository.getInstance().baseUrl = ""
        // A plain host activity that the Builder is created from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity = Robolectric.buildActivity(ActivityUtils::class.java, Builder(host).intentFor(list)).setup().get()
        // The container needs an id for the fragment transaction to add the fragment into it.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        fragment = StickerSearchFragment()
        fragment.listener = object : ImageSourceListener {
            override fun onStickerSourceChanged(imageSource: ImageSource) {
                picked += imageSource
            }
        }
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment, "search").commitNow()
    }

    /** Runs the main looper (moving its clock on) until [done] holds. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // Gives up after 10 s with an AssertionError naming what was awaited, instead of hanging
        // the run.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // idleFor also moves the looper's clock on by 20 ms, so messages posted with a delay
            // come due too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    private fun view(id: Int): View = fragment.view!!.findViewById(id)

    /** The page requests the server got (not the image requests). */
    private fun LocalStickerServer.pageRequests() = requests.filter { it.startsWith("/v1/") }

    /**
     * Reads the ids of all items the adapter holds, in order; the !! fails on an item that is not
     * loaded.
     */
    private fun shownIds(): List<String> = (0 until fragment.adapter.itemCount).map { fragment.adapter.peek(it)!!.id }

    @Test
    fun anEmptyQueryShowsTheTrendingStickers() {
        val server = server()
        open(server.baseUrl)

        waitUntil("trending stickers") { fragment.adapter.itemCount == 50 }
        // substringBefore('?') drops the parameters, so every trending page counts as the same
        // path, and distinct collapses the repeats.
        assertEquals(listOf("/v1/stickers/trending"), server.pageRequests().map { it.substringBefore('?') }.distinct())
        // Most viewed first, each once, its preview image fetched for the grid.
        assertEquals("cat-laughing", shownIds().first())
        assertEquals(50, shownIds().toSet().size)
        waitUntil("the first preview") { "/media/cat-laughing/preview.png" in server.requests }
        assertEquals(View.GONE, view(R.id.c).visibility)
    }

    @Test
    fun aSearchForCatListsItsStickersPageByPageAndAPickHandsOnTheOriginal() {
        val server = server()
        open(server.baseUrl)
        waitUntil("trending stickers") { fragment.adapter.itemCount == 50 }
        // Clearing here leaves only the search's requests for the offset check below.
        server.requests.clear()

        (view(R.id.g) as EditText).setText("cat")
        // Setting the text alone starts the search; 30 cat stickers come in two pages.
        waitUntil("cat stickers") { fragment.adapter.itemCount == 30 && shownIds().all { it.startsWith("cat-") } }
        val offsets = server.pageRequests().map {
            assertTrue(it, it.startsWith("/v1/stickers/search?") && it.contains("q=cat"))
            Regex("offset=(\\d+)").find(it)!!.groupValues[1].toInt()
        }
        // The second page starts at 25 because the server's first reply held 25 stickers: 25 + 5 =
        // 30.
        assertEquals(listOf(0, 25), offsets)
        assertEquals("Results for \"cat\"", (view(R.id.a) as TextView).text.toString())
        // The query is also stored in the editor's GiphySettings through its state handler.
        assertEquals("cat", activity.stateHandler.getStateModel(GiphySettings::class.java).query)

        // Picking a sticker hands its original image on as the new sticker source.
        val list = view(R.id.e) as RecyclerView
        // The list has not been scrolled, so the fourth child corresponds to adapter position 3.
        list.getChildAt(3).performClick()
        val expected = fragment.adapter.peek(3)!!.images!!.original!!.url
        // Exactly one pick, carrying the original image URL of that sticker.
        assertEquals(listOf(expected), picked.map { it.uri.toString() })

        // A search that finds nothing says so.
        (view(R.id.g) as EditText).setText("zebra")
        waitUntil("the nothing-found view") { fragment.adapter.itemCount == 0 && view(R.id.b).visibility == View.VISIBLE }
    }

    @Test
    fun aServerThatCannotBeReachedShowsTheRetryViewUntilARetryLoads() {
        // Starting and then stopping a server yields a port and URL where nothing listens, so the
        // editor opens against an unreachable address.
        val gone = server()
        val port = gone.localPort
        val url = gone.baseUrl
        gone.stop()
        open(url)

        waitUntil("the retry view") { view(R.id.c).visibility == View.VISIBLE }
        assertEquals(0, fragment.adapter.itemCount)

        // A new server on the same port answers at the URL the editor's settings still name, so
        // the click below can load trending.
        server(port)
        view(R.id.f).performClick()
        waitUntil("trending stickers after the retry") { fragment.adapter.itemCount == 50 }
        assertEquals(View.GONE, view(R.id.c).visibility)
    }
}
