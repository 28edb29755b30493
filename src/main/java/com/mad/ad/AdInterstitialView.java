package com.mad.ad;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mad.controller.version.VersionController;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import unnamed.BannerLoader;
import unnamed.DeviceUtils;
import unnamed.MadContract;
import unnamed.MessageBatch;

/**
 * Basic interstitial view for displaying interstitial
 * banners without user interaction. To use you simply need to create the
 * AdInterstitialView using a context and space id.
 * <p>
 * AdInterstitialView adView = new AdInterstitialView(this, "17");
 * <p>
 * Then listen for banner ready, and call show banner when it is time to show
 * the interstitial.
 * 
 */
public final class AdInterstitialView {

	/**
	 * Zero means the bundled scripts have not yet been copied into the content provider.
	 */
	private static final int INITIAL_VERSION = 0x0;

	private String partnerId;
	private String spaceId;

	private Context context;

	private static final int MSG_BANNER_READY = 1000;
	private static final int MSG_BANNER_UNUSED = 1001;

	private static final String TAG = AdInterstitialView.class.getSimpleName();

	private InterstitialHandler handler;

	private WeakReference<AdInterstitialListener> listenerRef;

	private boolean testMode;

	private boolean debugMode;

	/**
	 * Used when you are creating an interstitial ad manually for a partner.
	 * 
	 * @param context
	 * @param partnerId
	 * @param spaceId
	 * @param testMode
	 * @param debugMode
	 */
	public AdInterstitialView(Context context, String partnerId,
			String spaceId, boolean testMode, boolean debugMode) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = partnerId;
		this.testMode = testMode;
		this.debugMode = debugMode;
		// listenerRef is still null here, so the handler starts with no listener. Until
		// setListener is called, a banner that finishes loading is shown straight away.
		handler = new InterstitialHandler(context, spaceId, listenerRef);
		syncLocalVersion(context);
	}
	
	/**
	 * Used when you are creating an interstitial ad manually without a partner id.
	 * 
	 * @param context
	 * @param spaceId
	 * @param testMode
	 * @param debugMode
	 */
	public AdInterstitialView(Context context, String spaceId, boolean testMode,
			boolean debugMode) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = null;
		this.testMode = testMode;
		this.debugMode = debugMode;
		handler = new InterstitialHandler(context, spaceId, listenerRef);
		syncLocalVersion(context);
	}
	
	/**
	 * Used when you are creating an interstitial ad manually for a partner.
	 * 
	 * @param context
	 * @param partnerId
	 * @param spaceId
	 */
	public AdInterstitialView(Context context, String partnerId, String spaceId) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = partnerId;
		this.testMode = false;
		this.debugMode = false;
		handler = new InterstitialHandler(context, spaceId, listenerRef);
		syncLocalVersion(context);
	}

	/**
	 * Used when you are creating an interstitial ad manually without a partner id.
	 * 
	 * @param context
	 * @param spaceId
	 */
	public AdInterstitialView(Context context, String spaceId) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = null;
		this.testMode = false;
		this.debugMode = false;
		handler = new InterstitialHandler(context, spaceId, listenerRef);
		syncLocalVersion(context);
	}

	/**
	 * Loads an interstitial banner and will dispatch a message to onReady when
	 * banner is ready to be displayed.
	 * 
	 * @param request
	 *            the targeting request for the banner.
	 */
	public final void loadBanner(AdRequest request) {

		// The banner uses the full screen size.
		final DisplayMetrics displaymetrics = new DisplayMetrics();

		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(displaymetrics);

		final Dimension dimension = new Dimension(displaymetrics.widthPixels,
				displaymetrics.heightPixels);

		final String url = request.buildUrl(context, dimension, partnerId,
				spaceId, 1, "interstitial", testMode,
				debugMode);

		final BannerLoader loader = new BannerLoader(handler, context);

		// On API 11 and later, every load gets its own cached thread pool so loads never queue
		// behind one another. Older platforms use the default AsyncTask executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loader.executeOnExecutor(Executors.newCachedThreadPool(), url);
		} else {
			loader.execute(url);
		}

	}
	
	/**
	 * @return the spaceId
	 */
	private String getSpaceId() {
		return spaceId;
	}

	/**
	 * @param spaceId
	 *            the spaceId to set
	 */
	private void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	/**
	 * @return the partnerId
	 */
	private String getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId
	 *            the partnerId to set
	 */
	private void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * Shows the loaded banner in an interstitial activity.
	 */
	public final void showBanner() {
		handler.launchInterstitial();
	}

	

	/**
	 * Stores the bundled script files in the device content provider on the
	 * first run and then checks for newer versions. Each interstitial and banner view does it.
	 */
	public static void syncLocalVersion(Context context) {

		final SharedPreferences state = context.getSharedPreferences(
				"mad_sync", Context.MODE_PRIVATE);

		final int currentVersion = state.getInt("local_version",
				INITIAL_VERSION);

		if (currentVersion == INITIAL_VERSION) {

			storeResource(context, "ormma.js",
					MadContract.OrmmaEntry.CONTENT_URI,
					"1.7");
			storeResource(context, "ormma_bridge.js",
					MadContract.BridgeEntry.CONTENT_URI,
					"1.7");
			storeResource(context, "mraid.js",
					MadContract.MraidEntry.CONTENT_URI,
					"1.6");

			// Set to 1 even when storeResource skips an asset or fails to read it, so later runs
			// do not copy again.
			state.edit().putInt("local_version", 1).commit();
		}

		final VersionController versionController = new VersionController(
				context);

		versionController.requestUpdates();
	}

	/**
	 * Inserts the asset's text together with the given version into contentUri. A missing asset,
	 * or an IOException while reading, leaves nothing inserted and raises nothing.
	 */
	private static void storeResource(Context context, String assetName, Uri contentUri, String version) {

		// Loading the script file from the bundled resources
		InputStream is = DeviceUtils.openResourceStream(assetName);

		if (is != null) {

			try {

				String script = DeviceUtils.readStream(is);

				// insert into the content provider
				final ContentValues contentValues = new ContentValues();

				contentValues.put("version", version);
				contentValues.put("blob", script);

				context.getContentResolver().insert(contentUri, contentValues);
				
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Receives the BannerLoader result on the thread that built it. It holds the context weakly so
	 * a pending banner does not keep an activity alive.
	 */
	static final class InterstitialHandler extends Handler {

		private WeakReference<Context> contextRef;
		private MessageBatch bannerData;
		private WeakReference<AdInterstitialListener> listenerRef;
		private String spaceId;

		InterstitialHandler(final Context context, String spaceId,
				final WeakReference<AdInterstitialListener> listenerRef) {
			super();
			this.spaceId = spaceId;
			this.contextRef = new WeakReference<Context>(context);
			this.listenerRef = listenerRef;
		}

		@Override
		public final void handleMessage(Message msg) {

			final Bundle b = msg.getData();

			// Only MSG_BANNER_READY is handled; every other message is ignored.
			switch (msg.what) {

			case MSG_BANNER_READY:

				if (b == null) {
					return;
				}

				// Replaces any banner loaded earlier; showBanner always launches the latest one.
				bannerData = (MessageBatch) b.get("data");

				// With no listener, or one that has been collected, the interstitial opens as soon
				// as it is ready. Otherwise the listener decides when to call showBanner.
				if (listenerRef == null || listenerRef.get() == null) {
					launchInterstitial();
				} else {
					
					if(listenerRef != null && listenerRef.get() != null){
						listenerRef.get().onReady();
					}					
				}

				break;
			}
		}

		private void launchInterstitial() {

			// Does nothing before a banner has arrived or after the context is gone, so an early
			// showBanner is ignored without error.
			if (bannerData == null || contextRef.get() == null) {
				return;
			}

			final Intent i = new Intent(contextRef.get(),
					InterstitialActivity.class);

			i.putExtra("banner_to_load", bannerData);
			i.putExtra("space_id", spaceId);

			contextRef.get().startActivity(i);

		}

		/**
		 * Replaces the handler's own weak reference, which is separate from the view's
		 * listenerRef.
		 */
		private void setListener(AdInterstitialListener listener) {
			this.listenerRef = new WeakReference<AdInterstitialListener>(
					listener);
		}

		private void clearListener() {
			if (listenerRef != null) {
				if (listenerRef.get() != null) {
					listenerRef.clear();
				}
			}
		}
	}

	/**
	 * Sets the listener on the view so it can receive the
	 * onReady message to know when a banner is ready to be shown.
	 * 
	 * @param listener
	 */
	public final void setListener(
			AdInterstitialListener listener) {

		if (handler != null) {
			handler.setListener(listener);
		}

		// The view keeps its own WeakReference to the same listener, and clearListener uses it as
		// a gate.
		this.listenerRef = new WeakReference<AdInterstitialListener>(listener);
	}

	/**
	 * Nulls out the listener in the ad view. You should call this in your
	 * activity's onDestroy method.
	 */
	public final void clearListener() {

		if (listenerRef == null) {
			return;
		}

		// If the view's referent is already collected, the method returns before reaching the
		// handler, so the handler's reference is left as it is.
		if (listenerRef.get() == null) {
			return;
		}

		listenerRef.clear();

		if (handler == null) {
			return;
		}

		handler.clearListener();
	}

	public interface AdInterstitialListener {

		/**
		 * Called when a banner has finished loading and is ready to be shown.
		 * You should call showBanner at the appropriate point.
		 */
		void onReady();

	}

	/**
	 * Builds and starts the same full-screen request as loadBanner.
	 */
	private void executeRequest(AdRequest request) {

		// The banner uses the full screen size.
		final DisplayMetrics displaymetrics = new DisplayMetrics();

		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(displaymetrics);

		final Dimension dimension = new Dimension(displaymetrics.widthPixels,
				displaymetrics.heightPixels);

		final String url = request.buildUrl(context, dimension, partnerId,
				spaceId, 1, "interstitial", testMode,
				debugMode);

		final BannerLoader loader = new BannerLoader(handler, context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loader.executeOnExecutor(Executors.newCachedThreadPool(), url);
		} else {
			loader.execute(url);
		}
	}
}
