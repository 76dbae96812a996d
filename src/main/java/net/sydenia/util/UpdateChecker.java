/*
 * Gathers machine and system details, sends them with the current version and any loaded license
 * data to the update server, and keeps the parsed reply. On Mac both details come from
 * system_profiler output. On Windows, hardware is a disk serial number from wmic and software is
 * the OS description, host name and user name; on other systems both stay null. Most failures are
 * printed and leave the matching field null or partly filled.
 */
package net.sydenia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.lang.SystemUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

	private static final String UPDATE_URL = "https://product.example/update-manager/updates-v4.php";

	private License license;
	private String currentVersion;

	private JSONObject softwareInfo;
	private JSONObject hardwareInfo;
	private JSONObject updateInfo;

	public UpdateChecker(String currentVersion, License license) {
		this.currentVersion = currentVersion;
		this.license = license;

		// The constructor blocks on external commands and a network request before it returns.
		collectInfo();
	}

	public JSONObject getUpdateInfo() {
		return updateInfo;
	}

	public JSONObject getHardwareInfo() {
		return hardwareInfo;
	}

	public JSONObject getSoftwareInfo() {
		return softwareInfo;
	}

	private void collectInfo() {
		if (SystemUtils.IS_OS_MAC) {
			collectMacInfo();
		} else if (SystemUtils.IS_OS_WINDOWS) {
			collectWindowsInfo();
		}

		// Runs after collection because the report includes both info objects.
		updateInfo = requestUpdates();
	}

	private void collectWindowsInfo() {
		this.hardwareInfo = new JSONObject();
		this.softwareInfo = new JSONObject();

		try {
			this.hardwareInfo.put("HardwareUUID", getWindowsSerialNumber());

			this.softwareInfo.put("SystemVersion", SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION + " (" + SystemUtils.OS_ARCH + ")");
			this.softwareInfo.put("ComputerName", InetAddress.getLocalHost().getHostName());
			this.softwareInfo.put("UserName", System.getProperty("user.name"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static final String getWindowsSerialNumber() {
		String sn = null;
		OutputStream os = null;
		InputStream is = null;
		Runtime runtime = Runtime.getRuntime();

		Process process = null;
		try {
			process = runtime.exec(new String[] { "wmic", "diskdrive", "get", "serialnumber" });
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The process's input is closed at once so the command does not wait for input.
		os = process.getOutputStream();
		is = process.getInputStream();
		try {
			os.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Scanner sc = new Scanner(is);
		try {
			// Takes the first token after the "SerialNumber" header, which is the first drive
			// listed; the result is null if the header never appears.
			while (sc.hasNext()) {
				String next = sc.next();
				if ("SerialNumber".equals(next)) {
					sn = sc.next().trim();
					break;
				}
			}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sn;
	}

	private void collectMacInfo() {
		this.softwareInfo = runSystemProfiler("SPSoftwareDataType");
		this.hardwareInfo = runSystemProfiler("SPHardwareDataType");
	}

	private JSONObject runSystemProfiler(String arg) {
		try {
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			DefaultExecutor exec = new DefaultExecutor();

			CommandLine cmd = new CommandLine("system_profiler");
			cmd.addArguments(new String[] { arg }, false);

			exec.setStreamHandler(new PumpStreamHandler(buff));

			int result = exec.execute(cmd);

			if (result != 0) {
				return null;
			}

			Scanner s = new Scanner(buff.toString());
			JSONObject json = new JSONObject();

			while (s.hasNextLine()) {
				String line = s.nextLine();
				int split = line.indexOf(':');

				if (split >= 0) {
					// Keys lose all whitespace and hyphens, and only the first colon splits the
					// line. For example, "  Boot Volume: Data" becomes key "BootVolume" with value
					// "Data". Lines with nothing after the colon are skipped, and a later
					// duplicate key overwrites the earlier one.
					String key = line.substring(0, split).trim().replaceAll("\\s+", "").replaceAll("\\-", "");

					if (split + 1 < line.length()) {
						String val = line.substring(split + 1).trim();

						json.put(key, val);
					}
				}
			}

			return json;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private JSONObject requestUpdates() {
		try {
			JSONObject report = new JSONObject();
			report.put("version", currentVersion);
			report.put("hardware", this.hardwareInfo);
			report.put("software", this.softwareInfo);

			// License data is included only when a license is loaded.
			if (license.isLicensed()) {
				report.put("license", license.getLicenseData());
			}

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(UPDATE_URL);

			// The report is encrypted with the same key bytes that the license file uses before it
			// is posted.
			byte[] data = Cipher.encrypt(report.toString().getBytes(), License.LICENSE_FILE_NAME.getBytes());

			HttpEntity ent = new ByteArrayEntity(data);
			post.setEntity(ent);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body for success statuses and throws for others,
			// which the catch turns into null update info.
			String responseBody = client.execute(post, responseHandler);

			return new JSONObject(responseBody.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
