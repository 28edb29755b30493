package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.mad.ad.AdInterstitialView;
import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;
import com.mad.view.OrmmaView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;

/**
 * Loads banners from the ad server and shows them one after another in two OrmmaViews: at each
 * switch the next banner slides in on one while the other slides out; a TouchBlocker on each keeps
 * touches off them while it runs.
 */
public class BannerLayout extends FrameLayout {

	/**
	 * Number of banners asked for in each request.
	 */
	private static final int BANNERS_TO_REQUEST = 3;
	private static final String BANNER_FORMAT = "banner";
	/**
	 * How often a switch held by an expanded ad or the internal browser looks again.
	 */
	private static final long OVERLAY_CHECK_MILLIS = 500L;

	protected AdRequest adRequest;
	protected BannerRefresher loader;
	/**
	 * Length of a switch's transition in milliseconds.
	 */
	public Long duration = 1000L;
	protected String spaceId;
	protected String partnerId;
	/**
	 * Volatile, so a change made on the UI thread is seen on other threads without a lock.
	 */
	protected volatile boolean animating;
	volatile boolean touchDisabled;
	protected OrmmaView bannerRenderer;
	protected OrmmaView adBrowser;
	final List<BannerElement> pendingItems = new ArrayList<BannerElement>();
	final List<BannerElement> displayedItems = new ArrayList<BannerElement>();

	/**
	 * Interned, so it is the lock that AdStaticView.getAnimationLockName() names.
	 */
	private final String mAnimationLock = "mAnimationLock";

	private Dimension dimension;
	private boolean testMode;
	private boolean debugMode;
	/**
	 * Null unless the deprecated constructor set it.
	 */
	private String urlToLoad;
	private AdStaticView.AdListener listener;
	private OrmmaView shownView;
	private AnimatorSet transition;

	public BannerLayout(Context context, Dimension dimension, String partnerId, String spaceId,
			boolean testMode, boolean debugMode) {
		super(context);
		this.dimension = dimension;
		this.partnerId = partnerId;
		this.spaceId = spaceId;
		this.testMode = testMode;
		this.debugMode = debugMode;
		init();
	}

	public BannerLayout(Context context, Dimension dimension, String partnerId, String spaceId) {
		this(context, dimension, partnerId, spaceId, false, false);
	}

	/**
	 * Loads urlToLoad instead of a request built from the targeting.
	 */
	@Deprecated
	public BannerLayout(Context context, Dimension dimension, String partnerId, String spaceId,
			String urlToLoad, boolean testMode) {
		this(context, dimension, partnerId, spaceId, testMode, false);
		// Set after init has run; only loadBanners reads it.
		this.urlToLoad = urlToLoad;
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		// Inflated from XML, the layout has no dimension, partner id or space id.
		super(context, attrs);
		init();
	}

	public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		AdInterstitialView.syncLocalVersion(getContext());
		loader = new BannerRefresher(this);
		bannerRenderer = new OrmmaView(getContext(), spaceId, null);
		adBrowser = new OrmmaView(getContext(), spaceId, null);
		bannerRenderer.setOnTouchListener(new TouchBlocker(this));
		adBrowser.setOnTouchListener(new TouchBlocker(this));
		// Both start hidden; the first banner then appears without a slide.
		bannerRenderer.setVisibility(INVISIBLE);
		adBrowser.setVisibility(INVISIBLE);
		// Added last, adBrowser is drawn above bannerRenderer.
		addView(bannerRenderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(adBrowser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The layout keeps the listener; the views hold it weakly.
	 */
	public void setListener(AdStaticView.AdListener listener) {
		// The views hold the listener only weakly, so this field keeps it from being collected.
		this.listener = listener;
		bannerRenderer.setAdListener(new WeakReference<AdStaticView.AdListener>(listener));
		adBrowser.setAdListener(new WeakReference<AdStaticView.AdListener>(listener));
	}

	public void clearListener() {
		listener = null;
		bannerRenderer.removeAdListener();
		adBrowser.removeAdListener();
	}

	/**
	 * Ends a running switch, then loads the banner into the view that is not shown and slides it
	 * in.
	 */
	private void show(BannerElement item) {
		// end() jumps the running switch to its end and runs TransitionEnd, so the view slid out
		// is hidden before it is used again.
		if (transition != null) {
			transition.end();
		}
		// The views take turns; with nothing shown, as at first or after hideBanners,
		// bannerRenderer is used.
		OrmmaView next = shownView == bannerRenderer ? adBrowser : bannerRenderer;
		// The page is built on another thread, so the slide can start before it has loaded.
		next.showBanner(item);
		next.setVisibility(VISIBLE);
		if (shownView != null) {
			slide(next, shownView);
		}
		shownView = next;
	}

	private void hideBanners() {
		bannerRenderer.setVisibility(INVISIBLE);
		adBrowser.setVisibility(INVISIBLE);
		shownView = null;
	}

	private void slide(View in, View out) {
		// Each switch picks a random direction and starts without delay.
		TransitionConfig config = new TransitionConfig(duration, 0L, TransitionConfig.randomTransition());
		String property;
		float distance;
		switch (config.getType()) {
		case ANIMATION_VERTICAL_UP:
			property = "translationY";
			// The incoming view starts one full size away and ends at 0, and the outgoing one
			// moves the same way: with a height of 50, in goes 50 to 0 and out goes 0 to -50.
			distance = getHeight();
			break;
		case ANIMATION_VERTICAL_DOWN:
			property = "translationY";
			distance = -getHeight();
			break;
		case ANIMATION_HORIZONTAL_LEFT:
			property = "translationX";
			distance = getWidth();
			break;
		default:
			property = "translationX";
			distance = -getWidth();
			break;
		}
		transition = new AnimatorSet();
		transition.playTogether(ObjectAnimator.ofFloat(in, property, distance, 0f),
				ObjectAnimator.ofFloat(out, property, 0f, -distance));
		transition.setDuration(config.getDuration());
		transition.setStartDelay(config.getDelay());
		transition.addListener(new TransitionEnd(out));
		// Set before start and cleared in TransitionEnd.
		animating = true;
		touchDisabled = true;
		transition.start();
	}

	/**
	 * Hides the view that slid out and wakes whoever waits for the switch to end.
	 */
	private final class TransitionEnd extends AnimatorListenerAdapter {
		private final View out;

		TransitionEnd(View out) {
			this.out = out;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			out.setVisibility(INVISIBLE);
			// Offsets are reset because a banner shown after hideBanners appears without a slide
			// and would stay off-screen.
			out.setTranslationX(0f);
			out.setTranslationY(0f);
			transition = null;
			animating = false;
			touchDisabled = false;
			// notifyAll needs the monitor held; it wakes threads waiting on the same interned
			// string.
			synchronized (mAnimationLock) {
				mAnimationLock.notifyAll();
			}
		}
	}

	/**
	 * Asks the ad server for banners and shows each for its own duration; BannerMessageHandler
	 * receives the loader's messages.
	 */
	public static final class BannerRefresher implements Runnable {
		final BannerLayout layout;
		final Handler messageHandler;

		BannerRefresher(BannerLayout layout) {
			this.layout = layout;
			this.messageHandler = new BannerMessageHandler(this);
		}

		public void loadBanners() {
			String url = layout.urlToLoad;
			// Without urlToLoad, adRequest must be set before the first load.
			if (url == null) {
				url = layout.adRequest.buildUrl(layout.getContext(), layout.dimension, layout.partnerId,
						layout.spaceId, BANNERS_TO_REQUEST, BANNER_FORMAT, layout.testMode, layout.debugMode);
			}
			new BannerLoader(messageHandler, layout.getContext()).executeOnExecutor(
					Executors.newCachedThreadPool(), url);
		}

		/**
		 * Shows the batch's banners in turn and asks for the next batch after its refresh time; a
		 * batch with none (-1) is the last.
		 */
		void processBatch(MessageBatch batch) {
			// Drops the planned switch, so the new batch starts at once.
			messageHandler.removeCallbacks(this);
			layout.pendingItems.addAll(batch.getItems());
			if (batch.getEndTime() != -1L) {
				// Each batch starts its own Timer; RefreshTask posts 1003, which loads again.
				new Timer().schedule(new RefreshTask(this), batch.getEndTime());
			}
			run();
		}

		void handleEmptyBatch() {
			messageHandler.removeCallbacks(this);
			layout.hideBanners();
		}

		void refresh() {
			loadBanners();
		}

		/**
		 * Shows the next pending banner and plans the one after it; while either view shows an
		 * expanded ad or the internal browser, it waits.
		 */
		@Override
		public void run() {
			// An empty queue stops the switching, so the last banner stays until a new batch
			// arrives.
			if (layout.pendingItems.isEmpty()) {
				return;
			}
			if (layout.bannerRenderer.overlayShown || layout.adBrowser.overlayShown) {
				// The item stays pending and is tried again every 500 ms until both overlays are
				// closed.
				messageHandler.postDelayed(this, OVERLAY_CHECK_MILLIS);
				return;
			}
			BannerElement item = layout.pendingItems.remove(0);
			layout.displayedItems.add(item);
			layout.show(item);
			// The banner's timestamp is used as the time in milliseconds before the next switch.
			messageHandler.postDelayed(this, item.getTimestamp());
		}
	}
}
