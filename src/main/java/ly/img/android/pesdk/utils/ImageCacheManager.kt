package ly.img.android.pesdk.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache

/**
 * A memory cache for decoded bitmaps, sized to an eighth of the memory the app may use. The
 * editor sets it up once ([init]) and empties it ([release]) whenever it pauses.
 */
class ImageCacheManager private constructor(maxSizeInBytes: Int) {

    private val cache = object : LruCache<String, Bitmap>(maxSizeInBytes) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    /** Drops every cached bitmap. */
    fun release() {
        cache.evictAll()
    }

    companion object {
        private const val MIN_CACHE_SIZE = 4 * 1024 * 1024

        @Volatile
        private var instance: ImageCacheManager? = null

        /** Sets up the cache for the memory class of [context]; later calls keep the first cache. */
        @JvmStatic
        fun init(context: Context) {
            if (instance != null) return
            synchronized(this) {
                if (instance == null) {
                    val memoryClassInMb = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.memoryClass
                    val maxBytes = memoryClassInMb?.let { it * 1024L * 1024L } ?: Runtime.getRuntime().maxMemory()
                    instance = ImageCacheManager(maxOf(MIN_CACHE_SIZE.toLong(), maxBytes / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
                }
            }
        }

        /** The cache; one sized by the runtime's memory limit if [init] was not called. */
        @JvmStatic
        fun instance(): ImageCacheManager = instance ?: synchronized(this) {
            instance ?: ImageCacheManager(
                maxOf(MIN_CACHE_SIZE.toLong(), Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            ).also { instance = it }
        }
    }
}
