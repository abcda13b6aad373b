/*
 * Keeps one process-wide helper that loads a banner view and an interstitial ad, each only when
 * the device reports a connected network. A successful interstitial load stores the ad in a shared
 * field. showIntrestrialAds then shows it on the given context, or, when nothing is stored,
 * notifies the caller straight away. Either way the next load is requested, so the first load must
 * happen before the first show for an ad to appear. The banner comes from loadBanner and is read
 * back through getBanner, which returns null until loadBanner has run with a connection.
 */
package com.King.packs;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdmobAdsClass {
    private static AdmobAdsClass instance;
    /**
     * The one interstitial ready to show. Either load overload sets it on success and dismissal
     * clears it, so null means there is nothing to show yet.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Replaced on each connected loadBanner call and left null if no call found a network.
     */
    AdView mBannerAd;

    private static synchronized void createInstance() {// statics method , and synchronized -> to make sure that this handler will be single instance
        if (instance == null) {
            instance = new AdmobAdsClass();// this instance is static so at the first time it will be null ,
        }
    }

    // getInstance method that will make sure to make createInstance if the instance is null and return the instance
    public static AdmobAdsClass getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public void loadBanner(final Context context) {
        if (isNetworkAvailable(context)) {
            // A new AdView is built on every call, so a banner a caller got earlier is no longer
            // the one getBanner returns.
            mBannerAd = new AdView(context);
            mBannerAd.setAdSize(AdSize.BANNER);
            mBannerAd.setAdUnitId(context.getString(R.string.bannerAdmob_Id));
            mBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("banner", "se cargo");

                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.e("banner", "fallo" + loadAdError.getMessage());
                    super.onAdFailedToLoad(loadAdError);
                }
            });
            mBannerAd.loadAd(new AdRequest.Builder().build());
        }
    }
    public AdView getBanner(){
        return mBannerAd;
    }

    /**
     * The loaded ad is kept for showIntrestrialAds. Without a connection the callback never
     * fires.
     */
    public void loadIntrestrialAds(final Context context, final admobLoadedEvent loadedEvent) {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (isNetworkAvailable(context)) {
            try {
                InterstitialAd.load(context, context.getString(R.string.interstitialAdmob_Id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The caller is notified on failure as well, so setLoadedEvent means
                        // loading finished, not that an ad is ready; mInterstitialAd keeps
                        // whatever it held before.
                        loadedEvent.setLoadedEvent();
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        loadedEvent.setLoadedEvent();
                        super.onAdLoaded(interstitialAd);
                    }
                });
            } catch (Exception e) {

            }
        }


    }

    /**
     * The same load without a listener, used after a show to fetch the next ad when no caller is
     * waiting.
     */
    public void loadIntrestrialAds(final Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (isNetworkAvailable(context)) {
            try {
                InterstitialAd.load(context, context.getString(R.string.interstitialAdmob_Id), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAd = interstitialAd;

                    }
                });
            } catch (Exception e) {

            }
        }

    }

    public void showIntrestrialAds(final Context context, final admobCloseEvent closeEvent) {
        if (mInterstitialAd != null) {
            // The context is cast to Activity, so passing any other kind of Context throws here.
            mInterstitialAd.show((Activity) context);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // On dismissal the shown ad is dropped, the counter is raised, the caller is
                    // notified and the next ad is requested.
                    mInterstitialAd = null;
                    // This shared static counter on BaseActivity is raised only after an ad was
                    // actually shown and then dismissed.
                    BaseActivity.adDisplayCount++;
                    closeEvent.setAdmobCloseEvent();
                    loadIntrestrialAds(context);
                    super.onAdDismissedFullScreenContent();

                }
            });



        } else {
            // With no stored ad, the caller is told to continue at once and a load is started for
            // the next call.
            closeEvent.setAdmobCloseEvent();
            loadIntrestrialAds(context);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all. Otherwise that network must report
        // itself connected, so a network that exists but is not connected still counts as
        // unavailable.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
