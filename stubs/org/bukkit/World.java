// Bukkit API stand-in.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    public final Location spawn = new Location(this, 0, 64, 0, 0, 0);
    public boolean hardcore;
    public final Map<GameRule<?>, Object> rules = new HashMap<>();
    public final Map<Block, Material> blocks = new HashMap<>();
    public final List<Item> items = new ArrayList<>();
    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }
    public <T> void setGameRule(GameRule<T> rule, T value) { rules.put(rule, value); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { Bukkit.server.print("sound " + sound); }
    /**
     * Drops at the exact spot; Bukkit adds a small random offset.
     */
    public Item dropItemNaturally(Location location, ItemStack stack) { Item item = new Item(location, stack); items.add(item); return item; }
}
