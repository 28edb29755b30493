/*
 * Keeps ORMMA script blobs in the ormma versions table using the same transaction-wrapped insert,
 * clear, replace and read steps as the bridge store. It also holds small static text helpers: hex
 * formatting of a byte, percent-escaping of non-ASCII bytes, reading a Bundle string and checking
 * whether a link ends in ".js". The blob methods and the database constructor are private, so only
 * the static helpers are reachable from outside the class.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.mad.provider.MadDatabase;

public class OrmmaVersionStore {
    private String tableName;
    private MadDatabase database;
    /**
     * Charset used to rebuild the percentEncode result from its bytes.
     */
    private static final String CHARSET_NAME = "ISO-8859-1";

    private OrmmaVersionStore (MadDatabase database) {
        this.tableName = VersionTables.ORMMA_VERSIONS_TABLE;
        this.database = database;
    }

    /**
     * Insert ormma blob with following version
     * into table database
     * @param value
     * @param version
     */
    private synchronized void insertBlob(String value, String version) {
        ContentValues values = new ContentValues();
        values.put(MadContract.OrmmaColumns.COLUMN_VERSION, version);
        values.put(MadContract.OrmmaColumns.COLUMN_BLOB, value);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // Throws on a failed insert; the finally block still ends the transaction without
            // committing and closes the handle.
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Delete data from table 'Ormma'
     */
    private synchronized void clearBlobs () {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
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
    private synchronized void replaceBlob(String value, String version) {
        ContentValues values = new ContentValues();
        values.put(MadContract.OrmmaColumns.COLUMN_VERSION, version);
        values.put(MadContract.OrmmaColumns.COLUMN_BLOB, value);
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty table before the insert makes this a full replacement: after commit, the
            // table holds the single new row.
            db.delete(tableName, null, null);
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Read ormma blob from database
     * @return first column of the first row, or null if there is none
     */
    private synchronized String readBlob(String[] projection) {
        SQLiteDatabase db = database.getReadableDatabase();
        // No filter or order is given, so the first row returned is not tied to any version or
        // timestamp.
        Cursor cursor = db.query(tableName, projection, null, null, null, null, null);
        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();
            String ormmaBlob = cursor.getString(0);
            cursor.close();
            database.close();
            return ormmaBlob;
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return null;
    }

    /**
     * Leaves tableName and database null; only the private constructor sets them.
     */
    OrmmaVersionStore() {
    }

    public static String toHex(byte b) {
        char hexDigit[] = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        // Masking with 0x0f drops the sign extension of negative bytes; for example, (byte) 0xC3
        // gives digits c and 3, so "c3".
        char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    public static String percentEncode(String s) {
        try {
            // The string is encoded with the platform default charset.
            byte[] bytes = s.getBytes();
            StringBuilder hexValue = new StringBuilder();
            for (byte b : bytes) {
                // Bytes with the high bit set become "%" plus two lowercase hex digits; for
                // example, UTF-8 "é" (C3 A9) becomes "%c3%a9". ASCII bytes, including "%" and
                // spaces, are copied through unchanged.
                if ((b & 0x80) > 0) {
                    hexValue.append("%").append(toHex(b));
                } else {
                    hexValue.append((char) b);
                }
            }
            // The output holds only ASCII characters, so re-decoding its bytes as ISO-8859-1 gives
            // the same text; any exception makes the method return null.
            return new String(hexValue.toString().getBytes(), CHARSET_NAME);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBundleString(String key, Bundle bundle) {
        // Returns null when the key is absent.
        return bundle.getString(key);
    }
    public static boolean isScriptUrl(String link) {
        // Only the last three characters are checked: "a/b.js" gives true, "a.json" gives false,
        // and a link shorter than three characters throws StringIndexOutOfBoundsException.
        String tail = link.substring(link.length() - 3, link.length());
        return (tail.contains(".js"));
    }
}
