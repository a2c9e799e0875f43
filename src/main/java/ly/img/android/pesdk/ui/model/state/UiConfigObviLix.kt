/*
 * Holds the settings behind an ObviLix panel as delegated ImglySettings properties: a quick-option
 * list, a sixteen-entry obviLixList, a fifteen-entry color list and two nullable defaults. The
 * getters fill each default from the first usable list entry and store it, so once read the
 * default no longer follows the list, and an empty list makes them throw. The parcel argument,
 * null by default, is passed to ImglySettings, and CREATOR rebuilds instances from a Parcel
 * through it.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.WeightedSpaceItem as c0_2
import ly.img.android.pesdk.ui.panels.item.h0_2
import ly.img.android.pesdk.ui.panels.item.ToggleImageItem as i0_2
import ly.img.android.pesdk.ui.panels.item.ObviLixItem as j0_2
import ly.img.android.pesdk.ui.panels.item.j_2
import ly.img.android.pesdk.ui.panels.item.IconOptionItem as k0_2
import ly.img.android.pesdk.ui.panels.item.k_2
import ly.img.android.pesdk.ui.panels.item.SwitchItem as q0_2
import ly.img.android.pesdk.ui.panels.item.OptionItem2 as w_2
import ly.img.android.pesdk.ui.panels.item.PanelItem as y_2
import app.datasource.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigObviLix(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Eight items in add order, with c0_2(1) added twice; like every property here, it passes the
     * list class, RevertStrategy.PRIMITIVE, true, an empty name array and five nulls to
     * ImglySettings.d_2.
     */
    val quickOptionList: DataSourceArrayList<y_2> by ImglySettings.d_2(
        DataSourceArrayList<y_2>().apply {
            add(k0_2(5))
            add(k0_2(2))
            add(c0_2(1))
            add(i0_2(0))
            add(q0_2(1, ov.d_2.r, tu.c_2.F))
            add(c0_2(1))
            add(w_2(3, tu.c_2.T, false))
            add(w_2(4, tu.c_2.A, false))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * getDefaultLayoutId reads index 0, so the bu.b_2.S entry supplies the default layout id
     * whenever none is stored yet.
     */
    val obviLixList: DataSourceIdItemList<j0_2> by ImglySettings.d_2(
        DataSourceIdItemList<j0_2>().apply {
            add(j0_2(bu.b_2.S, ov.d_2.a, ImageSource.create(ov.a_2.c)))
            add(j0_2(bu.o_2.N, ov.d_2.n, ImageSource.create(ov.a_2.p)))
            add(j0_2(bu.d_2.W, ov.d_2.c, ImageSource.create(ov.a_2.e)))
            add(j0_2(bu.g_2.O, ov.d_2.f, ImageSource.create(ov.a_2.h)))
            add(j0_2(bu.i_2.O, ov.d_2.h, ImageSource.create(ov.a_2.j)))
            add(j0_2(bu.e_2.X, ov.d_2.d, ImageSource.create(ov.a_2.f)))
            add(j0_2(bu.p_2.S, ov.d_2.o, ImageSource.create(ov.a_2.q)))
            add(j0_2(bu.j_2.U, ov.d_2.i, ImageSource.create(ov.a_2.k)))
            add(j0_2(bu.c_2.X, ov.d_2.b, ImageSource.create(ov.a_2.d)))
            add(j0_2(bu.f_2.e0, ov.d_2.e, ImageSource.create(ov.a_2.g)))
            add(j0_2(bu.h_2.S, ov.d_2.g, ImageSource.create(ov.a_2.i)))
            add(j0_2(bu.q.Y, ov.d_2.p, ImageSource.create(ov.a_2.r)))
            add(j0_2(bu.n_2.c0, ov.d_2.m, ImageSource.create(ov.a_2.o)))
            add(j0_2(bu.k_2.U, ov.d_2.j, ImageSource.create(ov.a_2.l)))
            add(j0_2(bu.l_2.Y, ov.d_2.k, ImageSource.create(ov.a_2.m)))
            add(j0_2(bu.m_2.S, ov.d_2.l, ImageSource.create(ov.a_2.n)))
        },
        DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    /**
     * Private; getColorList exposes it and getDefaultTextColor scans it from the front, so
     * reordering entries can change the derived default color.
     */
    private val colorListValue: DataSourceArrayList<j_2> by ImglySettings.d_2(
        DataSourceArrayList<j_2>().apply {
            add(h0_2(tu.f_2.s, ot.d_2(0xFFFFFFFF.toInt())))
            add(h0_2(tu.f_2.h, ot.d_2(0xFF7D7D7D.toInt())))
            add(h0_2(tu.f_2.e, ot.d_2(0xFF000000.toInt())))
            add(h0_2(tu.f_2.j, ot.d_2(0xFF66CCFF.toInt())))
            add(h0_2(tu.f_2.f, ot.d_2(0xFF6686FF.toInt())))
            add(h0_2(tu.f_2.p, ot.d_2(0xFF8666FF.toInt())))
            add(h0_2(tu.f_2.m, ot.d_2(0xFFBD67E3.toInt())))
            add(h0_2(tu.f_2.n, ot.d_2(0xFFFF65CB.toInt())))
            add(h0_2(tu.f_2.q, ot.d_2(0xFFE75050.toInt())))
            add(h0_2(tu.f_2.l, ot.d_2(0xFFF28855.toInt())))
            add(h0_2(tu.f_2.g, ot.d_2(0xFFFECC66.toInt())))
            add(h0_2(tu.f_2.t, ot.d_2(0xFFFFF763.toInt())))
            add(h0_2(tu.f_2.k, ot.d_2(0xFFCBFF65.toInt())))
            add(h0_2(tu.f_2.i, ot.d_2(0xFF9CEF96.toInt())))
            add(h0_2(tu.f_2.d, ot.d_2(0xFF54FFEA.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    private var defaultTextColorValue: Int? by ImglySettings.d_2(
        null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )
    private var defaultLayoutIdValue: String? by ImglySettings.d_2(
        null, String::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(), null, null, null, null, null
    )

    fun getColorList(): ArrayList<j_2> {
        return colorListValue
    }

    /**
     * Example: with the sixteen default entries, the first call stores and returns the bu.b_2.S
     * entry's id, and a later call returns that same id even if the list was reordered in between.
     */
    fun getDefaultLayoutId(): String {
        return defaultLayoutIdValue ?: run {
            if (obviLixList.size > 0) {
                // Storing the id means later changes to obviLixList no longer change the
                // default once it has been read.
                obviLixList[0]!!.id.also { defaultLayoutIdValue = it }
            } else {
                // Reached only when no id is stored and the list has zero entries; nothing is
                // cached, so every later call checks again.
                throw java.lang.RuntimeException("The UiConfigObviLix.obviLixList is empty, please provide at minimum one item or set UiConfigObviLix.setDefaultLayoutId((String id)")
            }
        }
    }

    fun getDefaultTextColor(): Int {
        return defaultTextColorValue ?: run {
            if (colorListValue.size > 0) {
                // Takes the first entry that is not a k_2; if every entry is one, the last entry is used
                var colorItem: j_2? = null
                // Worked case: for [A, B, C] where A is a k_2 and B is not, colorItem becomes A,
                // then B, and the loop breaks, so B's colorInt is returned and stored while C is
                // never visited.
                for (item in colorListValue) {
                    colorItem = item
                    if (item !is k_2) {
                        break
                    }
                }
                // The non-empty check guarantees at least one loop pass, so colorItem is non-null
                // here.
                colorItem!!.color.colorInt.also { defaultTextColorValue = it }
            } else {
                throw java.lang.RuntimeException("The UiConfigObviLix.textColorList is empty, please provide at minimum one item or set UiConfigObviLix.setDefaultTextColor(int color)")
            }
        }
    }

    override fun b0(): Boolean {
        return false
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigObviLix> {
            override fun createFromParcel(source: Parcel): UiConfigObviLix {
                // Hands the parcel to the primary constructor, which passes it on to
                // ImglySettings.
                return UiConfigObviLix(source)
            }

            override fun newArray(size: Int): Array<UiConfigObviLix?> {
                return arrayOfNulls(size)
            }

        }
    }
}
