/*
 * Stores version strings and text blobs in a SQLite table, named "mraid_versions" only when an
 * instance is built through the constructor that takes a database. Each call gets its own handle
 * and closes it afterwards, and the writes run inside a transaction. Synchronized methods keep
 * calls on one instance from interleaving. replaceVersion swaps all rows for one in a single
 * transaction, and queryVersion reads back the first column of the first row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mad.provider.MadDatabase;

public class VersionStore {

private static String ORIENTATION_CHANGE="orientationChange";
private static String SIZE_CHANGE="sizeChange";
private static String NETWORK_CHANGE="networkChange";
private static String HEADING_CHANGE="headingChange";
private static String KEYBOARD_CHANGE="keyboardChange";
private static String LOCATION_CHANGE="locationChange";
private static String SCREEN_CHANGE="screenChange";
private static String STATE_CHANGE="stateChange";
private static String TILT_CHANGE="tiltChange";
private static String SHAKE="shake";

private VersionStore(VersionListener listener){
	
}

public VersionStore(){
	
}

private static boolean enabled = true;

private VersionListener listener;

public MadDatabase database;
public String tableName;

private VersionStore(MadDatabase database){
	tableName = "mraid_versions";
	this.database = database;
}

/******************************************************************
 * Protected Methods
 ******************************************************************/

protected synchronized void saveVersion(String blob, String version) {

	ContentValues values = new ContentValues();
	values.put("version",version);
	values.put("blob",blob);
	
	SQLiteDatabase db = database.getWritableDatabase();
	db.beginTransaction();

	try {
		db.insertOrThrow(tableName,null,values);
		db.setTransactionSuccessful();
	}
	catch (Exception e) {
		e.printStackTrace();
		// The insert failure is printed and rethrown; finally then ends the unmarked transaction,
		// which rolls it back, and closes the database.
		throw e;
	}
	finally {
		db.endTransaction();
		db.close();			
	}
}

protected synchronized void clearVersions() {
	SQLiteDatabase db = database.getWritableDatabase();
	db.beginTransaction();

	try {
		db.delete(tableName,null,null);
		db.setTransactionSuccessful();
	}
	finally {
		db.endTransaction();
		db.close();			
	}
}

protected synchronized void replaceVersion(String blob, String version) {

	ContentValues values = new ContentValues();
	values.put("version",version);
	values.put("blob",blob);
	
	SQLiteDatabase db = database.getWritableDatabase();
	db.beginTransaction();

	// Delete and insert share one transaction, so if the insert throws the delete is rolled back
	// too and the old rows stay.
	try {
		db.delete(tableName,null,null);
		db.insertOrThrow(tableName,null,values);
		db.setTransactionSuccessful();
	}
	finally {
		db.endTransaction();
		db.close();			
	}
}

/**
 * Returns the first requested column of the first row, or null when the table is empty; with no
 * ordering given, which row comes first among several is up to SQLite.
 */
protected synchronized String queryVersion(String[] colums) {

	SQLiteDatabase db = database.getReadableDatabase();
	Cursor c = db.query(tableName,colums,null,null,null,null,null);
	if (c == null || c.getCount() == 0) {
		if (c != null) c.close();
		database.close();
		return null;
	}
	c.moveToFirst();
	String ret = c.getString(0);
	c.close();
	database.close();
	return ret;
}



}
