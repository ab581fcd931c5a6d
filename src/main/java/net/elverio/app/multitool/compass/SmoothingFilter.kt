/*
 * Smooths a stream of angles in radians by averaging the last windowSize values, with wrap-around
 * at 2π. The window lives on the filter instance, so every observer created by apply feeds and
 * reads the same samples.
 */
package net.elverio.app.multitool.compass

import io.reactivex.ObservableOperator
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.math.abs
import kotlin.math.min

class SmoothingFilter(private val windowSize: Int) : ObservableOperator<Float, Float> {

    private var sampleCount = 0
    private var writeIndex = 0
    private val samples = mutableListOf<Float>()

    override fun apply(observer: Observer<in Float>): Observer<in Float> {
        return object: Observer<Float> {
            override fun onNext(t: Float) {
                observer.onNext(smooth(t))
            }

            override fun onComplete() {
                observer.onComplete()
            }

            override fun onError(e: Throwable) {
                observer.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
                observer.onSubscribe(d)
            }
        }
    }

    private fun smooth(value: Float): Float {
        // samples works as a ring buffer. It grows until it reaches windowSize, then overwrites at
        // writeIndex.
        if (samples.size > writeIndex)  {
            samples[writeIndex] = value
        } else  {
            samples.add(value)
        }
        sampleCount = min(sampleCount + 1, windowSize)
        writeIndex = (writeIndex + 1) % windowSize

        val usedSamples = samples.subList(0, sampleCount)

        val min = usedSamples.min() ?: return 0f
        // Each sample is measured from the minimum and pulled back by 2π when it is more than π
        // away. So 3.0 and -3.0 average to about -3.14, not 0.
        return usedSamples.map { next ->
            var difference = next - min
            if (abs(Math.PI * 2 - difference) < difference) {
                difference = (difference - Math.PI * 2).toFloat()
            }
            difference
        }.sum() / sampleCount +min
    }
}
