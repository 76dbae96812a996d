/*
 * Stateless static helpers for comma-separated channel lists, signed timecode text, decibel and
 * linear gain, frame-rate mapping between TimeValue, Timebase and Project2.FrameRate, hashing and
 * hex, string and file-name handling, and the per-user data folder. migrateSettingsFiles uses
 * dataFolder and copyFile to move older files from the user's base folder into that folder.
 */
package net.sydenia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import net.sydenia.cyvivan.TimeValue;

import project.model.Project2;
import project.model.Project2.FrameRate;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.jscience.mathematics.number.Rational;

public class SydeniaUtils {

	/**
	 * Return the elements of outChannels that are also elements of inChannels,
	 * joined with ", ", or null if there are none.
	 */
	public static String intersectChannels(String inChannels, String outChannels) {
		// The result keeps the order, and any repeats, of outChannels, and the split regex trims
		// the entries of in. Example: in "L, R, C" with out "C,L,LFE" gives "C, L".
		StringTokenizer outTok = new StringTokenizer(outChannels, ",");
		List<String> in = Arrays.asList(inChannels.trim().split("\\s*,\\s*"));
		String result = null;
		while (outTok.hasMoreTokens()) {
			String ch = outTok.nextToken().trim();
			if (!ch.isEmpty() && in.contains(ch)) {
				if (result == null) {
					result = ch;
				}
				else {
					result += ", " + ch;
				}
			}
		}
		return result;
	}

	public static boolean containsAnyChannel(String s1, String s2) {
		StringTokenizer tok = new StringTokenizer(s1, ",");
		while (tok.hasMoreTokens()) {
			String s = tok.nextToken().trim();
			if (s2.contains(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each channel is 0 to 255. Red fills the low byte, green the next and blue the third, and bit
	 * 24 is always set. Example: r=255, g=0, b=0 gives 0x10000FF.
	 */
	public static long randomColor() {
		long r = (long) (Math.random() * 256);
		long g = (long) (Math.random() * 256);
		long b = (long) (Math.random() * 256);
		return (r | (g << 8) | (b << 16) | 0x1000000L);
	}

	/**
	 * @param secs
	 * @return String timecode in +hh:mm:ss.ff format
	 */
	public static String formatSeconds(Rational secs) {
		return formatTimecode(secs.doubleValue());
	}

	/**
	 * @param secs
	 * @return String timecode in +hh:mm:ss.ff format
	 */
	public static String formatTimecode(double secs) {
		// Works on the absolute value and prefixes the sign, so output always starts with + or -.
		// The decimal mark follows the default locale. Example: 3725.5 gives h=1, m=2, s=5.5,
		// which formats as "01:02: 5.50" and then, with spaces turned to zeros, as "+01:02:05.50".
		boolean negative = secs < 0;
		secs = Math.abs(secs);
		long m = ((long) secs / 60) % 60;
		long h = ((long) secs / (60 * 60));
		double s = secs - h * 60 * 60 - m * 60;
		String o = String.format("%02d:%02d:%5.2f", h, m, s);
		return (negative ? "-" : "+") + o.replace(' ', '0');
	}

	/**
	 * Format a CYVIVAN TimeValue as a string, or "" if it is null.
	 */
	public static String formatTimeValue(TimeValue t) {
		return t != null ? t.toCYVIVANString() : "";
	}

	public static String timeValueToTimecode(TimeValue t) {
		// A null TimeValue formats as zero seconds here, while formatTimeValue gives "" for null.
		return t != null ? formatTimecode(t.toDouble()) : formatTimecode(0);
	}

	/**
	 * On the 20·log10 scale, -6 dB gives 10^-0.3, which is about 0.501.
	 */
	public static double dbToLinear(double db) {
		return Math.pow(10, 0.05 * db);
	}

	/**
	 * This is the inverse of dbToLinear. Input 0 gives negative infinity and negative input gives
	 * NaN, both from Math.log10.
	 */
	public static double linearToDb(double lin) {
		return 20 * Math.log10(lin);
	}

	/**
	 * Parse a string formatted with a comma (e.g. "3,141") as a decimal value.
	 */
	public static double parseLocaleDouble(String s) {
		return Double.parseDouble(s.replace(',', '.'));
	}

	public static float parseLocaleFloat(String s) {
		return Float.parseFloat(s.replace(',', '.'));
	}

	/**
	 * Null maps to 5, the same code as easeInOut, while any unrecognised name maps to 1, the same
	 * as easeIn.
	 */
	public static int easingCode(String type) {
		if (type == null) return 5;
		if (type.equals("linear")) return 0;
		if (type.equals("easeIn")) return 1;
		if (type.equals("easeOut")) return 2;
		if (type.equals("easeInOut")) return 5;
		return 1;
	}

	public static FrameRate toFrameRate(TimeValue frameRate, String tcFormat) {
		// Only the numerator/denominator pairs below are recognised, and any other pair falls
		// through to FR_25. Example: 100/2500 gives FR_25 from the switch, and 1001/30000 gives
		// FR_2997DF when tcFormat is "DF".
		if (frameRate.getNumerator() == 100) {
			switch ((int) frameRate.getDenominator()) {
			case 2400:
				return FrameRate.FR_24;
			case 2500:
				return FrameRate.FR_25;
			case 3000:
				return FrameRate.FR_30;
			case 5000:
				return FrameRate.FR_50;
			case 6000:
				return FrameRate.FR_60;
			}
		}
		else if (frameRate.getNumerator() == 1001) {
			switch ((int) frameRate.getDenominator()) {
			case 24000:
				return FrameRate.FR_2397;
			case 30000:
				// tcFormat is read only for 1001/30000 input, so it must be non-null there.
				return tcFormat.equals("DF") ? FrameRate.FR_2997DF : FrameRate.FR_2997ND;
			}
		}
		return FrameRate.FR_25; // fallback
	}

	public static FrameRate timebaseToFrameRate(Timebase timebase) {
		// The NTSC flag turns 24 into FR_2397 and 30 into FR_2997DF or FR_2997ND, picked by the
		// drop-frame flag. Drop-frame is ignored at every other rate, and unknown rates fall back
		// to FR_25.
		switch (timebase.getFrameRate()) {
		case 24:
			if (timebase.isNtsc()) {
				return FrameRate.FR_2397;
			}
			else {
				return FrameRate.FR_24;
			}
		case 25:
			return FrameRate.FR_25;
		case 30:
			if (timebase.isNtsc()) {
				if (timebase.isDropFrame()) {
					return FrameRate.FR_2997DF;
				}
				else return FrameRate.FR_2997ND;
			}
			else {
				return FrameRate.FR_30;
			}
		case 48:
			return FrameRate.FR_48;
		case 50:
			return FrameRate.FR_50;
		case 60:
			return FrameRate.FR_60;
		case 75:
			return FrameRate.FR_75;
		default:
			return FrameRate.FR_25;
		}
	}

	public static Timebase projectTimebase(Project2 project) {
		switch (project.getFrameRate()) {
		case FR_2397:
			return Timebase.FPS24_NTSC;
		case FR_24:
			return Timebase.FPS24;
		case FR_25:
			return Timebase.FPS25;
		case FR_2997DF:
			return Timebase.FPS30_NTSC_DROP;
		case FR_2997ND:
			return Timebase.FPS30_NTSC;
		case FR_30:
			return Timebase.FPS30;
		case FR_48:
			return Timebase.FPS48;
		case FR_50:
			return Timebase.FPS50;
		case FR_60:
			return Timebase.FPS60;
		case FR_75:
		default:
			return Timebase.FPS25;
		}
	}

	public static String sha256Hex(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Hashes the UTF-8 bytes and returns 64 upper-case hex characters, two for each digest
		// byte.
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.update(s.getBytes("UTF-8"));
		byte[] digest = sha.digest();
		return toHex(digest);
	}

	public static String toHex(byte[] bytes) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// The mask undoes sign extension: byte 0xAB is -85 as a Java byte but 171 after &
			// 0xFF, giving 'A' (171/16=10) and 'B' (171%16=11).
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v / 16];
			hexChars[j * 2 + 1] = hexArray[v % 16];
		}
		return new String(hexChars);
	}

	public static List<String> splitTrimmed(String values, String delim) {
		// StringTokenizer skips empty tokens between adjacent delimiters, but a blank token is
		// kept as "" after trimming. Example: "a,,b" gives [a, b], while "a, ,b" gives [a, , b].
		StringTokenizer tok = new StringTokenizer(values, delim);
		List<String> vals = new ArrayList<>();
		while (tok.hasMoreTokens()) {
			vals.add(tok.nextToken().trim());
		}
		return vals;
	}

	public static String join(String delim, String... s) {
		// Null entries are skipped without leaving a delimiter, and with no non-null entries the
		// result is null, not "". Example: join(", ", "a", null, "b") gives "a, b".
		String c = null;
		for (int i = 0; i < s.length; i++) {
			if (s[i] != null) {
				if (c == null) {
					c = s[i];
				}
				else {
					c += delim + s[i];
				}
			}
		}
		return c;
	}

	public static String timestampName() {
		// Uses the default time zone at minute precision, so two calls within one minute return
		// the same name.
		DateFormat format = new SimpleDateFormat("yyMMdd_HHmm");
		return format.format(new Date());
	}

	public static String sanitizeFileName(String name) {
		// Replaces only /, \, " and :, so "a/b:c" becomes "a_b_c". Null input throws, which
		// sanitizeFileNameOrNull avoids.
		name = name.replace("/", "_");
		name = name.replace("\\", "_");
		name = name.replace("\"", "_");
		name = name.replace(":", "_");
		return name;
	}

	public static String sanitizeFileNameOrNull(String p) {
		return p != null ? sanitizeFileName(p) : null;
	}

	public static String parentPath(String p) {
		if (p == null) return null;
		// Only '/' counts as a separator: "a/b/c" gives "a/b", "/x" gives "", and a path without
		// '/' gives null.
		int i = p.lastIndexOf('/');
		return (i < 0) ? null : p.substring(0, i);
	}

	public static void copyFile(File fin, File fout) throws IOException {
		FileInputStream in = new FileInputStream(fin);
		FileOutputStream out = new FileOutputStream(fout);
		IOUtils.copy(in, out);
		in.close();
		out.close();
	}
	
	public static void migrateSettingsFiles() {
		File newDataFolder = SystemUtils.IS_OS_WINDOWS
				? new File(System.getenv("APPDATA"), "Sydenia").getAbsoluteFile()
				: new File(System.getProperty("user.home"), ".sydenia").getAbsoluteFile();
		// This is the same folder as dataFolder. mkdir creates only its last level, and the folder
		// must exist before the copies below.
		if (!newDataFolder.exists()) newDataFolder.mkdir();
		File license = new File(
				SystemUtils.IS_OS_WINDOWS ? System.getenv("APPDATA") : System.getProperty("user.home"), ".sydenia.lic")
						.getAbsoluteFile();
		// Each old file is deleted only after its copy succeeds, so an IOException leaves the
		// original in place.
		if (license.exists() && license.isFile()) {
			try {
				copyFile(license, new File(dataFolder(), ".sydenia.lic"));
				license.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File options = new File(
				SystemUtils.IS_OS_WINDOWS ? System.getenv("APPDATA") : System.getProperty("user.home"), ".sydenia-options")
						.getAbsoluteFile();
		if (options.exists() && options.isFile()) {
			try {
				copyFile(options, new File(dataFolder(), ".sydenia-options"));
				options.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static File dataFolder() {
		return SystemUtils.IS_OS_WINDOWS ? new File(System.getenv("APPDATA"), "Sydenia").getAbsoluteFile()
				: new File(System.getProperty("user.home"), ".sydenia").getAbsoluteFile();
	}

	public static File dataFile(String name) {
		return new File(dataFolder(), name);
	}
}
