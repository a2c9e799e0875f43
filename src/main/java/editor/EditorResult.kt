package editor

import android.content.Intent
import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import core.EditorMode
import app.util.IntentExtras

/**
 * Every value lives as an extra on the wrapped Intent, so the setters change that Intent directly
 * and the getters read it back.
 */
class EditorResult(val intent: Intent) {
    private val productKey: EditorResult.ResultKey
        get() = ResultKey.PRODUCT

    private val sourceUriKey: EditorResult.ResultKey
        get() = ResultKey.SOURCE_URI

    private val resultUriKey: EditorResult.ResultKey
        get() = ResultKey.RESULT_URI

    private val resultStatusKey: EditorResult.ResultKey
        get() = ResultKey.RESULT_STATUS

    /**
     * While true, finalize releases the SettingsList held in the intent. takeSettingsList and the
     * Builder set it to false, so finalize leaves the list alone.
     */
    private var ownsResult = true

    private val settingsListKey: EditorResult.ResultKey
        get() = ResultKey.SETTINGS_LIST

    /**
     * This lazy holds the loaded SettingsList from the Intent
     */
    private val settingsListLazy: Lazy<SettingsList> = lazy { readSettingsList() }

    /**
     * Lazy check fo changes
     */
    private val hasChanges: Lazy<Boolean> = lazy { resultUri != sourceUri }

    /**
     * The init block throws MissingResultException unless the "IS_IMGLY_RESULT" extra is true. Any
     * intent built by hand must set this extra before it is wrapped.
     */
    init {
        // The intent must be marked as a result
        if (!intent.getBooleanExtra("IS_IMGLY_RESULT", false)) {
            throw MissingResultException()
        }
    }

    /**
     * The ReturnType of the editor, how it ends
     */
    enum class ResultStatus {
        /**
         * The Editor was canceled
         */
        CANCELED,

        /**
         * The Editor was canceled by the system
         */
        CANCELED_BY_SYSTEM,

        /**
         * The Editor finished without export.
         */
        DONE_WITHOUT_EXPORT,

        /**
         * The Editor export started.
         */
        EXPORT_STARTED,

        /**
         * The Editor export done.
         */
        EXPORT_DONE
    }

    /**
     * The Uri of the result
     *
     * @return the Uri of the result image
     */
    var resultUri: Uri?
        get() = IntentExtras.get(intent, resultUriKey.id, Uri::class)
        set(resultUri) {
            IntentExtras.set(intent, resultUriKey.id, Uri::class, resultUri)
        }

    /**
     * Returns the source Uri of this result
     *
     * @return The source Uri
     */
    var sourceUri: Uri?
        get() = IntentExtras.get(intent, sourceUriKey.id, Uri::class)
        set(sourceUri) {
            IntentExtras.set(intent, sourceUriKey.id, Uri::class, sourceUri)
        }

    /**
     * How the editor ended, or null for an intent without status.
     */
    val resultStatus: ResultStatus?
        get() = IntentExtras.get(intent, resultStatusKey.id, ResultStatus::class)

    /**
     * The editor mode of the editor that made this result, or null if it is not set.
     */
    val product: EditorMode?
        get() = IntentExtras.get(intent, productKey.id, EditorMode::class)

    fun setProduct(product: EditorMode) {
        IntentExtras[intent, productKey.id, EditorMode::class] = product
    }

    /**
     * Sets the result status
     *
     * @param status the status
     */
    fun setResultStatus(status: ResultStatus) {
        IntentExtras[intent, resultStatusKey.id, ResultStatus::class] = status
    }

    /**
     * Takes the Ownership of the Result and the SettingsList with it, so it is not released when this result is finalized.<br></br>
     * The caller is now the owner of the state.
     *
     * @return the SettingsList for this result
     */
    fun takeSettingsList(): SettingsList {
        // Ownership passes to the caller before the list is read, so finalize will not release a
        // list the caller now holds.
        ownsResult = false
        return settingsListLazy.value
    }

    private fun readSettingsList(): SettingsList {
        // The cast is to a non-null type, so it throws if the intent yields no SettingsList.
        return IntentExtras[intent, settingsListKey.id, SettingsList::class] as SettingsList
    }

    private fun writeSettingsList(settingsList: SettingsList?) {
        IntentExtras[intent, settingsListKey.id, SettingsList::class] = settingsList
    }

    /**
     * This runs when the object is garbage collected. If the lazy was never read, this line loads
     * the SettingsList from the intent only to release it.
     */
    protected fun finalize() {
        if (ownsResult) {
            settingsListLazy.value.release()
        }
    }

    /**
     * A builder to help set internal values.
     */
    class Builder
    /**
     * Build a new Builder that writes the Result into the given Intent
     *
     * @param status the result status
     * @param intent the intent that receives the EditorResult
     */   (
        val status: EditorResult.ResultStatus,
        val intent: Intent = Intent()
    ) {

        val result: EditorResult

        init {
            // The marker has to be in place before the EditorResult constructor runs, or its init
            // block throws.
            intent.putExtra("IS_IMGLY_RESULT", true)
            this.result = EditorResult(intent)
            // A result made by the Builder never releases the list on finalize.
            this.result.ownsResult = false // We do not own the data in the Intent
            this.result.setResultStatus(status)
        }

        /**
         * Sets the operation type on the source Image
         *
         * @param value the product
         */
        fun setProduct(value: EditorMode) {
            result.setProduct(value)
        }

        /**
         * Sets the result Uri
         *
         * @param resultUri the Uri of the saved image; the is no need to provide one if the export not Done
         */
        fun setResultUri(resultUri: Uri?) {
            // A null Uri is ignored, so an existing extra stays in place. This builder cannot
            // clear it.
            if (resultUri != null) {
                result.resultUri = (resultUri)
            }
        }

        /**
         * Sets the list of the applied settings
         *
         * @param value the State list
         */
        fun setSettingsList(value: SettingsList) {
            result.writeSettingsList(value)
        }

        /**
         * Sets the source Uri
         *
         * @param sourceUri the source Uri given to the editor; the is no need to provide one if the export not Done
         */
        fun setSourceUri(sourceUri: Uri?) {
            if (sourceUri != null) {
                result.sourceUri = (sourceUri)
            }
        }

        /**
         * The Intent that carries the result, for setResult or a broadcast.
         */
        fun toIntent(): Intent = intent

        /**
         * The result as written so far.
         */
        fun build(): EditorResult = result
    }

    /**
     * Thrown if the intent is not marked as an EditorResult.
     */
    class MissingResultException : RuntimeException("This intent is not an EditorSDKResult.")

    /**
     * Names of the result extras in the intent
     */
    object ExtraNames {
        /**
         * These public names equal the ResultKey constant names, so code outside this class can
         * read the extras directly. Renaming a constant changes these keys.
         */
        @JvmField
        val settingsListName = ResultKey.SETTINGS_LIST.name

        @JvmField
        val sourceUriName = ResultKey.SOURCE_URI.name

        @JvmField
        val resultUriName = ResultKey.RESULT_URI.name
    }

    /**
     * This enum holds all known keys of the intent extra values of the EditorActivity.<br></br>
     * It's important to not change the assigned names of this enum instance!!!<br></br>
     */
    private enum class ResultKey {
        RESULT_STATUS,
        SETTINGS_LIST,
        SOURCE_URI,
        RESULT_URI,
        PRODUCT;

        val id: String

        /**
         * Every constant uses this constructor, so each id equals its name, and that name is the
         * extra key in the intent.
         */
        constructor() {
            id = name
        }

        /**
         * Set the id custom, the name is the default id
         *
         * @param id the new id, or null to use the name
         */
        constructor(id: String?) {
            this.id = id ?: name
        }
    }

    companion object
}
