/*
 * Background task that downloads a text blob and writes it, with a version label, into the rows at
 * a content-provider URI. doInBackground takes the URL and then the version as its two parameters,
 * fetches over HTTP or HTTPS, and updates the provider. A URL that is not HTTP or HTTPS skips the
 * write, and failures are logged rather than returned to the caller.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class UpdateVersionTask extends AsyncTask<String, Void, Void>
{
  private static final String TAG = "UpdateVersionTask";
  
  private Uri uri;
  private Context context;
  
  public UpdateVersionTask(Context context, Uri uri)
  {
    this.uri = uri;
    this.context = context;
  }
  
  protected final Void doInBackground(String[] params)
  {
    String url = params[0];
    String version = params[1];
    
    try {
      String blob = fetchBlob(url);
      if (blob == null) return null;
      storeVersion(blob, version, uri);
    } catch (IOException | RemoteException | OperationApplicationException e) {
      Log.e(TAG, "update from " + url + " failed", e);
    }
    return null;
  }
  
  private static String fetchBlob(String url) throws IOException {
    // Only spaces are escaped; other characters pass unchanged.
    url = url.replaceAll(" ", "%20");
    if (!url.startsWith("http://") && !url.startsWith("https://")) return null;
    HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
    con.setRequestMethod("GET");
    con.setUseCaches(false);
    return DeviceUtils.readStream(con.getInputStream());
  }
  
  private void storeVersion(String blob, String version, Uri uri) throws RemoteException, OperationApplicationException {
    ContentValues values = new ContentValues();
    values.put("version", version);
    values.put("blob", blob);
    ContentResolver cr = context.getContentResolver();
    // A null selection updates every row the URI covers.
    cr.update(uri, values, null, null);
  }
}
