/*
 * Pairs a format name with a Version and checks whether two formats with the same name have equal
 * versions.
 */
package com.ec.rpc.data;

import java.io.Serializable;

public class ManifestFormat implements Comparable<ManifestFormat>,
		Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected Version version;

	public ManifestFormat() {
	}

	public ManifestFormat(String name, Version version) {
		this.name = name;
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Throws when the other format is null, has a null or empty name, or has a different name. It
	 * returns 0 for equal versions and -1 otherwise, whichever version is newer, so it works as an
	 * equality test but not for sorting.
	 */
	@Override
	public int compareTo(ManifestFormat another) {

		if (another == null)
			throw new IllegalArgumentException("Type can not be null");

		if (another.name == null || another.name.equals(""))
			throw new IllegalArgumentException(
					"Type name can not be null or empty");

		if (name.compareTo(another.name) != 0)
			throw new IllegalArgumentException("Type mismatch");

		return (version.compareTo(another.version) == 0) ? 0 : -1;
	}

	/**
	 * Delegates to compareTo, so comparing two formats with different names throws
	 * IllegalArgumentException instead of returning false.
	 */
	@Override
	public boolean equals(final Object another) {

		boolean result = true;

		if (this != another) {
			if (another == null)
				result = false;
			else if (getClass() != another.getClass())
				result = false;
			else if (this.compareTo((ManifestFormat) another) != 0)
				result = false;
		}

		return result;
	}

}
