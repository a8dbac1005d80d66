/*
 * Holds the app's shared constants as public static finals: lower-case strings that serve as map,
 * request and preference keys, numeric strings used as result codes, and small int codes grouped
 * by kind. Codes come in two types: "0", "1", "6", "14", "23" and "401" are strings, while
 * RESULT_CODE_OK is the int 200. A string code must therefore be compared with equals against a
 * string, never with an int.
 */
package com.jalrolix.mca.utils;

public class Constants {

	public static final String DATA = "data";
	public static final int METHOD = 1;

	public static final String USERNAME = "username";
	public static final String PASS_WORD = "password";
	public static final String PHONE_SYNC = "phone_sync";
	public static final String PHONE_NUMBER = "phone_number";
	public static final String FROM_DATE = "from_date";
	public static final String TO_DATE = "to_date";
	public static final String LIMIT = "limit";
	public static final String TYPE = "type";
	public static final String TIME_SYNCE_CONTACT = "time_sync";
	/**
	 * A string code, unlike RESULT_CODE_OK below, so it is checked with equals on the received
	 * text.
	 */
	public static final String OK = "0";
	public static final int RESULT_CODE_OK = 200;
	public static final String URL_RATE_APP = "https://play.google.com/store/apps/details?id=com.jalrolix.mca";
	public static final String PHONE_CONTACT = "number";
	public static final String NAME_CONTACT = "name";
	public static final String SHOWPOPUP = "is_show_popup";
	public static final String BEGIN_TIME = "time_begin";
	public static final String END_TIME = "time_end";
	public static final String COUNT_REMIND = "count_remind";
	public static final String REG_FEE = "reg_fee";
	public static final String REG_TYPE = "is_registered";
	public static final String ERR_IN_ACTIVE = "23";
	public static final String PHONES = "phones";
	public static final String TIME = "time";
	public static final String LIST_CONTACT = "contacts_list";
	public static final String LIST_CONTACT_MCA = "contactList";
	/**
	 * Same value as DATA, so these two keys are interchangeable in any lookup.
	 */
	public static final String LIST_CONTACT_MISSCALL = "data";
	public static final String TIME_SYNC_MCA_MSG = "time_sync_mca_msg";
	public static final String ACTIVE_ACCESSIES_PHONENUMBER_MSG = "ACTIVE_ACCESSIES_PHONENUMBER_MSG";
	/**
	 * Contact source kinds 0 and 1 share values with ACTION_REMOVE and ACTION_ADD, so a bare int
	 * doesn't tell the two groups apart.
	 */
	public static final int TYPE_CONTACT_DEVICE = 0;
	public static final int TYPE_CONTACT_MCA = 1;
	/**
	 * Action codes run 0 to 3 with no gaps, ACTION_NO_CHANGE being the highest.
	 */
	public static final int ACTION_REMOVE = 0;
	public static final int ACTION_ADD = 1;
	public static final int ACTION_UPDATE = 2;
	public static final int ACTION_NO_CHANGE = 3;
	public static final String TOKEN = "token";
	public static final int REQUEST_CODE = 100;
	public static final String OTP = "otp";
	public static final String MESSAGE = "message";
	public static final String DATE = "date";
	public static final String ERROR_CODE = "errorCode";
	public static final String NO_DATA = "1";
	public static final String IS_SHOW_GUIDE = "is_show_guide";
	public static final String INVALID_VERIFICATION_CODE = "14";
	/**
	 * Two separate unauthenticated codes exist, "401" and "6", so a check for that state has to
	 * test both.
	 */
	public static final String UNAUTHENTICATED = "401";
	public static final String UNAUTHENTICATED2 = "6";
	public static final String NUMBER_CONTACT = "phone";
	public static final String CONTACT = "contact";
	public static final String SHOWGUIDECONTACT = "contact_guide";
	public static final String SHOWGUIDEMISSCALL = "contact_guide_misscall";
	public static final String IS_NEVER_SHOW_POPUP = "is_never_show_popup";
	public static final String CACHE_MCA_MSG = "CACHE_MCA_MSG";

}
