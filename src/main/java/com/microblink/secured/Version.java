/*
 * Parses a dotted version string of up to three integer parts into major, minor and patch, using
 * -1 for parts that were not given, and prints and compares such versions. The comparisons treat
 * an absent minor or patch as a zero, so "1" and "1.0.0" compare as equal, while nonzero parts
 * still order normally.
 */
package com.microblink.secured;

public final class Version {

    /**
     * Parsing fills the parts in order, so patch is set only when minor is.
     */
    private int major = -1, minor = -1, patch = -1;

    public Version(String versionString) {
        if (versionString == null) {
            throw new NullPointerException("Cannot parse null version string!");
        }
        String[] splitVersion = versionString.split("\\.");
        if (splitVersion.length == 0) {
            throw new IllegalArgumentException("Invalid version string " + versionString);
        }
        if (splitVersion.length > 0) {
            major = Integer.parseInt(splitVersion[0]);
            if (splitVersion.length >= 2) {
                minor = Integer.parseInt(splitVersion[1]);
                if (splitVersion.length >= 3) {
                    patch = Integer.parseInt(splitVersion[2]);
                }
            }
        }
    }

    /**
     * Leading zeros are lost in parsing, so "1.02" prints as "1.2".
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append(major);
        if (minor != -1) {
            sb.append('.').append(minor);
            if (patch != -1) {
                sb.append('.').append(patch);
            }
        }

        return sb.toString();
    }

    /**
     * Strict ordering by major, then minor, then patch. Example: "1.0.1" against "1.0" reaches the
     * branch where the other patch is absent and returns true because patch 1 is not zero; "1.0"
     * against "1" returns false.
     */
    public final boolean isGreaterThan(Version other) {
        if (other == null) {
            throw new NullPointerException("Cannot compare with null version!");
        }

        boolean result = false;

        if (major >= other.major) {
            if (major > other.major) {
                result = true;
            } else {
                if (minor != -1) {
                    if (other.minor != -1) {
                        if (minor >= other.minor) {
                            if (minor > other.minor) {
                                result = true;
                            } else {
                                if (patch != -1) {
                                    if (other.patch != -1) {
                                        if (patch > other.patch) {
                                            result = true;
                                        }
                                    } else {
                                        if (patch != 0) {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The other version has only a major: this one is greater only if its
                        // minor or patch is nonzero, e.g. "1.1" or "1.0.2" against "1".
                        if (minor != 0 || (patch != -1 && patch != 0)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same ordering, also true on equality. Example: "1" against "1.0.0" is true through the
     * absent-minor branch, but "1" against "1.0.1" is false because the other patch is nonzero.
     */
    public final boolean isGreaterOrEqual(Version other) {
        if (other == null) {
            throw new NullPointerException("Cannot compare with null version!");
        }

        boolean result = false;

        if (major >= other.major) {
            if (major > other.major) {
                result = true;
            } else {
                if (minor == -1) {
                    if (other.minor == -1 || (other.minor == 0 && (other.patch == -1 || other.patch == 0))) {
                        result = true;
                    }
                } else {
                    if (other.minor == -1) {
                        result = true;
                    } else {
                        if (minor >= other.minor) {
                            if (minor > other.minor) {
                                result = true;
                            } else {
                                if (patch == -1) {
                                    if (other.patch == -1 || other.patch == 0) {
                                        result = true;
                                    }
                                } else {
                                    // An absent patch on the other side returns true without
                                    // comparing, so "1.2.0" counts as at least "1.2".
                                    if (other.patch == -1) {
                                        result = true;
                                    } else {
                                        if (patch >= other.patch) {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

}
