/*
 * Parses dot-separated integers into an array and orders versions part by part, numerically, so
 * "1.10" is newer than "1.9". When one version is a prefix of the other the shorter is older, so
 * "1.2" precedes "1.2.0".
 */
package net.sydenia.util;

import java.util.StringTokenizer;

public class Version implements Comparable {

	private int[] parts;

	public Version(String name) {
		StringTokenizer tok = new StringTokenizer(name, ".");
		parts = new int[tok.countTokens()];
		for (int i = 0; i < parts.length; i++) {
			// A non-numeric part throws NumberFormatException, while the tokenizer skips empty
			// parts such as the one in "1..2".
			parts[i] = Integer.parseInt(tok.nextToken());
		}
	}
	
	public boolean isNewerThan(Version that) {
		return compareParts(that) > 0;
	}

	public boolean isOlderThan(Version that) {
		return compareParts(that) < 0;
	}
	
	public boolean isEqualTo(Version that) {
		return compareParts(that) == 0;
	}
	
	public int compareParts(Version that) {
		int n = Math.min(this.parts.length, that.parts.length);
		for (int i = 0; i < n; i++) {
			if (this.parts[i] < that.parts[i]) return -1;
			if (this.parts[i] > that.parts[i]) return 1;
		}
		if (this.parts.length < that.parts.length) return -1;
		if (this.parts.length > that.parts.length) return 1;
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		return compareParts((Version)o);
	}

}
