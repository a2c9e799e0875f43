/*
 * Narrows ObviLixEqualWidth to the ultra font with zero padding; each constructor body here runs
 * after the parent's, so its zero padding replaces the 10% set there.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.renmetor.Decoration

open class ObviLixEqualWidthFat : ObviLixEqualWidth {
 companion object {
   @JvmField
   val CREATOR = object : Parcelable.Creator<ObviLixEqualWidthFat> {
     override fun createFromParcel(source: Parcel) = ObviLixEqualWidthFat(source)

     override fun newArray(size: Int) = arrayOfNulls<ObviLixEqualWidthFat>(size)
   }

   const val DEFAULT_IDENTIFIER = "imgly_text_design_equal_width_fat"

   private val DEFAULT_FONTS = listOf("imgly_font_ultra")
 }

 @Suppress("MemberVisibilityCanBePrivate")
 constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
   padding.set(0f, 0f, 0f, 0f)
 }

 constructor(parcel: Parcel) : super(parcel) {
   padding.set(0f, 0f, 0f, 0f)
 }

 constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

 private var effects: Decoration? = null

 /**
  * Returns effects, which starts as null and is not set in this class, so no background comes from
  * the parent's border option.
  */
 override val background: Decoration?
   get() = effects
}
