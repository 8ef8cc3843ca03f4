// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.persistence;

/** A type of value that a PersistentDataContainer stores. */
public final class PersistentDataType<T> {

    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Long> LONG = new PersistentDataType<>(Long.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    public Class<T> getComplexType() { return type; }
}
