/*
 * Renders the compass view from a real CompassActivity with native graphics and samples pixel
 * colours to check the dial, the label and the needle, then checks the angle that animateTo
 * stores. drawn() takes a fresh snapshot, so it is called again after each change of angle.
 */
package net.elverio.app.multitool.compass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import kotlinx.android.synthetic.main.activity_compass.compass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompassViewTest {

    private val compass = Robolectric.buildActivity(CompassActivity::class.java).setup().get().compass

    private val primary = 0xFF3F51B5.toInt() // AppTheme's colorPrimary
    private val primaryLight = 0xFFC5CAE9.toInt() // AppTheme's colorPrimaryLight

    /** Draws the dial and gives the colour at (x, y), in widths from its centre. */
    private fun drawn(): (Double, Double) -> Int {
        val size = compass.width
        val dial = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        compass.draw(Canvas(dial))
        // Offsets are in view widths with y pointing down: on a 400-pixel view, (0.3, 0.3) reads
        // pixel (320, 320) and (0.0, -0.25) reads (200, 100), above the centre.
        return { x, y -> dial.getPixel(((0.5 + x) * size).toInt(), ((0.5 + y) * size).toInt()) }
    }

    @Test
    fun drawsASquareDialWithLabelsAndATwoColourNeedle() {
        assertEquals(compass.width, compass.height)
        var colourAt = drawn()
        assertEquals(primaryLight, colourAt(0.3, 0.3))
        assertEquals(Color.RED, colourAt(0.0, -0.25))
        assertEquals(primary, colourAt(0.0, 0.25))
        // The E label lies right of the centre, 0.3 to 0.42 widths out.
        assertTrue((30..42).any { x -> (-5..5).any { y -> colourAt(x / 100.0, y / 100.0) == primary } })

        // With false the next draw already shows 90: the red half now lies right of the centre.
        compass.animateTo(90f, false)
        colourAt = drawn()
        assertEquals(Color.RED, colourAt(0.25, 0.0))
        assertEquals(primary, colourAt(-0.25, 0.0))
    }

    @Test
    fun animationTakesTheShorterWayAndTheStoredAngleWraps() {
        // Sets from at once, then animates to to, and idles the main looper so the animation ends
        // before the angle is read.
        fun animate(from: Float, to: Float): Float {
            compass.animateTo(from, false)
            compass.animateTo(to, true)
            shadowOf(Looper.getMainLooper()).idle()
            return compass.angle
        }
        // From 10 to 350 the shorter way is down by 20, ending at -10; from 100 to -90 it is up by
        // 170, ending at 270.
        assertEquals(-10f, animate(10f, 350f), 0.01f)
        assertEquals(270f, animate(100f, -90f), 0.01f)
        // The arc from 350 ends at 370, which is stored as 10.
        assertEquals(10f, animate(350f, 10f), 0.01f)
    }
}
