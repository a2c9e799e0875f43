package ly.img.android.pesdk.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import giphy.repository.Repository
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Configuration of the sticker search (the sticker category backed by a sticker web service): the
 * service's base address, the API key, content rating and language sent with each request, the
 * grid's look, and the last search query, which the search fragment restores when it is shown
 * again. None of these values is an edit, so none takes part in reverting.
 */
open class GiphySettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Base address of the sticker service's sticker endpoints (`<serverUrl>/search`,
     * `<serverUrl>/trending`). Empty means none is configured and every load fails. The sticker
     * client ([Repository]) takes this address when the settings join an editor and on every change.
     */
    var serverUrl: String by SettingValue("", String::class.java, RevertStrategy.NONE, true,
        arrayOf("GiphySettings.SERVER_URL"), onChange = { Repository.getInstance().baseUrl = it })

    /** The key the sticker service knows the app by; without one no request is made. */
    var apiKey: String? by setting(null, RevertStrategy.NONE, "GiphySettings.API_KEY")

    /** Highest content rating of the stickers shown (e.g. "g", "pg"); null lets the service choose. */
    var rating: String? by setting(null, RevertStrategy.NONE, "GiphySettings.RATING")

    /** Language code of the search terms (e.g. "en"); null lets the service choose. */
    var language: String? by setting(null, RevertStrategy.NONE, "GiphySettings.LANGUAGE")

    /** Width to height ratio of each sticker cell in the result grid. */
    var aspectRatio: Float by setting(1f, RevertStrategy.NONE, "GiphySettings.ASPECT_RATIO")

    /** Number of columns of the result grid. */
    var columns: Int by setting(5, RevertStrategy.NONE, "GiphySettings.COLUMNS")

    /** The last search query; empty shows the trending stickers. */
    var query: String by setting("", RevertStrategy.NONE, "GiphySettings.QUERY")

    override fun onAttachStateHandler(stateHandler: StateHandler) {
        super.onAttachStateHandler(stateHandler)
        // A model read back from a Parcel got its address without a change call.
        Repository.getInstance().baseUrl = serverUrl
    }

    //region other spellings used by callers

    fun D0(): String? = apiKey
    fun W0(): String? = rating
    fun V0(): String? = language
    fun K0(): Float = aspectRatio
    fun N0(): Int = columns
    fun X0(): String = query

    fun Y0(apiKey: String?) {
        this.apiKey = apiKey
    }

    fun a1(rating: String?) {
        this.rating = rating
    }

    fun Z0(language: String?) {
        this.language = language
    }

    fun b1(query: String) {
        this.query = query
    }
    //endregion

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel): GiphySettings = GiphySettings(source)

            override fun newArray(size: Int): Array<GiphySettings?> = arrayOfNulls(size)
        }
    }
}
