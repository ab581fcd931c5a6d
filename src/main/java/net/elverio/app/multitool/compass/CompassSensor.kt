/*
 * Turns rotation-vector sensor events into a stream of compass headings in degrees.
 * onSensorChanged converts each event to an azimuth in radians and pushes it into a subject.
 * observeAzimuth builds a debounced, smoothed, degree-converted view of that subject. Events flow
 * only between start and stop.
 */
package net.elverio.app.multitool.compass

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class CompassSensor(private val context: Context) : SensorEventListener {

    private val publisher = PublishSubject.create<Float>()

    private val rotationMatrix = FloatArray(9)
    private val remappedMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    private val sensorManager: SensorManager
        get() = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * Each call builds a new chain with its own filter. Debounce drops a reading if another
     * arrives within 16 ms. The map negates the value and converts radians to degrees, so π/2
     * gives -90, which is normalized to 270.
     */
    fun observeAzimuth(): Observable<Float> {
        return publisher
                .debounce(16, TimeUnit.MILLISECONDS)
                .lift(SmoothingFilter(1))
                .share()
                .map { angle ->
                    normalizeAngle((-angle * 360 / (Math.PI * 2)).toFloat())
                }
    }

    fun start() {
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    companion object {
        private fun normalizeAngle(angle: Float): Float {
            return if (angle < 0) angle + 360 else angle
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor?.type == Sensor.TYPE_ROTATION_VECTOR) {
            // The three arrays are reused across events. getOrientation puts the azimuth in
            // radians into index 0.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Z,
                    SensorManager.AXIS_Y, remappedMatrix)

            SensorManager.getOrientation(remappedMatrix, orientation)
            publisher.onNext(orientation[0])
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
