/*
 * Downloads a banner description in the background and reports the outcome to a Handler as a
 * message. Message 1000 carries the parsed MessageBatch under "data", 1001 means nothing could be
 * parsed, and 1002 means the server answered 204. doInBackground passes the first URL to
 * loadBanner. fetchContent makes a GET request only for http(s) URLs and only when a network is
 * connected, sending the cookie stored in the "mad_sync" preferences and saving any Set-Cookie
 * header back. BannerResponseParser then turns the body into a MessageBatch.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class BannerLoader extends AsyncTask<String, Void, Void> {
	private static final String TAG = "BannerLoader";
	private Context context;
	private Handler handler;
	/**
	 * HTTP status 204, No Content.
	 */
	private static final int NO_CONTENT_CODE = 204; 

	public BannerLoader(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Package-private so that a subclass can replace the fetch; a null body from fetchContent
	 * makes the parser return null.
	 */
	MessageBatch loadBanner(String url) throws NoContentException {
		BannerResponseParser parser = new BannerResponseParser(fetchContent(url, context));
		return parser.parseResponse();
	}

	private String fetchContent(String url, final Context context) throws NoContentException {
		String result = null;
		InputStream stream = null;

		// A URL without an http or https scheme returns null with no request, which ends as
		// message 1001.
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			return result;
		}

		// NoContentException extends Throwable, not Exception, so this catch lets it through to
		// the caller while network and read errors are printed and yield null.
		try {
			if (isNetworkAvailable(context)) {
				URL requestUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
				connection.setRequestMethod("GET");

				final SharedPreferences pref = context.getSharedPreferences(
						"mad_sync", Context.MODE_PRIVATE);
				// An empty string is sent when no cookie has been stored yet.
				final String cookie = pref.getString("mad_cookie", "");
				connection.setRequestProperty("Cookie", cookie);

				connection.setDoInput(true);

				// Reading the header fields makes the connection send the request, so cookies from
				// this reply are saved before the status is checked.
				storeCookies(connection.getHeaderFields(), context);

				Log.d(TAG, "Connection response code = " + connection.getResponseCode());

				if (connection.getResponseCode() == NO_CONTENT_CODE) {
					throw new NoContentException();
				} else {
					stream = connection.getInputStream();
					result = DeviceUtils.readStream(stream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Joins the name=value part of every Set-Cookie value with "; ", as a Cookie header wants it,
	 * and writes preferences only when the joined string differs from the stored one.
	 */
	private static void storeCookies(final Map<String, List<String>> headerFields,
			Context context) {
		// A null map means there is nothing to store.
		if (headerFields == null) {
			return;
		}
		for (Map.Entry<String, List<String>> e : headerFields.entrySet()) {
			final String headerName = e.getKey();
			// The header name is matched case-sensitively, so a differently cased Set-Cookie name
			// is skipped.
			if ("Set-Cookie".equals(headerName)) {
				final SharedPreferences pref = context.getSharedPreferences(
						"mad_sync", Context.MODE_PRIVATE);
				final String lastStoredCookies = readCookie(context);

				StringBuilder builder = new StringBuilder();
				List<String> cookiesList = e.getValue();
				for (String cookie : cookiesList) {
					if (builder.length() != 0) {
						builder.append("; ");
					}
					// Only the part before the first ';' is kept: "a=1; Path=/" and "b=2;
					// HttpOnly" become "a=1; b=2".
					builder.append(cookie.split(";", 2)[0]);
				}
				String currentCookies = builder.toString();
				if (!lastStoredCookies.equals(currentCookies)) {
					pref.edit().putString("mad_cookie", currentCookies).commit();
				}
			}
		}
	}

	private static String readCookie(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences("mad_sync", Context.MODE_PRIVATE);
		return pref.getString("mad_cookie", "");
	}

	/**
	 * Only the first URL is used, so at least one must be passed.
	 */
	private Void loadInBackground(String... url) {
		Log.w(TAG, " + loader do in background started");
		String requestUrl = url[0];

		try {
			MessageBatch banner = loadBanner(requestUrl);
			// Null covers a non-http URL, no network, a failed read and JSON that cannot be
			// parsed.
			if (banner == null) {
				handler.sendEmptyMessage(1001);
			} else {
				Message message = handler.obtainMessage(1000);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", banner);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (NoContentException e) {
			Log.w(TAG, "Server return 204 connection code");
			handler.sendEmptyMessage(1002);
		}

		return null;
	}

	private void deliverBanner(MessageBatch banner) {
		if (banner == null) {
			handler.sendEmptyMessage(1001);
		} else {
			Message message = handler.obtainMessage(1000);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", banner);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	private void deliverError() {
		handler.sendEmptyMessage(1002);
	}

	private static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only when there is an active network and it is connected.
		if (info != null && info.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the AsyncTask worker thread; the messages are handled on the Handler's own thread.
	 */
	@Override
	protected Void doInBackground(String... params) {
		return loadInBackground(params);
	}

}
