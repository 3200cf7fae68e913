/*
 * Manages a singleton pool of native ads from the com.facebook.ads library, shared through the
 * static list ads. loadAd passes several throttling checks before requesting an ad: a
 * package-presence check, pool-size limits, a six-second gap between requests, and pauses after
 * rate-limit and no-fill errors. Each loaded ad is prepended to the pool. showAd inflates the ad
 * layout into a given container, fills it from the first pooled entry, registers its views for
 * clicks and removes that entry. availableCount drops only ads the library reports as invalidated.
 */
package com.dravorio.masterblock.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.dravorio.masterblock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdManager {
    /**
     * Public and static, so it lives as long as the process. It starts as a copy-on-write list,
     * but removeInvalid replaces it with an ArrayList whenever it is non-empty.
     */
    public static List<CachedNativeAd> ads = new CopyOnWriteArrayList<>();
    private static NativeAdManager instance = null;
    /**
     * The ad request currently in progress; onAdLoaded caches only an ad matching this reference,
     * so callbacks from a replaced request are ignored.
     */
    NativeAd nativeAd;
    /**
     * Epoch time of the last request; null until the first request, which skips the six-second gap
     * check.
     */
    private static Long lastRequestTime;

    private int poolLimit = 40;

    private Button ctaButton;
    private TextView titleView;

    private TextView sponsoredView;
    private TextView socialContextView;
    private TextView bodyView;
    private AdIconView iconView;
    private LinearLayout adView;
    private MediaView mediaView;

    private long lastShownTime = 0;
    private long lastClickTime = 0;
    /**
     * Cap on ads loaded within thirty minutes, checked by loadAd.
     */
    private int maxValid = 40;
    /**
     * Epoch time of the last no-fill error. Zero makes the difference from the current epoch time
     * far larger than 600,000 ms, so no pause applies at start.
     */
    private long noFillTime = 0;
    /**
     * Epoch time of the last rate-limit error; like noFillTime, zero means no pause at start.
     */
    private long rateLimitTime = 0;

    /**
     * Counts entries loaded less than 1,800,000 ms ago.
     */
    private int countValid(List<CachedNativeAd> list) {
        long time = System.currentTimeMillis();
        int result = 0;
        for (CachedNativeAd item : list) {
            long diff = Math.abs(time - item.getLoadTime());
            if (diff < 30 * 60 * 1000) {
                result++;
            }
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns true as soon as any package in the fixed list is found. A missing package throws
     * NameNotFoundException, which is swallowed before the next name is tried.
     * GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their data.
     */
    public static boolean isSocialAppInstalled(Context context, int index) {
        String[] socialAppPackages = new String[]{
                "com.facebook.katana",
                "com.facebook.orca",
                "com.facebook.lite",
                "com.instagram.android",
                "com.facebook.mlite",
                "com.facebook.Mentions",
                "com.whatsapp",
                "com.whatsapp.wallpaper"
        };
        boolean result = false;
        for (int i = 0; i < socialAppPackages.length; i++) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(socialAppPackages[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    result = true;
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return result;
    }

    /**
     * Returns a new list without entries whose ad reports isAdInvalidated; a null or empty list is
     * returned unchanged.
     */
    private List<CachedNativeAd> removeInvalid(List<CachedNativeAd> list) {
        if (list != null && list.size() > 0) {
            List<CachedNativeAd> result = new ArrayList<>();
            for (CachedNativeAd item : list) {
                if (!item.getAd().isAdInvalidated()) {
                    result.add(item);
                }
            }

            return result;
        } else {
            return list;
        }
    }

    /**
     * Counts entries that are unshown and were loaded less than thirty minutes ago.
     */
    private int countUnshown(List<CachedNativeAd> list) {
        int result = 0;
        for (CachedNativeAd item : list) {
            if (!item.isShown() && Math.abs(System.currentTimeMillis() - item.getLoadTime()) < 30 * 60 * 1000) {
                result++;
            }
        }
        return result;
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Unlike InterstitialManager, this ignores age and shown state and drops only invalidated ads.
     */
    public int availableCount() {
        ads = removeInvalid(ads);
        return ads.size();
    }

    /**
     * Does nothing when offline or when parent is null. Otherwise the container's children are
     * replaced with a freshly inflated ad layout.
     */
    public void showAd(final Context context, RelativeLayout parent, final int index, final String placement) {
        if (!isNetworkAvailable(context)) {
            return;
        }
        if (parent == null) {
            return;
        }
        ads = removeInvalid(ads);
        adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_fb_native, parent, false);
        parent.removeAllViews();
        parent.addView(adView);
        iconView = adView.findViewById(R.id.native_ad_icon);
        titleView = adView.findViewById(R.id.native_ad_title);
        mediaView = adView.findViewById(R.id.native_ad_media_xc);
        socialContextView = adView.findViewById(R.id.native_ad_social_context);
        bodyView = adView.findViewById(R.id.native_ad_body);
        sponsoredView = adView.findViewById(R.id.sponsoredLabel);
        ctaButton = adView.findViewById(R.id.native_ad_call_to_action);
        // The container stays GONE unless a pooled ad fills it, so an empty pool leaves an
        // unfilled layout hidden.
        parent.setVisibility(View.GONE);
        if (ads != null && ads.size() > 0 && ads.get(0).getAd() != null) {

            parent.setVisibility(View.VISIBLE);
            final NativeAd ad = ads.get(0).getAd();
            // Detaches the ad from any views it was registered with before binding it to the new
            // layout.
            ad.unregisterView();
            ads.get(0).setShown(true);
            titleView.setText(ad.getAdvertiserName());
            socialContextView.setText(ad.getAdSocialContext());
            bodyView.setText(ad.getAdBodyText());
            ctaButton.setText(ad.getAdCallToAction());
            sponsoredView.setText(ad.getSponsoredTranslation());
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            ctaButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            NativeAdBase.Image adIcon = ad.getAdIcon();
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
            adChoicesContainer.addView(adChoicesView);
            // Only the icon, media and call-to-action views are passed as clickable; the title and
            // body are not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(iconView);
            clickableViews.add(mediaView);
            clickableViews.add(ctaButton);

            // Tags each view with its component type for the ad library.
            NativeAdBase.NativeComponentTag.tagView(iconView, NativeAdBase.NativeComponentTag.AD_ICON);
            NativeAdBase.NativeComponentTag.tagView(titleView, NativeAdBase.NativeComponentTag.AD_TITLE);
            NativeAdBase.NativeComponentTag.tagView(bodyView, NativeAdBase.NativeComponentTag.AD_BODY);
            NativeAdBase.NativeComponentTag.tagView(socialContextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
            NativeAdBase.NativeComponentTag.tagView(ctaButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

            ad.registerViewForInteraction(parent, mediaView, iconView, clickableViews);

            // Removes the shown entry. Because loadAd prepends, the first entry is the most
            // recently loaded ad.
            ads.remove(0);
        }


    }



    /**
     * Returns early at the first failed check. Any exception is swallowed, so callers never see
     * one.
     */
    public void loadAd(final Context context) {

        try {
            if (!isSocialAppInstalled(context, 0)) {
                return;
            }
            if (countValid(ads) >= maxValid) {
                return;
            }
            // Six or more fresh, unshown ads stop the request.
            if (countUnshown(ads) > 5) {
                return;
            }

            long time = System.currentTimeMillis();
            // For example, with a last request at 10,000 ms and now at 15,000 ms, the gap of 5,000
            // is at most 6,000, so the call returns; at 16,001 ms it goes ahead.
            if (NativeAdManager.lastRequestTime != null && Math.abs(time - NativeAdManager.lastRequestTime) <= 6 * 1000) {
                return;
            }
            // 3,600,000 ms is one hour after a load-too-frequently error.
            if(Math.abs(time - rateLimitTime) <= 3600*1000) {
                return;
            }
            // 600,000 ms is ten minutes after a no-fill error.
            if(Math.abs(time - noFillTime) <= 600 * 1000) {
                return;
            }
            // A request is made only while the pool holds fewer than two entries.
            if (ads.size() < 2) {
                // The timestamp is set before the request, so a failed request still counts toward
                // the six-second gap.
                NativeAdManager.lastRequestTime = System.currentTimeMillis();
                if (nativeAd != null) {

                    nativeAd.unregisterView();
                }
                nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    // A load-too-frequently error starts the one-hour pause and a no-fill the
                    // ten-minute pause checked above.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                            rateLimitTime = System.currentTimeMillis();
                        }
                        if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                            noFillTime = System.currentTimeMillis();
                        }
                        Log.v("NativeAdManager","error" + adError.getErrorMessage() + adError.getErrorCode()) ;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // The identity check ties the callback to the latest request.
                        if (nativeAd != null && nativeAd == ad) {
                            CachedNativeAd cachedNativeAd = new CachedNativeAd();
                            cachedNativeAd.setAd(nativeAd);
                            cachedNativeAd.setLoadTime(System.currentTimeMillis());
                            cachedNativeAd.setShown(false);
                            // Prepending lets showAd take the newest ad first.
                            ads.add(0, cachedNativeAd);
                            ads = removeInvalid(ads);
                            Log.v("NativeAdManager","success") ;
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad click callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                // Request an ad
                nativeAd.loadAd();
            }
        } catch (Exception e) {

        }
    }

}
