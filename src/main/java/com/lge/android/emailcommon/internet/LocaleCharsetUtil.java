/*
 * Maps a language code to a default charset name through a case-insensitive lookup table built
 * once at class load. The static initializer copies the fixed array into a HashMap keyed by the
 * lower-cased code. getLanguageDefaultEncoding lower-cases its argument the same way before the
 * lookup, so "JA" and "ja" both find Shift_JIS.
 */
package com.lge.android.emailcommon.internet;

import java.util.HashMap;
import java.util.Locale;

public class LocaleCharsetUtil {

	/**
	 * Pairs a language code with its default charset.
	 */
	private static class Charset {

		private String mLanguageCode = null;
		private String mDefaultEncoding = null;

		/**
		 * Stores the code and charset name exactly as given; lower-casing happens only when the
		 * map key is built.
		 */
		private Charset(String locale, String encoding) {
			mLanguageCode = locale;
			mDefaultEncoding = encoding;
		}
	}

	/**
	 * Codes are matched whole, so a region-qualified entry such as "zh-CN" matches only that exact
	 * string (in any case), and a plain "zh" finds nothing.
	 */
	private static final Charset[] LOCALE_CHARSETS = {
		new Charset("ar", "windows-1256"), // Arabic (Windows-1256)
		new Charset("ba", "windows-1251"), // Bashkir (Windows-1251)
		new Charset("be", "windows-1251"), // Belarusian (Windows-1251)
		new Charset("bg", "windows-1251"), // Bulgarian (Windows-1251)
		new Charset("cs", "windows-1250"), // Czech (Windows-1250)
		new Charset("el", "ISO-8859-7"), // Greek (ISO-8859-7)
		new Charset("et", "windows-1257"), // Estonian (Windows-1257)
		new Charset("fa", "windows-1256"), // Persian (Windows-1256)
		new Charset("he", "windows-1255"), // Hebrew (Windows-1255)
		new Charset("hr", "windows-1250"), // Croatian (Windows-1250)
		new Charset("hu", "ISO-8859-2"), // Hungarian (ISO-8859-2)
		new Charset("ja", "Shift_JIS"), // Japanese (Shift_JIS)
		new Charset("kk", "windows-1251"), // Kazakh (Windows-1251)
		new Charset("ko", "euc-kr"), // Korean (EUC-KR)
		new Charset("ku", "windows-1254"), // Kurdish (Windows-1254)
		new Charset("ky", "windows-1251"), // Kirghiz (Windows-1251)
		new Charset("lt", "windows-1257"), // Lithuanian (Windows-1257)
		new Charset("lv", "windows-1257"), // Latvian (Windows-1257)
		new Charset("mk", "windows-1251"), // Macedonian (Windows-1251)
		new Charset("pl", "ISO-8859-2"), // Polish (ISO-8859-2)
		new Charset("ru", "windows-1251"), // Russian (Windows-1251)
		new Charset("sah", "windows-1251"), // Yakut (Windows-1251)
		new Charset("sk", "windows-1250"), // Slovak (Windows-1250)
		new Charset("sl", "ISO-8859-2"), // Slovene (ISO-8859-2)
		new Charset("sr", "windows-1251"), // Serbian (Windows-1251)
		new Charset("tg", "windows-1251"), // Tajik (Windows-1251)
		new Charset("th", "windows-874"), // Thai (Windows-874)
		new Charset("tr", "windows-1254"), // Turkish (Windows-1254)
		new Charset("tt", "windows-1251"), // Tatar (Windows-1251)
		new Charset("uk", "windows-1251"), // Ukrainian (Windows-1251)
		new Charset("vi", "windows-1258"), // Vietnamese (Windows-1258)
		new Charset("zh-CN", "GB18030"), // Simplified Chinese (GB18030)
		new Charset("zh-TW", "Big5") // Traditional Chinese (Big5)
	};

	/** The hash map to contain locale charset(charset info.) */
	private static HashMap<String, Charset> sLocaleHashMap = null;

	/** Initialize locale hash map */
	static {
		sLocaleHashMap = new HashMap<String, Charset>();
		for (int i = 0; i < LOCALE_CHARSETS.length; i++) {
			Charset charset = LOCALE_CHARSETS[i];
			// Keys are lower-cased with Locale.US, so "zh-CN" is stored as "zh-cn" whatever the
			// device locale; a Turkish default locale, for example, would otherwise change how "I"
			// is lower-cased.
			sLocaleHashMap.put(charset.mLanguageCode.toLowerCase(Locale.US), charset);
		}
	}

	/**
	 * Find the default encoding for a language code.
	 *
	 * @param  languageCode language code to return the relevant encoding for.
	 * @return encoding name, or null if the language is unknown
	 */
	public static String getLanguageDefaultEncoding(String languageCode) {
		// A null languageCode throws NullPointerException here, because toLowerCase is called on
		// it before the lookup.
		Charset charset = sLocaleHashMap.get(languageCode.toLowerCase(Locale.US));
		// An unlisted code returns null rather than a fallback charset; for example, "en" yields
		// null.
		return charset != null ? charset.mDefaultEncoding : null;
	}
}
