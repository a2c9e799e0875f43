package giphy.sticker

import giphy.repository.Repository
import giphy.repository.StickerPage

/**
 * The stickers matching [query], page by page.
 *
 * @param key the app's API key for the sticker service.
 * @param rating highest content rating, or null for the service's default.
 * @param locale language of the query, or null for the service's default.
 */
class SearchPagingSource(
    private val repository: Repository,
    private val query: String,
    private val key: String,
    private val rating: String?,
    private val locale: String?
) : StickerPagingSource() {

    override suspend fun fetch(offset: Int, limit: Int): StickerPage =
        repository.search(query, key, limit, offset, rating, locale)
}
