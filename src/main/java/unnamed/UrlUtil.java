/*
 * Static helpers for percent-encoding non-ASCII URL bytes, reading bundle strings and testing a
 * ".js" suffix.
 */
package unnamed;

import android.os.Bundle;

final class UrlUtil {
	private static final String LATIN1_CHARSET = "ISO-8859-1";
	
	static String toHex(byte value) {
	    final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
	        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// Masking with 0x0f drops sign extension: byte 0xE9 (-23) gives "e9".
		final char hexChars[] = {hexDigits[(value >> 4) & 0x0f], hexDigits[value & 0x0f]};
	    return new String(hexChars);
	}
	
	static String encodeUrl(String url) {
		try {
			byte[] bytes = url.getBytes();
			StringBuilder sb = new StringBuilder();
			
			for (byte aByte : bytes) {
				// Only high-bit bytes are escaped, so "é" under UTF-8 becomes "%c3%a9" while ASCII
				// passes unchanged.
				if ((aByte & 0x80) > 0) {
					sb.append("%");
					sb.append(toHex(aByte));
				} else {
					sb.append((char) aByte);
				}
			}
			
			return new String(sb.toString().getBytes(), LATIN1_CHARSET);
		} catch (Exception e) {
		}
		
		return null;
	}
	
	static String getBundleString(String key, Bundle bundle) {
		return bundle.getString(key);
	}
	
	static boolean isJsFile(String fileName) {
		// Only the last three characters are checked; shorter names throw.
		String jsCheck = fileName.substring(fileName.length() - 3, fileName.length());
		return jsCheck.contains(".js");
	}
}
