// Bukkit API stand-in.
package org.bukkit;

public enum Sound { BLOCK_BEACON_ACTIVATE, ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_SPAWN }
