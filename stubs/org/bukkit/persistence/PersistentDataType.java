// Stand-in for the Bukkit API.
package org.bukkit.persistence;

public final class PersistentDataType<Z> {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
    final Class<Z> type;
    private PersistentDataType(Class<Z> type) { this.type = type; }
}
