package iv

import androidx.annotation.StringRes
import app.context.AppContextHolder

/**
 * The title shown in the top bar while the tool of [id] is the current one.
 */
class TitleData(override val id: String, @StringRes val titleRes: Int) : su.KeyedStore.Keyed {

    fun getTitle(): CharSequence = AppContextHolder.context.getText(titleRes)
}
