/*
 * These are Robolectric tests of the AdmobAdsClass singleton. With no ad loaded, a show closes at
 * once and starts a load. When a loaded ad is dismissed, BaseActivity.adDisplayCount goes up and a
 * new ad loads. Without a network, nothing loads. The singleton keeps its ads from test to test,
 * so forgetAds clears both first. settle(200) lets loading results reach the main looper.
 */
package com.King.packs

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmobAdsClassTest {
    private val ads = AdmobAdsClass.getInstance()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun forgetAds() {
        ads.mInterstitialAd = null
        ads.mBannerAd = null
    }

    @Test
    fun showWithoutAdClosesAtOnceAndLoadsOne() {
        var closed = 0
        ads.showIntrestrialAds(activity) { closed++ }
        assertEquals(1, closed)
        settle(200)
        assertNotNull(ads.mInterstitialAd)
    }

    @Test
    fun loadedAdShowsAndItsDismissalCountsClosesAndLoadsTheNext() {
        ads.loadIntrestrialAds(activity)
        settle(200)
        val shown = ads.mInterstitialAd
        // adDisplayCount is static and earlier tests may have raised it, so the check uses the
        // value read here plus one.
        val count = BaseActivity.adDisplayCount
        var closed = 0
        ads.showIntrestrialAds(activity) { closed++ }
        // The close callback must wait for the dismissal rather than run when the ad is shown.
        assertEquals(0, closed)
        settle(200)
        assertEquals(1, closed)
        assertEquals(count + 1, BaseActivity.adDisplayCount)
        assertTrue(ads.mInterstitialAd !== shown)
    }

    @Test
    fun aShownAdIsNotShownAgainWhenNoNextOneLoads() {
        ads.loadIntrestrialAds(activity)
        settle(200)
        ads.showIntrestrialAds(activity) {}
        // Clearing the active network before the reload keeps a new ad from arriving. The second
        // show then finds nothing and closes at once instead of showing the dismissed ad again.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        settle(200)
        var closed = 0
        ads.showIntrestrialAds(activity) { closed++ }
        assertEquals(1, closed)
    }

    @Test
    fun loadWithEventFiresItAndBannerLoads() {
        var loaded = false
        ads.loadIntrestrialAds(activity) { loaded = true }
        ads.loadBanner(activity)
        settle(200)
        assertTrue(loaded)
        assertNotNull(ads.getBanner())
    }

    @Test
    fun withoutNetworkNothingLoads() {
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        var loaded = false
        ads.loadIntrestrialAds(activity) { loaded = true }
        ads.loadIntrestrialAds(activity)
        ads.loadBanner(activity)
        settle(200)
        assertFalse(loaded)
        assertNull(ads.mInterstitialAd)
        assertNull(ads.getBanner())
    }
}
