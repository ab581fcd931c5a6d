/*
 * Checks that ToolsActivity lists its tools in a RecyclerView and that tapping a row starts the
 * matching activity, or nothing at all.
 */
package net.elverio.app.multitool.tools

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import net.elverio.app.multitool.R
import net.elverio.app.multitool.compass.CompassActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsActivityTest {

    private val activity = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
    private val list = activity.findViewById<RecyclerView>(R.id.list)

    @Test
    fun listShowsOneRowPerTool() {
        // Counts the rows laid out by setup(); each row is expected to be a TextView holding the
        // tool's label.
        assertEquals(1, list.childCount)
        assertEquals("Compass", (list.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun tappingCompassRowStartsCompassActivity() {
        list.getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each started activity is
        // read once.
        assertEquals(CompassActivity::class.java.name,
                shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolWithoutBranchStartsNothing() {
        (list.adapter as ToolsAdapter).onToolClickListener!!(Tool("ruler", R.string.compass))
        // The listener above was called directly with a tool whose id is "ruler" and which reuses
        // the compass label; !! fails if no listener is set.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
