// Bukkit API stand-in.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Keeps only the target block, with no source block.
 */
public class BlockFromToEvent extends Event {
    private final Block to;
    public BlockFromToEvent(Block to) { this.to = to; }
    public Block getToBlock() { return to; }
}
