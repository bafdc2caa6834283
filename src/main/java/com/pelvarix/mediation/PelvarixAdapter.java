/*
 * Bridges the Google Mobile Ads mediation banner and interstitial interfaces to the Pelvarix ad
 * SDK. Each request reads a unit id and an optional zone from the server parameters, converts the
 * mediation request and ad size into Pelvarix types, builds the Pelvarix ad from an Activity, and
 * relays the SDK's listener callbacks to the mediation listener on the UI thread. Each adapter
 * instance holds at most one banner and one interstitial, and destroys the previous one when a new
 * request of that kind arrives. Interstitials are also registered in a static map shared by all
 * instances, so cleanAndRelease() can destroy every live one at once.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdRequest.PelvarixErrorCode;
import com.pelvarix.ads.PelvarixAdSize;
import com.pelvarix.ads.PelvarixBanner;
import com.pelvarix.ads.PelvarixInterstitialAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PelvarixAdapter implements MediationBannerAdapter, MediationInterstitialAdapter {
	private static final String LT = "PELVARIX_ADAPTER";
	private static final String ADAPTER_VERSION = "1.0.0";
	
	/**
	 * Optional server parameter; when it is absent, both request methods fall back to ZONE_DEFAULT
	 * and log a warning.
	 */
	private static final String AD_ZONE = "zone";
	private static final String EXTRA_CATEGORY = "category";
	private static final String EXTRA_TITLE = "title";

	/**
	 * Required server parameter holding the Pelvarix unit id; if it is missing, the request fails
	 * at once with ERROR_CODE_INVALID_REQUEST.
	 */
	private static final String AD_UNIT_KEY = "pubid";
	private static final String ZONE_DEFAULT = "TW";

	/**
	 * Shared by every adapter instance so cleanAndRelease() can destroy all live interstitials at
	 * once; entries are removed on dismiss, onDestroy() or a new request.
	 */
	private static Map<String, PelvarixInterstitialAd> intersitialAdMap = Collections.synchronizedMap(new HashMap<String, PelvarixInterstitialAd>());

	/**
	 * Static, so it reaches interstitials created by every instance. It destroys the SDK objects
	 * and empties the map but leaves each instance's own interstitialAd and intersitialAdKey
	 * fields unchanged.
	 */
	public static void cleanAndRelease() {
		// Iterating a synchronized map's entry set is not itself locked, so the loop holds the
		// map's lock against a put or remove on another thread.
		synchronized (intersitialAdMap) {
			for (Map.Entry<String, PelvarixInterstitialAd> entry : intersitialAdMap.entrySet()) {
				PelvarixInterstitialAd intersitialAd = entry.getValue();
				if (intersitialAd != null) {
					intersitialAd.destroy();
				}
			}
			intersitialAdMap.clear();
		}
	}

	/**
	 * Birthday and keywords are copied only when non-null. The category and title extras are sent
	 * only as a pair: extras with just a category and no title add no publisher data at all.
	 */
	private PelvarixAdRequest getPelvarixAdRequestByMediationAdRequest(MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		PelvarixAdRequest request = new PelvarixAdRequest();
		if (mediationAdRequest.getBirthday() != null) {
			request.setBirthday(mediationAdRequest.getBirthday());
		}
		if (mediationAdRequest.getKeywords() != null) {
			request.setKeywords(mediationAdRequest.getKeywords());
		}
		
		if (customEventExtras != null) {
			String category = customEventExtras.getString(EXTRA_CATEGORY);
			String title = customEventExtras.getString(EXTRA_TITLE);
			
			if ((category != null) && (title != null)) {
				request.addPublisherExtraData(EXTRA_CATEGORY, category);
				request.addPublisherExtraData(EXTRA_TITLE, title);
			}
		}
		return request;
	}

	/**
	 * The fixed library sizes are matched first with equals, so only custom sizes reach the flag
	 * checks below. A null result for LARGE_BANNER makes requestBannerAd fail the request as
	 * invalid.
	 */
	private PelvarixAdSize getPelvarixAdSizeByAdSize(AdSize adSize) {
		if (adSize.equals(AdSize.BANNER)) {
			return PelvarixAdSize.BANNER;
		}
		if (adSize.equals(AdSize.SMART_BANNER)) {
			return PelvarixAdSize.SMART_BANNER;
		}
		if (adSize.equals(AdSize.FULL_BANNER)) {
			return PelvarixAdSize.IAB_BANNER;
		}
		if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
			return PelvarixAdSize.IAB_MRECT;
		}
		if (adSize.equals(AdSize.LEADERBOARD)) {
			return PelvarixAdSize.IAB_LEADERBOARD;
		}
		if (adSize.equals(AdSize.LARGE_BANNER)) {
			Log.e(LT, "Vpon does't support AdSize.LARGE_BANNER(320x100)");
			return null;
		}

		// Custom sizes fall through to here. The -1 height and -2 width values are handed to
		// PelvarixAdSize unchanged for the auto-height and full-width cases.
		boolean isAutoHeight = adSize.isAutoHeight();
		boolean isFullWidth = adSize.isFullWidth();
		if (isAutoHeight && isFullWidth) {

			return PelvarixAdSize.SMART_BANNER;
		} else if (isAutoHeight && !isFullWidth) {

			// Auto height with a fixed width: for example 300 wide gives PelvarixAdSize(300, -1).
			return new PelvarixAdSize(adSize.getWidth(), -1);
		} else if (!isAutoHeight && isFullWidth) {

			// Full width with a fixed height: for example 50 high gives PelvarixAdSize(-2, 50).
			return new PelvarixAdSize(-2, adSize.getHeight());
		} else if (adSize.getHeight() > 0 && adSize.getWidth() > 0) {
			return new PelvarixAdSize(adSize.getWidth(), adSize.getHeight());
		}
		return PelvarixAdSize.SMART_BANNER;
		
	}
	/**
	 * Relays the SDK's failure reason to the mediation listener; only these four codes have a
	 * direct counterpart.
	 */
	private int mapPelvarixErrorCodeToAdMopErrorCode(PelvarixErrorCode pelvarixErrorCode) {
		if (pelvarixErrorCode == PelvarixErrorCode.NO_FILL) {
			return AdRequest.ERROR_CODE_NO_FILL;
		}
		if (pelvarixErrorCode == PelvarixErrorCode.NETWORK_ERROR) {
			return AdRequest.ERROR_CODE_NETWORK_ERROR;
		}
		if (pelvarixErrorCode == PelvarixErrorCode.INTERNAL_ERROR) {
			return AdRequest.ERROR_CODE_INTERNAL_ERROR;
		}
		if (pelvarixErrorCode == PelvarixErrorCode.INVALID_REQUEST) {
			return AdRequest.ERROR_CODE_INVALID_REQUEST;
		}
		// Any other Pelvarix error code, including null, maps to 0.
		return 0;
	}

	/**
	 * Returns null before any banner has been built, after a request that failed validation, and
	 * after onDestroy().
	 */
	@Override
	public View getBannerView() {
		if (pelvarixBanner == null) {
			Log.e(LT, "call getBannerView(), but pelvarixBanner == null");
		}
		return pelvarixBanner;

	}

	/**
	 * The map entry is removed before the ad is destroyed, so a later cleanAndRelease() will not
	 * destroy it a second time.
	 */
	@Override
	public void onDestroy() {
		Log.d(LT, "call onDestroy()");
		if (pelvarixBanner != null) {
			pelvarixBanner.destroy();
			pelvarixBanner = null;
		}
		if (interstitialAd != null) {
			intersitialAdMap.remove(intersitialAdKey);
			interstitialAd.destroy();
			interstitialAd = null;
		}
	}

	/**
	 * Only logs; the Pelvarix banner is neither paused nor resumed here.
	 */
	@Override
	public void onPause() {
		Log.d(LT, "call onPause()");
	}

	@Override
	public void onResume() {
		Log.d(LT, "call onResume()");
	}

	/**
	 * One banner and one interstitial per adapter instance; intersitialAdKey is the key of the
	 * current interstitial's entry in the static map.
	 */
	private PelvarixBanner pelvarixBanner = null;
	private PelvarixInterstitialAd interstitialAd = null;
	private String intersitialAdKey = null;


	/**
	 * Validates the parameters, builds a PelvarixBanner, attaches the relay listener and starts
	 * the load. Validation failures call onAdFailedToLoad synchronously on the caller's thread,
	 * while SDK results arrive through runOnUiThread.
	 */
	@Override
	public void requestBannerAd(final Context context,
			final MediationBannerListener listener, Bundle serverParameters,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Bundle customEventExtras) {
		
		Log.d(LT, "enter requestBannerAd");
		
		// Done before validation, so even a request that then fails leaves no banner behind and
		// getBannerView() returns null.
		if (pelvarixBanner != null) {
			pelvarixBanner.destroy();
			pelvarixBanner = null;
		}

		if (serverParameters.containsKey(AD_UNIT_KEY)) {
			final String bannerId = serverParameters.getString(AD_UNIT_KEY);
			final String zone;
			if (serverParameters.containsKey(AD_ZONE)) {
				zone = serverParameters.getString(AD_ZONE);
			} else {
				Log.w(LT, "Cannot find zone parameter, default is TW");
				zone = ZONE_DEFAULT;
			}

			PelvarixAdRequest pelvarixAdRequest = getPelvarixAdRequestByMediationAdRequest(mediationAdRequest, customEventExtras);

			// Both Pelvarix ad types are built from an Activity, so a plain Context fails the request
			// as invalid.
			if (context instanceof Activity) {

				final Activity activity = (Activity) context;

				PelvarixAdSize vponBannerSize = getPelvarixAdSizeByAdSize(adSize);

				if (vponBannerSize == null) {
					Log.e(LT, "vponBannerSize is null");
					// pelvarixBanner stays null here, since the banner is only built after the
					// size has been mapped.
					listener.onAdFailedToLoad(PelvarixAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
					return;
				}

				pelvarixBanner = new PelvarixBanner(activity, bannerId, vponBannerSize, zone);


				pelvarixBanner
						.setAdListener(new PelvarixAdListener() {
							// One flag per listener, and so per request: whichever of
							// present-screen or leave-application fires first also reports
							// onAdClicked, and later events do not report it again. For example,
							// present then leave gives onAdOpened, onAdClicked, then
							// onAdLeftApplication.
							boolean isSendClick = false;

							@Override
							public void onPelvarixDismissScreen(PelvarixAd arg0) {
								Log.d(LT, "call onPelvarixDismissScreen");
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listener.onAdClosed(PelvarixAdapter.this);
										}
									});
								}
								
							}

							@Override
							public void onPelvarixFailedToReceiveAd(PelvarixAd arg0,final PelvarixErrorCode errorReson) {
								Log.e(LT, "call onPelvarixFailedToReceiveAd");
								// Mapped before posting so the runnable captures only the final
								// int.
								final int admobErrorCode = mapPelvarixErrorCodeToAdMopErrorCode(errorReson);
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listener.onAdFailedToLoad(PelvarixAdapter.this, admobErrorCode);
										}
									});
								}
							}

							@Override
							public void onPelvarixLeaveApplication(PelvarixAd arg0) {
								Log.d(LT, "call onPelvarixLeaveApplication");
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listener.onAdLeftApplication(PelvarixAdapter.this);
										}
									});
									
								}
								if (!isSendClick) {
									
									isSendClick = true;
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Log.d(LT, "Call onAdClicked");
												listener.onAdClicked(PelvarixAdapter.this);
											}
										});
									}
								}

							}

							@Override
							public void onPelvarixPresentScreen(PelvarixAd arg0) {
								Log.d(LT, "call onPelvarixPresentScreen");
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listener.onAdOpened(PelvarixAdapter.this);
										}
									});
									
								}
								if (!isSendClick) {
									
									isSendClick = true;
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Log.d(LT, "Call onAdClicked");
												listener.onAdClicked(PelvarixAdapter.this);
											}
										});
									}
								}

							}

							@Override
							public void onPelvarixReceiveAd(PelvarixAd arg0) {
								Log.d(LT, "call onPelvarixReceiveAd");
								if (activity != null) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											listener.onAdLoaded(PelvarixAdapter.this);
										}
									});
								}
								
							}
						});
				// The listener is attached before loading so that callbacks from this load reach
				// it.
				pelvarixBanner.loadAd(pelvarixAdRequest);
			} else {
				Log.e(LT, "context instanceof Activity is false");
				listener.onAdFailedToLoad(PelvarixAdapter.this,
						AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		} else {
			Log.e(LT, "Cannot find bannerId parameter");
			listener.onAdFailedToLoad(PelvarixAdapter.this,
					AdRequest.ERROR_CODE_INVALID_REQUEST);
		}

	}

	/**
	 * Same validation and relay as the banner path, but the ad gets a fresh map key and is
	 * registered before loading so cleanAndRelease() can reach it while it is still loading.
	 */
	@Override
	public void requestInterstitialAd(final Context context, final MediationInterstitialListener listener, Bundle serverParameters, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		Log.d(LT, "enter requestInterstitialAd");
		// The old interstitial is destroyed here and its map entry removed under the old key.
		if (interstitialAd != null) {
			intersitialAdMap.remove(intersitialAdKey);
			interstitialAd.destroy();
			interstitialAd = null;
		}

		if (serverParameters.containsKey(AD_UNIT_KEY)) {
			final String bannerId = serverParameters.getString(AD_UNIT_KEY);
			final String zone;
			if (serverParameters.containsKey(AD_ZONE)) {
				zone = serverParameters.getString(AD_ZONE);
			} else {
				Log.w(LT, "Cannot find interstitial zone parameter, set default value TW");
				zone = ZONE_DEFAULT;
			}

			PelvarixAdRequest pelvarixAdRequest = getPelvarixAdRequestByMediationAdRequest(mediationAdRequest, customEventExtras);
			if (context instanceof Activity) {
				final Activity activity = (Activity) context;
				// A random UUID per request keeps entries from different instances and requests
				// apart in the shared map.
				intersitialAdKey = UUID.randomUUID().toString();
				interstitialAd = new PelvarixInterstitialAd(activity, bannerId, zone);
				intersitialAdMap.put(intersitialAdKey, interstitialAd);
				interstitialAd.setAdListener(new PelvarixAdListener() {
					// In this listener only leave-application reports onAdClicked; present-screen
					// reports onAdOpened alone.
					boolean isSendClick = false;
					@Override
					public void onPelvarixDismissScreen(PelvarixAd arg0) {
						Log.d(LT, "call interstitial onPelvarixDismissScreen");
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdClosed(PelvarixAdapter.this);
								}
							});
						}
						// After a dismissal the adapter holds no interstitial, so a later
						// showInterstitial() only logs, and a new request is needed before another
						// ad can be shown.
						if (interstitialAd != null) {
							intersitialAdMap.remove(intersitialAdKey);
							interstitialAd.destroy();
							interstitialAd = null;
						}
					}

					@Override
					public void onPelvarixFailedToReceiveAd(PelvarixAd arg0,final PelvarixErrorCode errorReason) {
						Log.e(LT, "call interstitial onPelvarixFailedToReceiveAd");
						// Mapped before posting so the runnable captures only the final int.
						final int admobErrorCode = mapPelvarixErrorCodeToAdMopErrorCode(errorReason);
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdFailedToLoad(PelvarixAdapter.this, admobErrorCode);
								}
							});
						}

					}

					@Override
					public void onPelvarixLeaveApplication(PelvarixAd arg0) {
						Log.d(LT, "call interstitial onPelvarixLeaveApplication");
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdLeftApplication(PelvarixAdapter.this);
								}
							});
						}
						if (!isSendClick) {
							
							isSendClick = true;
							if (activity != null) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Log.d(LT, "Call interstitial onAdClicked");
										listener.onAdClicked(PelvarixAdapter.this);
									}
								});
							}
						}
					}

					@Override
					public void onPelvarixPresentScreen(PelvarixAd arg0) {
						Log.d(LT, "call interstitial onPelvarixPresentScreen");
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdOpened(PelvarixAdapter.this);
								}
							});
						}
					}

					@Override
					public void onPelvarixReceiveAd(PelvarixAd arg0) {
						Log.d(LT, "call interstitial onPelvarixReceiveAd");
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									listener.onAdLoaded(PelvarixAdapter.this);
								}
							});
						}
						
					}
				});
				// Loading starts only after the map entry and listener are in place.
				interstitialAd.loadAd(pelvarixAdRequest);

			} else {
				Log.e(LT, "context instanceof Activity is false (interstitial)");
				listener.onAdFailedToLoad(PelvarixAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		} else {
			Log.e(LT, "Cannot find intersitial bannerId parameter");
			listener.onAdFailedToLoad(PelvarixAdapter.this, AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
		

	}

	/**
	 * Shows the ad only when it exists and reports ready; otherwise it logs and returns without
	 * calling any listener method.
	 */
	@Override
	public void showInterstitial() {
		if ((interstitialAd != null) && interstitialAd.isReady()) {
			interstitialAd.show();
		} else {
			if (interstitialAd == null) {
				Log.e(LT, "interstitialAd == null");
			} else if (!interstitialAd.isReady()){
				Log.e(LT, "interstitialAd is not ready, Intersititial ad only be show one time.");
			}
		}

	}

}
