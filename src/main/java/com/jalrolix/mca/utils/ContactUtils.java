/*
 * Reads the device contacts provider and normalises phone numbers. Contact rows and phone rows are
 * queried separately, and getAllContactAndPhoneNumber joins them by contact id into one
 * ContactObject per contact and number. Numbers go through validatePhone, which turns country-code
 * forms into a leading 0, then formatPhone, which remaps old prefixes. formatNumber rewrites a
 * leading 0 as "84" for the semicolon-joined strings built by the join helpers, and
 * formatNumberBack reverses it. The query methods wrap any failure in a RuntimeException.
 */
package com.jalrolix.mca.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.jalrolix.mca.model.ContactObject;
import com.jalrolix.mca.model.PhoneNumberObject;

import java.util.ArrayList;
import java.util.List;

public class ContactUtils {

	/**
	 * Only contacts with HAS_PHONE_NUMBER = 1 are read, in _ID order. Each display name has its
	 * accents removed by the two Utils helpers.
	 */
	public static List<ContactObject> getListContactFromPhone(Context ctx) {
		List<ContactObject> listConTact = new ArrayList<ContactObject>();
		try {
			String[] projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_ID,
					ContactsContract.Contacts.HAS_PHONE_NUMBER };

			String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER
					+ " = 1";

			Cursor people = ctx.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, projection,
					selection, null, ContactsContract.Contacts._ID);

			if (people != null && people.getCount() > 0) {
				while (people.moveToNext()) {
					ContactObject obj = new ContactObject();
					String contactId = people.getString(people
							.getColumnIndex(ContactsContract.Contacts._ID));
					obj.setContactId(contactId);

					String contactDisplayName = people.getString(people
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					contactDisplayName = Utils
							.removeAccents(contactDisplayName);
					contactDisplayName = Utils
							.stripAccents(contactDisplayName);
					obj.setName(contactDisplayName);

					int photoId = people.getInt(people
							.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
					if (photoId == 0) {
						obj.setUriPhoto(null);
					} else {
						long photoIdL = Long.parseLong(contactId);
						Uri contectUri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								photoIdL);
						Uri photoUri = Uri.withAppendedPath(contectUri,
								Contacts.Photo.CONTENT_DIRECTORY);
						obj.setUriPhoto(photoUri);
					}
					listConTact.add(obj);
				}
				people.close();
			} else if (people != null) {
				people.close();
			}
			return listConTact;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads every phone row in CONTACT_ID order. Rows with a null number are skipped, and a number
	 * is kept only if it is 3 to 20 characters after formatPhone.
	 */
	public static ArrayList<PhoneNumberObject> getListPhoneNumberFromPhone(
			Context ctx) {
		ArrayList<PhoneNumberObject> listPhoneNumber = new ArrayList<PhoneNumberObject>();
		Cursor cur = null;
		try {
			ContentResolver cr = ctx.getContentResolver();
			String[] projection = new String[] { Phone.NUMBER, Phone.CONTACT_ID };

			cur = cr.query(Phone.CONTENT_URI, projection, null, null,
					Phone.CONTACT_ID);

			if (cur != null) {
				while (cur.moveToNext()) {

					PhoneNumberObject objPhoneNumber = new PhoneNumberObject();
					String phoneNumber = cur.getString(cur
							.getColumnIndex(Phone.NUMBER));
					if (phoneNumber == null)
						continue;

					objPhoneNumber.setContactId(cur.getString(cur
							.getColumnIndex(Phone.CONTACT_ID)));
					phoneNumber = formatPhone(phoneNumber);
					if (phoneNumber.length() >= 3 && phoneNumber.length() <= 20) {
						objPhoneNumber.setNumber(phoneNumber);
						// Dedupes on contact id plus formatted number, so "+84912345678" and
						// "0912345678" under one contact both become "0912345678" and are kept
						// once. The check is a linear scan per row.
						if (!ContactUtils.containsPhoneNumber(listPhoneNumber,
								objPhoneNumber)) {
							listPhoneNumber.add(objPhoneNumber);
						}
					}

				}

				cur.close();
			}

			return listPhoneNumber;

		} catch (Exception e) {
			if (cur != null)
				cur.close();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs validatePhone first, then swaps an old prefix for a new one. For example, "01662345678"
	 * matches "016" and becomes "03" + "62345678" = "0362345678". The three-character and
	 * four-character prefixes can't both match, so the branch order doesn't change the result, and
	 * a number with no listed prefix is returned as is.
	 */
	public static String formatPhone(String phoneNumber) {
		phoneNumber = ContactUtils.validatePhone(phoneNumber);
		if (phoneNumber.startsWith("016")) {
			phoneNumber = "03" + phoneNumber.substring(3);
		}

		else if (phoneNumber.startsWith("018")) {
			phoneNumber = "05" + phoneNumber.substring(3);
		}

		else if (phoneNumber.startsWith("019")) {
			phoneNumber = "05" + phoneNumber.substring(3);
		}

		else if (phoneNumber.startsWith("0120")) {
			phoneNumber = "070" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0121")) {
			phoneNumber = "079" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0122")) {
			phoneNumber = "077" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0126")) {
			phoneNumber = "076" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0128")) {
			phoneNumber = "078" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0123")) {
			phoneNumber = "083" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0124")) {
			phoneNumber = "084" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0125")) {
			phoneNumber = "085" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0127")) {
			phoneNumber = "081" + phoneNumber.substring(4);
		}

		else if (phoneNumber.startsWith("0129")) {
			phoneNumber = "082" + phoneNumber.substring(4);
		}
		return phoneNumber;
	}

	/**
	 * Lengths outside 9 to 14 are returned untouched. "0084912345678" (13 characters) becomes
	 * "0912345678". A 9 to 14 character "+84…" number becomes "0" plus the rest. "84912345678" (11
	 * characters) becomes "0912345678". Any other number not starting with 0 gets a 0 prepended,
	 * e.g. "912345678" becomes "0912345678".
	 */
	public static String validatePhone(String phone) {
		if (phone.length() < 9 || phone.length() > 14)
			return phone;
		if (phone.startsWith("0084") && phone.length() > 12) {
			phone = "0" + phone.substring(4);
		} else if (phone.startsWith("+84")
				&& (phone.length() > 11 || phone.length() < 14)) {
			phone = "0" + phone.substring(3);
		} else if (phone.startsWith("84")
				&& (phone.length() > 10 && phone.length() < 13)) {
			phone = "0" + phone.substring(2);
		} else if (!phone.startsWith("0")
				|| (phone.length() <= 9 && phone.length() >= 12)) {
			if (phone.length() <= 8 && phone.length() >= 11) {
				return phone;
			}
			phone = "0" + phone;
		}
		return phone;
	}

	/**
	 * Dedupes raw numbers exactly as stored, before formatting. So "0912 345 678" and "0912345678"
	 * both survive and each comes out as "84912345678" in the joined result.
	 */
	public static String getPhonesFromPhoneContact(Context ctx) {

		Cursor cur = null;
		ArrayList<String> listPhoneNumber = new ArrayList<String>();

		try {
			ContentResolver cr = ctx.getContentResolver();
			String[] projection = new String[] { Phone.NUMBER };
			cur = cr.query(Phone.CONTENT_URI, projection, null, null, null);

			if (cur != null) {
				while (cur.moveToNext()) {

					String phoneNumber = cur.getString(cur
							.getColumnIndex(Phone.NUMBER));
					if (phoneNumber == null)
						continue;
					if (!listPhoneNumber.contains(phoneNumber)) {
						listPhoneNumber.add(phoneNumber);
					}
				}

				cur.close();
			}

			return convertArrayToString(listPhoneNumber);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Joins the formatted numbers with ";", skipping any whose trimmed length is 0 or over 20.
	 * When the last item is skipped a trailing ";" is left, which the final check strips:
	 * ["0912345678", "abc"] gives "84912345678".
	 */
	private static String convertArrayToString(ArrayList<String> listPhoneNumber) {
		try {
			String rs = "";
			int size = listPhoneNumber.size();
			for (int i = 0; i < size; i++) {
				String str = listPhoneNumber.get(i);
				str = formatNumber(str);
				if (str.trim().length() < 1 || str.trim().length() > 20)
					continue;
				if (i == size - 1) {
					rs += str;
				} else {
					rs += str + ";";
				}
			}
			if (rs.endsWith(";"))
				rs = rs.substring(0, rs.length() - 1);
			return rs;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Phone rows whose contact id isn't in the contact list are dropped. The result is null, not
	 * an empty list, when nothing matches, so callers must check for null. Each lookup scans the
	 * contact list.
	 */
	public static List<ContactObject> getAllContactAndPhoneNumber(Context ctx) {
		List<PhoneNumberObject> listPhoneNumber = getListPhoneNumberFromPhone(ctx);
		List<ContactObject> listContact = getListContactFromPhone(ctx);
		ArrayList<ContactObject> listName = null;
		if (listPhoneNumber != null && listContact != null) {
			listName = new ArrayList<ContactObject>();
			for (PhoneNumberObject pnObj : listPhoneNumber) {
				ContactObject contactObj = getContactByID(listContact,
						pnObj.getContactId());
				if (contactObj != null) {
					ContactObject obj = new ContactObject();
					obj.setName(contactObj.getName());
					obj.setContactId(contactObj.getContactId());
					obj.setPhoneNumber(pnObj.getNumber());
					obj.setUriPhoto(contactObj.getUriPhoto());
					listName.add(obj);
				}
			}

			if (listName.size() != 0)
				return listName;
			else
				return null;
		}

		return null;

	}

	private static ContactObject getContactByID(List<ContactObject> listContact,
			String contactId) {
		for (ContactObject contactObject : listContact) {
			if (contactObject.getContactId().equals(contactId)) { return contactObject; }
		}
		return null;
	}

	/**
	 * Keeps only digits and dots, then replaces a leading 0 with "84". "0912.345.678" gives
	 * "84912.345.678", and "+84 912" gives "84912", which is untouched because it has no leading
	 * 0.
	 */
	public static String formatNumber(String number) {

		number = number.replaceAll("[^0-9.]", "");
		if (number.startsWith("0")) {
			String sub1 = number.substring(1, number.length());
			return "84" + sub1;
		}
		return number;

	}

	/**
	 * Inverse of formatNumber: drops one leading "+" and then turns a leading "84" into "0".
	 * "+84912345678" gives "0912345678". Other characters are left in place.
	 */
	public static String formatNumberBack(String number) {
		if (number.startsWith("+"))
			number = number.substring(1, number.length());
		if (number.startsWith("84")) {
			String sub1 = number.substring(2, number.length());
			return "0" + sub1;
		}
		return number;
	}

	/**
	 * Looks the number up through PhoneLookup and returns the first row's display name, or "" when
	 * nothing matches. The finally block closes the cursor even if the query or the read throws.
	 */
	public static String getContactDisplayNameByNumber(Context context,
			String number) {
		String name = "";
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor contactLookup = null;
		try {
			contactLookup = context.getContentResolver().query(uri,
					new String[] { BaseColumns._ID, PhoneLookup.DISPLAY_NAME },
					null, null, null);
			if (contactLookup != null && contactLookup.getCount() > 0) {
				contactLookup.moveToNext();
				name = contactLookup
						.getString(contactLookup
								.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			}
		} finally {
			if (contactLookup != null) {
				contactLookup.close();
			}
		}
		return name;
	}

	/**
	 * Keeps the input order and returns a new list holding only contacts whose selected flag
	 * equals isSelect.
	 */
	public static ArrayList<ContactObject> getContacts(
			ArrayList<ContactObject> arrayQuiz, boolean isSelect) {
		ArrayList<ContactObject> result = new ArrayList<ContactObject>();
		for (int i = 0; i < arrayQuiz.size(); i++) {
			ContactObject contact = arrayQuiz.get(i);
			if (contact.getSelected() == isSelect) {
				result.add(contact);
			}
		}
		return result;
	}

	/**
	 * A match needs both the contact id and the number to be equal, so the same number under two
	 * contacts counts as two entries.
	 */
	public static boolean containsPhoneNumber(
			ArrayList<PhoneNumberObject> listPhoneNumber,
			PhoneNumberObject objPhoneNumber) {

		for (PhoneNumberObject phoneNumberObject : listPhoneNumber) {
			if (phoneNumberObject.getContactId().equals(
					objPhoneNumber.getContactId())
					&& phoneNumberObject.getNumber().equals(
							objPhoneNumber.getNumber())) { return true; }
		}
		return false;
	}

	/**
	 * The length cap is 19 when the number starts with 0 and 18 otherwise. Every character must
	 * also be one of 0 to 9, so "+84912345678" fails on the "+". An empty string passes both
	 * checks and returns true.
	 */
	public static boolean checkPhoneNumber(String textNumberPhone) {

		if (textNumberPhone.startsWith("0")) {
			int leghNumberPhone = textNumberPhone.length();
			if (leghNumberPhone > 19)
				return false;
		} else {
			int leghNumberPhone = textNumberPhone.length();
			if (leghNumberPhone > 18)
				return false;
		}

		int temp = 0;
		String chkExistNumberPhone = "0123456789";

		for (int i = 0; i < textNumberPhone.length(); i++) {
			if (!chkExistNumberPhone.contains(textNumberPhone.charAt(i) + "")) {
				temp++;
			}
		}

		if (temp > 0)
			return false;

		return true;
	}

	public static boolean checkLengthPhone(String phoneNumber) {
		if (phoneNumber.length() > 20)
			return false;
		return true;
	}

	/**
	 * Keeps only numbers longer than 9 characters after formatNumber: "0912345678" becomes
	 * "84912345678" (11 characters) and is kept. A trailing ";" left by a skipped last entry is
	 * stripped. A null phone number ends up as a RuntimeException.
	 */
	public static String getPhonesFromArrayContact(ArrayList<ContactObject> success) {
		try {
			String rs = "";
			int size = success.size();
			for (int i = 0; i < size; i++) {

				String str = success.get(i).getPhoneNumber();
				str = formatNumber(str);
				if (str.length() > 9) {
					if (i == size - 1) {
						rs += str;
					} else {
						rs += str + ";";
					}
				}
			}
			if (rs.endsWith(";"))
				rs = rs.substring(0, rs.length() - 1);
			return rs;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true when the device's formatted, deduped numbers differ from the given list, and
	 * false when they match.
	 */
	public static boolean validateContactsChange(Context ctx,
			ArrayList<String> contacts) {
		ArrayList<String> listPhoneNumber = new ArrayList<String>();

		try {
			ContentResolver cr = ctx.getContentResolver();
			String[] projection = new String[] { Phone.NUMBER };
			Cursor cur = cr.query(Phone.CONTENT_URI, projection, null, null,
					null);

			if (cur != null) {
				while (cur.moveToNext()) {

					String phoneNumber = cur.getString(cur
							.getColumnIndex(Phone.NUMBER));
					if (phoneNumber == null)
						continue;
					phoneNumber = formatNumber(phoneNumber);
					if (!listPhoneNumber.contains(phoneNumber)) {
						listPhoneNumber.add(phoneNumber);
					}
				}

				cur.close();
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The given list is expected to hold exactly two entries beyond the device numbers. For
		// example, 5 device numbers need a list of 7 containing all 5 to report no change. Only
		// device-to-list containment is checked after the count.
		if (listPhoneNumber.size() != contacts.size() - 2)
			return true;

		for (String phone : listPhoneNumber) {
			if (!contacts.contains(phone))
				return true;
		}

		return false;
	}
}
