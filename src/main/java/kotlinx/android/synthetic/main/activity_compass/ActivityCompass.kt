package kotlinx.android.synthetic.main.activity_compass

import android.app.Activity
import net.elverio.app.multitool.R
import net.elverio.app.multitool.compass.CompassView

/**
 * The one view of activity_compass.xml that CompassActivity uses, written by hand in the place of
 * the code that the kotlin-android-extensions plugin generated, which current Kotlin refuses.
 */
val Activity.compass: CompassView
    get() = findViewById(R.id.compass)
