/*
 * Downloads banner HTML over HTTP and wraps it into a page through TemplateComposer. Separately,
 * an instance keeps ORMMA bridge script blobs in the bridge versions table of a MadDatabase. Each
 * blob method is synchronized, opens its own database handle and closes it before returning, so
 * calls need no set-up order beyond building the store with a database. Writes run in a
 * transaction, so a failed insert leaves the table as it was.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.provider.MadDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BridgeVersionStore {
    /**
     * Set only by the private constructor; the no-argument constructor leaves this and database
     * null, and the blob methods then throw a NullPointerException.
     */
    public String tableName;
    public MadDatabase database;
    private static final String LOG_TAG = "UrlBannerWrapper";

    BridgeVersionStore(){
    }

    /**
     * Downloads the banner source from the element's link and renders it.
     * @param element
     * @param context
     * @return rendered banner or null if nothing was downloaded
     */
    static String fetchAndRender(BannerElement element, Context context) {
        // Stays null when any IOException is thrown, including a malformed link, and then the
        // element is left unchanged and null is returned.
        String bannerSource = null;
        try {
            // The element's summary is read as the download link here and is later overwritten
            // with the downloaded source.
            String link = element.getSummary();
            URL connectURL = new URL(link);
            HttpURLConnection httpConn = (HttpURLConnection) connectURL.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setUseCaches(false);
            // enable receiving
            httpConn.setDoInput(true);
            //		            Reading the response
            InputStream response = httpConn.getInputStream();
            // The whole response body is read into one string before the template step.
            bannerSource = DeviceUtils.readStream(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // setSummary must come before composeTemplate, because the composer reads the banner
        // content from the summary.
        if (bannerSource != null) {
            element.setSummary(bannerSource);
            bannerSource = TemplateComposer.composeTemplate(element, context);
        }
        return bannerSource;
    }

    /**
     * Performs the same GET request as fetchAndRender but passes IOException on to the caller
     * instead of returning null.
     */
    private static String downloadText(String link) throws IOException {
        URL connectURL = new URL(link);
        HttpURLConnection httpConn = (HttpURLConnection) connectURL.openConnection();
        httpConn.setRequestMethod("GET");
        httpConn.setUseCaches(false);
        // enable receiving
        httpConn.setDoInput(true);
        //		            Reading the response
        InputStream response = httpConn.getInputStream();
        return DeviceUtils.readStream(response);
    }

    private BridgeVersionStore(MadDatabase database) {
        // Binds this store to the bridge versions table named in VersionTables.
        this.tableName = VersionTables.BRIDGE_VERSIONS_TABLE;
        this.database = database;
    }

    /**
     * Insert bridge blob with following version
     * into table database
     * @param value
     * @param version
     */
    protected synchronized void insertBlob(String value, String version) {
        ContentValues values = new ContentValues();
        values.put(MadContract.BridgeColumns.COLUMN_VERSION, version);
        values.put(MadContract.BridgeColumns.COLUMN_BLOB, value);
        SQLiteDatabase db = database.getWritableDatabase();
        // If insertOrThrow throws, setTransactionSuccessful is skipped, so endTransaction rolls
        // the insert back before the handle is closed.
        db.beginTransaction();
        try {
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Delete data from tables 'Bridge'
     */
    protected synchronized void clearBlobs () {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where-clause deletes every row in the table.
            db.delete(tableName, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Replace stored blobs with the given value and version
     * @param value
     * @param version
     */
    protected synchronized void replaceBlob(String value, String version) {
        ContentValues values = new ContentValues();
        values.put(MadContract.BridgeColumns.COLUMN_VERSION, version);
        values.put(MadContract.BridgeColumns.COLUMN_BLOB, value);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Delete and insert share one transaction: if the insert fails, the old rows are
            // restored; if it succeeds, only the new row remains.
            db.delete(tableName, null, null);
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Read ormma bridge blob from database
     * @return first column of the first row, or null if there is none
     */
    protected synchronized String readBlob(String[] projection) {
        SQLiteDatabase db = database.getReadableDatabase();
        // With no selection or ordering, the "first" row is whichever row SQLite returns first.
        Cursor cursor = db.query(tableName, projection, null, null, null, null, null);
        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            // Column 0 is the first column of the given projection; a null projection returns
            // every column in table order.
            String bridgeBlob = cursor.getString(0);
            cursor.close();
            // Both return paths close the cursor and the database helper, so a later call opens a
            // new handle.
            database.close();
            return bridgeBlob;
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return null;
    }
}
