package com.ec.zizera.internal.data;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of the form "major.minor" or "major.minor.patch", digits only. A missing patch counts as
 * 0.
 */
public class Version implements Comparable<Version>, Serializable {
    private static final long serialVersionUID = 1L;

    private String version;

    public int    major;
    public int    minor;
    public int    patch;


    public Version(String version){
        if(version == null)
            throw new IllegalArgumentException("Version can not be null");
        if(!version.matches("(\\d+)\\.(\\d+)(\\.(\\d+))?"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;

        // Digit runs beyond the int range make parseInt throw NumberFormatException.
        String[] separate = version.split("\\.");
        if (separate.length > 0 && separate[0] != null)
            major = Integer.parseInt(separate[0]);

        if (separate.length > 1 && separate[1] != null)
            minor = Integer.parseInt(separate[1]);

        if (separate.length > 2 && separate[2] != null)
            patch = Integer.parseInt(separate[2]);
    }

    @Override
    public int compareTo(Version another) {
    	// A null version sorts below every version.
    	if(another == null) return 1;
        // Both arrays always have three entries, with a missing patch read as 0. So "1.2" compares
        // equal to "1.2.0", and equals agrees.
        int[] thisParts = getRevisions(this.version);
        int[] thatParts = getRevisions(another.version);
        int length = Math.max(thisParts.length, thatParts.length);
        for(int i = 0; i < length; i++)
        {
            if(thisParts[i] != thatParts[i]) 
                return Integer.valueOf(thisParts[i]).compareTo(thatParts[i]);
        }
        return 0;
    }

    /**
     * Compare major version of this Version with ones given.
     * @param ver The Version to compare with
     * @return
     *      0 if they have same major version
     *      1 if major version is newer than ver
     *     -1 if major version is older then ver
     */
    public int compareMajor(Version ver) {
        // A null argument here throws NullPointerException, unlike compareTo.
        return this.major == ver.major ? 0 : (this.major > ver.major ? 1 : -1);
    }

    /**
     * Compare minor version of this Version with ones given.
     * @param ver The Version to compare with
     * @return
     *      0 if they have same minor version
     *      1 if minor version is newer than ver
     *     -1 if minor version is older then ver
     */
    public int compareMinor(Version ver) {
        return this.minor == ver.minor ? 0 : (this.minor > ver.minor ? 1 : -1);
    }

    /**
     * Compare patch version of this Version with ones given.
     * @param ver The Version to compare with
     * @return
     *      0 if they have same patch version
     *      1 if patch version is newer than ver
     *     -1 if patch version is older then ver
     */
    public int comparePatch(Version ver) {
        return this.patch == ver.patch ? 0 : (this.patch > ver.patch ? 1 : -1);
    }

    @Override
    public boolean equals(Object another) {
    	return this == another ? true : !(another == null || getClass() != another.getClass()) && compareTo((Version)another) == 0;
    }

    @Override
    public int hashCode() {
        int[] parts = getRevisions(this.version);
        return (parts[0] * 31 + parts[1]) * 31 + parts[2];
    }

    public final String get() {
    	return version;
    }

    private int [] getRevisions(String ver)
    {
        String REGEX_VERSION_STR = "(\\d+)\\.(\\d+)(\\.(\\d+))?";
        Pattern p = Pattern.compile(REGEX_VERSION_STR);
        Matcher m = p.matcher(ver);
        if (m.matches()) {
            int[] res = new int[3];
            res[0] = Integer.parseInt(m.group(1));
            res[1] = Integer.parseInt(m.group(2));
            res[2] = m.group(4) != null ? Integer.parseInt(m.group(4)) : 0;
            return res;
        }
        else {
            throw new IllegalArgumentException("Malformed FW version");
        }
    }
}
