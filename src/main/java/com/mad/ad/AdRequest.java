/*
 * Collects optional targeting values for an ad request and turns them into query parameters on the
 * ad server URL. Callers fill a Builder, whose getRequest copies every builder field into a new
 * AdRequest. buildUrl then gets the base URL from BaseRequest, and appendParams adds the targeting
 * parameters in a fixed order. Each enum maps its constants to the short codes sent to the server,
 * and the keyword and query string sets are joined with commas. A null field means "not set": null
 * enum, set and date fields are skipped, while plain values go to BaseRequest.appendParam as they
 * are.
 */
package com.mad.ad;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Use this to target your ad banners at specific users.
 * 
 */
public final class AdRequest {

	private String primaryCategory;
	private static final String primaryCategoryKey = "Category_primary";

	private String secondaryCategory;
	private static final String secondaryCategoryKey = "Category_secondary";

	/**
	 * Shared by reference with the Builder that made this request, because getRequest assigns the
	 * same Set. Keywords added to that builder later also show up in this request's URL.
	 */
	private Set<String> keywords;
	private static final String keywordsKey = "keywords";

	/**
	 * Boxed so that null can mean "age not given". It is independent of birthDay, and both are
	 * sent when both are set.
	 */
	private Integer age;
	private static final String ageKey = "age";

	private Date birthDay;
	private static final String dobKey = "dob";

	private Gender gender;
	private static final String genderKey = "gen";

	public static enum Gender {

		MALE, FEMALE, UNKNOWN;

		private static final String maleCode = "m";
		private static final String femaleCode = "f";
		private static final String unknownCode = "u";

		/**
		 * Starts from the unknown code and switches only on MALE and FEMALE, so UNKNOWN gets its
		 * code from the initial value rather than from a case.
		 */
		private String getCode() {

			String code = unknownCode;
			switch (this) {
			case MALE:
				code = maleCode;
				break;
			case FEMALE:
				code = femaleCode;
				break;
			}

			return code;
		}
	}

	private Income income;
	private static final String incomeKey = "income";

	public static enum Income {

		LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75, FROM_75_TO_100, MORE_THAN_100;

		private static final String lessThan15Code = "lt15";
		private static final String from15To24Code = "15to24";
		private static final String from25To39Code = "25to39";
		private static final String from40To59Code = "40to59";
		private static final String from60To75Code = "60to75";
		private static final String from75To100Code = "75to100";
		private static final String moreThan100Code = "mt100";

		/**
		 * Each of the seven constants has its own case, so the initial value is only a fallback
		 * that no current constant reaches. For example, FROM_40_TO_60 returns "40to59".
		 */
		private String getCode() {

			String code = lessThan15Code;

			switch (this) {

			case LESS_THAN_15:
				code = lessThan15Code;
				break;
			case FROM_15_TO_25:
				code = from15To24Code;
				break;
			case FROM_25_TO_40:
				code = from25To39Code;
				break;
			case FROM_40_TO_60:
				code = from40To59Code;
				break;
			case FROM_60_TO_75:
				code = from60To75Code;
				break;
			case FROM_75_TO_100:
				code = from75To100Code;
				break;
			case MORE_THAN_100:
				code = moreThan100Code;
				break;
			}

			return code;
		}
	}

	private Ethnicity ethnicity;
	private static final String ethnicityKey = "ethnicity";

	public static enum Ethnicity {

		WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

		private static final String whiteCode = "white";
		private static final String middleEasternCode = "middleeastern";
		private static final String blackCode = "black";
		private static final String latinoCode = "latino";
		private static final String southAsianCode = "southasian";
		private static final String orientalCode = "oriental";
		private static final String otherCode = "other";

		/**
		 * Follows the same pattern as the other enums: start from the first constant's code, then
		 * overwrite it in the switch. So OTHER returns "other" and WHITE keeps "white".
		 */
		private String getCode() {

			String code = whiteCode;

			switch (this) {

			case WHITE:
				code = whiteCode;
				break;
			case MIDDLE_EASTERN:
				code = middleEasternCode;
				break;
			case BLACK:
				code = blackCode;
				break;
			case LATINO:
				code = latinoCode;
				break;
			case SOUTH_ASIAN:
				code = southAsianCode;
				break;
			case ORIENTAL:
				code = orientalCode;
				break;
			case OTHER:
				code = otherCode;
				break;

			}

			return code;

		}
	}

	private Education education;
	private static final String educationKey = "education";

	public static enum Education {

		SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

		private static final String lessThanSecondaryCode = "ltsecondary";
		private static final String secondaryCode = "secondary";
		private static final String universityCode = "university";
		private static final String advancedCode = "advannced";

		/**
		 * SECONDARY_UNFINISHED returns "ltsecondary", which is also the initial value. Every other
		 * constant overwrites that value in its own case.
		 */
		private String getCode() {

			String code = lessThanSecondaryCode;

			switch (this) {
			case SECONDARY_UNFINISHED:
				code = lessThanSecondaryCode;
				break;
			case SECONDARY:
				code = secondaryCode;
				break;
			case UNIVERSITY:
				code = universityCode;
				break;
			case ADVANCED:
				code = advancedCode;
				break;
			}

			return code;
		}
	}

	private GenderInterest genderInterest;
	private static final String genderSoughtKey = "gendersought";

	public static enum GenderInterest {

		MALE, FEMALE, BOTH;

		private static final String maleCode = "m";
		private static final String femaleCode = "f";
		private static final String bothCode = "b";

		/**
		 * BOTH is both the initial value and an explicit case. "m" and "f" match the Gender codes,
		 * but these values are sent under the gendersought key rather than gen, so the server can
		 * tell them apart.
		 */
		private String getCode() {

			String code = bothCode;

			switch (this) {
			case MALE:
				code = maleCode;
				break;
			case FEMALE:
				code = femaleCode;
				break;
			case BOTH:
				code = bothCode;
				break;
			}

			return code;
		}
	}

	private MaritalStatus maritalStatus;

	private static final String maritalStatusKey = "maritalstatus";

	public static enum MaritalStatus {

		SINGLE, MARRIED, DIVORCED;

		private static final String singleCode = "s";
		private static final String marriedCode = "m";
		private static final String divorcedCode = "d";

		/**
		 * SINGLE, MARRIED and DIVORCED map to "s", "m" and "d", and each is sent under the
		 * maritalstatus key.
		 */
		private String getCode() {

			String code = singleCode;

			switch (this) {

			case SINGLE:
				code = singleCode;
				break;
			case MARRIED:
				code = marriedCode;
				break;
			case DIVORCED:
				code = divorcedCode;
				break;

			}

			return code;
		}

		
	}

	/**
	 * Sent under the "qs" key as one comma-joined value. Like keywords, this set is shared by
	 * reference with the builder.
	 */
	private Set<String> queryStrings;
	private static final String queryStringKey = "qs";

	private String city;
	private static final String cityKey = "city";

	private Location gps;
	private static final String gpsKey = "gps";

	private String region;
	private static final String regionKey = "region";

	private String zip;
	private static final String zipKey = "zip";

	private static final String portraitKey = "portrait";

	private Boolean javascriptEnabled;
	private static final String javascriptEnabledKey = "javascriptenabled";

	private static final String deviceModelKey = "devicemodel";
	private static final String deviceMakeKey = "devicemake";

	private String areaCode;
	private static final String areaCodeKey = "areacode";
	
	private static final String timeZoneKey = "tz";

	/**
	 * Package-private, so code outside com.mad.ad can get requests only through
	 * Builder.getRequest.
	 */
	AdRequest() {
	}

	/**
	 * Builds the full request URL. BaseRequest makes the part from the dimensions, ids, count,
	 * site type and mode flags, and appendParams adds this request's targeting.
	 * AdInterstitialView, for example, passes the full display size in pixels, a count of 1 and
	 * "interstitial".
	 */
	public final String buildUrl(Context context, Dimension imageDimensions,
			String partnerId, String spaceId, int numberToRequest,
			String siteType, boolean testMode, boolean debugMode) {

		String baseUrl = BaseRequest.buildRequestUrl(context, imageDimensions,
				partnerId, spaceId, numberToRequest, siteType, testMode,
				debugMode);

		StringBuilder urlBuilder = appendParams(baseUrl);

		return urlBuilder.toString();
	}
	
	/**
	 * Copies the base URL into a StringBuilder and appends each targeting parameter in a fixed
	 * order, ending with date of birth. It returns the builder itself, so the only String
	 * conversion happens in buildUrl.
	 */
	private StringBuilder appendParams(String baseUrl){
		
		StringBuilder urlBuilder = new StringBuilder(baseUrl);

		BaseRequest.appendParam(urlBuilder, ageKey, age); // age

		BaseRequest.appendParam(urlBuilder, areaCodeKey, areaCode); 

		BaseRequest.appendParam(urlBuilder, cityKey, city); 

		BaseRequest.appendParam(urlBuilder, gpsKey, gps); 

		BaseRequest.appendParam(urlBuilder, javascriptEnabledKey,
				javascriptEnabled); 

		BaseRequest.appendParam(urlBuilder, primaryCategoryKey,
				primaryCategory);

		BaseRequest.appendParam(urlBuilder, secondaryCategoryKey,
				secondaryCategory);
		

		BaseRequest.appendParam(urlBuilder, zipKey, zip);

		// Device make and model come from android.os.Build on each call, not from the Builder. So
		// they are passed on every request, whatever targeting was set.
		BaseRequest.appendParam(urlBuilder, deviceMakeKey, Build.MANUFACTURER);

		BaseRequest.appendParam(urlBuilder, deviceModelKey, Build.MODEL);

		BaseRequest.appendParam(urlBuilder, regionKey, region);

		// KEYWORDS
		if (keywords != null) {

			// Joins the keywords with commas and no spaces, adding a comma only when another
			// element follows. For example, {"sport","news"} gives "sport,news" or "news,sport",
			// since a HashSet built by addKeyword keeps no insertion order. An empty set gives an
			// empty value.
			StringBuilder keywordBuilder = new StringBuilder();

			Iterator<String> it = keywords.iterator();
			while (it.hasNext()) {
				keywordBuilder.append(it.next());
				if (it.hasNext()) {
					keywordBuilder.append(",");
				}
			}

			BaseRequest.appendParam(urlBuilder, keywordsKey, keywordBuilder);
			
		}

		// QUERY STRINGS
		if (queryStrings != null) {

			// Uses the same comma join as the keywords.
			StringBuilder queryBuilder = new StringBuilder();

			Iterator<String> it = queryStrings.iterator();
			while (it.hasNext()) {
				queryBuilder.append(it.next());
				if (it.hasNext()) {
					queryBuilder.append(",");
				}
			}

			BaseRequest.appendParam(urlBuilder, queryStringKey, queryBuilder);
			
		}

		// education
		if (education != null) {
			// Each enum field needs this null check, because getCode is an instance call and would
			// throw NullPointerException on an unset field.
			BaseRequest.appendParam(urlBuilder, educationKey, education.getCode());
		}

		// ethnicity
		if (ethnicity != null) {
			BaseRequest.appendParam(urlBuilder, ethnicityKey, ethnicity.getCode());
		}

		// marital Status
		if (maritalStatus != null) {
			BaseRequest.appendParam(urlBuilder, maritalStatusKey, maritalStatus.getCode());
		}

		if (gender != null) {
			BaseRequest.appendParam(urlBuilder, genderKey, gender.getCode()); 
		}

		if(genderInterest != null){
			BaseRequest.appendParam(urlBuilder, genderSoughtKey, genderInterest.getCode());
		}
		
		if (income != null) {
			BaseRequest.appendParam(urlBuilder, incomeKey, income.getCode()); 
		}
		
		if (birthDay != null) {
			// Formats the date as an eight-digit string with a four-digit year, then a two-digit
			// month and a two-digit day, with no separators. The day boundary comes from the
			// device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			BaseRequest.appendParam(urlBuilder, dobKey, formatter.format(birthDay)); 
		}
		
		return urlBuilder;
		
	}

	/**
	 * Builds the request object
	 */
	public static class Builder {

		/**
		 * Each field stays null until its setter runs, and getRequest passes that null on to the
		 * AdRequest as "not set".
		 */
		private String primaryCategory;
		private String secondaryCategory;
		private Set<String> keywords;
		private Date birthDay;
		private Integer age;
		private Gender gender;
		private Income income;
		private Education education;
		private Set<String> queryStrings;
		private Location gps;
		private String region;
		private String city;
		private String zip;
		private String areaCode;
		private Boolean javascriptEnabled;
		private MaritalStatus maritalStatus;
		private GenderInterest genderInterest;
		private Ethnicity ethnicity;

		/**
		 * Sets a category field on the ad server to help in targeting.
		 * 
		 * @param primaryCategory
		 * 
		 */
		public Builder setPrimaryCategory(String primaryCategory) {
			this.primaryCategory = primaryCategory;
			return this;
		}

		/**
		 * Sets a secondary category.
		 * 
		 * @param secodaryCategory
		 */
		public Builder setSecodaryCategory(String secodaryCategory) {
			this.secondaryCategory = secodaryCategory;
			return this;
		}

		/**
		 * Sets all keywords at one time. Replaces all currently added keywords.
		 * 
		 * @param keywords
		 */
		public Builder setKeywords(Set<String> keywords) {
			this.keywords = keywords;
			return this;
		}

		/**
		 * Adds to the keywords already added. To replace all use setKeywords.
		 * 
		 * @param keyWord
		 */
		public Builder addKeyword(String keyWord) {

			// Creates the set on the first add. If a set was passed to setKeywords earlier, the
			// keyword goes straight into the caller's own set, and an unmodifiable set would throw
			// UnsupportedOperationException here.
			if (keywords == null) {
				keywords = new HashSet<String>();
			}
			keywords.add(keyWord);
			return this;
		}

		/**
		 * Sets bithdate. Use this instead of age if you want.
		 * 
		 * @param birthDay
		 */
		public Builder setBirthDay(Date birthDay) {
			this.birthDay = birthDay;
			return this;
		}

		/**
		 * Sets gender. It is sent as the gender code m, f or u.
		 * 
		 * @param gender
		 */
		public Builder setGender(Gender gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * Sets Income.
		 * 
		 * @param income
		 */
		public Builder setIncome(Income income) {
			this.income = income;
			return this;
		}

		/**
		 * Sets education.
		 * 
		 * @param education
		 */
		public Builder setEducation(Education education) {
			this.education = education;
			return this;
		}

		/**
		 * Sets all query strings on he request. The qs param is sent to the
		 * ad server as is.
		 * 
		 * @param queryStrings
		 */
		@Deprecated
		public Builder setQueryStrings(Set<String> queryStrings) {
			// Replaces any query strings added so far. A later addQueryString adds into this same
			// caller-supplied set.
			this.queryStrings = queryStrings;
			return this;
		}

		/**
		 * Adds a single query string.
		 * 
		 * @param queryString
		 */
		public Builder addQueryString(String queryString) {
			// Creates the set on the first add, like addKeyword. A HashSet drops duplicates, so
			// adding the same string twice sends it only once.
			if (queryStrings == null) {
				queryStrings = new HashSet<String>();
			}

			queryStrings.add(queryString);

			return this;

		}

		/**
		 * Sets GPS location manually on the request.
		 * 
		 * @param gps
		 */
		public Builder setGps(Location gps) {
			this.gps = gps;
			return this;
		}

		/**
		 * Sets the region on the request.
		 * 
		 * @param region
		 */
		public Builder setRegion(String region) {
			this.region = region;
			return this;
		}

		/**
		 * Sets the city on the request.
		 * 
		 * @param city
		 */
		public Builder setCity(String city) {
			this.city = city;
			return this;
		}

		/**
		 * Sets the zip on the request.
		 * 
		 * @param zip
		 */
		public Builder setZip(String zip) {
			this.zip = zip;
			return this;
		}

		/**
		 * Sets the area code on the request.
		 * 
		 * @param areaCode
		 */
		public Builder setAreaCode(String areaCode) {
			this.areaCode = areaCode;
			return this;
		}

		/**
		 * Sets whether javascript is enabled on the request.
		 * 
		 * @param javascriptEnabled
		 */
		public Builder setJavascriptEnabled(Boolean javascriptEnabled) {
			// Boxed so that null means "not stated", as distinct from an explicit false.
			this.javascriptEnabled = javascriptEnabled;
			return this;
		}

		/**
		 * Sets the marital status.
		 * 
		 * @param maritalStatus
		 */
		public Builder setMaritalStatus(MaritalStatus maritalStatus) {
			this.maritalStatus = maritalStatus;
			return this;
		}

		/**
		 * Sets the gender of ads the user is interested in.
		 * 
		 * @param genderInterest
		 */
		public Builder setGenderInterest(GenderInterest genderInterest) {
			this.genderInterest = genderInterest;
			return this;
		}

		/**
		 * Sets the age of the user.
		 * 
		 * @param age
		 */
		public Builder setAge(Integer age) {
			this.age = age;
			return this;
		}

		/**
		 * Sets the ethnicity of the user for targeting.
		 * 
		 * @param ethnicity
		 */
		public Builder setEthnicity(Ethnicity ethnicity) {
			this.ethnicity = ethnicity;
			return this;
		}

		/**
		 * Returns a request with everything set on the builer.
		 */
		public AdRequest getRequest() {

			// Copies all eighteen builder fields by assignment. The two sets are not copied, so
			// the builder and every request it produced share them. Calling getRequest again
			// returns a new request with the builder's current values.
			AdRequest request = new AdRequest();
			request.age = age;
			request.areaCode = areaCode;
			request.birthDay = birthDay;
			request.city = city;
			request.education = education;
			request.ethnicity = ethnicity;
			request.gender = gender;
			request.genderInterest = genderInterest;
			request.gps = gps;
			request.income = income;
			request.javascriptEnabled = javascriptEnabled;
			request.keywords = keywords;
			request.maritalStatus = maritalStatus;
			request.primaryCategory = primaryCategory;
			request.queryStrings = queryStrings;
			request.region = region;
			request.secondaryCategory = secondaryCategory;
			request.zip = zip;

			return request;
		}

	}

}
