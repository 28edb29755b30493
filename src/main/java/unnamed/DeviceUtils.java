/*
 * Static helpers that read device, display and network facts from Android system services, hash
 * identifiers into hex strings and a UUID-shaped string, and load images and other resources
 * packed in the jar this class was loaded from. Each permission-guarded getter checks its
 * permission first and returns null when it is not granted, so callers must handle null. Hashing
 * flows from the public getters through md5Hex or sha1Hex into one of two hex encoders. Image
 * loading goes from loadDensityBitmap through getDensityFolder to loadBitmapFromJar. The only
 * shared state is the user-agent entry in the private preferences file named by PREFS_NAME, which
 * this class reads but never writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mad.ad.Dimension;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class DeviceUtils
{
  /**
   * Preferences file and key that getUserAgent and getStoredUserAgent read; both return null when
   * the key is absent.
   */
  private static final String PREFS_NAME = "MadOrmmaViewUserAgent";
  private static final String USER_AGENT_KEY = "MadUA";
  /**
   * Folder names that loadDensityBitmap uses as a path prefix, picked by getDensityFolder.
   */
  private static final String LDPI = "ldpi";
  private static final String MDPI = "mdpi";
  private static final String HDPI = "hdpi";
  private static final String XHDPI = "xhdpi";
  /**
   * Returns the default display's logical density factor, for example 1.0 at the baseline density
   * and 2.0 at twice it.
   */
  public static float getScreenDensity(Context context)
  {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    return dm.density;
  }
  /**
   * Checks thresholds in ascending order, each inclusive within a 0.01 tolerance: 0.755 gives
   * ldpi, 1.3 gives hdpi (above 1.0, below 1.5), and anything past 1.5, such as 2.0 or 3.0, gives
   * xhdpi.
   */
  public static String getDensityFolder(Context context){
	  float density=getScreenDensity(context);
	  if(isApproximately(density, 0.75f)||density<0.75f){
		  return LDPI;
	  }
	  if(isApproximately(density, 1.0f)||density<1.0f){
		  return MDPI;
	  }
	  if(isApproximately(density, 1.5f)||density<1.5f){
		  return HDPI;
	  }
	  return XHDPI;
  }
  /**
   * True when the values differ by less than 0.01, so a reported density such as 1.4999 still
   * counts as 1.5.
   */
  private static boolean isApproximately(float target,float peak){
	  if(Math.abs(target-peak)<0.01){
		  return true;
	  }
	  return false;
  }
  /**
   * Returns the MD5 of the Wi-Fi MAC string as 32 lowercase hex digits; null without
   * ACCESS_WIFI_STATE, when the system reports no MAC, or when md5Hex fails.
   */
  public static String getMacAddressMd5(Context context)
  {
    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }

    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = manager.getConnectionInfo();
    String macAddress = wifiInfo.getMacAddress();

    if (macAddress == null) {
      return null;
    }

    return md5Hex(macAddress);
  }

  /**
   * Applies SHA-1 to the MD5 hex string, not to the raw MAC, giving 40 hex digits; a null from the
   * MD5 step or a hashing failure yields null.
   */
  public static String getMacAddressSha1(Context context)
  {
    String md5 = getMacAddressMd5(context);
    
    if (md5 == null) {
      return null;
    }
    
    try {
      return sha1Hex(md5);
    } catch (NoSuchAlgorithmException e) {
      return null;
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  /**
   * Returns the unhashed Wi-Fi MAC string, or null without ACCESS_WIFI_STATE.
   */
  private static String getWifiMacAddress(Context context)
  {
    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = manager.getConnectionInfo();
    return wifiInfo.getMacAddress();
  }

  /**
   * Returns the telephony device identifier, or null without READ_PHONE_STATE.
   */
  public static String getDeviceId(Context context)
  {
    if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getDeviceId();
  }
  
  /**
   * Joins up to ten values into ten fixed slots separated by "::", then formats the SHA-1 of that
   * string as a UUID-shaped string. Null or missing values leave their slot empty, so position
   * matters: buildUuid("a", "b") hashes "a::b::" followed by seven more "::", nine dividers in
   * all. More than ten values throws ArrayIndexOutOfBoundsException, and a hashing failure returns
   * null.
   */
  public static String buildUuid(String... vars) {
	  
	  int limit = 10;
	  
	  if (vars.length > limit) {
		  throw new ArrayIndexOutOfBoundsException();
	  }
	  
	  StringBuilder sb = new StringBuilder();
	  String divider = "::";
	  
	  // Every slot but the tenth is followed by a divider whether it is filled or not; the tenth
	  // adds only its value, so there are always exactly nine dividers.
	  for (int i = 0; i < limit; i++) {
		  // If one of our elements is null or
		  //if vars.length != limit, append divider
		  if ((i >= vars.length || vars[i] == null) && i != limit - 1) {
			  sb.append(divider);
		  }
		  else if (i < vars.length && vars[i] != null && i != limit - 1) {
			  sb.append(vars[i]).append(divider);
		  }
		  else if (i == limit - 1 && i < vars.length && vars[i] != null) {
			  sb.append(vars[i]);
		  }
	  }

	  Log.w("UTIL", "Full string " +sb.toString());
	  
	  String hashed;
	  
	  try {
		  hashed = sha1Hex(sb.toString());
	  } catch (NoSuchAlgorithmException e) {
		  e.printStackTrace();
		  return null;
	  } catch (UnsupportedEncodingException e) {
		  e.printStackTrace();
		  return null;
	  }
	  
	  Log.w("UTIL", "Hashed string " + hashed);
	  // sha1Hex always yields 40 hex digits here, so formatUuid's 30-digit length check passes.
	  String resultUuid = formatUuid(hashed);
	  Log.d("UTIL", "resultUuid = " + resultUuid);
	  
	  return resultUuid;
  }
  
  /**
   * Cuts hex digits into 8-4-4-4-12 groups and returns null for input shorter than 30. It forces
   * the third group to start with 4 and chooses the fourth group's leading digit from the input's
   * last character. Only the first 30 digits and that last character are used. A last character
   * outside 0-9 and a-f matches no branch and leaves the fourth group three digits long.
   */
  private static String formatUuid(String oldUuid) {
	  
	// format uuid to java.util.UUID style
	    if (oldUuid.length() < 30) {
	      return null;
	    }

	    String uuidPart1 = oldUuid.substring(0, 8);
	    String uuidPart2 = oldUuid.substring(8, 12);
	    // The fixed 4 means the third group consumes only three input digits, 12 to 14, so the
	    // fourth group's input starts at index 15.
	    String uuidPart3 = "4" + oldUuid.substring(12, 15);
	    String secondLastDigit = oldUuid.substring(oldUuid.length() - 1);
	    String uuidPart4 = "";
	    
	    // The last character maps in groups of four: 0-3 give 8, 4-7 give 9, 8-b give a, and c-f
	    // give b, so a last character e yields b.
	    if (secondLastDigit.equals("0") || secondLastDigit.equals("1") || secondLastDigit.equals("2") || secondLastDigit.equals("3")) {
	      uuidPart4 = "8";
	    }
	    else if (secondLastDigit.equals("4") || secondLastDigit.equals("5") || secondLastDigit.equals("6") || secondLastDigit.equals("7")) {
	      uuidPart4 = "9";
	    }
	    else if (secondLastDigit.equals("8") || secondLastDigit.equals("9") || secondLastDigit.equals("a") || secondLastDigit.equals("b")) {
	      uuidPart4 = "a";
	    }
	    else if (secondLastDigit.equals("c") || secondLastDigit.equals("d") || secondLastDigit.equals("e") || secondLastDigit.equals("f")) {
	      uuidPart4 = "b";
	    }

	    // After its leading digit the fourth group takes digits 15 to 17, and the last group takes
	    // digits 18 to 29.
	    uuidPart4 += oldUuid.substring(15, 18);
	    String uuidPart5 = oldUuid.substring(18, 30);
	    return uuidPart1 + "-" + uuidPart2 + "-" + uuidPart3 + "-"
	        + uuidPart4 + "-" + uuidPart5;

  }
  
  /**
   * Writes each byte as two lowercase hex digits, high nibble first, so 0x3F becomes "3f". The
   * inner loop runs twice per byte and the counter breaks it after the second pass. Masking with
   * 0x0F drops the sign bits that int promotion spreads over a negative byte.
   */
  private static String toHex(byte[] bytes) {
    StringBuilder buffer = new StringBuilder();
    
    for (byte c : bytes) {
      int tmp = (c >>> 4) & 0x0F; // 4 bits
      int i = 0;
      
      while (true) {
        if (tmp >= 0 && tmp <= 9)
          buffer.append((char) ('0' + tmp));
        else {
          buffer.append((char) ('a' + (tmp - 10)));
        }
        if (i++ > 0) break;
        tmp = c & 0x0F;
      }

    }
    
    return (buffer.toString());
  }
  
  /**
   * ISO-8859-1 encodes every char as exactly one byte, so text.length() equals the number of bytes
   * passed to update.
   */
  private static String sha1Hex(String text)
    throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    MessageDigest digest = MessageDigest.getInstance("SHA-1");
    digest.update(text.getBytes("iso-8859-1"), 0, text.length());
    byte[] sha1hash = digest.digest();
    return toHex(sha1hash);
  }

  /**
   * Reads the stored user-agent string, or null when none has been saved.
   */
  public static String getUserAgent(Context context){
	  final SharedPreferences storedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	  return storedPrefs.getString(USER_AGENT_KEY, null);
  }

  public static String getPackageName(Context context) {
    return context.getApplicationContext().getPackageName();
  }

  /**
   * Reads the same preference entry as getUserAgent.
   */
  private static String getStoredUserAgent(Context context) {
    final SharedPreferences storedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return storedPrefs.getString(USER_AGENT_KEY, null);
  }
  
  
  public static String getIpAddress(Context context) {
    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") != PackageManager.PERMISSION_GRANTED)
      return null;
    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    int ipAddress = manager.getDhcpInfo().ipAddress;
    return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
  }

  /**
   * Returns the network operator name, or null without READ_PHONE_STATE.
   */
  public static String getNetworkOperatorName(Context context) {
    if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getNetworkOperatorName();
  }

  /**
   * Splits the operator code into its first three digits and the rest, then parses each as an int
   * so leading zeros drop: "310026" gives "310-26". A null operator returns null, and a code too
   * short or not numeric throws inside the try and also returns null.
   */
  public static String getMccMnc(Context context) {
    if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    String mccMnc = null;
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String networkOperator = telephonyManager.getNetworkOperator();
    if (networkOperator != null)
      try {
        int mcc = Integer.parseInt(networkOperator.substring(0, 3));
        int mnc = Integer.parseInt(networkOperator.substring(3));
        mccMnc = mcc + "-" + mnc;
      } catch (Exception ex) {
        return null;
      }
    return mccMnc;
  }

  /**
   * Reads the Settings.Secure android_id value; no permission is checked.
   */
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), "android_id");
  }

  /**
   * Returns the default locale in Locale.toString form, for example en_US.
   */
  public static String getLocaleString()
  {
    return Locale.getDefault().toString();
  }

  /**
   * Returns "wifi" when the active network's type name equals wifi in any case and "carrier" for
   * every other type; null without ACCESS_NETWORK_STATE or when there is no active network.
   */
  public static String getNetworkType(Context context) {
    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
      return null;
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = connManager.getActiveNetworkInfo();
    if (info == null) return null;
    if (info.getTypeName() == null) return null;

    if (info.getTypeName().equalsIgnoreCase("wifi"))
      return "wifi";
    return "carrier";
  }

  /**
   * Returns the default display's width and height in pixels.
   */
  public static Dimension getScreenDimension(Context context)
  {
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    return new Dimension(dm.widthPixels, dm.heightPixels);
  }

 
  /**
   * True only when a network is connected or connecting and the URL answers with HTTP 200; any
   * other code and any IOException, including a malformed URL, give false. The connect attempt
   * times out after one second, and the network I/O means this must run off the main thread.
   */
  public static boolean isUrlReachable(Context context, String urlString)
  {
    HttpURLConnection urlConnection = null;

    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
      if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
        return false;
      }
      URL url = new URL(urlString);
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(1000);
      urlConnection.connect();
      return urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
    } catch (IOException e) {
      return false;
    } finally {
      // urlConnection is still null when the method returns before opening it; failures while
      // disconnecting are ignored.
      if (urlConnection != null)
        try {
          urlConnection.disconnect(); } catch (Exception e) {
        }
    }
  }

  /**
   * Reads lines in the default charset and ends each with "\n", so "a\r\nb" becomes "a\nb\n"; the
   * stream is read to its end but left open for the caller to close.
   */
  public static String readStream(InputStream in)
    throws IOException
  {
    BufferedReader r = new BufferedReader(new InputStreamReader(in));
    StringBuilder total = new StringBuilder();
    String line;
    while ((line = r.readLine()) != null) {
      total.append(line).append("\n");
    }
    return total.toString();
  }

  /**
   * Prefixes the path with the density folder, so "x.png" on a 1.5-density screen loads
   * "hdpi/x.png".
   */
  public static Bitmap loadDensityBitmap(Context context, String path, boolean anti)
  {
	  path = getDensityFolder(context) + "/" + path;
    return loadBitmapFromJar(path);
  }

  /**
   * Recovers the jar path from the resource's class-loader URL, whose file part looks like
   * "file:/dir/lib.jar!/hdpi/x.png": it cuts the "file:" prefix and everything from "!" onwards,
   * then decodes the entry. A resource outside a jar, a missing entry or any other failure is
   * printed and yields null, as does data BitmapFactory cannot decode.
   */
  private static Bitmap loadBitmapFromJar(String imagePath)
  {
    Bitmap b = null;
    InputStream data = null;
    JarFile jar = null;
    try {
      URL url = DeviceUtils.class.getClassLoader().getResource(imagePath);

      if (url == null) return null;

      String file = url.getFile();
      
      if (file == null) return null;

      if (file.startsWith("file:")) file = file.substring(5);
  
      int index = file.indexOf("!");
      if (index > 0) file = file.substring(0, index);

      jar = new JarFile(file);
      JarEntry entry = jar.getJarEntry(imagePath);
      data = jar.getInputStream(entry);
      b = BitmapFactory.decodeStream(data);
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closes the entry stream before the jar and ignores errors from closing.
      try {
        if (data != null) data.close();
        if (jar != null) jar.close();
      } catch (Exception e) {
      }
    }
    return b;
  }

  /**
   * Uses the same jar lookup as loadBitmapFromJar, but copies the entry into memory and returns a
   * ByteArrayInputStream. A missing resource or entry, or any failure, returns null.
   */
  public static InputStream openResourceStream(String resourcePath) {
    try {
      URL url = DeviceUtils.class.getClassLoader().getResource(resourcePath);

      if (url == null) return null;

      String file = url.getFile();
      
      if (file == null) return null;

      if (file.startsWith("file:")) file = file.substring(5);
  
      int index = file.indexOf("!");
      if (index > 0) file = file.substring(0, index);

      // read whole, so that the jar is closed before the stream is handed on
      try (JarFile jar = new JarFile(file)) {
        JarEntry entry = jar.getJarEntry(resourcePath);
        // getSize() returns -1 when the length is not recorded, which makes the allocation throw
        // and the method return null.
        byte[] bytes = new byte[(int) entry.getSize()];
        // readFully fills the whole array or throws EOFException, so an entry shorter than its
        // recorded size also returns null.
        new DataInputStream(jar.getInputStream(entry)).readFully(bytes);
        return new ByteArrayInputStream(bytes);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns the text between the first start and the next end after it, or "" when either is
   * absent: ("a[b]c", "[", "]") gives "b".
   */
  private static String substringBetween(String source, String start, String end)
  {
    int breakPos = source.indexOf(start);
    if (breakPos < 0) return "";
    int endPos = source.indexOf(end, breakPos + start.length());
    if (endPos < 0) return "";
    return source.substring(breakPos + start.length(), endPos);
  }

  /**
   * Finds the markers in a lowercased copy but slices the original, so the result keeps its case:
   * ("<B>x</b>", "<b>", "</B>") gives "x".
   */
  private static String substringBetweenIgnoreCase(String source, String start, String end)
  {
    String lowerSource = source.toLowerCase();
    start = start.toLowerCase();
    end = end.toLowerCase();
    int breakPos = lowerSource.indexOf(start);
    if (breakPos < 0) return "";
    int endPos = lowerSource.indexOf(end, breakPos + start.length());
    if (endPos < 0) return "";
    return source.substring(breakPos + start.length(), endPos);
  }

  /**
   * Hashes the text's bytes in the platform default charset and returns 32 lowercase hex digits,
   * or null when MD5 is unavailable.
   */
  private static String md5Hex(String text)
  {
    try
    {
      MessageDigest digester = MessageDigest.getInstance("MD5");
      Log.d("UTIL", "digester " + digester);
      digester.update(text.getBytes());
      return bytesToHex(digester.digest());
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  
  }

  /**
   * Pads each byte to two digits because toHexString drops a leading zero: 0x0a becomes "0a".
   */
  private static String bytesToHex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte a : b) {
      int bi = a & 0xFF;
      if (bi < 16)
        sb.append("0");
      sb.append(Integer.toHexString(bi));
    }
    return sb.toString();
  }

  /**
   * Returns the telephony device identifier, as getDeviceId does, or null without
   * READ_PHONE_STATE.
   */
  private static String getPhoneId(Context context)
  {
    if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager.getDeviceId();
  }
}
