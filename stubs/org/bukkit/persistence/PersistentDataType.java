// Bukkit API stand-in.
package org.bukkit.persistence;

/**
 * Holds one class, whereas Bukkit pairs primitive and complex types.
 */
public record PersistentDataType<Z>(Class<Z> type) {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);
}
