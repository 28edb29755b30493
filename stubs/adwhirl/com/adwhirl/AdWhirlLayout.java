package com.adwhirl;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdWhirl mediation layout (no registry serves AdWhirl), with only what
 * AdWhirlMadAdapter calls: it holds the ad view that an adapter pushes and the cycle time. It asks
 * no server for a configuration and has no other network to rotate to. Left out of the SDK's
 * jar: the app that uses AdWhirl brings the real one.
 */
public class AdWhirlLayout extends FrameLayout {

	public final Extra extra = new Extra();

	public AdWhirlLayout(Context context) {
		super(context);
	}

	/**
	 * Shows the adapter's ad view in place of the one shown.
	 */
	public void pushSubView(View subView) {
		removeAllViews();
		addView(subView);
	}

	/**
	 * The real layout picks the next ad network here; this one has none.
	 */
	public void rotateThreadedNow() {
	}

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public static class Extra {
		/**
		 * Seconds an adapter shows its ads before the layout rotates.
		 */
		public int cycleTime;
	}
}
