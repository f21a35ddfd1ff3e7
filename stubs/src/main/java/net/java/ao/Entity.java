// Host stand-in: an ActiveObjects entity with a generated integer primary key, column ID.
package net.java.ao;

public interface Entity extends RawEntity<Integer> {

    int getID();
}
