package helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Represents some global variables that are used in all components and some helper methods for the
 * languages.
 */
public class Lost_Util {

	public static final String FILE_NOT_FOUND_EXCEPTION = "filenotfoundexception";
	public static final int MAX_AUDIO_PIECES = 14;
	public static final int MAX_AUDIO_SECOND = 13;
	public static final String BASE_DISPLAY_LANGUAGE = "English";
	public static final String SP_RADIOBUTTON_QUALITY = "radiobuttonQuality";
	public static final String SP_RADIOBUTTON_CONVERSION = "radiobuttonConversion";
	public static final String SP_NAME = "myPref";
	public static final String SP_LANGUAGE = "languageCode";
	public static final String SP_REMOVE_ADS = "removeAds";
	public static final String MP3 = "mp3";
	public static final String WAV = "wav";
	public static final String MPEG3 = "mpeg3";

	/**
	 * Get the language name by your display language.
	 * @param displayLanguage
	 * @return language name, or an empty string if none matches
	 */
	public static String getLanguageByDisplayLanguage(String displayLanguage) {
		// This is a linear scan in declaration order, and the first match wins. If two entries
		// shared a display name, the later one would never be returned.
		for (Lost_Languages l : Lost_Languages.values()) {
			if (l.getDisplayLanguage().equals(displayLanguage)) {
				return l.getLanguage();
			}
		}
		// An unknown or null input returns "" rather than null. Callers must check for an empty
		// string instead of null.
		return "";
	}

	/**
	 * Get your display language by the language name
	 * @param language
	 * @return your display language, or an empty string if none matches
	 */
	public static String getDisplayLanguageByLanguage(String language) {
		for (Lost_Languages l : Lost_Languages.values()) {
			if (l.getLanguage().equals(language)) {
				return l.getDisplayLanguage();
			}
		}
		return "";
	}

	/**
	 * Get a randomly chosen token by your display language
	 * @param displayLanguage
	 * @return a token, or an empty string if none matches
	 */
	public static String getTokenByDisplayLanguage(String displayLanguage) {
		for (Lost_Languages l : Lost_Languages.values()) {
			if (l.getDisplayLanguage().equals(displayLanguage)) {
				// A new Random is created per call, and nextInt picks a uniform index in the range
				// 0 to length-1. For example, "English" has 5 tokens, so the index is 0 to 4.
				return l.getToken()[new Random().nextInt(l.getToken().length)];
			}
		}
		return "";
	}

	/**
	 * Copies the stream to its end; available() may count less than the whole.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

}
