// Bukkit API stand-in.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STONE, DIRT, PLAYER_HEAD;
    public BlockData createBlockData() { return new BlockData(this); }
}
