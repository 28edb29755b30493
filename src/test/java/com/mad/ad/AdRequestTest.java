/*
 * Checks that buildUrl puts the base parameters first, with the device IP taken from the Wi-Fi
 * DHCP info, and then the targeting codes in a fixed order.
 */
package com.mad.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	@Test
	public void buildUrlAppendsTheTargetingCodesAfterTheBaseParameters() {
		Application app = RuntimeEnvironment.getApplication();
		// buildUrl reads the device IP through the WifiManager, which needs this permission.
		shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE");
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0501A8C0; // 192.168.1.5: Android keeps the first octet in the low byte
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		AdRequest request = new AdRequest.Builder().setAge(33).addKeyword("cars")
				.setEducation(AdRequest.Education.ADVANCED).setMaritalStatus(AdRequest.MaritalStatus.MARRIED)
				.setGender(AdRequest.Gender.FEMALE).setIncome(AdRequest.Income.FROM_15_TO_25)
				.setBirthDay(new GregorianCalendar(1990, Calendar.MARCH, 7).getTime()).getRequest();

		String url = request.buildUrl(app, new Dimension(320, 50), "partner", "17", 3,
				"banner", true, false);

		assertTrue(url, url.startsWith("http://adserver.example/mob?v=0.1&sitetype=2&devip=192.168.1.5&"));
		// base > 0 proves the block sits after the host and device parameters; age is written
		// right after the size.
		int base = url.indexOf("&pid=partner&p=17&num=3&format=banner&testmode=true&debug=false&h=50&w=320&age=33&");
		assertTrue(url, base > 0);
		// The codes come out in this order whatever order the builder setters were called in; the
		// birthday is written as year, month and day digits.
		assertTrue(url, url.endsWith("&keywords=cars&education=advannced&maritalstatus=m&gen=f&income=15to24&dob=19900307"));
	}
}
