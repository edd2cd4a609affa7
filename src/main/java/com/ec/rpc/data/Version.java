/*
 * Parses a "major.minor" or "major.minor.patch" string into three int fields and compares versions
 * numerically. compareTo and hashCode parse the stored string again through getRevisions rather
 * than reading the public fields. Changing major, minor or patch after construction therefore
 * affects only compareMajor, compareMinor and comparePatch.
 */
package com.ec.rpc.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version>, Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	public int major;
	public int minor;
	public int patch;

	public Version(final String version) {

		if (version == null)
			throw new IllegalArgumentException("Version can not be null");

		if (!version.matches("(\\d+)\\.(\\d+)(\\.(\\d+))?"))
			throw new IllegalArgumentException("Invalid version format");

		this.version = version;

		String[] separate = version.split("\\.");
		
		major = Integer.parseInt(separate[0]);
		minor = Integer.parseInt(separate[1]);
		// The patch part is optional
		patch = separate.length > 2 ? Integer.parseInt(separate[2]) : 0;
	}

	/**
	 * getRevisions always returns three parts, so a missing patch counts as 0: "1.2" equals
	 * "1.2.0". The comparison is numeric, so "1.10" is greater than "1.9". A null argument
	 * compares as smaller, returning 1.
	 */
	@Override
	public int compareTo(Version another) {

		if (another != null) {

			final int[] thisParts = getRevisions(this.version);
			final int[] thatParts = getRevisions(another.version);
			final int length = Math.max(thisParts.length, thatParts.length);

			for (int i = 0; i < length; i++) {
				if (thisParts[i] != thatParts[i]) {
					return Integer.valueOf(thisParts[i]).compareTo(
							Integer.valueOf(thatParts[i]));
				}
			}

			return 0;
		}

		return 1;
	}

	/**
	 * Compares the public fields directly, not the stored string.
	 */
	public int compareMajor(Version ver) {

		return (major == ver.major) ? 0 : (major > ver.major) ? 1 : -1;

	}

	public int compareMinor(Version ver) {

		return (minor == ver.minor) ? 0 : (minor > ver.minor) ? 1 : -1;

	}

	public int comparePatch(Version ver) {

		return (patch == ver.patch) ? 0 : (patch > ver.patch) ? 1 : -1;

	}


	@Override
	public boolean equals(final Object another) {

		boolean result = true;

		if (this != another) {
			if (another == null)
				result = false;
			else if (getClass() != another.getClass())
				result = false;
			else if (this.compareTo((Version) another) != 0)
				result = false;
		}

		return result;
	}

	/**
	 * For 1.2.3 the hash is (1*31+2)*31+3 = 1026. "1.2" and "1.2.0" produce the same parts, so
	 * they hash alike, matching equals.
	 */
	@Override
	public int hashCode() {
		final int[] parts = getRevisions(this.version);
		return (parts[0] * 31 + parts[1]) * 31 + parts[2];
	}

	public final String get() {
		return version;
	}

	/**
	 * Group 4 holds the patch digits because group 3 includes the leading dot. When the patch is
	 * absent, i supplies 0.
	 */
	private int[] getRevisions(final String ver) {

		int i = 0;
		final String regex = "(\\d+)\\.(\\d+)(\\.(\\d+))?";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher m = pattern.matcher(ver);

		if (!m.matches())
			throw new IllegalArgumentException("Malformed FW version");

		return new int[] { Integer.parseInt(m.group(1)),
				Integer.parseInt(m.group(2)),
				m.group(4) != null ? Integer.parseInt(m.group(4)) : i };
	}

}
