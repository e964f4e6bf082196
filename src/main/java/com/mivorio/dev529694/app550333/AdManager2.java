/*
 * Manages a fixed set of ad network adapters held in static fields, and walks through numbered
 * fallback slots when asked for the next network. The lifecycle methods pass pause, resume and
 * destroy to each adapter that has been created, skipping null fields. showNextFallbackNetwork
 * advances a shared index, picks the adapter whose slot number matches, links it back to this
 * manager and shows it in its frame inside the ad view. resetFallbackIndex sends the walk back to
 * the start. All state is static, so every instance shares one index and one set of adapters.
 */
package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;

public final class AdManager2 implements AdFallback {

	// Whether the LeadBolt fallback network is enabled.
	private static final boolean leadBoltIndexEnabled = false;

	/**
	 * Turns on slot numbers 2 to 9. When it is off these become -1, except networkIndex7, which
	 * becomes 0.
	 */
	private static final boolean debugEnabled = false;

	/**
	 * Last fallback slot tried, shared by all instances. The search always starts one above it, so
	 * 0 means the next search begins at slot 1.
	 */
	private static int currentFallbackIndex = 0;
	/**
	 * Highest slot number searched. With the flags as shown it is max(0, 9) = 9, and enabling
	 * LeadBolt gives max(1, 9) = 9, so a search always stops at slot 9.
	 */
	private static final int maxFallbackIndex = Math.max((leadBoltIndexEnabled ? 1 : 0), 9);
	
	/**
	 * Created the first time the LeadBolt slot is chosen, then reused for later picks and for the
	 * lifecycle calls.
	 */
	private static LeadBoltAdapter leadBoltAdapter;
	// Fallback index per network
	private static int networkIndex1 = leadBoltIndexEnabled ? 1 : -1;
	/**
	 * A slot number of -1 never equals a searched index, because the search starts at
	 * currentFallbackIndex + 1, which is at least 1.
	 */
	private static int networkIndex2 = debugEnabled ? 2 : -1;
	private static int networkIndex3 = debugEnabled ? 3 : -1;
	private static int networkIndex4 = debugEnabled ? 4 : -1;
	private static int networkIndex5 = debugEnabled ? 5 : -1;
	private static int networkIndex6 = debugEnabled ? 6 : -1;
	private static int networkIndex7 = debugEnabled ? 7 : 0;
	private static int networkIndex8 = debugEnabled ? 8 : -1;
	private static int networkIndex9 = debugEnabled ? 9 : -1;
	// The rest are disabled
	private static int networkIndex10 = -1;
	private static int networkIndex11 = -1;
	private static int networkIndex12 = -1;
	private static int networkIndex13 = -1;
	private static int networkIndex14 = -1;
	private static int networkIndex15 = -1;
	private static int networkIndex16 = -1;
	private static int networkIndex17 = -1;
	private static int networkIndex18 = -1;
	private static int networkIndex19 = -1;
	private static int networkIndex20 = -1;
	private static int networkIndex21 = -1;
	private static int networkIndex22 = -1;
	private static int networkIndex23 = -1;
	private static int networkIndex24 = -1;
	private static int networkIndex25 = -1;
	private static int networkIndex26 = -1;
	private static int networkIndex27 = -1;
	private static int networkIndex28 = -1;
	private static int networkIndex29 = -1;
	private static int networkIndex30 = -1;

	/**
	 * No code in this class assigns these fields, so the null checks in the lifecycle methods skip
	 * them; only leadBoltAdapter is ever set.
	 */
	private static AdMobNetwork admobAdapter;
	private static AdNetworkAdapterTwo adapterTwo;
	private static AdNetworkAdapterThree adapterThree;
	private static AdNetworkAdapterFour adapterFour;
	private static NoOpNetworkOne noOpAdapter;
	private static AdNetworkAdapterFive adapterFive;
	private static AdNetworkAdapterSix adapterSix;
	private static NoOpNetworkFour noOpAdapterFour;
	private static AdNetworkAdapterSeven adapterSeven;
	private static NoOpNetworkFive noOpAdapterFive;
	private static AdNetworkAdapterEight adapterEight;
	private static NoOpNetworkThree noOpAdapterThree;
	private static NoOpNetworkTwo noOpAdapterTwo;
	private static AdNetworkAdapterNine adapterNine;

	private static boolean fallbackEnabled = false;

	/**
	 * The null checks let this run before any adapter exists, and they skip networks that were
	 * never picked.
	 */
	static void pauseAdapters(Activity activity) {
		if (admobAdapter != null) admobAdapter.onPause(activity);
		if (adapterTwo != null) adapterTwo.onPause(activity);
		if (adapterThree != null)  adapterThree.onPause(activity);
		if (adapterFour != null)  adapterFour.onPause(activity);

		if (noOpAdapter != null)  noOpAdapter.onPause(activity);
		if (adapterFive != null)  adapterFive.onPause(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onPause(activity);
		if (adapterSix != null)  adapterSix.onPause(activity);
		if (noOpAdapterFour != null)  noOpAdapterFour.onPause(activity);
		if (adapterSeven != null)  adapterSeven.onPause(activity);
		if (noOpAdapterFive != null)  noOpAdapterFive.onPause(activity);
		if (adapterEight != null)  adapterEight.onPause(activity);
		if (noOpAdapterThree != null)  noOpAdapterThree.onPause(activity);
		if (noOpAdapterTwo != null)  noOpAdapterTwo.onPause(activity);
		if (adapterNine != null)  adapterNine.onPause(activity);
	}

	/**
	 * The fields are not cleared afterwards, so a later resumeAdapters call would still reach
	 * adapters that have been destroyed.
	 */
	static void destroyAdapters(Activity activity) {
		if (admobAdapter != null) admobAdapter.onDestroy(activity);
		if (adapterTwo != null) adapterTwo.onDestroy(activity);
		if (adapterThree != null)  adapterThree.onDestroy(activity);
		if (adapterFour != null)  adapterFour.onDestroy(activity);

		if (noOpAdapter != null)  noOpAdapter.onDestroy(activity);
		if (adapterFive != null)  adapterFive.onDestroy(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onDestroy(activity);
		if (adapterSix != null)  adapterSix.onDestroy(activity);
		if (noOpAdapterFour != null)  noOpAdapterFour.onDestroy(activity);
		if (adapterSeven != null)  adapterSeven.onDestroy(activity);
		if (noOpAdapterFive != null)  noOpAdapterFive.onDestroy(activity);
		if (adapterEight != null)  adapterEight.onDestroy(activity);
		if (noOpAdapterThree != null)  noOpAdapterThree.onDestroy(activity);
		if (noOpAdapterTwo != null)  noOpAdapterTwo.onDestroy(activity);
		if (adapterNine != null)  adapterNine.onDestroy(activity);
	}
	
	/**
	 * This resumes all the active ad adapters. 
	 */
	static void resumeAdapters(Activity activity) {
		if (admobAdapter != null) admobAdapter.onResume(activity);
		if (adapterTwo != null) adapterTwo.onResume(activity);
		if (adapterThree != null)  adapterThree.onResume(activity);
		if (adapterFour != null)  adapterFour.onResume(activity);

		if (noOpAdapter != null)  noOpAdapter.onResume(activity);
		if (adapterFive != null)  adapterFive.onResume(activity);
		if (leadBoltAdapter != null) leadBoltAdapter.onResume(activity);
		if (adapterSix != null)  adapterSix.onResume(activity);
		if (noOpAdapterFour != null)  noOpAdapterFour.onResume(activity);
		if (adapterSeven != null)  adapterSeven.onResume(activity);
		if (noOpAdapterFive != null)  noOpAdapterFive.onResume(activity);
		if (adapterEight != null)  adapterEight.onResume(activity);
		if (noOpAdapterThree != null)  noOpAdapterThree.onResume(activity);
		if (noOpAdapterTwo != null)  noOpAdapterTwo.onResume(activity);
		if (adapterNine != null)  adapterNine.onResume(activity);
	}
	
	/**
	 * Visits each active ad adapter; no adapter currently needs work here.
	 */
	static void refreshAdapters() {
		if (admobAdapter != null) { AdMobNetwork adapter = admobAdapter; }
		if (adapterTwo != null) { AdNetworkAdapterTwo adapter = adapterTwo; }
		if (adapterThree != null) { AdNetworkAdapterThree adapter = adapterThree; }
		if (adapterFour != null) { AdNetworkAdapterFour adapter = adapterFour; }

		if (noOpAdapter != null) { NoOpNetworkOne adapter = noOpAdapter; }
		if (adapterFive != null) { AdNetworkAdapterFive adapter = adapterFive; }
		if (leadBoltAdapter != null) { LeadBoltAdapter adapter = leadBoltAdapter; }
		if (adapterSix != null) { AdNetworkAdapterSix adapter = adapterSix; }
		if (noOpAdapterFour != null) { NoOpNetworkFour adapter = noOpAdapterFour; }
		if (adapterSeven != null) { AdNetworkAdapterSeven adapter = adapterSeven; }
		if (noOpAdapterFive != null) { NoOpNetworkFive adapter = noOpAdapterFive; }
		if (adapterEight != null) { AdNetworkAdapterEight adapter = adapterEight; }
		if (noOpAdapterThree != null) { NoOpNetworkThree adapter = noOpAdapterThree; }
		if (noOpAdapterTwo != null) { NoOpNetworkTwo adapter = noOpAdapterTwo; }
		if (adapterNine != null) { AdNetworkAdapterNine adapter = adapterNine; }
	}

	/**
	 * Visits each active ad adapter; no adapter currently needs work here.
	 */
	static void clearAdapters() {
		if (admobAdapter != null) { AdMobNetwork adapter = admobAdapter; }
		if (adapterTwo != null) { AdNetworkAdapterTwo adapter = adapterTwo; }
		if (adapterThree != null) { AdNetworkAdapterThree adapter = adapterThree; }
		if (adapterFour != null) { AdNetworkAdapterFour adapter = adapterFour; }

		if (noOpAdapter != null) { NoOpNetworkOne adapter = noOpAdapter; }
		if (adapterFive != null) { AdNetworkAdapterFive adapter = adapterFive; }
		if (leadBoltAdapter != null) { LeadBoltAdapter adapter = leadBoltAdapter; }
		if (adapterSix != null) { AdNetworkAdapterSix adapter = adapterSix; }
		if (noOpAdapterFour != null) { NoOpNetworkFour adapter = noOpAdapterFour; }
		if (adapterSeven != null) { AdNetworkAdapterSeven adapter = adapterSeven; }
		if (noOpAdapterFive != null) { NoOpNetworkFive adapter = noOpAdapterFive; }
		if (adapterEight != null) { AdNetworkAdapterEight adapter = adapterEight; }
		if (noOpAdapterThree != null) { NoOpNetworkThree adapter = noOpAdapterThree; }
		if (noOpAdapterTwo != null) { NoOpNetworkTwo adapter = noOpAdapterTwo; }
		if (adapterNine != null) { AdNetworkAdapterNine adapter = adapterNine; }
	}

	static void finishAdapters() {}

	/**
	 * Setting the index back to 0 makes the next showNextFallbackNetwork call search again from
	 * slot 1.
	 */
	@Override
	public void resetFallbackIndex() {
		String resetMsg = "resetting mCurrentFallbackIndex from " + currentFallbackIndex + " to 0";

		// start fallback networks
		currentFallbackIndex = 0;
	}


	/**
	 * Picks the next enabled fallback network after the current fallback index
	 * and shows it in the matching frame of the given ad view.
	 * 
	 * @param activity the activity showing the ad
	 * @param adView the view holding the ad frames
	 */
	@Override
	public void showNextFallbackNetwork(Activity activity, View adView) {
		// A null ad view leaves the index unchanged, so no slot is used up.
		if (adView != null) {
			String indexIs = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
	
			String startFrom = "getNextFallbackNetwork starting from: " + (currentFallbackIndex+1);
	
			String label = null;
			AdNetwork networkAdapter = null;
	
			boolean noNextFound = true;
			// The index moves past the current slot before the search, so each call advances it by
			// at least one even when nothing is found; from 0 the search covers slots 1 to 9 and
			// the index becomes 1.
			int currentIndex = currentFallbackIndex + 1;
			currentFallbackIndex = currentIndex;
	
			// Example with LeadBolt enabled: networkIndex1 is 1, so a call from index 0 matches at
			// slot 1, records 1 and stops. The next call starts at 2, finds no match up to 9 and
			// shows nothing. With the flags as set here, no slot matches at all.
			while (noNextFound && currentIndex <= maxFallbackIndex) {
				if (leadBoltIndexEnabled && currentIndex == networkIndex1) {
					// Records the chosen slot so the next call continues after it.
					currentFallbackIndex = currentIndex;
					label = "LeadBolt";
					if (leadBoltAdapter == null) {
						leadBoltAdapter = new LeadBoltAdapter();
					}
					networkAdapter = leadBoltAdapter;
					noNextFound = false;
					String networkChosen = "chose " + label + ", index: " + currentIndex;
				} 
				currentIndex++;
			}
	
			// Sets this manager as the chosen adapter's fallback and clears its fallbackRequested
			// flag before it is shown.
			if (networkAdapter != null) {
				networkAdapter.fallback = this;
				networkAdapter.fallbackRequested = false;
			}
	
			if (networkAdapter != null) {
				// The frame is looked up inside adView by the adapter's view id. If no frame is
				// found nothing is shown, but the index has still moved.
				View adFrame = ViewFinder.findView(adView, networkAdapter.getViewId());
				if (adFrame != null) {
					networkAdapter.showInView(activity, adFrame);
				}
			}
		}
	}

}
