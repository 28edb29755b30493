/*
 * Reports the locally stored versions of three bundled scripts to an update endpoint, then starts
 * a download for each script that the response lists. requestUpdates reads each script's version
 * through fillVersion. If a table has no rows, or its query returns no cursor, fillVersion seeds
 * that table from the bundled resource with version "0". requestUpdates then builds one GET URL
 * from those versions and hands it to VersionsLoader. The loader fetches and parses the JSON off
 * the main thread. Back on the main thread, it walks the "update_data" object and starts an
 * UpdateVersionTask for each script entry that holds a hash and a link.
 */
package com.mad.controller.version;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MadContract;
import unnamed.DeviceUtils;
import unnamed.UpdateVersionTask;

public final class VersionController
{
    private static final String TAG = VersionController.class.getSimpleName();
    private String lastVersion;

    private Context context;
    private String pendingUrl;

    /**
     * Sent as the native_sdk parameter, which is the first parameter of every update URL.
     */
    private static final String SDK_VERSION = "0.0.1";

    /**
     * The context supplies the ContentResolver for every query and insert here, and is passed on
     * to the loader and its download tasks.
     */
    public VersionController(Context context){

        this.context = context;
    }
    
    /**
     * The three provider queries and any seeding inserts run synchronously on the calling thread;
     * only the network request runs in the background. Because the loader is an AsyncTask, this is
     * meant to be called from the main thread.
     */
    public final void requestUpdates(){

        // Keyed by bundled resource file name; as a HashMap, the order of the script parameters in
        // the URL is not fixed.
        final Map<String, String> versionData = new HashMap<String, String>();
        final Uri ormmaUri = MadContract.OrmmaEntry.CONTENT_URI;
        final String[] ormmaProjection = OrmmaProjection.PROJECTION;
        
        fillVersion(versionData, ormmaUri, ormmaProjection, "ormma.js");

        final Uri bridgeUri = MadContract.BridgeEntry.CONTENT_URI;
        final String[] bridgeProjection = BridgeProjection.PROJECTION;
        fillVersion(versionData, bridgeUri, bridgeProjection, "ormma_bridge.js");

        final Uri mraidUri = MadContract.MraidEntry.CONTENT_URI;
        final String[] mraidProjection = MraidProjection.PROJECTION;
        fillVersion(versionData, mraidUri, mraidProjection, "mraid.js");

        // With every table empty and seeded, this gives the base URL with native_sdk=0.0.1, then
        // ormma.js=0, ormma_bridge.js=0 and mraid.js=0 in any order, then client=android.
        final String url = buildUpdateUrl(versionData);
        VersionsLoader loader = new VersionsLoader(context);
        loader.execute(url);
    }

    private String buildUpdateUrl(final Map<String, String> versions){
        
        // native_sdk is placed right after the question mark, so every later parameter can be
        // joined with an ampersand.
        final StringBuilder builder = new StringBuilder("http://updates.example/needupdate?").append("native_sdk=").append(SDK_VERSION);
        for(Map.Entry<String, String> entry : versions.entrySet()){
            appendParam(builder, entry.getKey(), entry.getValue());
        }
        appendParam(builder, "client", "android");
        return builder.toString();
    }

    /**
     * A null value drops the whole pair rather than writing an empty value; any other object is
     * written through its toString form, without URL encoding.
     */
    private static void appendParam(final StringBuilder builder, final String param, final Object value){

        if(null != value){
            
            builder.append("&").append(param).append("=").append(value);
        }
    }
    
    /**
     * Each projection lists only the version column, which is why column index 0 is read. Whatever
     * happens, the map always gets an entry for resourceName, falling back to "0", which matches
     * the version that storeBlob writes when seeding.
     */
    private void fillVersion(final  Map<String, String> versionData, 
                             final Uri contentUri,
                             final String[] projection,
                             final String resourceName){


        String version = null;
        
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contentUri, projection, null, null, null);
        if(null != cursor){
        
            if(0 != cursor.getCount()){
                // The query passes no sort order, so the last row in the provider's default order
                // is taken as the current version.
                cursor.moveToLast();
                version = cursor.getString(0);
                cursor.close();
            }else{
                // The cursor is closed before seeding, so it is not held open across the insert.
                cursor.close();
                storeBlob(resourceName, contentUri);
            }
        }else{
            
            storeBlob(resourceName, contentUri);
        }
        
        // This covers both the seeding paths and a row whose version column reads back as null.
        if(null == version){
            
            version = "0";
        }

        versionData.put(resourceName, version);
    }

    private String readCachedBlob(final Uri contentUri, 
                                  final String[] projection,
                                  final String resourceName){

        String blob = null;
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contentUri, projection, null, null, null);
        if(null != cursor && 0 != cursor.getCount()){
            
            cursor.moveToLast();
            blob = cursor.getString(0);
            cursor.close();
            return blob;
        }
        if(null != cursor){
            cursor.close();
        }

        // Nothing cached yet: seed the table from the bundled resource
        final InputStream stream = DeviceUtils.openResourceStream(resourceName);
        if(null != stream){
            
            try {
                blob = DeviceUtils.readStream(stream);
                ContentValues values = new ContentValues();
                values.put("version", "0");
                values.put("blob", blob);
                context.getContentResolver().insert(contentUri, values);
                
            } catch (IOException e) {
                
                // ignored, nothing gets stored
            }                    
        }
        return null;
    }

    /**
     * Copies the bundled resource into a new row with version "0". If the resource cannot be
     * opened or read, nothing is inserted and no error reaches the caller.
     */
    private void storeBlob(final String resourceName, final Uri sdkUri){

        final InputStream stream = DeviceUtils.openResourceStream(resourceName);
        if(null == stream){
            
            return;
        }
        
        try {
            
            final String resource = DeviceUtils.readStream(stream);
            final ContentValues values = new ContentValues();
            values.put("version", "0");
            values.put("blob", resource);
            context.getContentResolver().insert(sdkUri, values);
            
        } catch (IOException e) {
            
            return;
        }        
    }

    /**
     * All three projection interfaces select only the version column, so DEFAULT_INDEX 0 is that
     * column in a cursor built from them.
     */
    static interface OrmmaProjection{
        
        String[] PROJECTION =  {"version"};
        int DEFAULT_INDEX = 0;
    }

    static interface BridgeProjection{
        
        String[] PROJECTION =  {"version"};
        int DEFAULT_INDEX = 0;
    }

    static interface MraidProjection{
        
        String[] PROJECTION =  {"version"};
        int DEFAULT_INDEX = 0;
    }

    static interface ScratchOne{
        
        String[] SCRATCH = null;
        int SCRATCH_INDEX = 0;
        boolean scratchReady = initScratch();
        static boolean initScratch(){
            
            (new String[1])[0] = "version";
            return true;
        }
    }

    static interface ScratchTwo{
        
        String[] SCRATCH = null;
        int SCRATCH_INDEX = 0;
        boolean scratchReady = initScratch();
        static boolean initScratch(){
            
            (new String[1])[0] = "version";
            return true;
        }
    }
    
    /**
     * Takes the update URL as its first parameter and produces the parsed response, or null when
     * the request or the parsing fails.
     */
    static final class VersionsLoader extends AsyncTask<String, Void, JSONObject>{

        private static final String TAG = VersionsLoader.class.getSimpleName();

        /**
         * Passed to every UpdateVersionTask this loader starts.
         */
        private Context context;
        
        VersionsLoader(final Context context){

            super();
            
            this.context = context;
        }

        /*
         * All entries will have the same format
         *  e.g: "ormma.js" : [hash, blob_link].
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = null;
            
            try {
                
                // Only the first parameter is used; any further parameters are ignored.
                final String url = params[0];
                final String output = fetchUrl(url);
                json = new JSONObject(output);
                
            } catch (IOException e) {
                
                // a failed request yields no result
            } catch (JSONException e) {
                
                // an unparsable response yields no result
            }
            return json;
        }

        /**
         * Expects a response shaped like {"update_data": {"ormma.js": [hash, link], ...}}; a null
         * result or a missing update_data key ends the call quietly. All three scripts share one
         * try block, so if ormma.js is not an array, getJSONArray throws and the bridge and mraid
         * downloads are never started.
         */
        private void processUpdateData(final JSONObject json){

            if(null == json){
                
                return;
            }            
            
            JSONObject updateData = null;
            try {
                
                if(json.has("update_data")){
                    
                    updateData = json.getJSONObject("update_data");
                }
                
            } catch (JSONException e) {
                
                e.printStackTrace();
                return;
            }

            if(null == updateData){
                
                return;
            }
            
            try {
                
                if(updateData.has("ormma.js")){
                    
                    downloadEntry(updateData, "ormma.js", MadContract.OrmmaEntry.CONTENT_URI);
                }
                
                if(updateData.has("ormma_bridge.js")){
                    
                    downloadEntry(updateData, "ormma_bridge.js", MadContract.BridgeEntry.CONTENT_URI);
                }

                if(updateData.has("mraid.js")){
                    
                    downloadEntry(updateData, "mraid.js", MadContract.MraidEntry.CONTENT_URI);
                }
                
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        private void processAllEntries(final JSONObject json){

            try {
                
                if(json.has("ormma.js")){
                    
                    downloadEntry(json, "ormma.js", MadContract.OrmmaEntry.CONTENT_URI);
                }
                
                if(json.has("ormma_bridge.js")){
                    
                    downloadEntry(json, "ormma_bridge.js", MadContract.BridgeEntry.CONTENT_URI);
                }

                if(json.has("mraid.js")){
                    
                    downloadEntry(json, "mraid.js", MadContract.MraidEntry.CONTENT_URI);
                }
                
            } catch (JSONException e) {

                e.printStackTrace();
            }
            
        }

        /**
         * Each entry gets its own UpdateVersionTask, bound to the content URI of the table that
         * script is stored in.
         */
        private void downloadEntry(final JSONObject json, final String subJsonKey, final Uri uri) throws JSONException{

            final JSONArray subJson = json.getJSONArray(subJsonKey);
            final UpdateVersionTask task = new UpdateVersionTask(context, uri) ;
            startDownload(subJson, task);
        }

        /**
         * Arrays whose length is not exactly two are skipped. The stored order is hash then link,
         * but the task receives link then hash; for example, ["h1", "L"] calls execute("L", "h1").
         */
        private static void startDownload(final JSONArray subJson, final UpdateVersionTask task) throws JSONException{
            if(subJson.length() != 2){
                
                return;
            }
            
            final String blobLink = subJson.getString(1);
            final String hash = subJson.getString(0);
            task.execute(blobLink, hash);
            
        }

        private static String fetchUrl(final String link) throws IOException{
            
            final String escaped = link.replaceAll(" ", "%20");
            if(!escaped.startsWith("http://")){

                return null;
            }

            final URL url = new URL(escaped);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("GET");
            connection.setUseCaches(false);
            final InputStream input = connection.getInputStream();
            return DeviceUtils.readStream(input);
        }

        /**
         * Runs on the main thread, and passes null results from failed fetches straight on, since
         * processUpdateData handles them.
         */
        @Override
        protected void onPostExecute(JSONObject result) {

            processUpdateData(result);
        }
        
        
    }
}
