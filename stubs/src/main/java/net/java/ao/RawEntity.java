// Host stand-in: the base of ActiveObjects entity interfaces.
package net.java.ao;

public interface RawEntity<K> {

    /** Writes the values set since the last save. */
    void save();
}
