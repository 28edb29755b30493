/*
 * Resolves a URL given to an OrmmaView by requesting it over HTTP and following 302 responses
 * itself, then routes the final URL by the substrings it contains. handleUrl is the entry point.
 * resolveFinalUrl opens a connection through openConnection and, on a 302, hands off to
 * resolveRedirect, which calls resolveFinalUrl again on the Location value. The redirects counter
 * lives on the instance, so every hop this loader follows counts toward MAX_REDIRECTS. The result
 * goes to ImageActivity, the view's video or audio player, or the view's own open, tested in that
 * order, and all network calls block the calling thread.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.mad.ad.ImageActivity;
import com.mad.view.OrmmaView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class ResourceLoader {
  private static final String  LOCATION_HEADER    = "Location";

  private static final int     HTTP_FOUND         = 302;
  private static final int     NOT_FOUND          = -1;
  /**
   * The 21st Location hop is refused and resolution yields null.
   */
  private static final int     MAX_REDIRECTS      = 20;

  /**
   * Intent extra key that carries the resolved image URL to ImageActivity.
   */
  private static final String  EXTRA_URL          = "url_to_load";
  private static final String  PLAY_STORE_PREFIX  = "https://play.google.com/store/apps/";
  private static final String  MARKET_PREFIX      = "market://";

  private static final String  LOG_TAG            = "OrmmaRedirectManager";

  String       url;
  OrmmaView    view;
  /**
   * Location hops followed so far by this instance, incremented only in resolveRedirect.
   */
  private int  redirects;

  public ResourceLoader(OrmmaView view, String url) {
    this.url = url;
    this.view = view;
  }

  protected final void handleUrl() {
    String finalUrl;
    // A null result (failed request, a status other than 200 or 302, too many hops) ends handling
    // with nothing opened.
    if ((finalUrl = resolveFinalUrl(this.url)) == null) {
      return;
    }
    // The order decides ties: a URL containing both .png and .mp4 opens as an image, and since
    // isVideo claims .3gp and .mp4 first, the audio branch is reached only for .mp3 or .ogg.
    if (isImage(finalUrl)) {
      openImageActivity(finalUrl);
    } else if (isVideo(finalUrl)) {
      openFullscreenVideo(finalUrl);
    } else if (isPlayableMedia(finalUrl)) {
      openFullscreenMedia(finalUrl);
    } else
      openInView(finalUrl);
  }

  private void openInView(String url) {
    this.view.open(url, true, true, true);
  }

  private void openFullscreenMedia(String finalUrl) {
    this.view.playAudio(finalUrl, true, true, false, false, "fullscreen", "exit");
  }

  /**
   * Case-sensitive match anywhere in the URL, not only at its end, so "/a.mp3?x=1" counts.
   */
  private boolean isPlayableMedia(String url) {
    if (url.lastIndexOf(MediaExtensions.EXT_3GP) != NOT_FOUND) {
      return true;
    }
    if (url.lastIndexOf(MediaExtensions.EXT_MP4) != NOT_FOUND) {
      return true;
    }
    if (url.lastIndexOf(MediaExtensions.EXT_MP3) != NOT_FOUND) {
      return true;
    }
    if (url.lastIndexOf(MediaExtensions.EXT_OGG) != NOT_FOUND) {
      return true;
    }
    return false;
  }

  private void openFullscreenVideo(String url) {
    this.view.playVideo(url, false, true, true, false, null, "fullscreen", "exit");
  }

  private boolean isVideo(String url) {
    if (url.lastIndexOf(VideoExtensions.EXT_3GP) != NOT_FOUND) {
      return true;
    }
    if (url.lastIndexOf(VideoExtensions.EXT_MP4) != NOT_FOUND) {
      return true;
    }
    return false;
  }

  private void openImageActivity(String url) {
    // Without a context no activity can be started, so the image is skipped.
    if (this.view.getContext() == null) {
      return;
    }
    // If DeviceUtils reports the URL unreachable, nothing is opened.
    if (!DeviceUtils.isUrlReachable(this.view.getContext(), url)) {
      return;
    }
    final Intent intent = new Intent(this.view.getContext(), ImageActivity.class);
    intent.putExtra(EXTRA_URL, url);
    this.view.getContext().startActivity(intent);
  }

  private static boolean isPlayStoreUrl(String url) {
    return url.startsWith(PLAY_STORE_PREFIX);
  }

  /**
   * Same anywhere-in-the-string test as the media checks, so "x.png/page" is an image while
   * "A.PNG" is not.
   */
  private boolean isImage(String finalUrl) {
    if (finalUrl.lastIndexOf(ImageExtensions.GIF_EXT) != NOT_FOUND) {
      return true;
    }
    if (finalUrl.lastIndexOf(ImageExtensions.JPEG_EXT) != NOT_FOUND) {
      return true;
    }
    if (finalUrl.lastIndexOf(ImageExtensions.JPG_EXT) != NOT_FOUND) {
      return true;
    }
    if (finalUrl.lastIndexOf(ImageExtensions.PNG_EXT) != NOT_FOUND) {
      return true;
    }
    if (finalUrl.lastIndexOf(ImageExtensions.BMP_EXT) != NOT_FOUND) {
      return true;
    }
    return false;
  }

  static int lastIndexOfSubstring(String url, String substring) {
    return url.lastIndexOf(substring);
  }

  // Follows 302 redirects by hand until a 200 response yields the final URL.
  String resolveFinalUrl(String url) {
    Log.w(LOG_TAG, "url = " + url);
    HttpURLConnection conn = null;
    try {
      conn = openConnection(url);
      if (conn == null) {
        return null;
      }
      // Reads the status of the request already sent by getInputStream in openConnection.
      int code = conn.getResponseCode();
      Log.w(LOG_TAG, "redirect response code = " + code);
      switch (code) {
      case HTTP_FOUND:
        return resolveRedirect(conn);
      case HttpURLConnection.HTTP_OK:
        // The URL returned on 200 is the one served, as it was given.
        Log.w(LOG_TAG, "Content-Type = " + conn.getHeaderField("Content-Type"));
        Log.w(LOG_TAG, "final redirect to " + url);
        return url;
      default:
        // Other statuses, including 301 and 307, are not followed and yield null.
        return null;
      }
    } catch (IOException e) {
      Log.e(LOG_TAG, "coversion on " + url + " failed");
      e.printStackTrace();
    } catch (UnrecognizedRedirectException e) {
      Log.e(LOG_TAG, "FinalRedirectUriHandledButNotRecognizedByHttpConnectionException invoked");
      // Reached when java.net.URL rejects the string. For example, a Location of "tel:123"
      // contains TEL_SCHEME and is returned as the final URL, while any other unparseable string
      // gives null.
      if (isSpecialScheme(url)) {
        return url;
      }
    } finally {
      // Runs only after any nested resolve returns, so along a chain each hop's connection is
      // closed innermost first.
      if (conn != null) {
        conn.disconnect();
      }
    }
    return null;
  }

  /**
   * Substring match anywhere, so any URL containing "tel" or "sms" in its path also qualifies.
   */
  private static boolean isSpecialScheme(String url) {
    if (url.contains(UriSchemes.TEL_SCHEME)) {
      return true;
    }
    if (url.contains(UriSchemes.MAILTO_SCHEME)) {
      return true;
    }
    if (url.contains(UriSchemes.SMS_SCHEME)) {
      return true;
    }
    if (url.contains(UriSchemes.MARKET_SCHEME)) {
      return true;
    }
    return false;
  }

  private String resolveRedirect(HttpURLConnection conn) {
    final String location = conn.getHeaderField(LOCATION_HEADER);
    Log.w(LOG_TAG, "redirect to " + location);
    // The counter is bumped only when a Location exists. With MAX_REDIRECTS at 20, the 21st hop
    // returns null.
    if (location == null || ++redirects > MAX_REDIRECTS) {
      return null;
    }
    // The Location value is resolved from the start again, so a chain of 302s is followed hop by
    // hop, up to MAX_REDIRECTS of them.
    return resolveFinalUrl(location);
  }

  private HttpURLConnection openConnection(String url) throws IOException, UnrecognizedRedirectException {
    if (url == null) {
      return null;
    }
    try {
      URL target = new URL(url);
      HttpURLConnection connection = (HttpURLConnection) target.openConnection();
      // Automatic redirects are off so that each 302 reaches resolveFinalUrl and is counted.
      connection.setInstanceFollowRedirects(false);
      connection.setUseCaches(false);
      connection.setDoInput(true);
      // Sends the request now; an I/O failure propagates as IOException, and resolveFinalUrl then
      // returns null.
      connection.getInputStream();
      return connection;
    } catch (MalformedURLException e) {
      // URLs such as tel: or mailto: cannot be opened over HTTP
      throw new UnrecognizedRedirectException();
    }
  }

  /**
   * Extends Throwable rather than Exception. It marks a string java.net.URL cannot parse, and
   * resolveFinalUrl catches it to test for tel, sms, mailto or market.
   */
  final class UnrecognizedRedirectException extends Throwable {
  }

}
