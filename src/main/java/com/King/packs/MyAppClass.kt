/*
 * Sets up process-wide services when the app starts: it initializes the Mobile Ads SDK, Fresco and
 * Hawk, keeps an AdmobAdsClass instance, and publishes itself through sInstance so other classes
 * can reach the default SharedPreferences.
 */
package com.King.packs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.preference.PreferenceManager

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.orhanobut.hawk.Hawk

class MyAppClass : Application() {

    lateinit var mAdsSingleton: AdmobAdsClass
    private lateinit var mPrefs : SharedPreferences

    companion object {
        /**
         * Assigned in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException; activity field initializers can use it because
         * Application.onCreate runs before any activity is created.
         */
        lateinit var sInstance: MyAppClass
            private set

    }

    override fun onCreate() {

        super.onCreate()
        sInstance = this
        val mContext: Context = this
        MobileAds.initialize(mContext)
        mAdsSingleton = AdmobAdsClass.getInstance()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        Fresco.initialize(mContext)

        //Init Hawk
        Hawk.init(mContext).build()

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext)

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun getSharedPreferences(): SharedPreferences {
        return mPrefs
    }
}
