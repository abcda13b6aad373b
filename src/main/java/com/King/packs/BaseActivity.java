/*
 * An AppCompatActivity base that adds only one static counter, shared across the whole process.
 */
package com.King.packs;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    // Raised by AdmobAdsClass each time an interstitial ad is dismissed.
    public static int adDisplayCount = 0;
}
