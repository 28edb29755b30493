/*
 * Scheme names ResourceLoader accepts as final URLs when java.net.URL cannot parse them.
 */
package unnamed;

interface UriSchemes {
  String TEL_SCHEME = "tel";
  String SMS_SCHEME = "sms";
  String MAILTO_SCHEME = "mailto";
  String MARKET_SCHEME = "market";
}
