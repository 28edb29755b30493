package com.mad.ad;

import static org.junit.Assert.assertTrue;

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
		AdRequest request = new AdRequest.Builder().setAge(33).addKeyword("cars")
				.setEducation(AdRequest.Education.ADVANCED).setMaritalStatus(AdRequest.MaritalStatus.MARRIED)
				.setGender(AdRequest.Gender.FEMALE).setIncome(AdRequest.Income.FROM_15_TO_25)
				.setBirthDay(new GregorianCalendar(1990, Calendar.MARCH, 7).getTime()).getRequest();

		String url = request.buildUrl(RuntimeEnvironment.getApplication(), new Dimension(320, 50), "partner", "17", 3,
				"banner", true, false);

		assertTrue(url, url.startsWith("http://adserver.example/mob?v=0.1&sitetype=2&"));
		int base = url.indexOf("&pid=partner&p=17&num=3&format=banner&testmode=true&debug=false&h=50&w=320&age=33&");
		assertTrue(url, base > 0);
		assertTrue(url, url.endsWith("&keywords=cars&education=advannced&maritalstatus=m&gen=f&income=15to24&dob=19900307"));
	}
}
