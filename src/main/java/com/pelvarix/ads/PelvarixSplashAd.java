/*
 * Wraps a SplashView that shows a splash ad and relays its callbacks to a
 * PelvarixAdSplashListener. The constructor checks for a previously cached ad, which needs both
 * metadata and its image in the disk cache. If the ad has not expired, the constructor sets the
 * cache flags; if it has expired, it deletes the metadata. loadAd runs at most once per instance.
 * After permission and Play Services checks, it fetches the advertising ID on a new thread and
 * then posts a task to the main thread. That task shows the cached ad, deleting its metadata,
 * before asking the SplashView for a fresh ad. The splash listener must be set before loadAd for
 * any result to reach the caller.
 */
package com.pelvarix.ads;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import pelvarix.DeviceDataCollector;
import pelvarix.ImageCacheFactory;
import pelvarix.Logger;
import pelvarix.MetaDataCache;
import pelvarix.MetaDataCacheFactory;
import pelvarix.PermissionUtil;
import pelvarix.SdkConfig;
import pelvarix.SplashAdCallback;
import pelvarix.SplashAdData;
import pelvarix.SplashView;
import pelvarix.PelvarixDiskLruCache;

public class PelvarixSplashAd implements PelvarixAd, SplashAdCallback {

    private PelvarixAdSplashListener adListener = null;
    private Activity activity;

    /**
     * True only when the ad unit ID was null. loadAd then reports INVALID_REQUEST instead of
     * loading.
     */
    private boolean paramsInvalid;

    protected SplashView splashView = null;
    /**
     * Given to SplashView at construction. setEndurableSecond later updates both this field and
     * the view.
     */
    private int endurableSecond = 3;

    private boolean adReceived = false;

    /**
     * cacheAvailable is passed to SplashView.loadAd, while cacheShowable decides whether the
     * posted task shows the cached image. Both become true only together, for unexpired cached
     * metadata whose image exists.
     */
    private boolean cacheAvailable = false;
    private boolean cacheShowable = false;

    private boolean canLoad = true;

    // Splash View
    public PelvarixSplashAd(Activity activity, String pelvarixAdUnitId, ViewGroup viewGroup) {
        paramsInvalid = false;

        this.activity = activity;
        // The view is created before the ID check, so destroy, isReady and the count-down setters
        // still have a view when the parameters are invalid.
        splashView = new SplashView(activity, viewGroup, this, endurableSecond);

        if (pelvarixAdUnitId == null) {
            paramsInvalid = true;
            return;
        }

        splashView.setAdUnitId(pelvarixAdUnitId);
        splashView.setCountryCode("TW");

        MetaDataCache cache = (MetaDataCache) new MetaDataCacheFactory(this.activity).create();
        PelvarixDiskLruCache imageCache = (PelvarixDiskLruCache) new ImageCacheFactory(this.activity).create();

        if (cache.exists()) {
            SplashAdData bean = cache.readMetaData();

            // 檢查圖片是否存在
            Uri imageUri = imageCache.getImageUri(bean.getUrl());

            // Metadata without its image counts as no cache. The metadata file is left in place
            // and both flags stay false.
            if (imageUri == null) {
                Logger.warn("PelvarixSplashAd", "[splash-cache] metaData file exists but imageUri == null, so no cache");
                return;
            }

            // 檢查廣告是否過期
            boolean isExpired = System.currentTimeMillis() > bean.getExpireTime().longValue();
            // The ad has expired only when the current time in milliseconds is strictly greater
            // than the stored expire time. An ad whose expire time equals the current time is
            // still shown.
            if (isExpired) {
                boolean deleted = cache.delete();
                if (deleted) {
                    Logger.info("PelvarixSplashAd", "[splash-cache] ad has expired so delete success");
                } else {
                    Logger.error("PelvarixSplashAd", "[splash-cache] ad expired but delete fail");
                }
            } else {
                Logger.info("PelvarixSplashAd", "[splash-cache] ad doesn't expire, so it can be displayed.");
                cacheShowable = true;
                cacheAvailable = true;
            }

        }

    }

    /**
     * 【廣告摧毀】
     */
    public void destroy() {
        // After destroy nulls splashView, a task posted by loadAd finds it null and does nothing.
        if (activity != null) {
            activity = null;
        }

        if (splashView != null) {
            splashView.destroy();
            splashView = null;
        }
    }

    public void disableCountDown() {
        splashView.setCountDownEnabled(false);
    }

    public void enableCountDown() {
        splashView.setCountDownEnabled(true);
    }

    /**
     * 【取得廣告顯示時間】
     */
    public int getExhibitionSecond() {
        if (adReceived) {
            return splashView.getExhibitionSecond();
        } else {
            return -1;
        }
    }

    /**
     * 【檢查廣告是否已經already】
     */
    @Override
    public boolean isReady() {
        if (splashView != null) {
            return splashView.isReady();
        } else {
            return false;
        }
    }

    /**
     * Pelvarix-Mediation
     * 廣告要求
     * @param request the ad request
     */
    @Override
    public void loadAd(final PelvarixAdRequest request) {
        Logger.info("PelvarixSplashAd", "call loadAd");

        // 檢查VpadnSplashAd類別是否重複initial
        if (!canLoad) {
            Logger.error("PelvarixSplashAd",
                    "PelvarixSplashAd throw Exception: "
                    + "Instance repeat the call: com.pelvarix.ad.PelvarixSplashAd.loadad");
            return;
        }

        // Cleared before the permission checks, so even a call that fails those checks blocks
        // every later loadAd on this instance.
        canLoad = false;

        // 檢查使用者是否有正確設定AndroidManifest.xml相關權限
        PermissionUtil.checkPermissions("PelvarixSplashAd", "loadAd");

        // Logs the timestamps one day before and one day after now, alongside the current time
        // below.
        Logger.debug("PelvarixSplashAd", "call loadAd, 過期時間 current timeStamp: " + (System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
        Logger.debug("PelvarixSplashAd", "call loadAd, 沒過期 current timeStamp: " + (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS));
        Logger.debug("PelvarixSplashAd", "call loadAd, current timeStamp: " + (System.currentTimeMillis()) + " milliseconds.");

        // 權限檢查失敗
        if (!PermissionUtil.hasPermissions(activity)) {
            Logger.error("PelvarixSplashAd", "[splash] permission-checking is failed in loadAd!!");
            // Missing permissions reach the listener as NETWORK_ERROR.
            if (adListener != null) {
                adListener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
            }
            return;
        }

        // 檢查裝置有無安裝Google Play Service相關套件
        if (DeviceDataCollector.instance().isExistGooglePlayServiceClass()) {
            if (!DeviceDataCollector.instance().isRunningGooglePlayService(activity)) {
                Logger.warn("PelvarixSplashAd", "isRunningGooglePlayService(mContext) return false");
                // playServicesEnabled is a shared static flag, and this method only ever sets it
                // to false.
                SdkConfig.playServicesEnabled = false;
            }
        } else {
            Logger.warn("PelvarixSplashAd", "isExistGooglePlayServiceClass() return false");
            SdkConfig.playServicesEnabled = false;
        }

        if (!paramsInvalid) {

            // Captured as a final local so that the thread and the Handler use this Activity even
            // if destroy later nulls the field.
            final Context context = activity;

            final Runnable task = new Runnable() {
                @Override
                public void run() {

                    // Let's try to reuse the cache of the previous ad, unless destroy has run
                    // before this posted task executes.
                    if (cacheShowable && splashView != null) {
                        // The metadata is read again rather than kept from the constructor.
                        // Deleting it after display means a later instance will not show the same
                        // cached ad.
                        MetaDataCache cache = (MetaDataCache) new MetaDataCacheFactory(activity).create();
                        SplashAdData bean = cache.readMetaData();
                        splashView.showImage(bean.getUrl(), SplashView.ImageInfo.LOCAL);
                        boolean deleted = cache.delete();
                        if (deleted) {
                            Logger.info("PelvarixSplashAd", "[splash-cache] ad has displayed so delete success");
                        } else {
                            Logger.error("PelvarixSplashAd", "[splash-cache] ad has displayed but delete fail");
                        }
                        // Success is reported for the cached ad at once, before the network load
                        // below starts.
                        onVponAdReceived();
                    }

                    // A fresh load is requested even when a cached ad was just shown.
                    if (splashView != null) {
                        // cacheAvailable tells the view a cached ad exists.
                        splashView.loadAd(request, cacheAvailable);
                    }
                }
            };

            // The advertising ID fetch runs off the main thread. A failure is only logged, and the
            // load still proceeds.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    // Google Play Advertising ID
                    try {
                        DeviceDataCollector.instance().getAdvertisingId(context);
                    } catch (Exception e1) {
                        Logger.info("PelvarixSplashAd", "DeviceDataCollector.instance().getAdvertisingId(mc); return Exception", e1);
                    }

                    try {
                        // 開始真正載入廣告
                        Handler handler = new Handler(context.getMainLooper());
                        // Posting to a Handler on the main looper runs the task on the UI thread,
                        // only after the ID fetch has returned.
                        handler.post(task);
                    } catch (Exception e2) {
                        Logger.info("PelvarixSplashAd", "go back main thread throw Exception", e2);
                    }
                }
            }).start();
        } else {
            Logger.error("PelvarixSplashAd", "[splash] invalid parameters in loadAd!!");
            if (adListener != null) {
                adListener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
            }
        }
    }

    @Override
    public void onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode reason) {
        if (adListener != null) {
            adListener.onPelvarixFailedToReceiveAd(this, reason);
        }
    }

    @Override
    public void onVponAdReceived() {
        if (adListener != null) {
            // adReceived is set only when a listener exists, so without a listener
            // getExhibitionSecond keeps returning -1.
            adReceived = true;
            adListener.onPelvarixReceiveAd(this);
        }
    }

    @Override
    public void onVponClick() {
        if (adListener != null) {
            adListener.onPelvarixClickAd(this);
        }
    }

    @Override
    public void onVponDismiss() {
        if (adListener != null) {
            adListener.onPelvarixAllowToDismissAd(this);
        }
    }

    @Override
    public void onVponLeaveApplication() {
        if (adListener != null) {
            adListener.onPelvarixLeaveApplication(this);
        }
    }

    /**
     * Pelvarix-Mediation
     * 原設定方式
     * 設定請求結果的監聽器
     * @param listener the ad listener
     */
    @Override
    @Deprecated
    public void setAdListener(final PelvarixAdListener listener) {
        // The generic listener is never stored. Only the PelvarixAdSplashListener overload sets
        // adListener.
        Logger.error("PelvarixSplashAd", "call public void setAdListener(PelvarixAdSplashListener adListener) instead.");
    }

    /**
     * Pelvarix-Mediation
     * 新設定方式
     * 設定請求結果的監聽器
     * @param listener the ad listener
     */
    public void setAdListener(final PelvarixAdSplashListener listener) {
        adListener = listener;
    }

    /**
     * Set splash impression interval
     * @param endurableSecond
     */
    public void setEndurableSecond(int endurableSecond) {
        this.endurableSecond = endurableSecond;
        // Calling this after destroy would reach a null splashView.
        splashView.setEndurableSecond(endurableSecond);
    }

    @Override
    @Deprecated
    public void stopLoading() {

    }

    @Override
    @Deprecated
    public void onControllerWebViewReady(int width, int height) {

    }

    @Override
    @Deprecated
    public void onLeaveExpandMode() {

    }

    @Override
    @Deprecated
    public void onPrepareExpandMode() {

    }

    @Override
    @Deprecated
    public void onVponPresent() {

    }

}
