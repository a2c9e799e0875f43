/*
 * Runs SearchPagingSource and TrendingPagingSource against a LocalStickerServer that is started
 * before each test and stopped after it. The Repository singleton's baseUrl points at that server
 * while the test runs and is cleared afterwards. Each load returns a LoadResult, which page()
 * narrows to a Page. The tests check the paging keys and data, the query parameters the server
 * recorded in its requests list, and that failures come back as LoadResult.Error rather than as
 * exceptions.
 */
package giphy.sticker

import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import giphy.repository.Repository
import giphy.server.LocalStickerServer
import kotlinx.coroutines.runBlocking
import ly.img.android.pesdk.giphy.data.Data
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.IOException
import java.net.URL

class StickerPagingSourceTest {

    private lateinit var server: LocalStickerServer
    /**
     * The repository is a shared instance, so stopServer clears its baseUrl to keep one test's
     * server address out of the next test.
     */
    private val repository = Repository.getInstance()

    @Before
    fun startServer() {
        server = LocalStickerServer().start()
        repository.baseUrl = server.baseUrl
    }

    @After
    fun stopServer() {
        server.stop()
        repository.baseUrl = ""
    }

    /**
     * Fails with the result's own text when a load gave an Error or another result instead of a
     * Page.
     */
    private fun LoadResult<Int, Data>.page() = this as? LoadResult.Page ?: throw AssertionError("not a page: $this")

    @Test
    fun aSearchIsReadPageByPageFromTheOffsetAfterTheStickersReceived() = runBlocking {
        val source = SearchPagingSource(repository, "Cat", LocalStickerServer.DEFAULT_API_KEY, "pg", "en")

        // Asked for 60, the server answers its maximum of 25: the next page starts after those.
        val first = source.load(LoadParams.Refresh(null, 60, false)).page()
        assertEquals(LocalStickerServer.MAX_LIMIT, first.data.size)
        assertNull(first.prevKey)
        // The next key is the offset plus the stickers actually received: 0 + 25 = 25, not 0 + 60.
        assertEquals(25, first.nextKey)
        val last = source.load(LoadParams.Append(25, 20, false)).page()
        assertNull("the last page has no next key", last.nextKey)

        // Every cat rated up to "pg" (one is pg-13), each once, with its renditions' addresses.
        val stickers = first.data + last.data
        // 25 from the first page plus 4 from the last page.
        assertEquals(29, stickers.size)
        assertEquals(29, stickers.map { it.id }.toSet().size)
        assertTrue(stickers.all { it.id.startsWith("cat-") && it.id != "cat-angry" })
        val cat = stickers.first()
        // With the trailing /v1/stickers removed from the base URL, the original lies at
        // <base>/media/<id>/original.png.
        assertEquals("${server.baseUrl.removeSuffix("/v1/stickers")}/media/${cat.id}/original.png", cat.images?.original?.url)
        // Opens the preview address and reads its first byte, so the URL is actually served.
        URL(cat.images!!.previewGif!!.url).openStream().use { assertEquals(0x89, it.read()) }

        // Key, query, rating and language went with each request.
        val request = server.requests.first()
        assertTrue(request, request.startsWith("/v1/stickers/search?"))
        // limit=60 shows that the requested load size is sent unchanged, even though the server
        // caps its reply.
        for (parameter in listOf("api_key=${LocalStickerServer.DEFAULT_API_KEY}", "q=Cat", "limit=60", "offset=0", "rating=pg", "lang=en")) {
            assertTrue(request, request.contains(parameter))
        }
        assertTrue(server.requests[1], server.requests[1].contains("offset=25"))
    }

    @Test
    fun trendingListsTheWholeCatalogueWithoutQueryOrUnsetRating() = runBlocking {
        val page = TrendingPagingSource(repository, LocalStickerServer.DEFAULT_API_KEY, null, null)
            .load(LoadParams.Refresh(null, 20, false)).page()
        // A Refresh with no key starts at offset 0, so 20 stickers give a next key of 20.
        assertEquals(20, page.data.size)
        assertEquals(20, page.nextKey)
        val request = server.requests.single()
        assertTrue(request, request.startsWith("/v1/stickers/trending?") && !request.contains("q=") &&
            !request.contains("rating=") && !request.contains("lang="))
    }

    @Test
    fun failuresBecomeLoadErrors() = runBlocking {
        // A refused key: the server's status comes along.
        val refused = SearchPagingSource(repository, "cat", "other-key", null, null).load(LoadParams.Refresh(null, 20, false))
        // The casts themselves fail the test unless the result is an Error wrapping a
        // StickerServerException.
        assertEquals(401, ((refused as LoadResult.Error).throwable as Repository.StickerServerException).code)

        // A server that cannot be reached, and no server address at all.
        server.stop()
        val unreachable = SearchPagingSource(repository, "cat", LocalStickerServer.DEFAULT_API_KEY, null, null)
            .load(LoadParams.Refresh(null, 20, false))
        assertTrue((unreachable as LoadResult.Error).throwable is IOException)
        // With no base URL at all, the load must still end as an IOException error.
        repository.baseUrl = ""
        val unset = TrendingPagingSource(repository, LocalStickerServer.DEFAULT_API_KEY, null, null).load(LoadParams.Refresh(null, 20, false))
        assertTrue((unset as LoadResult.Error).throwable is IOException)
    }
}
