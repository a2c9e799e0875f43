package app.audio

/**
 * A Class to hold semantic version.
 */
open class SemVersion(
        /**
         * MAJOR version when you make incompatible API changes,
         *
         * @return The major value
         */
        val major: Int = 0,
        /**
         * MINOR version when you add functionality in a backwards-compatible manner,
         *
         * @return The minor value
         */
        val minor: Int = 0,
        /**
         * PATCH version when you make backwards-compatible bug fixes.
         *
         * @return The patch value
         */
        val patch: Int = 0) : Comparable<SemVersion> {

    /**
     * Compare this for [SemVersion].
     *
     * @param other The other SemVersion.
     * @return Compare result.
     */
    override fun compareTo(other: SemVersion): Int {
        // Compares major, then minor, then patch as numbers, so 1.10.0 sorts after 1.9.5.
        return if (major < other.major) -1 else if (major > other.major) 1 else if (minor < other.minor) -1 else if (minor > other.minor) 1 else if (patch < other.patch) -1 else if (patch > other.patch) 1 else 0
    }

    /**
     * Test two SemVersions for equality.
     *
     * @param o The other version.
     * @return Test result.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Requires the exact same class, so a subclass instance never equals a plain SemVersion
        // with the same numbers.
        if (javaClass != o?.javaClass) return false

        val that = o as SemVersion
        if(major != that.major) return false
        if(minor != that.minor) return false
        if(patch != that.patch) return false

        return true
    }

    override fun hashCode(): Int {
        var result = major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    /**
     * This transforms the [SemVersion] into a string.
     *
     * @return The string format of this SemVersion.
     */
    override fun toString(): String {
        // For example, SemVersion(2, 5, 1) prints 2.5.1.
        return "$major.$minor.$patch"
    }

    companion object {
        /**
         * The dots and later digit groups are optional, so "2" and "2.5" also match. The first
         * group is greedy, so "123" is captured whole as the major part.
         */
        private val VERSION_PATTERN = Regex("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)")
    }
}
