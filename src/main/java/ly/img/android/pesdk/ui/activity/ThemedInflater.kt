package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.view.LayoutInflater
import androidx.annotation.AttrRes

/**
 * The inflater for the views of a widget styled by the theme attribute [defStyleAttr]; see
 * [ActivityUtils.createInflater].
 */
fun Context.themedLayoutInflater(@AttrRes defStyleAttr: Int): LayoutInflater =
    ActivityUtils.createInflater(this, defStyleAttr)
