/*
 * Creates Android typefaces from font files or app assets, sharing one LRU cache of at most twelve
 * entries keyed only by file name. Each loader checks the cache first and creates and stores a
 * typeface only on a miss.
 */
package ly.img.android.pesdk.utils

import app.context.AppContextHolder
import android.graphics.Typeface
import android.util.LruCache
import java.io.File

object TypefaceCache {
    private val typefaceCache = LruCache<String, Typeface>(12)

    @JvmStatic
    fun loadFromFile(typefaceFile: File): Typeface? {
        val name = typefaceFile.name
        return try {
            var face = typefaceCache.get(name)
            if (face == null) {
                face = Typeface.createFromFile(typefaceFile)
                typefaceCache.put(name, face)
            }
            face
        } catch (e: Exception) {
            // Any exception from creating the font yields null rather than propagating.
            null
        }
    }

    @JvmStatic
    fun loadFromAssets(typefaceAssetsPath: String): Typeface {
        // Cached under the last path segment (the file name)
        val tmp = typefaceAssetsPath.split("/").toTypedArray()
        val name = tmp[tmp.size - 1]
        // Keys are shared with loadFromFile, so an equally named file font is reused here.
        var face = typefaceCache.get(name)
        if (face == null) {
            face = Typeface.createFromAsset(AppContextHolder.getAppContext().assets, typefaceAssetsPath)
            typefaceCache.put(name, face)
        }
        return face
    }
}
