package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.views.abstracts.AbstractView

class SquareContainer @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : AbstractView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The larger of the two raw measure specs is passed as both width and height.
        val s = Math.max(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(s, s)
    }

}
