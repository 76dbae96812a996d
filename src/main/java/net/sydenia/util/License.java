/*
 * Manages a license kept as an encrypted JSON file in the application data folder. load reads and
 * decrypts that file; if it is absent, load falls back to a legacy per-user location and moves
 * that file over. install checks a file by reading it, then copies it into place, and clear
 * deletes it. The parsed JSON is the only state: isLicensed and every getter go by whether it is
 * null.
 */
package net.sydenia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class License {

	public static final double HALF_TURN_DEGREES = 180.0;

	public static final String LICENSE_REQUIRED_TITLE = "License Required";
	public static final String UPGRADE_MESSAGE = "Please upgrade by purchasing a license for long projects.\n" + "http://product.example/upgrade/";
	public static final String UPGRADE_URL = "http://product.example/upgrade";
	public static final String LICENSE_FILE_NAME = ".sydenia.lic";

	public static final String EMAIL_KEY = "email";
	public static final String NAME_KEY = "name";
	public static final String VERSION_KEY = "version";
	public static final String ID_KEY = "id";
	public static final String RECEIPT_KEY = "receipt";
	public static final String TYPE_KEY = "type";
	public static final String DESCRIPTION_KEY = "description";
	public static final String QUANTITY_KEY = "quantity";

	private JSONObject licenseData;

	/**
	 * Deletes the stored file only when it is a regular file, and drops the loaded data, so
	 * isLicensed returns false afterwards.
	 */
	public void clear() {
		File file = getLicenseFile();

		if (file.isFile() && file.exists()) {
			file.delete();
		}

		this.licenseData = null;
	}

	/**
	 * Errors are printed and swallowed, so a missing or unreadable license leaves the loaded data
	 * as it was.
	 */
	public void load() {
		try {
			File file = getLicenseFile();
			// Creates the data folder so that install can later write into it.
			file.getParentFile().mkdirs();

			if (file.exists() && file.isFile()) {
				this.licenseData = readLicenseFile(file);
			} else {

				// Attempt to point to an existing legacy license file
				file = getLegacyLicenseFile().getAbsoluteFile();

				// Use the legacy license file if it exists, and re-save it to the current location
				if (file.exists() && file.isFile()) {
					this.licenseData = readLicenseFile(file);

					// install reads the legacy file again and copies it to the current location.
					// If install throws, the delete below is skipped and the legacy file stays in
					// place.
					install(file);

					// The legacy file is deleted only after a successful copy, so the next load
					// finds the current file.
					file.delete();
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Each getter returns null both when no license is loaded and when the key is absent, since
	 * getString throws JSONException for a missing key.
	 */
	public String getDescription() {
		try {
			return this.licenseData != null ? this.licenseData.getString(DESCRIPTION_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getName() {
		try {
			return this.licenseData != null ? this.licenseData.getString(NAME_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getEmail() {
		try {
			return this.licenseData != null ? this.licenseData.getString(EMAIL_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getId() {
		try {
			return this.licenseData != null ? this.licenseData.getString(ID_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getReceipt() {
		try {
			return this.licenseData != null ? this.licenseData.getString(RECEIPT_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getType() {
		try {
			return this.licenseData != null ? this.licenseData.getString(TYPE_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getQuantity() {
		try {
			return this.licenseData != null ? this.licenseData.getString(QUANTITY_KEY) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private File getLicenseFile() {
		return new File(SydeniaUtils.dataFolder(), LICENSE_FILE_NAME);
	}

	/**
	 * These are the locations used before the data folder: the home directory on Mac and other
	 * systems, and the APPDATA folder on Windows.
	 */
	private File getLegacyLicenseFile() {
		if (SystemUtils.IS_OS_MAC) {
			return new File(System.getProperty("user.home"), LICENSE_FILE_NAME);
		} else if (SystemUtils.IS_OS_WINDOWS) {
			return new File(System.getenv("APPDATA"), LICENSE_FILE_NAME);
		} else {
			return new File(System.getProperty("user.home"), LICENSE_FILE_NAME);
		}
	}

	private JSONObject readLicenseFile(File file) throws LicenseException {
		try {
			// Reads the whole file and decrypts it, passing the license file name's UTF-8 bytes as
			// the second argument, then parses the result as JSON.
			final byte[] data = IOUtils.toByteArray(new FileInputStream(file));
			final String json = new String(Cipher.decrypt(data, LICENSE_FILE_NAME.getBytes("UTF-8")), "UTF-8");
			return new JSONObject(json);
		} catch (FileNotFoundException e) {
			throw new LicenseException("License file not found.", e);
		} catch (UnsupportedEncodingException e) {
			throw new LicenseException("License file uses unsupported characters.", e);
		} catch (IOException e) {
			throw new LicenseException("License file could not be read.", e);
		} catch (JSONException e) {
			throw new LicenseException("License file is not correct format.", e);
		}
	}

	/**
	 * The file is parsed first, so an invalid license is rejected before anything is overwritten.
	 * The new data replaces the loaded data only after the copy succeeds.
	 */
	public void install(File file) throws LicenseException {
		// Make sure license file is valid, will throw an exception if not
		final JSONObject license = readLicenseFile(file);

		try {
			FileInputStream in = new FileInputStream(file);
			FileOutputStream out = new FileOutputStream(getLicenseFile());

			IOUtils.copy(in, out);

			in.close();
			out.close();

			this.licenseData = license;
		} catch (FileNotFoundException e) {
			throw new LicenseException("No such license file.");
		} catch (IOException e) {
			throw new LicenseException("Error while copying license file");
		}
	}

	public boolean isLicensed() {
		return this.licenseData != null;
	}

	public JSONObject getLicenseData() {
		return this.licenseData;
	}
}
