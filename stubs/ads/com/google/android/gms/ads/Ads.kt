// Stand-in for the Google Mobile Ads SDK, which no registry serves: only what BaseActivity and the
// layout use. Loads complete at once with no network; showing an ad only writes a log line.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("AdView", "banner shown")
    }
}

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener = AdListener()

    fun loadAd(request: AdRequest) = adListener.onAdLoaded()

    fun show() {
        Log.i("InterstitialAd", "interstitial $adUnitId shown")
    }
}
