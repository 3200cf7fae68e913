/*
 * Pairs a loaded interstitial with its load time in epoch milliseconds and a shown flag.
 * InterstitialManager uses these to drop ads older than thirty minutes or already displayed.
 */
package com.dravorio.masterblock.ads;

import com.google.android.gms.ads.InterstitialAd;

public class CachedInterstitial {
    private InterstitialAd ad;
    private Long loadTime;
    private boolean shown;


    public InterstitialAd getAd() {
        return ad;
    }

    public void setAd(InterstitialAd ad) {
        this.ad = ad;
    }

    public void setLoadTime(Long loadTime) {
        this.loadTime = loadTime;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public Long getLoadTime() {
        return loadTime;
    }

    public boolean isShown() {
        return shown;
    }
}
