/*
 * Measures its content as a square by passing one measure spec, chosen by mode and size, as both
 * the width and height to the base measurement.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import ly.img.android.pesdk.backend.views.abstracts.AbstractView

class SquareContainer @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure spec with the smaller bounded size is passed as both width and height.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // An UNSPECIFIED dimension is not chosen when the other one is bounded: width AT_MOST 400
        // with height UNSPECIFIED passes the 400 width spec for both.
        val s = when {
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED -> widthMeasureSpec
            MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED -> heightMeasureSpec
            widthSize <= heightSize -> widthMeasureSpec
            else -> heightMeasureSpec
        }
        super.onMeasure(s, s)
    }

}
