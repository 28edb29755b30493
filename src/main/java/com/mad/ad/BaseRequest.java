/*
 * Builds the GET URL for an ad request and keeps a readable log of it. buildBaseUrl starts from
 * the pool endpoint. It adds version, site type, device and network values from DeviceUtils, the
 * package name, locale and a comma list of granted permissions. buildRequestUrl then adds banner
 * identity, format, test and debug flags and size. Every parameter but the version passes through
 * appendParam, which skips null or blank values, URL-encodes key and value, and mirrors each pair
 * into the static LAST_REQUEST text that each build resets with the current date.
 */
package com.mad.ad;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;

import java.net.URLEncoder;
import java.util.Date;

import unnamed.DeviceUtils;

/**
 * Deprecation is suppressed for the one-argument URLEncoder.encode used in appendParam, which
 * encodes with the platform default charset.
 */
@SuppressWarnings("deprecation")
public class BaseRequest {

    /**
     * Текст последнего запроса: дата и переданные параметры
     */
    public static StringBuilder LAST_REQUEST = new StringBuilder(new Date().toString());

    private static final String BANNER_EMULATOR_URL = "http://preview.example/";
    private static final String POOL_URL = "http://adserver.example/";

    /**
     * Both paths end in '?' so the first parameter can follow directly, which buildBaseUrl relies
     * on when it writes the version without a leading '&'.
     */
    private static final String BANNER_EMULATOR_AD_URL = BANNER_EMULATOR_URL + "ad?";
    private static final String POOL_MOB_URL = POOL_URL + "mob?";

    /**
     * Версия запроса. Константа, задается в коде
     */
    private static final String PARAM_VERSION = "v"; // "0.1"

    /**
     * Тип платформы, 2 - Android
     */
    private static final String PARAM_SITE_TYPE = "sitetype"; // "2"

    /**
     * IP-адрес устройства. Возвращается с помощью DeviceUtils#getIpAddress
     */
    private static final String PARAM_DEVICE_IP = "devip";

    /**
     * User агент. Возвращается с помощью DeviceUtils#getUserAgent
     */
    private static final String PARAM_USER_AGENT = "ua";

    /**
     * Android-id устройства. Возвращается с помощью DeviceUtils#getAndroidId
     */
    private static final String PARAM_ANDROID_ID = "androidid";

    /**
     * UUID, строится на базе android-id
     */
    private static final String PARAM_UID = "uid";

    /**
     * Device-id устройство. Возвращается с помощью DeviceUtils#getDeviceId
     */
    private static final String PARAM_OWN_ID = "ownid";

    /**
     * mac MD5. Возвращается с помощью DeviceUtils#getMacAddressMd5
     */
    private static final String PARAM_MAC_MD5 = "macmd5";

    /**
     * Mac SHA1. Возвращается с помощью DeviceUtils#getMacAddressSha1
     */
    private static final String PARAM_ODIN = "odin";

    /**
     * Коды оператора. Возвращается с помощью DeviceUtils#getMccMnc
     */
    private static final String PARAM_CARRIER_CODE = "carriercode";

    /**
     * Название оператора. Возвращается с помощью DeviceUtils#getNetworkOperatorName
     */
    private static final String PARAM_OP = "op";

    /**
     * Тип сети. Возвращается с помощью DeviceUtils#getNetworkType
     */
    private static final String PARAM_NET_TYPE = "nettype";

    /**
     * Локализация андроида. Возвращается с помощью DeviceUtils#getLocaleString
     */
    private static final String PARAM_LOCALIZATION = "localization";
    
    /**
     * Requested ad format
     */
    private static final String PARAM_FORMAT = "format";

    /**
     * Строка, состоящая из перечисления разрешений, доступных приложению
     */
    private static final String PARAM_PERMISSIONS = "permissions";

    /**
     * Разрешение на подключение к интернету
     */
    private static final String PERMISSION_NETWORK = "network";

    /**
     * Разрешение на доступ к информации о приблизительном местоположении устройства
     */
    private static final String PERMISSION_COARSE_LOCATION = "coarse_location";

    /**
     * Разрешение на доступ к информации о точном местоположении устройства
     */
    private static final String PERMISSION_FINE_LOCATION = "fine_location";

    /**
     * Разрешение на доступ к информации о состоянии сети
     */
    private static final String PERMISSION_NETWORK_STATE = "network_state";

    /**
     * Разрешение на доступ к информации о состоянии вайфай-соединения
     */
    private static final String PERMISSION_WIFI_STATE = "wifi_state";

    /**
     * Разрешение на отсылку SMS сообщений
     */
    private static final String PERMISSION_SEND_SMS = "send_sms";

    /**
     * Разрешение на звонок
     */
    private static final String PERMISSION_CALL_PHONE = "call_phone";

    /**
     * Разрешение на запись в Календарь
     */
    private static final String PERMISSION_WRITE_CALENDAR = "write_calendar";

    /**
     * Разрешение на чтение информации, записанной в Календаре
     */
    private static final String PERMISSION_READ_CALENDAR = "read_calendar";

    /**
     * Разрешение на доступ к фотоальбому
     */
    private static final String PERMISSION_PHOTO_ALBUM = "photoalbum";
    
    /**
     * Идентификатор организации, от которой будет поступать реклама
     */
    private static final String PARAM_PID = "pid";
    
    /**
     * Идентификатор площадки (место, где будет отображаться реклама)
     */
    private static final String PARAM_SPACE = "p";
    
    /**
     * Количество кадров у баннера
     */
    private static final String PARAM_NUM = "num";

    /**
     * Debug flag
     */
    private static final String PARAM_DEBUG = "debug";

    /**
     * Test mode flag
     */
    private static final String PARAM_TEST_MODE = "testmode";

    private static final String PARAM_TRACK = "track";

    /**
     * Width and height come from Dimension and are sent only when a Dimension is given.
     */
    private static final String PARAM_WIDTH = "w";

    private static final String PARAM_HEIGHT = "h";
    
    private static final String PARAM_APP_NAME = "appname";

    /**
     * Only non-blank values are sent, in a fixed order after the base parameters. For pid A, p 7,
     * num 3, format img, testmode false, debug true and a Dimension of width 320 and height 50 the
     * tail is &pid=A&p=7&num=3&format=img&testmode=false&debug=true&h=50&w=320, height before
     * width.
     */
    static String buildRequestUrl(Context context, Dimension dimension, String pid, String p, int num, String format, boolean testmode, boolean debug) {
        // Reset before buildBaseUrl runs so the base parameters are logged under this request's
        // date.
        LAST_REQUEST = new StringBuilder(new Date().toString() + "\n");
        StringBuilder url = buildBaseUrl(context);

        // Banner identification.
        appendParam(url, PARAM_PID, pid);
        appendParam(url, PARAM_SPACE, p);
        // The int is boxed and turned into text by appendParam, so 0 is still sent as num=0.
        appendParam(url, PARAM_NUM, num);
        appendParam(url, PARAM_FORMAT, format);

        // Debug
        appendParam(url, PARAM_TEST_MODE, Boolean.toString(testmode));
        // Boolean.toString never gives a blank string, so both flags are always sent, even when
        // false.
        appendParam(url, PARAM_DEBUG, Boolean.toString(debug));

        if (dimension != null) {
            appendParam(url, PARAM_HEIGHT, String.valueOf(dimension.getHeight()));
            appendParam(url, PARAM_WIDTH, String.valueOf(dimension.getWidth()));
        }

        return url.toString();
    }

    /**
     * Writes the same parameters in the same order as buildRequestUrl, so both give the same URL
     * for the same arguments and device state.
     */
    private static String buildLegacyRequestUrl(Context context, Dimension dimension, String pid, String p, int num, String format, boolean testmode, boolean debug) {
        LAST_REQUEST = new StringBuilder(new Date().toString() + "\n");
        StringBuilder url = buildBaseUrl(context);

        // Banner identification.
        appendParam(url, PARAM_PID, pid);
        appendParam(url, PARAM_SPACE, p);
        appendParam(url, PARAM_NUM, num);
        appendParam(url, PARAM_FORMAT, format);

        // Debug
        appendParam(url, PARAM_TEST_MODE, Boolean.toString(testmode));
        appendParam(url, PARAM_DEBUG, Boolean.toString(debug));

        if (dimension != null) {
            appendParam(url, PARAM_HEIGHT, String.valueOf(dimension.getHeight()));
            appendParam(url, PARAM_WIDTH, String.valueOf(dimension.getWidth()));
        }

        return url.toString();
    }

    private static StringBuilder buildBaseUrl(Context context) {

        // The caller extends this builder in place, so the base parameters always come first in
        // the URL.
        StringBuilder result = new StringBuilder(POOL_MOB_URL);

        // Request version and source.
        result.append(PARAM_VERSION + "=").append("0.1");
        appendParam(result, PARAM_SITE_TYPE, "2");

        // IP address.
        appendParam(result, PARAM_DEVICE_IP, DeviceUtils.getIpAddress(context));

        // User agent - browser identification.
        appendParam(result, PARAM_USER_AGENT, DeviceUtils.getUserAgent(context));

        // Android-id, used as unique device identifier.
        String androidId = DeviceUtils.getAndroidId(context);
        appendParam(result, PARAM_ANDROID_ID, androidId);

        // Unique device identifier.
        String uuid = DeviceUtils.buildUuid(androidId);
        appendParam(result, PARAM_UID, uuid);

        // Device-id.
        appendParam(result, PARAM_OWN_ID, DeviceUtils.getDeviceId(context));

        // mac
        appendParam(result, PARAM_MAC_MD5, DeviceUtils.getMacAddressMd5(context));
        appendParam(result, PARAM_ODIN, DeviceUtils.getMacAddressSha1(context));

        // AppName
        appendParam(result, PARAM_APP_NAME, DeviceUtils.getPackageName(context));

        // Operator name
        appendParam(result, PARAM_OP, DeviceUtils.getNetworkOperatorName(context));

        // country code, operator code
        appendParam(result, PARAM_CARRIER_CODE, DeviceUtils.getMccMnc(context));

        // Current network type
        appendParam(result, PARAM_NET_TYPE, DeviceUtils.getNetworkType(context));

        // Current locale
        appendParam(result, PARAM_LOCALIZATION, DeviceUtils.getLocaleString());

        // Device permissions
        StringBuilder permissions = new StringBuilder();
        // Outside an incoming IPC call, checkCallingOrSelfPermission reports this app's own
        // grants.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_NETWORK, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_COARSE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_FINE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_NETWORK_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_WIFI_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_SEND_SMS, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_CALL_PHONE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_WRITE_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_READ_CALENDAR, permissions);
        }
        appendParam(result, PARAM_PERMISSIONS, permissions.toString());
        return result;
    }
    
    /**
     * Builds the same permission list, in the same order, as the end of buildBaseUrl and appends
     * it to the given URL.
     */
    private static void appendPermissions(Context context, StringBuilder url) {
        StringBuilder permissions = new StringBuilder();
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_NETWORK, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_COARSE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_FINE_LOCATION, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_NETWORK_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_WIFI_STATE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_SEND_SMS, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_CALL_PHONE, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_WRITE_CALENDAR, permissions);
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PERMISSION_GRANTED) {
            appendPermission(PERMISSION_READ_CALENDAR, permissions);
        }
        appendParam(url, PARAM_PERMISSIONS, permissions.toString());
    }

    /**
     * A comma goes before every token except the first, so the list never starts or ends with one.
     */
    private static void appendPermission(String permission, StringBuilder permissions) {
        if (permissions.length() > 0) {
            permissions.append(",");
        }
        permissions.append(permission);
    }

    /**
     * Accepts any object and sends its trimmed toString. Null, empty or whitespace-only values add
     * nothing, not even '&', so missing device values leave no empty key. Example: key ua with
     * value ' ab/1 (x) ' becomes &ua=ab%2F1+%28x%29, since URLEncoder turns '/' into %2F,
     * parentheses into %28 and %29 and spaces into '+'.
     */
    static void appendParam(StringBuilder url, String key, Object value) {
        if (value == null) {
            return;
        }
        String strValue = value.toString().trim();
        if (strValue.length() == 0) {
            return;
        }
        url.append("&").append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(strValue));
        // The log keeps the trimmed value unencoded, so it can differ from the text the URL
        // carries.
        LAST_REQUEST.append(key).append("=").append(strValue).append("\n");
    }
}
