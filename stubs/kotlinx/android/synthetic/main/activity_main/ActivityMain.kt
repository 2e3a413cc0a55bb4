// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin makes from
// activity_main.xml: that plugin does not load in kotlin-maven-plugin. Each finds its view by id,
// typed as in the layout.
package kotlinx.android.synthetic.main.activity_main

import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.youtube.timer.R
import com.qualedex.youtube.timer.MainActivity
import com.qualedex.youtube.timer.view.TimePickerView

/**
 * Each read looks the view up by id again, whereas the plugin's own properties cache each view per
 * activity.
 */
val MainActivity.timer get() = findViewById<TimePickerView>(R.id.timer)
val MainActivity.fab_start get() = findViewById<FloatingActionButton>(R.id.fab_start)
val MainActivity.fab_extend get() = findViewById<FloatingActionButton>(R.id.fab_extend)
val MainActivity.fab_player get() = findViewById<FloatingActionButton>(R.id.fab_player)
val MainActivity.fl_settings get() = findViewById<FrameLayout>(R.id.fl_settings)
val MainActivity.bt_remove_ads get() = findViewById<Button?>(R.id.bt_remove_ads)
