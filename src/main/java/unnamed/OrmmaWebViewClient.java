/*
 * Intercepts link loads in an OrmmaView and, on a background thread, resolves each URL's final
 * target and routes it by extension to an image activity, the video or audio player, or the view's
 * open method. Finished pages are reported to the view; resource loads are only logged.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mad.ad.ImageActivity;
import com.mad.view.OrmmaView;

public class OrmmaWebViewClient extends WebViewClient {
    private static String TAG = "OrmmaWebViewClient";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
    							String failingUrl) {
    	super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * The WebView must be an OrmmaView, or the cast throws.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
    	((OrmmaView)view).onPageLoaded();
    }

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final ResourceLoader loader = new ResourceLoader((OrmmaView) view, url);

		new Thread(new Runnable() {
			public final void run() {
				String url;
				// A null resolved URL ends the thread without any action.
				if((url = loader.resolveFinalUrl(loader.url)) != null) {
					// Extensions match anywhere in the URL, so "a.png?x=1" counts as an image.
					boolean isimage = 
					(url.lastIndexOf(".gif") != -1 || url.lastIndexOf(".jpeg") != -1 || url.lastIndexOf(".jpg") != -1 || url.lastIndexOf(".png") != -1 || url.lastIndexOf(".bmp") != -1);
					boolean isvideo = url.lastIndexOf(".3gp") != -1 || url.lastIndexOf(".mp4") != -1;
					boolean isaudio = (url.lastIndexOf(".3gp") != -1) || (url.lastIndexOf(".mp4") != -1) ||
					(url.lastIndexOf(".mp3") != -1) ||  (url.lastIndexOf(".ogg") != -1);

					if(isimage) {
						if (loader.view.getContext() != null && DeviceUtils.isUrlReachable(loader.view.getContext(),
								url)) {
							Intent intent = new Intent(loader.view.getContext(), ImageActivity.class);
							intent.putExtra("url_to_load", url);
							loader.view.getContext().startActivity(intent);
						}
					} else if(isvideo) {
						loader.view.playVideo(url, false, true, true, false, null, "fullscreen", "exit");
					} else if(isaudio) {
						loader.view.playAudio(url, true, true, false, 
								false, "fullscreen", "exit");
					} else
						loader.view.open(url, true, true,
		    					true
		    					);
				}
			}
		}).start();

    	// Returning true keeps the WebView from loading the URL itself.
    	return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    	Log.d(TAG, "On load resource "+url);
    }
}
