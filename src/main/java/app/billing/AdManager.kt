/*
 * Keeps the banner and interstitial in top-level state that initAds replaces on every call. The
 * pause, resume and height calls read that state, so initAds must run first or the lateinit
 * properties throw.
 */
package app.billing

import android.app.Activity
import android.content.Context

import app.timer.util.TimerUtils

import modules.vendor.android.services.ads.BannerAd
import modules.vendor.android.services.ads.InterstitialAd

/**
 * The banner of the MainActivity being created; initAds makes a fresh one each time.
 */
lateinit var adView: BannerAd

object AdManager {
    lateinit var interstitialAd: InterstitialAd
}

/**
 * Creates the banner and the interstitial, and loads them for non-pro users only.
 */
fun initAds(activity: Activity) {
    adView = BannerAd(activity)
    AdManager.interstitialAd = InterstitialAd(activity)
    // Pro users still get both objects created but not loaded, so later pause and resume calls
    // find an initialised banner.
    if (!TimerUtils.isPro(activity)) {
        adView.load()
        AdManager.interstitialAd.load()
    }
}

/**
 * The banner's height in dp.
 */
fun getAdHeight(context: Context) = BannerAd.HEIGHT_DP

fun pauseAds(activity: Activity) = adView.pause()

fun resumeAds(activity: Activity) = adView.resume()
