/*
 * Base for the app's screens. onCreate inflates the subclass's layout, then calls setupToolbar and
 * then setupPresenter, so both find the views already in place. Two ad helpers are offered: one
 * loads a banner into a given AdView, and the other loads an interstitial that shows itself.
 */
package evtador.appnew.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

abstract class BaseActivity : AppCompatActivity() {

    abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        setupToolbar()
        setupPresenter()
    }

    abstract fun setupToolbar()

    abstract fun setupPresenter()

    fun showAdView(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    fun showForceInterstitialAd(adUnitId: String) {
        val interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = adUnitId
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Showing from the load callback means the ad appears whenever loading finishes,
                // with no further call from the activity.
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }
}
