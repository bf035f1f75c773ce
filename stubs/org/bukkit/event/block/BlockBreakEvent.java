// Bukkit API stand-in.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class BlockBreakEvent extends PlayerEvent {
    private final Block block;
    public boolean dropItems = true;
    public BlockBreakEvent(Block block, Player player) { super(player); this.block = block; }
    public Block getBlock() { return block; }
    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
}
