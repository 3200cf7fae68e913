/*
 * Keeps a lazily created singleton pool of loaded interstitial ads. loadAd starts a request while
 * fewer than two ads are cached and adds each ad once it loads. showAd and availableCount first
 * prune entries older than thirty minutes or already shown. showAd then displays the first
 * remaining entry and removes it from the pool.
 */
package com.dravorio.masterblock.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager {
    private List<CachedInterstitial> ads = new ArrayList<>();
    private static InterstitialManager instance = null;

    public static InterstitialManager getInstance() {
        if (instance == null) {
            instance = new InterstitialManager();
        }
        return instance;
    }

    /**
     * Returns a new list of entries loaded within 30 × 60 × 1000 = 1,800,000 ms; Math.abs also
     * keeps entries if the clock moved backwards. A null or empty list is returned unchanged.
     */
    private List<CachedInterstitial> removeExpired(List<CachedInterstitial> list) {
        if (list != null && list.size() > 0) {
            List<CachedInterstitial> result = new ArrayList<>();
            for (CachedInterstitial item : list) {
                long time = System.currentTimeMillis();
                long diff = Math.abs(time - item.getLoadTime());
                if (diff <= 30 * 60 * 1000) {
                    result.add(item);
                }
            }

            return result;
        } else {
            return list;
        }
    }


    /**
     * True only when an active network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns a new list without shown entries; a null or empty list is returned unchanged.
     */
    private List<CachedInterstitial> removeShown(List<CachedInterstitial> list) {
        if (list != null && list.size() > 0) {
            List<CachedInterstitial> result = new ArrayList<>();
            for (CachedInterstitial item : list) {
                if (!item.isShown()) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return list;
        }
    }

    /**
     * Does nothing when offline or when no fresh, unshown ad remains. The placement string becomes
     * the analytics key.
     */
    public void showAd(final Context context, final int index, final String placement) {

        if (!isNetworkAvailable(context)) {
            return;
        }
        ads = removeExpired(ads);
        ads = removeShown(ads);
        if (ads != null && ads.size() > 0 && ads.get(0) != null) {
            InterstitialAd intAd = ads.get(0).getAd();
            intAd.show();
            Analytics.logEvent(context, Analytics.interPlacement,placement, "show");

            // The listener is attached after show; of its callbacks, only leaving the app is
            // logged.
            intAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                    Analytics.logEvent(context, Analytics.interPlacement,placement, "left");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            // The entry is marked and removed so the same ad cannot be shown twice.
            ads.get(0).setShown(true);
            ads.remove(0);
        }
    }

    /**
     * Prunes before counting, so the result covers only fresh, unshown ads.
     */
    public int availableCount() {
        ads = removeExpired(ads);
        ads = removeShown(ads);
        return ads.size();
    }

    public void loadAd(final Context context) {
        // Only ads that have already loaded are counted here, so requests still in flight do not
        // hold back new ones.
        if (ads.size() < 2) {
            final InterstitialAd ad = new InterstitialAd(context);
            ad.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ad != null && ad.isLoaded()) {
                        CachedInterstitial interstitial = new CachedInterstitial();
                        interstitial.setLoadTime(System.currentTimeMillis());
                        interstitial.setShown(false);
                        interstitial.setAd(ad);
                        ads.add(interstitial);
                        // Pruning after each addition also clears entries that expired while
                        // waiting.
                        ads = removeExpired(ads);
                        ads = removeShown(ads);
                    }
                }
            });
            // Create the ad request and load newInterstitial ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
        }
    }
}
