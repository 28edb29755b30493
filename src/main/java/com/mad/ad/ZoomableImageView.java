package com.mad.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows an image fitted to the view; a pinch zooms it between its fitted size and five times
 * that, around the pinch's centre.
 */
final class ZoomableImageView extends ImageView {
	private static final float MAX_SCALE = 5f;

	private final ScaleGestureDetector scaleDetector;
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private Bitmap bitmap;

	ZoomableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * Shows the bitmap at its fitted size.
	 */
	void showBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// scale is measured against the fitted size, so it goes back to 1 along with FIT_CENTER.
		scale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(bitmap);
	}

	/**
	 * @return the bitmap shown, or null before one arrives
	 */
	Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the pinch detector; the view handles no other gesture.
		return scaleDetector.onTouchEvent(event);
	}

	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Clamps the step so scale stays between 1 and 5: at scale 4 a pinch factor of 2 is
			// cut to 1.25, giving 5.
			float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
			// On the first pinch after fitting, the fitted matrix is copied so zooming starts from
			// the image as shown rather than jumping.
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			scale *= factor;
			matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			setImageMatrix(matrix);
			return true;
		}
	}
}
