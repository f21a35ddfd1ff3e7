// Host stand-in: an ActiveObjects model version, a number compared numerically.
package com.atlassian.activeobjects.external;

public final class ModelVersion implements Comparable<ModelVersion> {

    private final long version;

    private ModelVersion(long version) {
        this.version = version;
    }

    /** Throws NumberFormatException for text that is no whole number. */
    public static ModelVersion valueOf(String version) {
        return new ModelVersion(Long.parseLong(version.trim()));
    }

    @Override
    public int compareTo(ModelVersion other) {
        return Long.compare(version, other.version);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModelVersion m && m.version == version;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(version);
    }

    @Override
    public String toString() {
        return Long.toString(version);
    }
}
