/*
 * Drives the interstitial and native ad managers inside Robolectric and checks how many ads each
 * one keeps, when a new request is made and when showing uses one up. The tests do not wait for
 * real time to pass: they reach the managers' private state by reflection, moving an ad's load
 * time back or rewinding the time of the last request. Both managers come from getInstance, and
 * tearDown runs GameDriver.cleanUp after every test.
 */
package com.dravorio.masterblock.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravorio.masterblock.GameDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** When the ad managers request, keep and show ads. */
@RunWith(RobolectricTestRunner.class)
public class AdManagersTest
{
	/**
	 * 1,800,000 ms, the age the first test uses as the point where a kept interstitial stops
	 * counting.
	 */
	private static final long HALF_HOUR = 30 * 60 * 1000;
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception
	{
		GameDriver.cleanUp();
	}

	@SuppressWarnings("unchecked")
	private static List<CachedInterstitial> interstitials() throws Exception
	{
		// Reads the manager's private "ads" list by name, so the cast is unchecked; the test
		// changes entries of this list in place.
		return (List<CachedInterstitial>) GameDriver.field(InterstitialManager.getInstance(), "ads");
	}

	@Test
	public void interstitialsAreKeptTwoAtATimeForHalfAnHourAndShownOnce() throws Exception
	{
		InterstitialManager manager = InterstitialManager.getInstance();
		// The app loads two at its start, and no more are requested while two are kept
		assertEquals(2, manager.availableCount());
		manager.loadAd(context);
		assertEquals(2, manager.availableCount());

		CachedInterstitial first = interstitials().get(0);
		// Sixty seconds short of half an hour old, so the ad still counts.
		first.setLoadTime(System.currentTimeMillis() - HALF_HOUR + 60 * 1000);
		assertEquals(2, manager.availableCount());
		// One millisecond past half an hour, so only the other ad counts.
		first.setLoadTime(System.currentTimeMillis() - HALF_HOUR - 1);
		assertEquals(1, manager.availableCount());

		// Refills to two, then marking the first as shown takes it out of the count again.
		manager.loadAd(context);
		interstitials().get(0).setShown(true);
		assertEquals(1, manager.availableCount());

		// Showing uses up the one ad that is neither too old nor shown.
		manager.showAd(context, 1, Analytics.placementGameIn);
		assertEquals(0, manager.availableCount());

		manager.loadAd(context);
		// With no active network the device looks offline, so the next showAd must leave the
		// reloaded ad in place.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		manager.showAd(context, 1, Analytics.placementGameIn);
		assertEquals("nothing is shown without a network", 1, manager.availableCount());
	}

	@Test
	public void nativeAdsAreRequestedOnlyWithASocialAppAndSixSecondsApart() throws Exception
	{
		NativeAdManager manager = NativeAdManager.getInstance();
		// No social app is installed yet, so this request adds nothing.
		manager.loadAd(context);
		assertEquals(0, manager.availableCount());

		GameDriver.installSocialApp(context);
		manager.loadAd(context);
		assertEquals(1, manager.availableCount());
		// Called again at once, so the six-second spacing keeps the count at one.
		manager.loadAd(context);
		assertEquals(1, manager.availableCount());

		// lastRequestTime is static, hence the null target of set.
		Field lastRequest = NativeAdManager.class.getDeclaredField("lastRequestTime");
		lastRequest.setAccessible(true);
		// 6001 ms before the first ad loaded is just over six seconds, so the next loadAd passes
		// the spacing check.
		lastRequest.set(null, NativeAdManager.ads.get(0).getLoadTime() - 6001);
		manager.loadAd(context);
		assertEquals(2, manager.availableCount());
		lastRequest.set(null, NativeAdManager.ads.get(0).getLoadTime() - 6001);
		manager.loadAd(context);
		assertEquals("no request while two are kept", 2, manager.availableCount());

		// Showing binds the ad layout into the container and uses the ad up
		RelativeLayout container = new RelativeLayout(context);
		manager.showAd(context, container, 0, "");
		assertEquals(View.VISIBLE, container.getVisibility());
		assertTrue(container.getChildAt(0) instanceof LinearLayout);
		// The shown ad is taken out, so two kept ads become one.
		assertEquals(1, manager.availableCount());
	}
}
