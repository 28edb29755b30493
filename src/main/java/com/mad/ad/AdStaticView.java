package com.mad.ad;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.BannerLayout;

/**
 * A very simple AdView class that displays banners. Additional set and get
 * methods in here set internal fields on the banner layout.
 * 
 */
public final class AdStaticView extends BannerLayout {

	@SuppressWarnings("unused")
	private static final String TAG = AdStaticView.class.getSimpleName();
	
	/**
	 * Returns a field name as a string; the name and this lookup have to stay in step.
	 */
	static String getAnimationLockName(){
	
		return "mAnimationLock";
		
	}
	
	/**
	 * Defaults to the internal browser until setUseInternalBrowser is called.
	 */
	private boolean useInternalBrowser = true;
	
	/**
	 * Displays a static ad
	 * 
	 * @param partnerId
	 * @param spaceId
	 * @param context
	 */
	public AdStaticView(final Context context, Dimension dimension,
			final String partnerId, final String spaceId, boolean testMode,
			boolean debugMode) {
		
		super(context, dimension, partnerId, spaceId, testMode, debugMode);
		

	}
	
	/**
	 * Used when you are creating an ad manually.
	 * 
	 * @param context
	 * @param dimension
	 * @param partnerId
	 * @param spaceId
	 */
	public AdStaticView(Context context, Dimension dimension, String partnerId, String spaceId) {
		
		super(context, dimension, partnerId, spaceId);
		
	}
	
	@Deprecated
	public AdStaticView(Context context,
			final Dimension dimension, final String partnerId,
			final String spaceId, String mraidOrmmaJs, String urlToLoad,
			boolean testMode) {

		super(context, dimension, partnerId, spaceId, urlToLoad, testMode);
		
	}
	
	public AdStaticView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	}
	
	public AdStaticView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context,attrs,defStyle);
		
	}

	/**
	 * Loads and shows banners for the given request.
	 * 
	 * @param request
	 */
	public final void showBanners(AdRequest request) {
		
		// The request is stored on the layout before loading starts, so the loader picks up this
		// targeting.
		adRequest = request;
		loader.loadBanners();
		
	}

	/**
	 * @return the duration
	 */
	public final Long getDuration() {
		return duration;
	}

	public final String getSpaceId() {
		return spaceId;
	}

	public final void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public final String getPartnerId() {
		return partnerId;
	}

	public final void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public final boolean isCurrentlyAnimated() {
		return animating;
	}

	
	
	/**
	 * Keeps the flag, the renderer and the browser in step; bannerRenderer and adBrowser must not
	 * be null when this is called.
	 */
	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		this.useInternalBrowser = useInternalBrowser;
		bannerRenderer.setUseInternalBrowser(useInternalBrowser);
		adBrowser.setUseInternalBrowser(useInternalBrowser);
	}

	public final boolean isUseInternalBrowser() {
		return useInternalBrowser;
	}

	/**
	 * Clamped to the range 1000 to 5000, e.g. 300 becomes 1000 and 8000 becomes 5000. A null
	 * argument throws NullPointerException when it is unboxed.
	 */
	public final void setDuration(Long duration) {
		
		if(duration < 1000L){
			duration = 1000L;
		}
		
		if(duration > 5000L){
			duration = 5000L;
		}
		
		this.duration = duration;
		
	}

	/**
	 * Sets the listener on the view so it can receive the onReady message to
	 * know when a banner is ready to be shown.
	 * 
	 * @param listener
	 */
	@Override
	public final void setListener(AdListener listener) {
		super.setListener(listener);
	}

	/**
	 * Nulls out the listener in the ad view. You should call this in your
	 * activity's onDestroy method.
	 */
	@Override
	public final void clearListener() {
		super.clearListener();
	}

	public interface AdListener {

		/**
		 * Called when an ad finishes loading. When this is called the
		 * ad is ready to be shown. You should call showBanners at
		 * the appropriate point.
		 */
		void onReady();

		/**
		 * Called when an ad is resized.
		 */
		void onResize();

		/**
		 * A full screen ad is shown.
		 */
		void onExpand();

		/**
		 * Fires when a resize ad is closed;
		 */
		void onResizeClose();
		
		/**
		 * Fires when a full screen ad is closed;
		 */
		void onExpandClose();

		/**
		 * An ad has been clicked.
		 */
		void onClick();
	}

}
