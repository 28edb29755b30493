/*
 * Exposes four of the database's tables through a ContentProvider, under paths "ormma",
 * "ormma_bridge", "mraid" and "builder", with an authority built from the app's package name.
 * Every operation first resolves the URI to a table with the UriMatcher and throws
 * UnsupportedOperationException for any other URI. Queries and deletes go through
 * SelectionBuilder, and inserts write directly. Update is done as a delete of the matching rows
 * followed by one insert inside a transaction. Every write notifies observers of the URI it was
 * given.
 */
package com.mad.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.MadContract;
import unnamed.SelectionBuilder;

public class MadProvider extends ContentProvider
{
    private static final int ORMMA_CODE = 100;
    private static final int BRIDGE_CODE = 200;
    private static final int MRAID_CODE = 300;
    private static final int BUILDER_CODE = 400;
    /**
     * Built in onCreate rather than statically, because the authority depends on the package name,
     * which is only known from the context.
     */
    private UriMatcher uriMatcher;
    private MadDatabase database;

    private static UriMatcher buildUriMatcher(){
	
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY,"ormma",ORMMA_CODE);
        matcher.addURI(AUTHORITY,"ormma_bridge",BRIDGE_CODE);
        matcher.addURI(AUTHORITY,"mraid",MRAID_CODE);
        matcher.addURI(AUTHORITY,"builder",BUILDER_CODE);
        
        return matcher;
    } 
 
    /**
     * Returns the row count that SelectionBuilder reports. Observers are notified even when no
     * rows matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        final SelectionBuilder builder = new SelectionBuilder();
        switch(match){
            
        case ORMMA_CODE:
            builder.table = "ormma_versions";
            break;
            
        case BRIDGE_CODE:
            
            builder.table = "ormma_bridge_versions";
            break;
            
        case MRAID_CODE:
            
            builder.table = "mraid_versions";
            break;

        case BUILDER_CODE:
            
            builder.table = "builder_versions";
            break;
            
        
        default:
            
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        final int deleted = builder.where(selection, selectionArgs).delete(db);
        // A null observer means every observer registered for this URI is told about the change,
        // including the caller's own.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    /**
     * Each path maps to its own vendor item MIME type.
     */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match){
            
        case ORMMA_CODE:
            
            return "vnd.android.cursor.item/vnd.mad.madsdk.ormma";
            
        case BRIDGE_CODE:
            
            return "vnd.android.cursor.item/vnd.mad.madsdk.ormma_bridge";

        case MRAID_CODE:
            
            return "vnd.android.cursor.item/vnd.mad.madsdk.mraid";

        case BUILDER_CODE:
            
            return "vnd.android.cursor.item/vnd.mad.madsdk.builder";
         
        default:
            
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * insertOrThrow raises an SQLException on failure, for example when version is missing. The
     * returned URI is the table's content URI, and the new row id is not returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri uriResult = null;
        final SQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {
            
        case ORMMA_CODE:
            
            db.insertOrThrow("ormma_versions", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            uriResult = MadContract.OrmmaEntry.CONTENT_URI;
            break;
            
        case BRIDGE_CODE:
            
            db.insertOrThrow("ormma_bridge_versions", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            uriResult = MadContract.BridgeEntry.CONTENT_URI;
            break;
            
        case MRAID_CODE:
            
            db.insertOrThrow("mraid_versions", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            uriResult = MadContract.MraidEntry.CONTENT_URI;
            break;
            
        case BUILDER_CODE:
            
            db.insertOrThrow("builder_versions", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            uriResult = MadContract.BuilderEntry.CONTENT_URI;
            break;
	
        default:
            
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
		
        return uriResult;
    }

    /**
     * Assigned in onCreate and stays null until the provider has been created; package
     * com.example.app gives com.example.app.mad.provider.
     */
    public static String AUTHORITY;
    /**
     * ContentProvider.onCreate runs on the main thread. Nothing here opens the database:
     * SQLiteOpenHelper opens it on the first getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
	
        final Context ctx = getContext();
        AUTHORITY = getContext().getPackageName() + ".mad.provider";
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY,"ormma",ORMMA_CODE);
        matcher.addURI(AUTHORITY,"ormma_bridge",BRIDGE_CODE);
        matcher.addURI(AUTHORITY,"mraid",MRAID_CODE);
        matcher.addURI(AUTHORITY,"builder",BUILDER_CODE);
        uriMatcher = matcher;
        database = new MadDatabase(ctx);
        return true;
    }

    /**
     * sortOrder is passed through unchanged; VersionController passes null and treats the last row
     * as current.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = database.getReadableDatabase();
        final int match = uriMatcher.match(uri);
        final SelectionBuilder builder = new SelectionBuilder();
        switch(match){
            
        case ORMMA_CODE:
            
            builder.table = "ormma_versions";
            return builder.where(selection, selectionArgs).query(db, projection, sortOrder);                

        case BRIDGE_CODE:
            
            builder.table = "ormma_bridge_versions";
            return builder.where(selection, selectionArgs).query(db, projection, sortOrder);                

        case MRAID_CODE:
            
            builder.table = "mraid_versions";
            return builder.where(selection, selectionArgs).query(db, projection, sortOrder);                

        case BUILDER_CODE:
            
            builder.table = "builder_versions";
            return builder.where(selection, selectionArgs).query(db, projection, sortOrder);                

	
        default:
            
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Replaces every row matching the selection with the single row in values. It returns 1 on
     * success however many rows were removed; for example, three matching rows are deleted, one is
     * inserted, and the result is 1.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = database.getWritableDatabase();
        // the matching rows come back if the insert that replaces them fails
        db.beginTransaction();
        try {
            // delete calls getWritableDatabase again, and SQLiteOpenHelper returns the same open
            // database, so the delete runs inside this transaction. An unknown URI throws here,
            // before the switch below.
            delete(uri, selection, selectionArgs);
            int numUpdatedRows = 0;
            final int match = uriMatcher.match(uri);
            switch (match) {
            case ORMMA_CODE:
                db.insertOrThrow("ormma_versions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                numUpdatedRows++;
                break;
            case BRIDGE_CODE:
                db.insertOrThrow("ormma_bridge_versions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                numUpdatedRows++;
                break;
            case MRAID_CODE:
                db.insertOrThrow("mraid_versions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                numUpdatedRows++;
                break;
            case BUILDER_CODE:
                db.insertOrThrow("builder_versions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                numUpdatedRows++;
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
            // If insertOrThrow throws, this line is skipped and endTransaction rolls back the
            // delete as well.
            db.setTransactionSuccessful();
            return numUpdatedRows;
        } finally {
            db.endTransaction();
        }
    }
}
