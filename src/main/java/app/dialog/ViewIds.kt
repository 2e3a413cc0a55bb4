package app.dialog

import com.qualedex.youtube.timer.R

/**
 * The view ids that the code reads.
 */
object ViewIds {
    const val timer = R.id.timer
    const val fab_start = R.id.fab_start
    const val fab_extend = R.id.fab_extend
    const val fab_player = R.id.fab_player
    const val fl_settings = R.id.fl_settings
    const val bt_remove_ads = R.id.bt_remove_ads
    const val ad_view = R.id.ad_view
    const val minutes_tv = R.id.minutes_tv
    const val minutes_txt_tv = R.id.minutes_txt_tv
    const val toolbar = R.id.toolbar
    const val listView_app = R.id.listView_app
    const val pgBarLayout = R.id.pgBarLayout
    const val iv_icon = R.id.iv_icon
    const val text = R.id.text
}
