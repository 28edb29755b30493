/*
 * Touch listener that consumes touches while the layout's touchDisabled flag is set and passes
 * them on otherwise.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements
		View.OnTouchListener {
	private BannerLayout layout;

	TouchBlocker(BannerLayout layout) {
		this.layout = layout;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		return layout.touchDisabled;
	}
}
