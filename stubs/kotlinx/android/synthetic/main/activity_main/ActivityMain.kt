// Stand-in for the view properties that the Kotlin Android Extensions compiler plugin makes from
// activity_main.xml: that plugin does not load in kotlin-maven-plugin. Each reads its view through
// MainActivity.findCachedView, typed as in the layout.
package kotlinx.android.synthetic.main.activity_main

import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualedex.youtube.timer.R
import com.qualedex.youtube.timer.MainActivity
import com.qualedex.youtube.timer.view.TimePickerView

val MainActivity.timer get() = findCachedView(R.id.timer) as TimePickerView
val MainActivity.fab_start get() = findCachedView(R.id.fab_start) as FloatingActionButton
val MainActivity.fab_extend get() = findCachedView(R.id.fab_extend) as FloatingActionButton
val MainActivity.fab_player get() = findCachedView(R.id.fab_player) as FloatingActionButton
val MainActivity.fl_settings get() = findCachedView(R.id.fl_settings) as FrameLayout
val MainActivity.bt_remove_ads get() = findCachedView(R.id.bt_remove_ads) as Button?
