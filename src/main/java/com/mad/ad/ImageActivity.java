/*
 * Shows one image, downloaded from a URL passed in the launching Intent, full screen in a
 * ZoomableImageView, with a white bar of two icon buttons along the bottom. onCreate builds the
 * view tree in code. onStart reads the URL, sets the button icons and handlers, and starts an
 * ImageDownloadTask. Its result goes through ImageTarget to the image view on the UI thread. The
 * ok button asks for a file name, and SaveImageListener writes the shown bitmap as a PNG into the
 * public Pictures directory and reports the outcome.
 */
package com.mad.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;

import unnamed.DeviceUtils;

public final class ImageActivity extends Activity {
	/**
	 * Downloads a single image off the UI thread and hands the decoded bitmap, or null, to its
	 * ImageTarget on the UI thread.
	 */
	final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		private ImageTarget target;

		public ImageDownloadTask(ImageTarget target) {
			this.target = target;
		}
		
		@Override
		protected Bitmap doInBackground(String... url) {
			// Only the first URL is used; any further varargs are ignored.
			return downloadBitmap(url[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Null is passed on unchanged when the download or decode failed.
			target.onBitmapLoaded(result);
		}
		
		/**
		 * Opens an HTTP connection, decodes the body with BitmapFactory and returns the bitmap; a
		 * malformed URL, an I/O error or running out of memory yields null.
		 */
		private Bitmap downloadBitmap(String url) {
			// 8 KiB read buffer for the BufferedInputStream.
			final int IO_BUFFER_SIZE = 8*1024;
			
			HttpURLConnection urlConnection = null;
			BufferedInputStream in = null;
			Bitmap result = null;
			
			try {
				urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				urlConnection.connect();
				in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
				result = BitmapFactory.decodeStream(in);
				in.close();
				urlConnection.disconnect();
				in = null;
			} catch (MalformedURLException e) {
				// whatever was decoded so far is returned
			} catch (IOException e) {
				// whatever was decoded so far is returned
			} catch (OutOfMemoryError e) {
				// A large image that exhausts memory is dropped rather than crashing the activity;
				// the finally block still releases the stream and connection.
				return null;
			} finally {
				// Runs on every path, so the stream and connection are released even after an
				// exception; close errors are ignored.
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			
			return result;
		}
	}

	/**
	 * Forwards the downloaded bitmap to the image view it was built with; onStart builds it after
	 * onCreate has assigned imageView, so it targets the view on screen.
	 */
	final class ImageTarget {
		ZoomableImageView imageView;

		public ImageTarget(ZoomableImageView imageView) {
			this.imageView = imageView;
		}

		public void onBitmapLoaded(Bitmap bmp) {
			imageView.showBitmap(bmp);
		}
	}

	/**
	 * Created in onCreate; the ok handler reads the displayed bitmap from it.
	 */
	ZoomableImageView imageView;
	
	private ImageButton okButton;
	private ImageButton closeButton;
	
	private static final String LOG_TAG = "StoreImage";
	/**
	 * Extra key under which the launching Intent supplies the image URL string.
	 */
	private static final String URL_EXTRA_KEY = "url_to_load";

	@SuppressWarnings("deprecation")
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ImageActivity activity = this;

		{
			// Children of a RelativeLayout draw in add order, so the button bar, added after the
			// image, overlays its bottom edge.
			RelativeLayout layout = new RelativeLayout(activity);
			
			imageView = new ZoomableImageView(activity);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
			LinearLayout buttonsLayout = new LinearLayout(activity);
			// Bar height is 48 times the factor from DeviceUtils.getScreenDensity, truncated to
			// int; a factor of 1.5 gives 72 px.
			RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int) (48 * DeviceUtils.getScreenDensity(activity)));
			// Anchored to left, right and bottom, so the bar spans the full width at the bottom.
			buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonsLayout.setLayoutParams(buttonsLayoutParams);
			buttonsLayout.setBackgroundColor(Color.WHITE);
			
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// Both buttons share this params object with weight 1, so they split the bar width
			// equally.
			buttonLayoutParams.weight = 1;
			
			closeButton = new ImageButton(activity);
			// With no background, only the icon set in onStart is drawn.
			closeButton.setBackgroundDrawable(null);
			closeButton.setLayoutParams(buttonLayoutParams);
			okButton = new ImageButton(activity);
			okButton.setBackgroundDrawable(null);
			okButton.setLayoutParams(buttonLayoutParams);

			// Added first, okButton sits on the left and closeButton on the right.
			buttonsLayout.addView(okButton);
			buttonsLayout.addView(closeButton);
			
			layout.addView(imageView);
			layout.addView(buttonsLayout);
			
			activity.setContentView(layout);
		}
	}
	
	/**
	 * Builds the same view tree as onCreate, using this instead of a captured local.
	 */
	@SuppressWarnings("deprecation")
	private void buildLayout() {
		RelativeLayout layout = new RelativeLayout(this);
		
		imageView = new ZoomableImageView(this);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		LinearLayout buttonsLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, (int) (48 * DeviceUtils.getScreenDensity(this)));
		buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL); 
		buttonsLayout.setLayoutParams(buttonsLayoutParams);
		buttonsLayout.setBackgroundColor(Color.WHITE);
		
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		buttonLayoutParams.weight = 1;
		
		closeButton = new ImageButton(this);
		closeButton.setBackgroundDrawable(null);
		closeButton.setLayoutParams(buttonLayoutParams);
		okButton = new ImageButton(this);
		okButton.setBackgroundDrawable(null);
		okButton.setLayoutParams(buttonLayoutParams);

		buttonsLayout.addView(okButton);
		buttonsLayout.addView(closeButton);
		
		layout.addView(imageView);
		layout.addView(buttonsLayout);
		
		setContentView(layout);
	}

	@Override
	protected final void onStart() {
		super.onStart();
		Bundle extras = getIntent().getExtras();
		final String url = extras.getString(URL_EXTRA_KEY);
		final ImageActivity activity = this;
		
		// A fresh target and task are made on each start, bound to the image view created in
		// onCreate.
		final ImageTarget imageTarget = new ImageTarget(imageView);
		final ImageDownloadTask downloadTask = new ImageDownloadTask(imageTarget);

		{
			StateListDrawable closeBtnSelector = new StateListDrawable();
			// The only entry requires the not-pressed state, so while the button is pressed no
			// entry matches and the icon is not drawn, which serves as press feedback.
			closeBtnSelector.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(
					DeviceUtils.loadDensityBitmap(activity, "dark/close.png", true)));
			activity.closeButton.setImageDrawable(closeBtnSelector);
		}
		
		{
			StateListDrawable okBtnSelector = new StateListDrawable();
			okBtnSelector.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(
					DeviceUtils.loadDensityBitmap(activity, "dark/ok.png", true)));
			activity.okButton.setImageDrawable(okBtnSelector);
		}
		
		activity.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				activity.finish();
			}
		});
		
		activity.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// No dialog is offered while there is no bitmap, such as before the download
				// completes or after it failed.
				Bitmap bMap = activity.imageView.getBitmap();
				if (bMap == null) {
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				EditText nameInput = new EditText(activity);
				
				// Inner-class instance bound to this activity, so the listener can use its context
				// and finish it.
				SaveImageListener listener = activity.new SaveImageListener(nameInput, bMap);
				
				// The Cancel button has no listener, so it only dismisses the dialog.
				AlertDialog dialog = 
					builder.setTitle("Save image").setMessage("Enter name of file")
					.setPositiveButton("Ok", listener)
					.setNegativeButton("Cancel", null)
					.setView(nameInput)
					.create();
				dialog.show();
			}
		});
		
		// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared thread; a new
		// cached pool per call lets this download run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
		} else {
			downloadTask.execute(url);
		}
	}
	
	/**
	 * Starts a download with the same version-dependent choice of executor as onStart.
	 */
	private static void executeLoad(ImageDownloadTask downloadTask, String url) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), url);
		} else {
			downloadTask.execute(url);
		}
	}

	/**
	 * Sets the same icons and click handlers as onStart, referring to the activity through
	 * ImageActivity.this.
	 */
	private void setupButtons() {
		StateListDrawable closeBtnSelector = new StateListDrawable();
		closeBtnSelector.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(
				DeviceUtils.loadDensityBitmap(this, "dark/close.png", true)));
		closeButton.setImageDrawable(closeBtnSelector);
		
		StateListDrawable okBtnSelector = new StateListDrawable();
		okBtnSelector.addState(new int[] { -android.R.attr.state_pressed }, new BitmapDrawable(
				DeviceUtils.loadDensityBitmap(this, "dark/ok.png", true)));
		okButton.setImageDrawable(okBtnSelector);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				ImageActivity.this.finish();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Bitmap bMap = imageView.getBitmap();
				if (bMap == null) {
					return;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this);
				EditText nameInput = new EditText(ImageActivity.this);
				
				SaveImageListener listener = new SaveImageListener(nameInput, bMap);
				
				AlertDialog dialog = 
					builder.setTitle("Save image").setMessage("Enter name of file")
					.setPositiveButton("Ok", listener)
					.setNegativeButton("Cancel", null)
					.setView(nameInput)
					.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Opens the same save dialog as the ok button, or returns silently when no bitmap is shown.
	 */
	private void showSaveDialog() {
		Bitmap bMap = imageView.getBitmap();
		
		if (bMap == null) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		EditText nameInput = new EditText(this);
		
		SaveImageListener listener = new SaveImageListener(nameInput, bMap);
		
		AlertDialog dialog = 
			builder.setTitle("Save image").setMessage("Enter name of file")
			.setPositiveButton("Ok", listener)
			.setNegativeButton("Cancel", null)
			.setView(nameInput)
			.create();
		dialog.show();
		return;
	}

	/**
	 * Positive-button handler of the save dialog; it holds the name field and the bitmap captured
	 * when the dialog opened, and status records the outcome that the result dialog's Ok button
	 * checks.
	 */
	final class SaveImageListener implements DialogInterface.OnClickListener {
		private EditText nameInput;
		private Bitmap bitmap;
		
		int status = STATUS_NONE;
		
		private static final int STATUS_NONE = -1;
		private static final int STATUS_OK = 0;
		private static final int STATUS_PENDING = 1;
		private static final int STATUS_ERROR = 2;
		
		public SaveImageListener(EditText nameInput, Bitmap bitmap) {
			this.nameInput = nameInput;
			this.bitmap = bitmap;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The typed text gets ".png" appended; typing cat gives cat.png.
			String fileName = nameInput.getText().toString() + ".png";
			
			File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(picturesDir,  fileName);
			
			// an early failure skips the result dialog, but the media broadcast below is still sent
			saving: {
				try {
					// Storage state is checked before anything is created on external storage.
					if (!isExternalStorageMounted()) {
						status = STATUS_ERROR;
						break saving;
					}
					
					// The mkdirs result is not checked; if the directory is missing, createNewFile
					// or FileOutputStream throws IOException, which sets STATUS_ERROR.
					picturesDir.mkdirs();
					
					// An existing file of the same name is kept and then overwritten, as
					// FileOutputStream truncates it.
					if (!file.exists()) {
						if (!file.createNewFile()) {
							status = STATUS_ERROR;
							break saving;
						}
					}
					
					FileOutputStream outputStream = new FileOutputStream(file);
					// PNG is lossless, so Bitmap.compress ignores the quality argument of 90.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
					outputStream.close();
					status = STATUS_OK;
				} catch (IOException e) {
					status = STATUS_ERROR;
				}
				
				String message = (status == STATUS_OK) ? "File sucessfully stored!" : "Failed to save file...";
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(message)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only after a successful save does acknowledging the message close
							// the activity; after a failure the image stays on screen.
							if (status == STATUS_OK) {
								ImageActivity.this.finish();
							}
						}
					}).show();
			}
			// Asks the media scanner to index the file path so the image shows up in gallery apps.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		}
		
		/**
		 * Performs the same save as onClick, appending ".png" here; an unmounted storage or a
		 * failed create returns before any result dialog.
		 */
		private void saveFile(String fileName) {
			File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(picturesDir,  fileName + ".png");
			
			try {
				if (!isExternalStorageMounted()) {
					status = STATUS_ERROR;
					return;
				}
				
				picturesDir.mkdirs();
				
				if (!file.exists()) {
					if (!file.createNewFile()) {
						status = STATUS_ERROR;
						return;
					}
				}
				
				FileOutputStream outputStream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
				outputStream.close();
				status = STATUS_OK;
			} catch (IOException e) {
				status = STATUS_ERROR;
			}
			
			String message = (status == STATUS_OK) ? "File sucessfully stored!" : "Failed to save file...";
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == STATUS_OK) {
							ImageActivity.this.finish();
						}
					}
				}).show();
		}
		
		/**
		 * Shows the same result message and Ok behaviour as the save path, based on the current
		 * status.
		 */
		private void showResult() {
			String message = (status == STATUS_OK) ? "File sucessfully stored!" : "Failed to save file...";
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ImageActivity.this);
			builder.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (status == STATUS_OK) {
							ImageActivity.this.finish();
						}
					}
				}).show();
		}
		
		/**
		 * Only MEDIA_MOUNTED counts; a read-only mount reports a different state and is treated as
		 * unavailable.
		 */
		private boolean isExternalStorageMounted() {
			String externalStorageState = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(externalStorageState);
		}
		
		/**
		 * Lets the anonymous listeners inside this class reach the enclosing activity.
		 */
		private ImageActivity getActivity() {
			return ImageActivity.this;
		}
		
	}

}
