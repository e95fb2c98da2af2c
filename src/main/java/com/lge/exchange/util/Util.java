/*
 * Static helpers for the Exchange sync code: they classify SQLite failures as low storage, check
 * whether provider rows exist, convert between the dashed email timestamp, the compact calendar
 * timestamp and epoch milliseconds, and build batched SQL "in" clauses. Other helpers fill
 * ContentValues, manipulate flag bits, store message bodies, pick calendar colours and normalise
 * file names and addresses. Each method works only on its arguments, so calls need no order.
 */
package com.lge.exchange.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lge.android.emailcommon.mail.Address;
import com.lge.android.emailcommon.utility.AttachmentUtilities;
import com.lge.emailcommon.BodyUtility;
import com.lge.emailcommon.data.EmailConstants;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.calendar.CalendarUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Util {
	public static final String TEMP_SERVERID_PREFIX = "TmpServerId";
	/**
	 * Largest number of ids one makeWhereStringByIdList call puts into its clause.
	 */
	private static final int MAX_QUERY_SIZE = 50;
	/**
	 * Free-space limit in bytes (8192) under which the data partition counts as full.
	 */
	private static final int MEM_THRESHOLD = 8*1024;

	/**
	 * return true if phone has no enough memory to save data
	 */
	public static boolean isLowMemory(SQLiteException sqle){
		// A full-database error always counts as low memory; otherwise free space is checked only
		// for the "no transaction is active" message.
		if(sqle instanceof SQLiteFullException){
			return true;
		}else if((sqle.getMessage()).contains("no transaction is active")){
			StatFs dataFs = new StatFs("/data");
			long lAvailableBlocks = dataFs.getAvailableBlocksLong();
			long lBlockSize = dataFs.getBlockSizeLong();
			// Free bytes are available blocks times block size, e.g. 1 block of 4096 bytes gives
			// 4096, below 8192, so the result is true.
			if (lAvailableBlocks * lBlockSize < MEM_THRESHOLD )
				return true;
		}
		return false;
	}

	/**
	 * check already exist or not
	 */
	public static boolean alreadyExist(ContentResolver contentResolver, Uri uri, String where, String[] whereArgs) {
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(uri, null, where, whereArgs, null);
			if(cursor != null && cursor.getCount() > 0) {
				EasLog.d("already inserted");
				return true;
			}
			return false;
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException", e);
		} catch (Exception e) {
			EasLog.e(" Exception", e);
		} finally {
			closeCursor(cursor);
		}
		return false;
	}

	/**
	 * Null or empty messages are ignored; otherwise the text is shown once and, when accessibility
	 * is enabled, also sent as an announcement event.
	 */
	public static void myToast(Context context, String message) {
		if (message != null && !message.equals("")) {
			NonDuplicationToast ndToast = NonDuplicationToast.getInstance(context);
			ndToast.show(message);

			final AccessibilityManager accessibilityManager =
				(AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (accessibilityManager != null && accessibilityManager.isEnabled()) {
				final AccessibilityEvent event = AccessibilityEvent.obtain( AccessibilityEvent.TYPE_ANNOUNCEMENT);
				if (event != null) {
					event.getText().add(message);
					accessibilityManager.sendAccessibilityEvent(event);
				}
			}
		}
	}

	public static void closeCursor(Cursor arg) {
		if (arg != null && !arg.isClosed()) {
			arg.close();
		}
	}

	public static String getMimeTypeFromFileName(String strFileName, String strMimeType) {
		return AttachmentUtilities.inferMimeType(strFileName, strMimeType);
	}

	public static long parseEmailDateTimeToMillis(String date) {
		long millis = 0;//date is invalid
		// Returns 0 for invalid input, which is the same value as the epoch itself.
		if(!CalendarUtilities.isValidTimeFormat(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")){
			EasLog.e("date is not valid!");
		} else {
			// Fields come from fixed offsets: year 0-4, month 5-7 (made 0-based by the minus one),
			// day 8-10, hour 11-13, minute 14-16, second 17-19; the fractional seconds are
			// ignored.
			GregorianCalendar cal = new GregorianCalendar(
					Integer.parseInt(date.substring(0,4)), Integer.parseInt(date.substring(5,7))-1,
					Integer.parseInt(date.substring(8,10)), Integer.parseInt(date.substring(11,13)),
					Integer.parseInt(date.substring(14,16)),Integer.parseInt(date.substring(17,19)));
			cal.setTimeZone(TimeZone.getTimeZone("GMT"));
			millis = cal.getTimeInMillis();
		}
		return millis;
	}

	/**
	 * Always writes ".000" for the fraction, so 1500 ms becomes second 1 and the half second is
	 * dropped; Calendar.MONTH is 0-based, hence the plus one.
	 */
	public static String buildEmailDateTimeFromMillis(long millis) {
		StringBuilder sb = new StringBuilder();
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(millis);
		sb.append(cal.get(Calendar.YEAR)).append("-");
		sb.append(CalendarUtilities.formatTwo(cal.get(Calendar.MONTH) + 1)).append("-");
		sb.append(CalendarUtilities.formatTwo(cal.get(Calendar.DAY_OF_MONTH)));
		sb.append('T');
		sb.append(CalendarUtilities.formatTwo(cal.get(Calendar.HOUR_OF_DAY))).append(":");
		sb.append(CalendarUtilities.formatTwo(cal.get(Calendar.MINUTE))).append(":");
		sb.append(CalendarUtilities.formatTwo(cal.get(Calendar.SECOND)));
		sb.append(".000Z");
		return sb.toString();
	}

	/**
	 * parse day format yyyy-MM-dd'T'HH:mm:ss.SSS'Z' to yyyyMMdd'T'HHmmss'Z'
	 */
	public static String convertDateFormatToCalendar(String emailDate) {
		if(!CalendarUtilities.isValidTimeFormat(emailDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")){
			EasLog.e("emailDate is not valid!");
			return null;
		}

		// Both formats use the default time zone and a literal Z, so the wall-clock fields carry
		// over unchanged; a parse failure returns null.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		final SimpleDateFormat sdfCalendar = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);

		String parsedDate = null;
		try {
			parsedDate = sdfCalendar.format(sdf.parse(emailDate));
		} catch (ParseException e) {
			EasLog.e("ParseException ", e);
		}
		return parsedDate;
	}

	/**
	 * parse day format yyyyMMdd'T'HHmmss'Z' to yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
	 */
	public static String convertDateFormatToEmail(String calDate) {
		if(!CalendarUtilities.isValidTimeFormat(calDate, "yyyyMMdd'T'HHmmss'Z'")){
			EasLog.e("calDate is not valid!");
			return null;
		}

		// Same round trip as convertDateFormatToCalendar in reverse; the fraction is written as
		// the parsed milliseconds, which are zero here.
		final SimpleDateFormat sdfCalendar = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

		String parsedDate = null;
		try {
			parsedDate = sdf.format(sdfCalendar.parse(calDate));
		} catch (ParseException e) {
			EasLog.e("ParseException ", e);
		}
		return parsedDate;
	}
	/**
	 * get email days format(yyyy-MM-dd'T'HH:mm:ss.SSS'Z') from date
	 * @param date Date Object.
	 * @return String <br> it can return null.
	 */
	public static String getDateFormatString(Date date) {
		if (date == null) {
			return null;
		}
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(date);
	}

	/**
	 * Consumes the list in batches: for 120 ids the first call returns "col in (first 50 ids)" and
	 * leaves 70 in the list, the next leaves 20, the third empties it. An empty list returns an
	 * empty string, so callers can loop until that happens.
	 */
	public static String makeWhereStringByIdList(ArrayList<Integer> dbIdList, String colName) {
		StringBuilder sb = new StringBuilder();
		if (dbIdList.size() <= 0) {
			return sb.toString();
		}
		sb.append(colName).append(" in (");
		int dbId = -1;
		for (int i = 0; i < MAX_QUERY_SIZE && i < dbIdList.size(); i++) {
			dbId = dbIdList.get(i);
			sb.append(dbId).append(",");
		}
		// Removes the trailing comma left by the loop.
		sb.delete(sb.length() -1 , sb.length());
		sb.append(")");
		if (dbIdList.size() > MAX_QUERY_SIZE) {
			// The remainder is copied out before clear(), because a subList view of the list
			// itself would not survive the clear.
			ArrayList<Integer> tmpList =
				new ArrayList<Integer>(dbIdList.subList(MAX_QUERY_SIZE, dbIdList.size()));
			dbIdList.clear();
			dbIdList.addAll(tmpList);
		} else {
			dbIdList.clear();
		}
		return sb.toString();
	}

	/**
	 * Put value if value param is not empty
	 */
	public static void putValueIfNotEmpty(ContentValues values,
			String columnName, String value) {

		if (!TextUtils.isEmpty(value)) {
			values.put(columnName, value);
		}
	}

	/**
	 * Put value if value param is not zero
	 */
	public static void putValueIfNotZero(ContentValues values,
			String columnName, int value) {

		if (value != 0) {
			values.put(columnName, Integer.valueOf(value));
		}
	}

	/**
	 * Put value if value param is not zero
	 */
	public static void putValueIfNotZero(ContentValues values,
			String columnName, long value) {

		if (value != 0) {
			values.put(columnName, Long.valueOf(value));
		}
	}

	/**
	 * set or clear flag integer param using bitmask
	 * @param flagValue flag value
	 * @param bitmask bitmask
	 * @param flag 1:set bitmask to true 0:clear bitmask
	 * @return int bit mask value
	 */
	public static int setOrClearFlag(int flagValue, int bitmask, int flag) {
		if (flag == 1) {
			flagValue |= bitmask;
		} else if (flag == 0) {
			flagValue &= ~bitmask;
		}
		return flagValue;
	}

	/**
	 * get status valueof integer param using bitmask
	 * @param flagValue flag value
	 * @param bitmask bitmask
	 * @return int bit mask value
	 */
	public static int getStatus(int flagValue, int bitmask) {
		return flagValue & bitmask;
	}

	/**
	 * put body content provider or text content provider
	 */
	public static boolean putBodyContent(Context context, ContentValues cv, String htmlContent, String textContent) {
		if(!TextUtils.isEmpty(htmlContent)) {
			cv.putNull("textContent");
			String bodyUri = BodyUtility.saveLargeBody(context, htmlContent);
			if(null == bodyUri) {
				return false;
			}
			Util.putValueIfNotEmpty(cv, "htmlContent", bodyUri);
		} else if(!TextUtils.isEmpty(textContent)) {
			cv.putNull("htmlContent");
			String bodyUri = BodyUtility.saveLargeBody(context, textContent);
			if(null == bodyUri) {
				return false;
			}
			Util.putValueIfNotEmpty(cv, "textContent", bodyUri);
		}
		return true;
	}

	//find 1-based color index from EmailConstants.CALENDAR_COLOR_ARR, -1 if not found
	public static int getColorIndex(int color) {
		// Result is 1-based, so a match at array index 0 returns 1.
		int retIdx = -1;

		final int[] colorSet = EmailConstants.CALENDAR_COLOR_ARR;
		for(int i = 0; i < colorSet.length; i++) {
			if(colorSet[i] == color) {
				retIdx = i+1;
				break;
			}
		}
		return retIdx;
	}

	/**
	 * Offers the whole calendar palette as candidates along with the colours already in use; any
	 * exception yields -1.
	 */
	public static int getColor(List<Integer> currentColors) {
		int retColor = -1;
		try {
			List<Integer> folderColors = new ArrayList<Integer>();
			for(int color : EmailConstants.CALENDAR_COLOR_ARR) {
				folderColors.add(Integer.valueOf(color));
			}

			retColor = ColorUtils.getMostDifferentColor(currentColors, folderColors);
		} catch (Exception e) {
			EasLog.e("Exception : ", e);
		}
		return retColor;
	}

	public static boolean isPackageInstalled(Context context, final String packageName) {
		boolean result = false;
		try {
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				result = true;
			} else {
				EasLog.d(packageName + " application package is exists ");
			}
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
			EasLog.e(packageName + " application package is not exists : ", e);
		}
		return result;
	}

	/**
	 * The prefix is followed by a 36-character upper-cased random UUID, marking the id as locally
	 * created.
	 */
	public static String createTempServerId() {
		return TEMP_SERVERID_PREFIX + UUID.randomUUID().toString().toUpperCase();
	}

	public static boolean isFileTypeConversionNeeded(String fileName) {
		if(fileName == null) {
			return false;
		}

		String mimeType = AttachmentUtilities.inferMimeType(fileName, null);
		// Any known non-image type means conversion; an image type, or no type inferred, means
		// none.
		if(mimeType != null && !mimeType.isEmpty() && !mimeType.startsWith("image")) {
			return true;
		}
		return false;
	}

	/**
	* This function removes characters[>, <, /, ?, ^, |, \, :, ", *] in the file name.
	*/
	public static String getPlainFileName(String fileName) {
		if(!TextUtils.isEmpty(fileName)) {
			// Every listed character becomes an underscore, so "a:b*c" becomes "a_b_c"; null or
			// empty names are returned as given.
			fileName = fileName.replaceAll("[\\>\\<\\?\\/\\^\\|\\\\:\\\"\\*]", "_");
		}
		return fileName;
	}

	/**
	 * return login email address; the address domain is appended
	 * when the login has no '@'.
	 */
	public static String getLoginAddress(String userId, String loginAddress) {
		String returnAddress = null;
		// Null or empty input gives null; userId "abc" with loginAddress "xyz" gives "abc@xyz",
		// while a userId already containing '@' is returned unchanged.
		if(userId == null || userId.equals("") || loginAddress == null || loginAddress.equals("")) {
			EasLog.e("Invalid login or address !!!!");
		} else if (userId.contains("@")) {
			returnAddress = userId;
		} else {
			returnAddress = userId + "@" + loginAddress;
		}
		return returnAddress;
	}

	public static boolean hasContentProvider(Context ctx, String name) {
		if (ctx.getPackageManager().resolveContentProvider(name, 0) != null)
			return true;
		else
			return false;
	}

	/**
	 * Each parsed address becomes a quoted display name (or the quoted address when no name
	 * exists) followed by " <address>" and ";", and the separator is kept after the last entry
	 * too. An empty input returns null.
	 */
	public static String getDecodedAddress(String multiPersonal) {
		String decodedAddress = null;
		Address[] address = Address.parse(multiPersonal);
		int length = multiPersonal.length();

		if (0 == length) {
			EasLog.e("addressList is empty");
			return null;
		}

		String separatorStr = ";";
		StringBuilder multiAddress = new StringBuilder("");

		for (Address addr : address) {
			String personal = null;
			/* If personal string is empty, save quoted sender address to buffer */
			/* else, save personal string to buffer */
			if (TextUtils.isEmpty(addr.getPersonal())) {
				personal = Address.quoteString(addr.getAddress());
			} else {
				personal = Address.quoteString(addr.getPersonal());
			}

			multiAddress.append(personal).append(" <").append(addr.getAddress())
			.append(">");
			multiAddress.append(separatorStr);
		}
		decodedAddress = multiAddress.toString();
		return decodedAddress;
	}
}
