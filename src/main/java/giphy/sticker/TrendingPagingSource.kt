package giphy.sticker

import giphy.repository.Repository
import giphy.repository.StickerPage

/**
 * The stickers the service currently ranks highest, page by page; shown while there is no query.
 *
 * @param key the app's API key for the sticker service.
 * @param rating highest content rating, or null for the service's default.
 * @param locale language for the results, or null for the service's default.
 */
class TrendingPagingSource(
    private val repository: Repository,
    private val key: String,
    private val rating: String?,
    private val locale: String?
) : StickerPagingSource() {

    override suspend fun fetch(offset: Int, limit: Int): StickerPage =
        repository.trending(key, limit, offset, rating, locale)
}
