// Bukkit API stand-in.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Has no piston block or direction, unlike Bukkit.
 */
public class BlockPistonRetractEvent extends Event {
    private final List<Block> blocks;
    public BlockPistonRetractEvent(List<Block> blocks) { this.blocks = blocks; }
    public List<Block> getBlocks() { return blocks; }
}
