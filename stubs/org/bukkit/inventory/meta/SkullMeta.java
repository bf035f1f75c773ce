// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    public OfflinePlayer owner;
    public void setOwningPlayer(OfflinePlayer owner) { this.owner = owner; }
}
