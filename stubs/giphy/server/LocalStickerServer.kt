// Stands in for the sticker web service (its search and trending endpoints and its image host),
// which these machines cannot reach: a small HTTP server on a loopback port answering from its own
// sticker catalogue, with generated PNG images. Point GiphySettings.serverUrl at baseUrl.
package giphy.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.zip.CRC32
import java.util.zip.Deflater

/**
 * A sticker service on 127.0.0.1 (a free port unless one is given):
 * - `GET /v1/stickers/search?api_key=&q=&limit=&offset=&rating=&lang=`: catalogue entries having every
 *   word of `q` as a title word or tag, most viewed first;
 * - `GET /v1/stickers/trending?api_key=&limit=&offset=&rating=&lang=`: all entries, most viewed first;
 * - `GET /media/<id>/preview.png` and `/media/<id>/original.png`: the sticker's image, a disc in its colour.
 *
 * Answers are `{"data": [...], "pagination": {"total_count", "count", "offset"}, "meta": {...}}`, at most
 * [MAX_LIMIT] stickers a page (`limit` defaults to it). A `rating` leaves out entries rated above it
 * (g < pg < pg-13 < r). The catalogue is in one language, so `lang` is accepted and not used. A request
 * without the server's API key gets 401, a search without `q` or with a bad number 400.
 */
class LocalStickerServer @JvmOverloads constructor(
    val apiKey: String = DEFAULT_API_KEY,
    catalogueJson: String = CATALOGUE,
    private val port: Int = 0
) {

    private class Entry(val id: String, val title: String, val words: Set<String>, val rating: String, val views: Int, val color: Int)

    private val entries: List<Entry> = JSONArray(catalogueJson).let { array ->
        (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            val title = json.getString("title")
            val tags = json.optJSONArray("tags") ?: JSONArray()
            val words = words(title) + (0 until tags.length()).flatMap { words(tags.getString(it)) }
            Entry(json.getString("id"), title, words.toSet(), json.optString("rating", "g"), json.optInt("views"),
                color(json.optString("color", "#808080")))
        }.sortedByDescending { it.views }
    }

    private var socket: ServerSocket? = null
    private var workers: ExecutorService? = null

    /** Path and query of every request answered so far, in order (e.g. `/v1/stickers/search?q=cat&...`). */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** The port the server listens on; valid after [start]. */
    val localPort: Int
        get() = socket?.localPort ?: throw IllegalStateException("Sticker server not started")

    /** The address of the sticker endpoints, for GiphySettings.serverUrl. */
    val baseUrl: String
        get() = "http://127.0.0.1:$localPort/v1/stickers"

    /** Starts listening; answers on worker threads until [stop]. */
    @Synchronized
    fun start(): LocalStickerServer {
        if (socket != null) return this
        val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "sticker-server").apply { isDaemon = true } }
        socket = server
        workers = pool
        pool.execute {
            while (!server.isClosed) {
                val client = try {
                    server.accept()
                } catch (e: SocketException) {
                    break
                }
                try {
                    pool.execute { serve(client) }
                } catch (e: RejectedExecutionException) {
                    // stopped meanwhile
                    client.close()
                    break
                }
            }
        }
        return this
    }

    /** Stops listening; a later request cannot connect. */
    @Synchronized
    fun stop() {
        socket?.close()
        socket = null
        workers?.shutdownNow()
        workers = null
    }

    private fun serve(client: Socket) {
        client.use {
            try {
                client.soTimeout = 10000
                val reader = BufferedReader(InputStreamReader(client.getInputStream(), Charsets.ISO_8859_1))
                val requestLine = reader.readLine() ?: return
                while (true) {
                    val header = reader.readLine()
                    if (header.isNullOrEmpty()) break
                }
                val parts = requestLine.split(' ')
                val out = client.getOutputStream()
                if (parts.size < 2 || parts[0] != "GET") {
                    respond(out, 405, "application/json", error(405, "Only GET is served"))
                    return
                }
                val target = parts[1]
                requests.add(target)
                val path = target.substringBefore('?')
                val query = parseQuery(target.substringAfter('?', ""))
                when {
                    path == "/v1/stickers/search" || path == "/v1/stickers/trending" -> answerPage(out, path.endsWith("search"), query)
                    path.startsWith("/media/") -> answerImage(out, path)
                    else -> respond(out, 404, "application/json", error(404, "Not found"))
                }
            } catch (e: IOException) {
                // the client went away
            }
        }
    }

    private fun answerPage(out: OutputStream, search: Boolean, query: Map<String, String>) {
        if (query["api_key"] != apiKey) {
            respond(out, 401, "application/json", error(401, "Invalid authentication credentials"))
            return
        }
        val limit = query["limit"]?.toIntOrNull() ?: if (query.containsKey("limit")) -1 else MAX_LIMIT
        val offset = query["offset"]?.toIntOrNull() ?: if (query.containsKey("offset")) -1 else 0
        val terms = words(query["q"].orEmpty())
        if (limit < 1 || offset < 0 || (search && terms.isEmpty())) {
            respond(out, 400, "application/json", error(400, if (search && terms.isEmpty()) "Missing search query q" else "Bad limit or offset"))
            return
        }
        val maxRating = query["rating"]?.lowercase(Locale.ROOT)?.let { RATINGS.indexOf(it) }?.takeIf { it >= 0 } ?: RATINGS.lastIndex
        // Only exact word matches count here, and the view count alone sets the order, so a query
        // for "cats" finds nothing in this stub; the real service ranks search results by
        // relevance and does not need every query word to appear as a whole title word or tag.
        val matches = entries.filter { RATINGS.indexOf(it.rating) <= maxRating && (!search || it.words.containsAll(terms)) }
        val page = matches.drop(offset).take(minOf(limit, MAX_LIMIT))
        val data = JSONArray()
        for (entry in page) data.put(entryJson(entry))
        val body = JSONObject()
            .put("data", data)
            .put("pagination", JSONObject().put("total_count", matches.size).put("count", page.size).put("offset", offset))
            .put("meta", JSONObject().put("status", 200).put("msg", "OK"))
        respond(out, 200, "application/json", body.toString().toByteArray(Charsets.UTF_8))
    }

    private fun entryJson(entry: Entry): JSONObject {
        val media = "http://127.0.0.1:$localPort/media/${entry.id}"
        return JSONObject()
            .put("id", entry.id)
            .put("title", entry.title)
            .put("rating", entry.rating)
            .put("images", JSONObject()
                .put("preview_gif", JSONObject().put("url", "$media/preview.png").put("width", "$PREVIEW_SIZE").put("height", "$PREVIEW_SIZE"))
                .put("original", JSONObject().put("url", "$media/original.png").put("width", "$ORIGINAL_SIZE").put("height", "$ORIGINAL_SIZE")))
    }

    private fun answerImage(out: OutputStream, path: String) {
        val parts = path.removePrefix("/media/").split('/')
        val entry = entries.firstOrNull { it.id == parts.getOrNull(0) }
        val size = when (parts.getOrNull(1)) {
            "preview.png" -> PREVIEW_SIZE
            "original.png" -> ORIGINAL_SIZE
            else -> 0
        }
        if (entry == null || size == 0 || parts.size != 2) {
            respond(out, 404, "application/json", error(404, "Not found"))
        } else {
            // This stub serves one still PNG disc for both the preview and the original, 32 or 128
            // pixels square, unlike the real service, whose preview_gif and original renditions
            // are animated GIFs at the sticker's own sizes.
            respond(out, 200, "image/png", discPng(size, entry.color))
        }
    }

    private fun respond(out: OutputStream, status: Int, contentType: String, body: ByteArray) {
        val reason = when (status) {
            200 -> "OK"; 400 -> "Bad Request"; 401 -> "Unauthorized"; 404 -> "Not Found"; 405 -> "Method Not Allowed"
            else -> "Error"
        }
        // Each connection gets one response over plain HTTP and is then closed, with no
        // keep-alive, unlike the real sticker service, which is reached over HTTPS.
        val head = "HTTP/1.1 $status $reason\r\nContent-Type: $contentType\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n"
        out.write(head.toByteArray(Charsets.ISO_8859_1))
        out.write(body)
        out.flush()
    }

    companion object {
        /** The key the server accepts unless another is given. */
        const val DEFAULT_API_KEY = "local-sticker-key"

        /** Most stickers in one page. */
        const val MAX_LIMIT = 25

        const val PREVIEW_SIZE = 32
        const val ORIGINAL_SIZE = 128

        private val RATINGS = listOf("g", "pg", "pg-13", "r")

        private fun words(text: String): List<String> =
            text.lowercase(Locale.ROOT).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

        /** "#rrggbb" (opaque) or "#aarrggbb" as ARGB. */
        private fun color(hex: String): Int {
            val digits = hex.removePrefix("#")
            val value = java.lang.Long.parseLong(digits, 16).toInt()
            return if (digits.length <= 6) value or (0xFF shl 24) else value
        }

        private fun error(status: Int, message: String): ByteArray =
            JSONObject().put("message", message).put("meta", JSONObject().put("status", status).put("msg", message))
                .toString().toByteArray(Charsets.UTF_8)

        private fun parseQuery(query: String): Map<String, String> =
            query.split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }

        /** A size x size RGBA PNG: a disc of [argb] on a transparent ground. */
        internal fun discPng(size: Int, argb: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            val radius = size / 2.0
            for (y in 0 until size) {
                raw.write(0) // filter: none
                for (x in 0 until size) {
                    val dx = x + 0.5 - radius
                    val dy = y + 0.5 - radius
                    val inside = dx * dx + dy * dy <= radius * radius
                    raw.write(argb shr 16 and 0xFF)
                    raw.write(argb shr 8 and 0xFF)
                    raw.write(argb and 0xFF)
                    raw.write(if (inside) argb ushr 24 else 0)
                }
            }
            val deflater = Deflater()
            deflater.setInput(raw.toByteArray())
            deflater.finish()
            val compressed = ByteArrayOutputStream()
            val buffer = ByteArray(4096)
            while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer))
            deflater.end()

            val png = ByteArrayOutputStream()
            png.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 0x0D, 0x0A, 0x1A, 0x0A))
            val header = ByteArrayOutputStream().apply {
                writeInt(size); writeInt(size)
                write(8); write(6); write(0); write(0); write(0) // 8 bits, RGBA, deflate, adaptive filtering, no interlace
            }
            png.chunk("IHDR", header.toByteArray())
            png.chunk("IDAT", compressed.toByteArray())
            png.chunk("IEND", ByteArray(0))
            return png.toByteArray()
        }

        private fun ByteArrayOutputStream.writeInt(value: Int) {
            write(value ushr 24 and 0xFF); write(value ushr 16 and 0xFF); write(value ushr 8 and 0xFF); write(value and 0xFF)
        }

        private fun ByteArrayOutputStream.chunk(type: String, data: ByteArray) {
            val typeBytes = type.toByteArray(Charsets.US_ASCII)
            writeInt(data.size)
            write(typeBytes)
            write(data)
            val crc = CRC32()
            crc.update(typeBytes)
            crc.update(data)
            writeInt(crc.value.toInt())
        }

        /** The server's own catalogue: id, title, tags, rating, view count (its ranking) and image colour. */
        const val CATALOGUE = """
[
  {"id": "cat-sleepy", "title": "Sleepy cat", "tags": ["cat", "sleepy"], "rating": "g", "views": 20772, "color": "#F4A261"},
  {"id": "cat-grumpy", "title": "Grumpy cat", "tags": ["cat", "grumpy"], "rating": "g", "views": 8747, "color": "#E76F51"},
  {"id": "cat-happy", "title": "Happy cat", "tags": ["cat", "happy"], "rating": "g", "views": 86319, "color": "#2A9D8F"},
  {"id": "cat-dancing", "title": "Dancing cat", "tags": ["cat", "dancing"], "rating": "g", "views": 13337, "color": "#264653"},
  {"id": "cat-hungry", "title": "Hungry cat", "tags": ["cat", "hungry"], "rating": "g", "views": 9108, "color": "#E9C46A"},
  {"id": "cat-surprised", "title": "Surprised cat", "tags": ["cat", "surprised"], "rating": "g", "views": 57838, "color": "#8AB17D"},
  {"id": "cat-waving", "title": "Waving cat", "tags": ["cat", "waving"], "rating": "g", "views": 74434, "color": "#B56576"},
  {"id": "cat-laughing", "title": "Laughing cat", "tags": ["cat", "laughing"], "rating": "g", "views": 90391, "color": "#6D597A"},
  {"id": "cat-crying", "title": "Crying cat", "tags": ["cat", "crying"], "rating": "g", "views": 7105, "color": "#355070"},
  {"id": "cat-cool", "title": "Cool cat", "tags": ["cat", "cool"], "rating": "g", "views": 19907, "color": "#EAAC8B"},
  {"id": "cat-angry", "title": "Angry cat", "tags": ["cat", "angry"], "rating": "pg-13", "views": 7328, "color": "#F4A261"},
  {"id": "cat-shy", "title": "Shy cat", "tags": ["cat", "shy"], "rating": "g", "views": 30260, "color": "#E76F51"},
  {"id": "cat-curious", "title": "Curious cat", "tags": ["cat", "curious"], "rating": "g", "views": 52993, "color": "#2A9D8F"},
  {"id": "cat-jumping", "title": "Jumping cat", "tags": ["cat", "jumping"], "rating": "g", "views": 8602, "color": "#264653"},
  {"id": "cat-purring", "title": "Purring cat", "tags": ["cat", "purring"], "rating": "g", "views": 76642, "color": "#E9C46A"},
  {"id": "cat-yawning", "title": "Yawning cat", "tags": ["cat", "yawning"], "rating": "g", "views": 10494, "color": "#8AB17D"},
  {"id": "cat-winking", "title": "Winking cat", "tags": ["cat", "winking"], "rating": "g", "views": 38959, "color": "#B56576"},
  {"id": "cat-loving", "title": "Loving cat", "tags": ["cat", "loving"], "rating": "g", "views": 10156, "color": "#6D597A"},
  {"id": "cat-bored", "title": "Bored cat", "tags": ["cat", "bored"], "rating": "g", "views": 71868, "color": "#355070"},
  {"id": "cat-excited", "title": "Excited cat", "tags": ["cat", "excited"], "rating": "g", "views": 75115, "color": "#EAAC8B"},
  {"id": "cat-confused", "title": "Confused cat", "tags": ["cat", "confused"], "rating": "g", "views": 71239, "color": "#F4A261"},
  {"id": "cat-sneaky", "title": "Sneaky cat", "tags": ["cat", "sneaky"], "rating": "pg", "views": 67510, "color": "#E76F51"},
  {"id": "cat-proud", "title": "Proud cat", "tags": ["cat", "proud"], "rating": "g", "views": 75830, "color": "#2A9D8F"},
  {"id": "cat-sad", "title": "Sad cat", "tags": ["cat", "sad"], "rating": "g", "views": 56642, "color": "#264653"},
  {"id": "cat-thinking", "title": "Thinking cat", "tags": ["cat", "thinking"], "rating": "g", "views": 83657, "color": "#E9C46A"},
  {"id": "cat-stretching", "title": "Stretching cat", "tags": ["cat", "stretching"], "rating": "g", "views": 29140, "color": "#8AB17D"},
  {"id": "cat-playful", "title": "Playful cat", "tags": ["cat", "playful"], "rating": "g", "views": 43445, "color": "#B56576"},
  {"id": "cat-lazy", "title": "Lazy cat", "tags": ["cat", "lazy"], "rating": "g", "views": 52750, "color": "#6D597A"},
  {"id": "cat-clapping", "title": "Clapping cat", "tags": ["cat", "clapping"], "rating": "g", "views": 77414, "color": "#355070"},
  {"id": "cat-party", "title": "Party cat", "tags": ["cat", "party"], "rating": "g", "views": 41433, "color": "#EAAC8B"},
  {"id": "dog-happy", "title": "Happy dog", "tags": ["dog", "happy"], "rating": "g", "views": 77231, "color": "#F4A261"},
  {"id": "dog-running", "title": "Running dog", "tags": ["dog", "running"], "rating": "g", "views": 55937, "color": "#E76F51"},
  {"id": "dog-barking", "title": "Barking dog", "tags": ["dog", "barking"], "rating": "pg-13", "views": 7499, "color": "#2A9D8F"},
  {"id": "dog-sleepy", "title": "Sleepy dog", "tags": ["dog", "sleepy"], "rating": "g", "views": 14507, "color": "#264653"},
  {"id": "dog-waving", "title": "Waving dog", "tags": ["dog", "waving"], "rating": "g", "views": 29977, "color": "#E9C46A"},
  {"id": "dog-hungry", "title": "Hungry dog", "tags": ["dog", "hungry"], "rating": "g", "views": 55810, "color": "#8AB17D"},
  {"id": "dog-cool", "title": "Cool dog", "tags": ["dog", "cool"], "rating": "g", "views": 32544, "color": "#B56576"},
  {"id": "dog-party", "title": "Party dog", "tags": ["dog", "party"], "rating": "g", "views": 18455, "color": "#6D597A"},
  {"id": "red-heart", "title": "Red heart", "tags": ["heart", "love"], "rating": "g", "views": 24688, "color": "#355070"},
  {"id": "thumbs-up", "title": "Thumbs up", "tags": ["thumbs", "like", "ok"], "rating": "g", "views": 73226, "color": "#EAAC8B"},
  {"id": "shining-star", "title": "Shining star", "tags": ["star"], "rating": "g", "views": 12889, "color": "#F4A261"},
  {"id": "birthday-cake", "title": "Birthday cake", "tags": ["cake", "birthday", "party"], "rating": "g", "views": 83238, "color": "#E76F51"},
  {"id": "rain-cloud", "title": "Rain cloud", "tags": ["cloud", "rain", "weather"], "rating": "g", "views": 5914, "color": "#2A9D8F"},
  {"id": "sunny-day", "title": "Sunny day", "tags": ["sun", "weather"], "rating": "g", "views": 77748, "color": "#264653"},
  {"id": "pizza-slice", "title": "Pizza slice", "tags": ["pizza", "food"], "rating": "g", "views": 17226, "color": "#E9C46A"},
  {"id": "coffee-cup", "title": "Coffee cup", "tags": ["coffee", "drink", "morning"], "rating": "g", "views": 77387, "color": "#8AB17D"},
  {"id": "party-popper", "title": "Party popper", "tags": ["party", "celebrate"], "rating": "pg", "views": 48931, "color": "#B56576"},
  {"id": "rocket", "title": "Rocket", "tags": ["rocket", "space"], "rating": "g", "views": 73963, "color": "#6D597A"},
  {"id": "rainbow", "title": "Rainbow", "tags": ["rainbow", "weather"], "rating": "g", "views": 12265, "color": "#355070"},
  {"id": "ghost", "title": "Ghost", "tags": ["ghost", "halloween"], "rating": "pg-13", "views": 16439, "color": "#EAAC8B"}
]
"""
    }
}
