package giphy.sticker

import androidx.paging.PagingSource
import androidx.paging.PagingState
import giphy.repository.StickerPage
import ly.img.android.pesdk.giphy.data.Data
import org.json.JSONException
import java.io.IOException

/**
 * Pages of stickers from the sticker service, keyed by the offset of their first sticker. The next
 * key is the offset after the stickers actually received (the service may answer fewer than asked
 * for); the last page has none. A failed request becomes a load error, which the adapter can retry.
 */
abstract class StickerPagingSource : PagingSource<Int, Data>() {

    /** One page of at most [limit] stickers starting at [offset]. */
    protected abstract suspend fun fetch(offset: Int, limit: Int): StickerPage

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Data> {
        val offset = params.key ?: 0
        return try {
            val page = fetch(offset, params.loadSize)
            // Every refresh starts at offset 0 (see getRefreshKey), so pages only grow forward.
            LoadResult.Page(page.data, prevKey = null, nextKey = page.nextOffset)
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: JSONException) {
            LoadResult.Error(e)
        }
    }

    /** A refresh loads from the first sticker again; offsets of an older answer may have shifted. */
    override fun getRefreshKey(state: PagingState<Int, Data>): Int? = null
}
