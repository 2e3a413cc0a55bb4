/*
 * Holds a three-part version, each part checked to 0..255, and packs it into one Int that
 * comparison, equality and hashing all use.
 */
package app.version

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {
    init {
        require(major in 0..0xFF && minor in 0..0xFF && patch in 0..0xFF) {
            "Version components are out of range: $major.$minor.$patch"
        }
    }

    /**
     * Major sits from bit 16 and minor in bits 8-15, so 1.3.72 packs to 65536 + 768 + 72 = 66376.
     */
    val packed: Int = (major shl 16) + (minor shl 8) + patch

    override operator fun compareTo(other: Version) = packed - other.packed

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Version
        return packed == other.packed
    }

    override fun hashCode() = packed

    override fun toString() = "$major.$minor.$patch"

    companion object {
        val CURRENT: Version = Version(1, 3, 72)
    }
}
