/*
 * Defines the SQLite schema behind the provider: five tables with the same shape. Each row holds a
 * blob, a required version text, optional timestamp and updated texts, and an autoincrement id.
 * SQLiteOpenHelper creates all tables on first open. Version 1 has no upgrade steps.
 */
package com.mad.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MadDatabase extends SQLiteOpenHelper
{
    private static final String TAG = MadDatabase.class.getSimpleName();
    private static final String DATABASE_NAME = "MadDatabase";
    private static final int SCHEMA_VERSION = 1;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which currently
     * changes nothing.
     */
    private static final int DATABASE_VERSION = SCHEMA_VERSION;
    private static volatile MadDatabase INSTANCE =  null;

    public MadDatabase(Context ctx){

        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the database file does not exist yet, so a table added here reaches
     * existing installs only through a version bump and upgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Because version is NOT NULL, an insert without it fails; the seeding code always
        // supplies "0".
        db.execSQL("CREATE TABLE ormma_versions ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                   + "blob BLOB,"          
                   + "version TEXT NOT NULL,"
                   + "timestamp TEXT,"
                   + "updated TEXT"
                   +")");
        
        db.execSQL("CREATE TABLE ormma_bridge_versions ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                   + "blob BLOB,"         
                   +"version TEXT NOT NULL,"
                   + "timestamp TEXT,"
                   + "updated TEXT"
                   +")");
        
        db.execSQL("CREATE TABLE mraid_versions ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                   + "blob BLOB,"         
                   + "version TEXT NOT NULL,"
                   + "timestamp TEXT,"
                   + "updated TEXT"
                   +")");


        db.execSQL("CREATE TABLE builder_versions ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                   + "blob BLOB,"         
                   + "version TEXT NOT NULL,"
                   + "timestamp TEXT,"
                   + "updated TEXT"
                   +")");

        // MadProvider maps no URI to this table, so it is reachable only through direct database
        // access.
        db.execSQL("CREATE TABLE event_reporter_versions ("+
                   "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
                   + "blob BLOB,"         
                   + "version TEXT NOT NULL,"
                   + "timestamp TEXT,"
                   + "updated TEXT"
                   +")");
        
     }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
}
