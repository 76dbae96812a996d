/*
 * Echoes every message to standard output and appends it to one file, which the constructor
 * deletes first so each logger starts a fresh log. Info and error messages both go through
 * logWarning, errors as their printed stack trace.
 */
package net.sydenia.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileLogger implements LogSink {

	private File file;
	
	public FileLogger(String path) {
		this(new File(path));
	}
	
	public FileLogger(File file) {
		this.file = file;
		if (this.file.exists() && this.file.isFile()) {
			// Restart
			file.delete();
		}
	}
	
	@Override
	public void logInfo(String msg) {
		logWarning(msg);
	}

	@Override
	public void logWarning(String msg) {
		System.out.println(msg);
		try {
			// The file is reopened for each call, so nothing stays open between messages.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			out.println(msg);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void logError(Throwable x) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		x.printStackTrace(pw);
		logWarning(sw.toString());
	}

}
