// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    // no skin drawn here
    public void setOwningPlayer(OfflinePlayer owner) {}
}
