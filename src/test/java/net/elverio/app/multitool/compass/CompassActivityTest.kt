/*
 * Drives CompassActivity in Robolectric with a fake rotation-vector sensor and checks the compass
 * view's angle after each event. Each test builds a fresh activity through setup(), pushes events
 * with turn(), then calls settle() so queued work reaches the main looper before the angle is
 * read.
 */
package net.elverio.app.multitool.compass

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import kotlinx.android.synthetic.main.activity_compass.compass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class CompassActivityTest {

    private val sensorManager = shadowOf(RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * Declared before controller so the sensor is already in the shadow manager when setup()
     * creates and resumes the activity, since Kotlin runs property initializers in order.
     */
    private val rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
            .also { sensorManager.addSensor(it) }
    private val controller = Robolectric.buildActivity(CompassActivity::class.java).setup()

    /** Sends a rotation-vector event for a turn of the device by [degrees] about its z axis. */
    private fun turn(degrees: Double, sensor: Sensor = rotationVector) {
        // The values form a unit quaternion (x, y, z, w) for a turn about z: 90 degrees gives half
        // = π/4 and values (0, 0, 0.707, 0.707).
        val half = Math.toRadians(degrees) / 2
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(System.nanoTime())
                .setValues(floatArrayOf(0f, 0f, sin(half).toFloat(), cos(half).toFloat())).build())
    }

    /** Lets the 16 ms debounce pass and the main thread take what it hands on. */
    private fun settle() {
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private val needle get() = controller.get().compass.angle

    @Test
    fun rotationEventsTurnTheNeedleByTheShortestArc() {
        settle()
        turn(90.0)
        settle()
        // Compared modulo 360, so 90, 450 or -270 all pass.
        assertEquals(0.0, Math.IEEEremainder(needle - 90.0, 360.0), 0.01)
        // From 90 to -150 the shorter way is up by 120, to 210.
        turn(-150.0)
        settle()
        assertEquals(210f, needle, 0.01f)
    }

    @Test
    fun otherSensorsAndNullEventsAreIgnored() {
        settle()
        turn(90.0, ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
        // single() also fails unless exactly one listener is registered; the null event must leave
        // the angle at 0.
        sensorManager.listeners.single().onSensorChanged(null)
        settle()
        assertEquals(0f, needle)
    }

    @Test
    fun pauseStopsUpdatesUntilResume() {
        settle()
        controller.pause()
        assertEquals(emptyList<Any>(), sensorManager.listeners)
        turn(90.0)
        settle()
        assertEquals(0f, needle)

        // After resume a listener must be registered again, since the turn below is expected to
        // move the needle.
        controller.resume()
        settle()
        turn(90.0)
        settle()
        assertEquals(0.0, Math.IEEEremainder(needle - 90.0, 360.0), 0.01)
    }
}
