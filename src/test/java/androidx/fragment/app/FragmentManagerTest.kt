package androidx.fragment.app

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentManagerTest {

    class LabelFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply { text = "label" }
    }

    @Test
    fun addHideShowRemove() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = 42 }
        activity.setContentView(container)
        val fm = activity.supportFragmentManager
        val fragment = LabelFragment()

        fm.beginTransaction().add(42, fragment, "label").commit()
        assertNull(fm.findFragmentByTag("label"))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(fragment, fm.findFragmentByTag("label"))
        assertSame(fragment.view, container.getChildAt(0))
        assertEquals(Lifecycle.State.RESUMED, fragment.lifecycle.currentState)
        val job = fragment.lifecycleScope.launch { awaitCancellation() }

        fm.beginTransaction().hide(fragment).commitNow()
        assertEquals(View.GONE, fragment.view!!.visibility)
        fm.beginTransaction().show(fragment).commitNow()
        assertEquals(View.VISIBLE, fragment.view!!.visibility)

        fm.beginTransaction().remove(fragment).commitNow()
        assertEquals(0, container.childCount)
        assertTrue(fm.fragments.isEmpty())
        assertEquals(Lifecycle.State.DESTROYED, fragment.lifecycle.currentState)
        assertTrue(job.isCancelled)
    }
}
