package net.elverio.app.multitool.compass

import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import kotlin.math.PI

class SmoothingFilterTest {

    /**
     * fromIterable emits synchronously, so blockingGet returns every smoothed value in order.
     */
    private fun smooth(windowSize: Int, vararg samples: Double): List<Float> =
            Observable.fromIterable(samples.map { it.toFloat() }).lift(SmoothingFilter(windowSize))
                    .toList().blockingGet()

    /** Angles are compared modulo 2π. */
    private fun assertAngle(expected: Double, actual: Float) =
            assertEquals(0.0, Math.IEEEremainder(actual - expected, 2 * PI), 1e-4)

    @Test
    fun averagesAcrossTheSeamAtPi() {
        // π - 0.1, π + 0.1 and π - 0.2 average to π - 0.2 / 3.
        assertAngle(PI - 0.2 / 3, smooth(3, PI - 0.1, -PI + 0.1, PI - 0.2)[2])
    }

    @Test
    fun averagesTheSamplesItHasUntilTheWindowFillsThenSlides() {
        val smoothed = smooth(3, 0.3, 0.6, 0.9, 1.5)
        assertAngle(0.3, smoothed[0])
        assertAngle(0.45, smoothed[1])
        assertAngle(0.6, smoothed[2])
        // Once the window is full it slides: 0.6, 0.9 and 1.5 average to 1.0.
        assertAngle(1.0, smoothed[3])
        // A window of one, as the compass uses, hands each sample on as it is.
        assertEquals(listOf(0.5f, -0.5f), smooth(1, 0.5, -0.5))
    }
}
