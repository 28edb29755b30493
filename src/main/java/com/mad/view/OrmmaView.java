package com.mad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;

import java.lang.ref.WeakReference;

import unnamed.AdContainer;
import unnamed.BannerActivity;
import unnamed.BannerElement;
import unnamed.BannerHtmlWrapper;
import unnamed.NavigationAction;
import unnamed.OrmmaWebViewClient;

/**
 * Shows one banner page and answers the ad's ORMMA and MRAID calls, which the bundled scripts
 * send through the bridge object named MadBridge.
 */
public class OrmmaView extends WebView implements AdContainer {

	/**
	 * The bundled scripts call the bridge by this name; both sides must match.
	 */
	private static final String BRIDGE_NAME = "MadBridge";
	private static final String STATE_DEFAULT = "default";
	private static final String STATE_EXPANDED = "expanded";
	private static final String STATE_RESIZED = "resized";
	private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
	private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * The overlay put last on the activity's decor view: an expanded ad or the browser.
	 */
	static View overlayView;

	/**
	 * Main-looper handler: bridge calls and page building run on other threads, and each hands its
	 * view work here.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True while the ad is expanded or has the internal browser open; BannerLayout switches no
	 * banner then.
	 */
	public boolean overlayShown;

	private WeakReference<AdStaticView.AdListener> adListener;
	/**
	 * By default http and https links open in the internal browser.
	 */
	private boolean useInternalBrowser = true;
	private boolean useCustomClose;
	/**
	 * Stays "loading" until onPageLoaded, so expand and resize are refused until the page is
	 * ready.
	 */
	private String state = "loading";
	private OverlayController overlayController;
	private LinearLayout closeStrip;
	private int defaultWidth;
	private int defaultHeight;

	/**
	 * The space id names the ad space the banners come from; the view itself only shows them.
	 */
	public OrmmaView(Context context, String spaceId, WeakReference<AdStaticView.AdListener> adListener) {
		super(context);
		this.adListener = adListener;
		getSettings().setJavaScriptEnabled(true);
		// Added before any page loads, so every page sees the bridge.
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
		setWebViewClient(new OrmmaWebViewClient());
		// DeviceUtils.getUserAgent reads it from here for the ad requests.
		context.getSharedPreferences("MadOrmmaViewUserAgent", Context.MODE_PRIVATE).edit()
				.putString("MadUA", getSettings().getUserAgentString()).commit();
	}

	public final void setAdListener(WeakReference<AdStaticView.AdListener> adListener) {
		this.adListener = adListener;
	}

	public final void removeAdListener() {
		adListener = null;
	}

	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		this.useInternalBrowser = useInternalBrowser;
	}

	/**
	 * Builds the banner's page off the UI thread, since a url banner downloads its source, and
	 * loads it.
	 */
	public final void showBanner(final BannerElement element) {
		// One thread per banner; a null page loads nothing, and the view keeps its previous page.
		new Thread(new Runnable() {
			public void run() {
				final String html = new BannerHtmlWrapper(element, getContext()).buildHtml();
				if (html == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// Each new page starts in "loading" again, so expand and resize wait for
						// its own onPageLoaded.
						state = "loading";
						loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					}
				});
			}
		}).start();
	}

	/**
	 * @return true when the ad draws its own close control
	 */
	public final boolean usesCustomClose() {
		return useCustomClose;
	}

	public void onPageLoaded() {
		setState(STATE_DEFAULT);
		// The window.ormmaview guard keeps pages without the script from raising an error.
		executeJs("window.ormmaview && ormmaview.fireEvent('ready');");
		AdStaticView.AdListener listener = listener();
		if (listener != null) {
			listener.onReady();
		}
	}

	public final void executeJs(String js) {
		// Like every WebView call, this has to run on the UI thread.
		evaluateJavascript(js, null);
	}

	/**
	 * Brings an expanded or resized ad back to its default state; an interstitial in its default
	 * state ends.
	 */
	@Override
	public void close() {
		AdStaticView.AdListener listener = listener();
		// Expanded and resized are undone in reverse of how they were entered; any other state
		// closes only a BannerActivity.
		if (STATE_EXPANDED.equals(state)) {
			// The view goes back to its old parent before the page is told it is in the default
			// state.
			overlayController.hide();
			overlayController = null;
			overlayShown = false;
			setState(STATE_DEFAULT);
			if (listener != null) {
				listener.onExpandClose();
			}
		} else if (STATE_RESIZED.equals(state)) {
			// closeStrip is the strip resize added as a child of this view.
			removeView(closeStrip);
			ViewGroup.LayoutParams params = getLayoutParams();
			// Restores the values saved by resize, which may be MATCH_PARENT or WRAP_CONTENT
			// rather than pixel sizes.
			params.width = defaultWidth;
			params.height = defaultHeight;
			setLayoutParams(params);
			setState(STATE_DEFAULT);
			if (listener != null) {
				listener.onResizeClose();
			}
		} else if (getContext() instanceof BannerActivity) {
			((Activity) getContext()).finish();
		}
	}

	/**
	 * Shows the ad full screen on the activity's decor view, with a close button.
	 */
	public final void expand() {
		// Expand is taken only from the default state; otherwise the page gets an error event
		// naming the action.
		if (!STATE_DEFAULT.equals(state)) {
			fireError("expand");
			return;
		}
		// A new controller on each expand; close drops it after hide.
		overlayController = new OverlayController(this);
		overlayController.show();
		overlayShown = true;
		setState(STATE_EXPANDED);
		AdStaticView.AdListener listener = listener();
		if (listener != null) {
			listener.onExpand();
		}
	}

	/**
	 * Gives the view the asked size, in density-independent pixels, with a close strip on top.
	 */
	public final void resize(int width, int height) {
		if (!STATE_DEFAULT.equals(state)) {
			fireError("resize");
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// The view needs layout params here, that is, it must already sit in a parent.
		ViewGroup.LayoutParams params = getLayoutParams();
		// Saved before they are overwritten, so close can restore them.
		defaultWidth = params.width;
		defaultHeight = params.height;
		// dp to pixels, rounded to nearest: 300 dp at density 1.5 gives 450.5, so 450.
		params.width = (int) (width * density + 0.5f);
		params.height = (int) (height * density + 0.5f);
		setLayoutParams(params);

		closeStrip = new LinearLayout(getContext());
		closeStrip.setGravity(Gravity.RIGHT);
		Button closeButton = new Button(getContext());
		closeButton.setText(NavigationAction.CLOSE.getValue());
		closeButton.setOnClickListener(new CloseClickListener(this, closeStrip));
		closeStrip.addView(closeButton, new LinearLayout.LayoutParams(WRAP, WRAP));
		// The strip is added as a child of this WebView itself, full width across its top.
		addView(closeStrip, new ViewGroup.LayoutParams(MATCH, WRAP));

		setState(STATE_RESIZED);
		AdStaticView.AdListener listener = listener();
		if (listener != null) {
			listener.onResize();
		}
	}

	/**
	 * Opens a web page in the internal browser, with the asked navigation controls, or hands the
	 * url to the system; links that are not web pages, such as tel: or market:, always go to the
	 * system. Safe to call from any thread.
	 */
	public final void open(final String url, final boolean back, final boolean forward, final boolean refresh) {
		// Posted because bridge calls arrive on the page's JavaScript thread.
		handler.post(new Runnable() {
			public void run() {
				// "http" also matches https; any other scheme goes to the system.
				if (useInternalBrowser && url.startsWith("http")) {
					new SecondaryOverlayController(OrmmaView.this).show(url, back, forward, refresh);
				} else {
					startView(url, null);
				}
			}
		});
	}

	/**
	 * Plays the audio in the platform's player. Safe to call from any thread.
	 */
	public final void playAudio(String url, boolean autoPlay, boolean controls, boolean loop,
			boolean position, String startStyle, String stopStyle) {
		play(url, "audio/*");
	}

	/**
	 * Plays the video full screen in the platform's player. Safe to call from any thread.
	 */
	public final void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls,
			boolean loop, Dimension dimension, String startStyle, String stopStyle) {
		play(url, "video/*");
	}

	public final void useCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}

	private void play(final String url, final String type) {
		handler.post(new Runnable() {
			public void run() {
				startView(url, type);
			}
		});
	}

	private void startView(String url, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null type leaves the system to choose a handler from the url alone.
		intent.setDataAndType(Uri.parse(url), type);
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(getContext() instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
		// Every hand-off to the system counts as a click, audio and video included.
		clicked();
	}

	private void clicked() {
		AdStaticView.AdListener listener = listener();
		if (listener != null) {
			listener.onClick();
		}
	}

	private void setState(String state) {
		this.state = state;
		// Only the fixed state constants reach here, so the quoted value needs no escaping.
		executeJs("window.ormmaview && ormmaview.fireEvent('stateChange', '" + state + "');");
	}

	private void fireError(String action) {
		executeJs("window.ormmaview && ormmaview.fireEvent('error', 'not in the default state', '" + action + "');");
	}

	private AdStaticView.AdListener listener() {
		// Null once the listener was removed or its referent is gone.
		return adListener == null ? null : adListener.get();
	}

	private static ViewGroup decorView(View view) {
		// The view's context has to be an Activity.
		return (ViewGroup) ((Activity) view.getContext()).getWindow().getDecorView();
	}

	/**
	 * The object the bundled scripts call. Its methods run on the page's JavaScript thread, so
	 * each hands its work to the UI thread.
	 */
	public final class Bridge {

		@JavascriptInterface
		public void close() {
			handler.post(new Runnable() {
				public void run() {
					OrmmaView.this.close();
				}
			});
		}

		@JavascriptInterface
		public void expand() {
			handler.post(new Runnable() {
				public void run() {
					OrmmaView.this.expand();
				}
			});
		}

		@JavascriptInterface
		public void resize(final int width, final int height) {
			handler.post(new Runnable() {
				public void run() {
					OrmmaView.this.resize(width, height);
				}
			});
		}

		@JavascriptInterface
		public void open(String url, boolean back, boolean forward, boolean refresh) {
			// open already posts to the UI thread, so it is called directly; the same holds for
			// play below.
			OrmmaView.this.open(url, back, forward, refresh);
		}

		@JavascriptInterface
		public void playAudio(String url) {
			// The scripts pass only a url; the other options are fixed here.
			OrmmaView.this.playAudio(url, true, true, false, false, "fullscreen", "exit");
		}

		@JavascriptInterface
		public void playVideo(String url) {
			OrmmaView.this.playVideo(url, false, true, true, false, null, "fullscreen", "exit");
		}

		@JavascriptInterface
		public void useCustomClose(final boolean flag) {
			handler.post(new Runnable() {
				public void run() {
					OrmmaView.this.useCustomClose(flag);
				}
			});
		}
	}

	/**
	 * Moves the ad from its place into a full-screen overlay on the decor view, and back.
	 */
	static final class OverlayController {
		final OrmmaView ormmaView;
		private ViewGroup parent;
		private int index;
		private ViewGroup.LayoutParams params;
		private FrameLayout frame;

		OverlayController(OrmmaView ormmaView) {
			this.ormmaView = ormmaView;
		}

		void show() {
			Context context = ormmaView.getContext();
			// The parent, position and params are kept so hide puts the view back where it was.
			parent = (ViewGroup) ormmaView.getParent();
			params = ormmaView.getLayoutParams();
			// A view with no parent goes into the overlay, and hide leaves it detached.
			if (parent != null) {
				index = parent.indexOfChild(ormmaView);
				// Must leave its parent first, since adding a view that still has a parent throws
				// IllegalStateException.
				parent.removeView(ormmaView);
			}
			frame = new FrameLayout(context);
			frame.addView(ormmaView, new FrameLayout.LayoutParams(MATCH, MATCH));
			Button closeButton = new Button(context);
			closeButton.setText(NavigationAction.CLOSE.getValue());
			closeButton.setOnClickListener(new OverlayCloseListener(this, ormmaView));
			frame.addView(closeButton, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.RIGHT));
			decorView(ormmaView).addView(frame, new ViewGroup.LayoutParams(MATCH, MATCH));
			overlayView = frame;
		}

		void hide() {
			// Taken out of the frame first, so it has no parent when it is added back.
			frame.removeView(ormmaView);
			decorView(ormmaView).removeView(frame);
			if (parent != null) {
				parent.addView(ormmaView, index, params);
			}
		}
	}

	/**
	 * The internal browser: a full-screen overlay with a bar of the asked navigation controls.
	 */
	static final class SecondaryOverlayController implements AdContainer, View.OnClickListener {
		final OrmmaView ormmaView;
		private WebView browser;

		SecondaryOverlayController(OrmmaView ormmaView) {
			this.ormmaView = ormmaView;
		}

		void show(String url, boolean back, boolean forward, boolean refresh) {
			Context context = ormmaView.getContext();
			LinearLayout bar = new LinearLayout(context);
			if (back) {
				addControl(bar, NavigationAction.BACK, this);
			}
			if (forward) {
				addControl(bar, NavigationAction.FORWARD, this);
			}
			if (refresh) {
				addControl(bar, NavigationAction.REFRESH, this);
			}
			// Close is always added, last, and has its own listener rather than onClick.
			addControl(bar, NavigationAction.CLOSE, new SecondaryOverlayCloseListener(this, this));

			browser = new WebView(context);
			browser.getSettings().setJavaScriptEnabled(true);
			browser.setWebViewClient(new WebViewClient());

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(bar, new LinearLayout.LayoutParams(MATCH, WRAP));
			// Height 0 with weight 1 gives the browser all the height under the bar.
			layout.addView(browser, new LinearLayout.LayoutParams(MATCH, 0, 1));
			decorView(ormmaView).addView(layout, new ViewGroup.LayoutParams(MATCH, MATCH));
			overlayView = layout;
			// Holds BannerLayout's switches while the browser is open.
			ormmaView.overlayShown = true;
			browser.loadUrl(url);
			// Opening the internal browser counts as a click.
			ormmaView.clicked();
		}

		private void addControl(LinearLayout bar, NavigationAction action, View.OnClickListener listener) {
			Button button = new Button(bar.getContext());
			button.setText(action.getValue());
			button.setTag(action);
			button.setOnClickListener(listener);
			// Weight 1 with width 0 gives each button an equal share of the bar.
			bar.addView(button, new LinearLayout.LayoutParams(0, WRAP, 1));
		}

		@Override
		public void onClick(View control) {
			// Each button's tag is its action; REFRESH falls to default, and CLOSE never reaches
			// here.
			switch ((NavigationAction) control.getTag()) {
			case BACK:
				browser.goBack();
				break;
			case FORWARD:
				browser.goForward();
				break;
			default:
				browser.reload();
				break;
			}
		}

		/**
		 * Ends the browser; its close listener takes the overlay off the decor view.
		 */
		@Override
		public void close() {
			browser.destroy();
		}
	}
}
