/*
 * Chooses which ad network shows an ad and relays activity lifecycle events to the networks it has
 * created. pickNetwork splits the range 0–99 into per-network percentage shares, turns them into
 * cumulative cut-offs and draws a random number to pick AdMob or LeadBolt; a pick resets the
 * shared fallback index. When a fallback is needed, showNextFallbackNetwork advances that index
 * through numbered slots and shows the next enabled network inside a view found under the title
 * bar. All state is static, so every caller shares the same networks, shares, cut-offs and index.
 */
package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;

import java.util.Random;

/**
 * Serves as the fallback target handed to each chosen network; it has no instance fields, so the
 * static state below is what ties the calls together.
 */
public final class AdManager implements AdFallback {
	/**
	 * Compile-time switches: debugFlag turns on the LeadBolt share and fallback slot 5, and
	 * enabledFlag turns on random picking and sets the starting value of adsDisabled.
	 */
	private static final boolean debugFlag = false;
	private static final boolean enabledFlag = true;

	/**
	 * Network instances are created lazily and kept for the process; a null field means that
	 * network has not been created, and the dispatch methods skip it.
	 */
	private static AdMobNetwork adMobNetwork;
	private static NoOpNetworkOne noOpNetworkOne;
	private static NoOpNetworkTwo noOpNetworkTwo;
	private static NoOpNetworkThree noOpNetworkThree;
	private static NoOpNetworkFour noOpNetworkFour;
	private static NoOpNetworkFive noOpNetworkFive;
	private static LeadBoltAdapter leadBoltNetwork;
	private static AdNetworkAdapterTwo adNetworkAdapterTwo;
	private static AdNetworkAdapterThree adNetworkAdapterThree;
	private static AdNetworkAdapterFour adNetworkAdapterFour;
	private static AdNetworkAdapterFive adNetworkAdapterFive;
	private static AdNetworkAdapterSix adNetworkAdapterSix;
	private static AdNetworkAdapterSeven adNetworkAdapterSeven;
	private static AdNetworkAdapterEight adNetworkAdapterEight;
	private static AdNetworkAdapterNine adNetworkAdapterNine;

	/*package*/ static void dispatchCreate(Activity activity) {
		if (AdManager.adMobNetwork != null) {
			AdManager.adMobNetwork.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterTwo != null) {
			AdManager.adNetworkAdapterTwo.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterThree != null) {
			AdManager.adNetworkAdapterThree.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterFour != null) {
			AdManager.adNetworkAdapterFour.onCreate(activity);
		}
		if (AdManager.noOpNetworkOne != null) {
			AdManager.noOpNetworkOne.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterFive != null) {
			AdManager.adNetworkAdapterFive.onCreate(activity);
		}
		if (AdManager.leadBoltNetwork != null) {
			AdManager.leadBoltNetwork.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterSix != null) {
			AdManager.adNetworkAdapterSix.onCreate(activity);
		}
		if (AdManager.noOpNetworkFour != null) {
			AdManager.noOpNetworkFour.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterSeven != null) {
			AdManager.adNetworkAdapterSeven.onCreate(activity);
		}
		if (AdManager.noOpNetworkFive != null) {
			AdManager.noOpNetworkFive.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterEight != null) {
			AdManager.adNetworkAdapterEight.onCreate(activity);
		}
		if (AdManager.noOpNetworkThree != null) {
			AdManager.noOpNetworkThree.onCreate(activity);
		}
		if (AdManager.noOpNetworkTwo != null) {
			AdManager.noOpNetworkTwo.onCreate(activity);
		}
		if (AdManager.adNetworkAdapterNine != null) {
			AdManager.adNetworkAdapterNine.onCreate(activity);
		}
	}

	/*package*/ static void resetCutOffs() {
		// The cut-offs are cleared to -1 and marked uninitialized only when ads were disabled, so
		// the next pickNetwork rebuilds them from the percentages; either way ads are enabled
		// afterwards.
		if (AdManager.adsDisabled) {
			AdManager.percentagesInitialized = false;
			AdManager.adMobCutOff = -1;
			AdManager.facebookCutOff = -1;
			AdManager.millennialMediaCutOff = -1;
			AdManager.mobPartnerCutOff = -1;
			AdManager.adZerkCutOff = -1;
			AdManager.javascriptAdCutOff = -1;
			AdManager.leadBoltCutOff = -1;
			AdManager.adIQuityCutOff = -1;
			AdManager.amazonCutOff = -1;
			AdManager.samsungAdHubCutOff = -1;
			AdManager.appLovinCutOff = -1;
			AdManager.startAppCutOff = -1;
			AdManager.airpushCutOff = -1;
			AdManager.airpush360CutOff = -1;
			AdManager.staticAdCutOff = -1;
		}
		AdManager.adsDisabled = false;
	}

	/*package*/ static void dispatchStart(Activity activity) {
		if (AdManager.adMobNetwork != null) {
			AdManager.adMobNetwork.onStart(activity);
		}
		if (AdManager.adNetworkAdapterTwo != null) {
			AdManager.adNetworkAdapterTwo.onStart(activity);
		}
		if (AdManager.adNetworkAdapterThree != null) {
			AdManager.adNetworkAdapterThree.onStart(activity);
		}
		if (AdManager.adNetworkAdapterFour != null) {
			AdManager.adNetworkAdapterFour.onStart(activity);
		}
		if (AdManager.noOpNetworkOne != null) {
			AdManager.noOpNetworkOne.onStart(activity);
		}
		if (AdManager.adNetworkAdapterFive != null) {
			AdManager.adNetworkAdapterFive.onStart(activity);
		}
		if (AdManager.leadBoltNetwork != null) {
			AdManager.leadBoltNetwork.onStart(activity);
		}
		if (AdManager.adNetworkAdapterSix != null) {
			AdManager.adNetworkAdapterSix.onStart(activity);
		}
		if (AdManager.noOpNetworkFour != null) {
			AdManager.noOpNetworkFour.onStart(activity);
		}
		if (AdManager.adNetworkAdapterSeven != null) {
			AdManager.adNetworkAdapterSeven.onStart(activity);
		}
		if (AdManager.noOpNetworkFive != null) {
			AdManager.noOpNetworkFive.onStart(activity);
		}
		if (AdManager.adNetworkAdapterEight != null) {
			AdManager.adNetworkAdapterEight.onStart(activity);
		}
		if (AdManager.noOpNetworkThree != null) {
			AdManager.noOpNetworkThree.onStart(activity);
		}
		if (AdManager.noOpNetworkTwo != null) {
			AdManager.noOpNetworkTwo.onStart(activity);
		}
		if (AdManager.adNetworkAdapterNine != null) {
			AdManager.adNetworkAdapterNine.onStart(activity);
		}
	}

	/*package*/ static void dispatchResume(Activity activity) {
		if (AdManager.adMobNetwork != null) {
			AdManager.adMobNetwork.onResume(activity);
		}
		if (AdManager.adNetworkAdapterTwo != null) {
			AdManager.adNetworkAdapterTwo.onResume(activity);
		}
		if (AdManager.adNetworkAdapterThree != null) {
			AdManager.adNetworkAdapterThree.onResume(activity);
		}
		if (AdManager.adNetworkAdapterFour != null) {
			AdManager.adNetworkAdapterFour.onResume(activity);
		}
		if (AdManager.noOpNetworkOne != null) {
			AdManager.noOpNetworkOne.onResume(activity);
		}
		if (AdManager.adNetworkAdapterFive != null) {
			AdManager.adNetworkAdapterFive.onResume(activity);
		}
		if (AdManager.leadBoltNetwork != null) {
			AdManager.leadBoltNetwork.onResume(activity);
		}
		if (AdManager.adNetworkAdapterSix != null) {
			AdManager.adNetworkAdapterSix.onResume(activity);
		}
		if (AdManager.noOpNetworkFour != null) {
			AdManager.noOpNetworkFour.onResume(activity);
		}
		if (AdManager.adNetworkAdapterSeven != null) {
			AdManager.adNetworkAdapterSeven.onResume(activity);
		}
		if (AdManager.noOpNetworkFive != null) {
			AdManager.noOpNetworkFive.onResume(activity);
		}
		if (AdManager.adNetworkAdapterEight != null) {
			AdManager.adNetworkAdapterEight.onResume(activity);
		}
		if (AdManager.noOpNetworkThree != null) {
			AdManager.noOpNetworkThree.onResume(activity);
		}
		if (AdManager.noOpNetworkTwo != null) {
			AdManager.noOpNetworkTwo.onResume(activity);
		}
		if (AdManager.adNetworkAdapterNine != null) {
			AdManager.adNetworkAdapterNine.onResume(activity);
		}
	}

	/*package*/ static void checkNetworksA() {
		if (AdManager.adMobNetwork != null) {
			final AdMobNetwork foo = adMobNetwork;
		}
		if (AdManager.adNetworkAdapterTwo != null) {
			final AdNetworkAdapterTwo foo = adNetworkAdapterTwo;
		}
		if (AdManager.adNetworkAdapterThree != null) {
			final AdNetworkAdapterThree foo = adNetworkAdapterThree;
		}
		if (AdManager.adNetworkAdapterFour != null) {
			final AdNetworkAdapterFour foo = adNetworkAdapterFour;
		}
		if (AdManager.noOpNetworkOne != null) {
			final NoOpNetworkOne foo = noOpNetworkOne;
		}
		if (AdManager.adNetworkAdapterFive != null) {
			final AdNetworkAdapterFive foo = adNetworkAdapterFive;
		}
		if (AdManager.leadBoltNetwork != null) {
			final LeadBoltAdapter foo = leadBoltNetwork;
		}
		if (AdManager.adNetworkAdapterSix != null) {
			final AdNetworkAdapterSix foo = adNetworkAdapterSix;
		}
		if (AdManager.noOpNetworkFour != null) {
			final NoOpNetworkFour foo = noOpNetworkFour;
		}
		if (AdManager.adNetworkAdapterSeven != null) {
			final AdNetworkAdapterSeven foo = adNetworkAdapterSeven;
		}
		if (AdManager.noOpNetworkFive != null) {
			final NoOpNetworkFive foo = noOpNetworkFive;
		}
		if (AdManager.adNetworkAdapterEight != null) {
			final AdNetworkAdapterEight foo = adNetworkAdapterEight;
		}
		if (AdManager.noOpNetworkThree != null) {
			final NoOpNetworkThree foo = noOpNetworkThree;
		}
		if (AdManager.noOpNetworkTwo != null) {
			final NoOpNetworkTwo foo = noOpNetworkTwo;
		}
		if (AdManager.adNetworkAdapterNine != null) {
			final AdNetworkAdapterNine foo = adNetworkAdapterNine;
		}
	}

	/*package*/ static void checkNetworksB() {
		if (AdManager.adMobNetwork != null) {
			final AdMobNetwork foo = adMobNetwork;
		}
		if (AdManager.adNetworkAdapterTwo != null) {
			final AdNetworkAdapterTwo foo = adNetworkAdapterTwo;
		}
		if (AdManager.adNetworkAdapterThree != null) {
			final AdNetworkAdapterThree foo = adNetworkAdapterThree;
		}
		if (AdManager.adNetworkAdapterFour != null) {
			final AdNetworkAdapterFour foo = adNetworkAdapterFour;
		}
		if (AdManager.noOpNetworkOne != null) {
			final NoOpNetworkOne foo = noOpNetworkOne;
		}
		if (AdManager.adNetworkAdapterFive != null) {
			final AdNetworkAdapterFive foo = adNetworkAdapterFive;
		}
		if (AdManager.leadBoltNetwork != null) {
			final LeadBoltAdapter foo = leadBoltNetwork;
		}
		if (AdManager.adNetworkAdapterSix != null) {
			final AdNetworkAdapterSix foo = adNetworkAdapterSix;
		}
		if (AdManager.noOpNetworkFour != null) {
			final NoOpNetworkFour foo = noOpNetworkFour;
		}
		if (AdManager.adNetworkAdapterSeven != null) {
			final AdNetworkAdapterSeven foo = adNetworkAdapterSeven;
		}
		if (AdManager.noOpNetworkFive != null) {
			final NoOpNetworkFive foo = noOpNetworkFive;
		}
		if (AdManager.adNetworkAdapterEight != null) {
			final AdNetworkAdapterEight foo = adNetworkAdapterEight;
		}
		if (AdManager.noOpNetworkThree != null) {
			final NoOpNetworkThree foo = noOpNetworkThree;
		}
		if (AdManager.noOpNetworkTwo != null) {
			final NoOpNetworkTwo foo = noOpNetworkTwo;
		}
		if (AdManager.adNetworkAdapterNine != null) {
			final AdNetworkAdapterNine foo = adNetworkAdapterNine;
		}
	}

	/*package*/ static void onFinish() {
	}

	/**
	 * Starts as the inverse of enabledFlag, so ads begin enabled while enabledFlag is true;
	 * countActiveNetworks reads it during static initialization, so it must stay declared above
	 * fallbackLimit.
	 */
	private static boolean adsDisabled = !AdManager.enabledFlag;

	/**
	 * Highest fallback slot scanned; countActiveNetworks gives 1 with the current flags, so this
	 * is max(1, 9) = 9, which covers slots 1 and 5.
	 */
	private static final int fallbackLimit = Math.max(countActiveNetworks(), 9);
    /**
     * Last fallback slot tried; 0 means none has been tried since the last reset or pick, and the
     * next scan starts from the slot after it.
     */
    private static int currentFallbackIndex;

	/**
	 * Share of the 0–99 range for each network; -1 means unassigned, which keeps the enabled total
	 * away from 100 and triggers an even split in pickNetwork.
	 */
	private static int adMobPercentage = -1;
	private static int facebookPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptAdPercentage = -1;
	private static int staticAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;

	/**
	 * Cumulative upper bounds: a draw picks the first enabled network, in AdMob then LeadBolt
	 * order, whose cut-off is above it; -1 means not computed.
	 */
	private static int adMobCutOff = -1;
	private static int facebookCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptAdCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticAdCutOff = -1;
	/**
	 * False makes pickNetwork rebuild the cut-offs from the current percentages; resetCutOffs sets
	 * it back to false.
	 */
	private static boolean percentagesInitialized = false;

	/**
	 * Counts enabled networks: one for AdMob while ads are not disabled and one for LeadBolt when
	 * debugFlag is set, which gives 1 with the current flags.
	 */
	private static int countActiveNetworks() {
		int count = 0;
		if (AdManager.adsDisabled == false) {
			count += 1;
		}
		if (AdManager.debugFlag) {
			count += 1;
		}
		return count;
	}

	/**
	 * Creates AdMob on first use and keeps it in the static field, which is what lets the dispatch
	 * methods reach it.
	 */
	private static AdNetwork getAdMobNetwork() {
		if (AdManager.adMobNetwork == null) {
			AdManager.adMobNetwork = new AdMobNetwork();
		}
		return AdManager.adMobNetwork;
	}

	/**
	 * Same lazy creation and storage for LeadBolt.
	 */
	private static AdNetwork getLeadBoltNetwork() {
		if (AdManager.leadBoltNetwork == null) {
			AdManager.leadBoltNetwork = new LeadBoltAdapter();
		}
		return AdManager.leadBoltNetwork;
	}

	@Override
	public final void resetFallbackIndex() {
		// status message, built but not output
		final String message = "resetting mCurrentFallbackIndex from " + AdManager.currentFallbackIndex + " to 0";
		// Zero makes the next showNextFallbackNetwork begin its scan at slot 1.
		AdManager.currentFallbackIndex = 0;
	}

	@Override
	public final void showNextFallbackNetwork(Activity activity, View titleBar) {
		// Without a title bar there is nowhere to place the ad, so the call returns before the
		// index is touched.
		if (titleBar == null) {
			return;
		}

		AdNetwork adNetwork = null;

		// status messages, built but not output
		String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + AdManager.currentFallbackIndex;
		message = "getNextFallbackNetwork starting from: " + (AdManager.currentFallbackIndex + 1);

		// The pre-increment advances the shared index on every call, even when no slot matches.
		// Example: index 0 gives i = 1 and AdMob; the next call starts at 2, finds no enabled slot
		// through 9 with debugFlag off and leaves the index at 2, so later calls move past 9 and
		// choose nothing until the index is reset.
		for (int i = ++AdManager.currentFallbackIndex; i <= AdManager.fallbackLimit; i++) {
			// Slot 1 is AdMob and slot 5 is LeadBolt; a match stores its slot so the next call
			// resumes after it.
			if (!AdManager.adsDisabled && (i == 1)) {
				AdManager.currentFallbackIndex = i;
				adNetwork = getAdMobNetwork();
				message = "chose AdMob, index: " + i;
				break;
			} else if (AdManager.debugFlag && (i == 5)) {
				AdManager.currentFallbackIndex = i;
				adNetwork = getLeadBoltNetwork();
				message = "chose LeadBolt, index: " + i;
				break;
			}
		}

		// Links the chosen network back to this manager as its fallback and clears its
		// fallbackRequested flag before it is shown.
		if (adNetwork != null) {
			adNetwork.fallback = this;
			adNetwork.fallbackRequested = false;
		}

		View adView = null;
		if (adNetwork != null) {
			// The network's own view id is looked up under the title bar; if no such view exists
			// nothing is shown, though the index has still advanced.
			adView = ViewFinder.findView(titleBar, adNetwork.getViewId());
			if (adView != null) {
				adNetwork.showInView(activity, adView);
			}
		}
		return;
	}

    /**
     * Returns a randomly chosen enabled network, or null when enabledFlag is off or the draw is
     * not below any enabled cut-off.
     */
    public final AdNetwork pickNetwork() {
		AdNetwork ad = null;
		if (AdManager.enabledFlag) {
			final Random random = new Random();
			// Draw in 0–99, compared against the cumulative cut-offs below.
			final int randomNumber = random.nextInt(100);

			int total = 0;
			if (AdManager.adsDisabled == false) {
				 total += AdManager.adMobPercentage;
			}
			if (AdManager.debugFlag) {
				total += AdManager.leadBoltPercentage;
			}
			// Shares are redistributed whenever the enabled ones do not sum to 100, as with the
			// initial -1 values, and the first enabled network takes the remainder. With AdMob
			// alone, rem = 100 % 1 = 0 and val = 100, so AdMob gets 100; with both enabled, each
			// gets 0 + 50 = 50.
			if ((total != 100) && (countActiveNetworks() > 0)) {
				int rem = 100 % countActiveNetworks();
				int val = (countActiveNetworks() == 1) ? 100 : (100 / countActiveNetworks());
				if (AdManager.adsDisabled == false) {
					AdManager.adMobPercentage = rem + val;
					rem = 0;
				}
				if (AdManager.debugFlag == true) {
					AdManager.leadBoltPercentage = rem + val;
					rem = 0;
				}
			}

			// Turns the shares into running totals: with 50 and 50, adMobCutOff is 50 and
			// leadBoltCutOff is 100; with AdMob alone its cut-off is 100.
			if (AdManager.percentagesInitialized == false) {
				int aggregate = 0;
				if (AdManager.adsDisabled == false) {
					aggregate += AdManager.adMobPercentage;
					AdManager.adMobCutOff = aggregate;
				}
				if (AdManager.debugFlag) {
					aggregate += AdManager.leadBoltPercentage;
					AdManager.leadBoltCutOff = aggregate;
				}

				// status messages, built but not output
				String message = "initAdPercentages mAdMobPercentage: " + AdManager.adMobPercentage;
				message = "initAdPercentages mFacebookPercentage: " + AdManager.facebookPercentage;
				message = "initAdPercentages mMillennialMediaPercentage: " + AdManager.millennialMediaPercentage;
				message = "initAdPercentages mMobPartnerPercentage: " + AdManager.mobPartnerPercentage;
				message = "initAdPercentages mAdZerkPercentage: " + AdManager.adZerkPercentage;
				message = "initAdPercentages mJavascriptAdPercentage: " + AdManager.javascriptAdPercentage;
				message = "initAdPercentages mLeadBoltPercentage: " + AdManager.leadBoltPercentage;
				message = "initAdPercentages mAdIQuityPercentage: " + AdManager.adIQuityPercentage;
				message = "initAdPercentages mAmazonPercentage: " + AdManager.amazonPercentage;
				message = "initAdPercentages mSamsungAdHubPercentage: " + AdManager.samsungAdHubPercentage;
				message = "initAdPercentages mAppLovinPercentage: " + AdManager.appLovinPercentage;
				message = "initAdPercentages mStartAppPercentage: " + AdManager.startAppPercentage;
				message = "initAdPercentages mAirpushPercentage: " + AdManager.airpushPercentage;
				message = "initAdPercentages mAirpush360Percentage: " + AdManager.airpush360Percentage;
				message = "initAdPercentages mStaticAdPercentage: " + AdManager.staticAdPercentage;

				message = "initAdPercentages mAdMobCutOff: " + AdManager.adMobCutOff;
				message = "initAdPercentages mFacebookCutOff: " + AdManager.facebookCutOff;
				message = "initAdPercentages mMillennialMediaCutOff: " + AdManager.millennialMediaCutOff;
				message = "initAdPercentages mMobPartnerCutOff: " + AdManager.mobPartnerCutOff;
				message = "initAdPercentages mAdZerkCutOff: " + AdManager.adZerkCutOff;
				message = "initAdPercentages mJavascriptAdCutOff: " + AdManager.javascriptAdCutOff;
				message = "initAdPercentages mLeadBoltCutOff: " + AdManager.leadBoltCutOff;
				message = "initAdPercentages mAdIQuityCutOff: " + AdManager.adIQuityCutOff;
				message = "initAdPercentages mAmazonCutOff: " + AdManager.amazonCutOff;
				message = "initAdPercentages mSamsungAdHubCutOff: " + AdManager.samsungAdHubCutOff;
				message = "initAdPercentages mAppLovinCutOff: " + AdManager.appLovinCutOff;
				message = "initAdPercentages mStartAppCutOff: " + AdManager.startAppCutOff;
				message = "initAdPercentages mAirpushCutOff: " + AdManager.airpushCutOff;
				message = "initAdPercentages mAirpush360CutOff: " + AdManager.airpush360CutOff;
				message = "initAdPercentages mStaticAdCutOff: " + AdManager.staticAdCutOff;
			}

			// AdMob is tested first, so it owns draws below its cut-off and LeadBolt owns the band
			// from there up to its own. Example: cut-offs 50 and 100 send 37 to AdMob and 73 to
			// LeadBolt; a cut-off of 100 for AdMob alone catches every draw.
			if ((AdManager.adsDisabled == false) && (randomNumber < AdManager.adMobCutOff)) {
				ad = getAdMobNetwork();
			} else if ((AdManager.debugFlag == true) && (randomNumber < AdManager.leadBoltCutOff)) {
				ad = getLeadBoltNetwork();
			}

			// A fresh pick links the network to this manager and resets the fallback index to 0,
			// so a later fallback scan starts again at slot 1.
			if (ad != null) {
				ad.fallback = this;
				ad.fallbackRequested = false;
				AdManager.currentFallbackIndex = 0;
			}
		}
		return ad;
	}
}
