/*
 * Shows a native ad's cover image inside a RelativeLayout. Each constructor installs a hidden,
 * full-size ImageView through setImageRenderer. setNativedAd then registers this view with the ad
 * and records the cover URL. In image mode it either decodes the file the disk cache already holds
 * or starts a download task with this view as its listener, and onDownloadSuccess later looks the
 * same URL up in the cache to show it. setImageRenderer must run before setNativedAd, which
 * nativeAdSet enforces, and setMediaCategoryFromServer only has an effect if called before
 * setNativedAd.
 */
package com.pelvarix.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pelvarix.ImageDownloadTask;
import pelvarix.ImageTaskFactory;
import pelvarix.Logger;
import pelvarix.SplashView;
import pelvarix.PelvarixDiskLruCache;

public class PelvarixMediaView extends RelativeLayout implements ImageDownloadTask.DownloadListener {
	/**
	 * Values are compared through getValue() against the int field mediaCategory, so 0 selects
	 * image mode and 1 selects video mode.
	 */
	enum mediaType {
		IMAGE_VIEW(0), VIDEO_VIEW(1);
		private int value;
		private mediaType(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	interface PelvarixMediaViewListener {
		// Global lifecycle events
		void onPelvarixPlay(PelvarixMediaView pelvarixMediaView);
		void onPelvarixPause(PelvarixMediaView pelvarixMediaView);
		void onPelvarixComplete(PelvarixMediaView pelvarixMediaView);
		void onPelvarixVolumeChange(PelvarixMediaView pelvarixMediaView, float f);

		// Fullscreen lifecycle
		void onPelvarixEnterFullscreen(PelvarixMediaView pelvarixMediaView);
		void onPelvarixExitFullscreen(PelvarixMediaView pelvarixMediaView);
		void onPelvarixFullscreenForeground(PelvarixMediaView pelvarixMediaView);
		void onPelvarixFullscreenBackground(PelvarixMediaView pelvarixMediaView);
	}
	
	private PelvarixMediaViewListener listener;
	private boolean nativeAdSet = false;
	private ImageView imageView;
	private String coverImageUrl;
	private PelvarixDiskLruCache diskCache;
	/**
	 * Starts in image mode, so setNativedAd shows the cover image unless
	 * setMediaCategoryFromServer has changed the category first.
	 */
	private int mediaCategory = mediaType.IMAGE_VIEW.getValue();
	
	private final static int backgroundColor = Color.argb(51, 145, 150, 165);
	
	public PelvarixMediaView(Context context) {
		super(context);
		this.setImageRenderer(new ImageView(context));
		setBackgroundColor(backgroundColor);
		setTag("PelvarixMediaView");
	}
	
	public PelvarixMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setImageRenderer(new ImageView(context, attrs));
		setBackgroundColor(backgroundColor);
		setTag("PelvarixMediaView");
	}
	
	 /**
     * This method must be called before setNativeAd is called.
     * @param imageRenderer The {@link android.widget.ImageView}
     */
    private void setImageRenderer(ImageView imageRenderer) {
        if (nativeAdSet) {
            throw new IllegalStateException("Image renderer must be set " +
                    "before nativeAd.");
        }

        // Replacing a renderer removes the previous one, so the layout never holds two image
        // children.
        if (imageView != null) {
            removeView(imageView);
        }

        // The renderer stays hidden until setNativedAd makes it visible in image mode.
        imageRenderer.setVisibility(View.GONE);
        LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageRenderer, imageParams);
        imageView = imageRenderer;
    }
	
	public void setNativedAd(PelvarixNativeAd nativeAd) {
		// Set first so that any later setImageRenderer call throws.
		nativeAdSet = true;
		nativeAd.registerMediaView(this);
		// The URL is kept because onDownloadSuccess() receives no URL and must look the same image
		// up in the cache.
		coverImageUrl = nativeAd.getAdCoverImage().getUrl();
		
		// For any other category, for example 1 (video), the method stops after recording the URL
		// and the image view stays hidden.
		if (mediaCategory == mediaType.IMAGE_VIEW.getValue()) {
            bringChildToFront(imageView);
            imageView.setVisibility(View.VISIBLE);

            // The cache is created once and reused on later calls. If creation fails, the method
            // returns with the view visible but showing no bitmap.
            if (null == diskCache && null != imageView.getContext()) {
            	try {
            		diskCache = new PelvarixDiskLruCache(imageView.getContext(), "pelvarix_native_image_cache", 30000000);
            	} catch (Exception e) {
            		Logger.error("PelvarixMediaView", "Unable to create PelvarixDiskLruCache.");
            		return;
            	}
            }
            
            // A non-null Uri means the image is already cached. Its string form is passed to
            // BitmapFactory as a file path.
            Uri imageUri = diskCache.getImageUri(nativeAd.getAdCoverImage().getUrl());
            if (imageUri != null) {
            	Logger.debug("PelvarixMediaView", "imageUri != null, image is from cache.");
            	Bitmap imageBmp = BitmapFactory.decodeFile(imageUri.toString());
            	imageView.setImageBitmap(imageBmp);
            } else {
            	Logger.debug("PelvarixMediaView", "imageUri == null, image is being in process of cache.");
            	// Otherwise a download task fills the cache and then calls back onDownloadSuccess
            	// or onDownloadFailed on this view.
            	ImageTaskFactory.create(this, diskCache).execute(new String[]{nativeAd.getAdCoverImage().getUrl()});
            }
        }
	}
	
	void setMediaCategoryFromServer(int type) {
		this.mediaCategory = type;
	}
	
	public void destroy() {
	}

	@Override
	public void onDownloadSuccess() {
		Logger.info("PelvarixMediaView", "call onDownloadSuccess() for native ad mediaView cache callback");
		// Uses the URL stored by setNativedAd. A null Uri after a reported success is only logged.
		Uri imageUri = diskCache.getImageUri(coverImageUrl);
		if (imageUri != null) {
        	Logger.debug("PelvarixMediaView", "imageUri != null, image is from cache at onDownloadSuccess() function.");
        	Bitmap imageBmp = BitmapFactory.decodeFile(imageUri.toString());
        	imageView.setImageBitmap(imageBmp);
		} else {
			Logger.error("PelvarixMediaView", "something error at onDownloadSuccess(), Message: imageUri == null");
		}
	}

	@Override
	public void onDownloadSuccess(String adImageUrl, SplashView.ImageInfo imageInfo) {
		// unused by the media view
	}

	@Override
	public void onDownloadFailed() {
		Logger.info("PelvarixMediaView", "call onDownloadFailed() for native ad mediaView can't get image cache");
	}
	
	public void setListener(PelvarixMediaViewListener listener) {
		this.listener = listener;
	}


}
