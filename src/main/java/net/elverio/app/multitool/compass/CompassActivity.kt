/*
 * Shows the compass screen and drives the compass view from the sensor's azimuth stream while the
 * screen is in the foreground. onResume starts the sensor and subscribes, and onPause undoes both,
 * so readings arrive only between them.
 */
package net.elverio.app.multitool.compass

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_compass.*
import net.elverio.app.multitool.R

class CompassActivity : AppCompatActivity() {

    private val compassSensor = CompassSensor(this)
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compass)
    }

    override fun onResume() {
        super.onResume()
        compassSensor.start()
        // Angles are handed to the view on the main thread because animateTo starts a view
        // animator.
        disposables.add(compassSensor.observeAzimuth()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { angle ->
                    compass.animateTo(angle, true)
                })
    }

    override fun onPause() {
        super.onPause()
        disposables.clear()
        compassSensor.stop()
    }
}
