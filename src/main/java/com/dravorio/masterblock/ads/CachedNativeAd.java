/*
 * Wraps a loaded native ad with its load time in epoch milliseconds and a shown flag.
 * NativeAdManager reads these when counting fresh and unshown ads.
 */
package com.dravorio.masterblock.ads;

import com.facebook.ads.NativeAd;

public class CachedNativeAd {
    private NativeAd ad;
    private Long loadTime;
    private boolean shown;

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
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
