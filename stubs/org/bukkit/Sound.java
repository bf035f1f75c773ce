// Stand-in for the Bukkit API.
package org.bukkit;

public enum Sound { BLOCK_BEACON_ACTIVATE, ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_SPAWN }
