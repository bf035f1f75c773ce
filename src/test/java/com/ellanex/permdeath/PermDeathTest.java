/*
 * Drives the plugin end to end through the Server class, which loads it from plugin.yml into a
 * fresh temporary folder before each test. Tests feed scripted actions such as "say A /reg x x" or
 * "place B 5 64 0" through run. They then check with saw that logged lines contain the expected
 * texts, or they fire events directly and check whether a listener cancelled them. config and auth
 * set a key first, so the setting covers only the actions after it.
 */
package com.ellanex.permdeath;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class PermDeathTest {
    @TempDir Path dir;
    Server s;

    /**
     * Each test gets a new Server, which also resets the static Bukkit.server, so no players, bans
     * or blocks carry over.
     */
    @BeforeEach void start() throws Exception { s = new Server(dir.toFile()); }
    void config(String key, Object value, String... lines) { s.plugin.getConfig().set(key, value); run(lines); }
    void auth(String... lines) { config("auth-system", true, lines); }
    void run(String... lines) { for (String line : lines) s.run(line); }
    /**
     * Each text may match any part of any logged line, and the text itself is the failure message.
     */
    void saw(String... texts) { for (String t : texts) assertTrue(s.log.stream().anyMatch(l -> l.contains(t)), t); }
    boolean cancelled(Event e) { return s.callEvent(e).isCancelled(); }
    Block block(int x) { return new Block(s.world, x, 64, 0); }

    @Test void enable() {
        saw("PermDeath enabled! Auth System: false");
        assertTrue(s.world.hardcore && (Boolean) s.world.rules.get(GameRule.DO_IMMEDIATE_RESPAWN));
    }

    @Test void register() throws Exception {
        run("join Z", "say Z /reg x x");
        saw("disabled");
        // Too few arguments gives the usage, differing passwords do not match, equal ones register
        // A and its join line appears, and a second register is refused.
        auth("join A", "say A /reg x", "say A /reg x y", "say A /reg x x", "say A /reg x x");
        saw("Usage: /register", "do not match", "A joined", "Already registered");
        // The hash must reach data.yml on disk, not only memory.
        assertTrue(Files.readString(dir.resolve("plugins/PermDeath/data.yml")).contains("2d711642b726b044"));
    }

    @Test void loginAndLogout() {
        auth("join A", "say A /l x", "say A /reg x x", "say A /l x", "say A /logout", "look A", "say A /l", "say A /l y", "say A /l x");
        saw("Not registered", "Already logged in", "ADVENTURE", "Usage: /login", "Wrong password", "logged in!");
    }

    @Test void limboAndLogin() {
        // /setlogin is refused until A is op. B rejoins into limbo at spawn, blinded, slowed, with
        // an empty inventory and seeing nobody. After login, B gets back its place at 9 64 0, its
        // stone and sight of A, while C stays hidden because C is not logged in.
        auth("join A", "say A /reg x x", "say A /setlogin", "op A", "say A /setlogin", "join B", "say B /reg y y", "give B stone", "move B 9 64 0", "quit B", "join B", "join C", "look B", "say B /l y", "say B /logout", "say B /l y", "look B");
        saw("No permission", "[B] Please log in", "[B] world 0.0 64.0 0.0, ADVENTURE, health 20.0, effects [BLINDNESS, SLOW], items [], sees []", "[B] world 9.0 64.0 0.0, SURVIVAL, health 20.0, effects [], items [STONE], sees [A]");
    }

    @Test void limboFreezes() {
        // A never registers, so movement, chat, /logout, dropping and placing all leave no trace.
        auth("join A", "give A stone", "move A 5 64 0", "say A hi", "say A /logout", "drop A", "place A 1 64 0", "look A");
        saw("[A] world 0.0", "items [STONE]");
        assertFalse(s.log.contains("<A> hi") || s.log.contains("[A] Logged out.") || s.log.contains("A joined the game"));
        var a = s.player("A");
        for (Event e : List.of(new EntityDamageEvent(a), new PlayerInteractEvent(a), new InventoryClickEvent(a), new BlockBreakEvent(block(0), a))) assertTrue(cancelled(e));
    }

    @Test void limboGivesItemsBack() {
        auth("join A", "say A /reg x x", "give A stone", "join B", "say B /reg y y", "give B dirt", "say B /logout", "say A /logout");
        // Cleared so that log index 0 is A's look and index 1 is B's.
        s.log.clear();
        run("quit A", "look A");
        // onDisable must hand back B's items even though B never quits.
        s.plugin.onDisable();
        run("look B");
        assertTrue(s.log.get(0).endsWith("items [STONE], sees []") && s.log.get(1).contains("items [DIRT]"));
    }

    @Test void death() {
        run("join A", "join B", "die A B", "join A");
        saw("sound ENTITY_WITHER_SPAWN", "A was kicked: You have been killed by B", "A could not join");
        // An unknown sound name must not stop the death handling; with no killer, the message
        // names The Environment.
        config("sound.name", "NO_SUCH_SOUND", "join C", "die C");
        saw("killed by The Environment");
    }

    @Test void head() {
        run("join A", "die A");
        var item = s.world.items.get(0);
        assertEquals("PLAYER_HEAD \"\u00a7cA's Head\"", item.getItemStack().toString());
        // The dropped head is invulnerable and glowing, and both its despawn and its damage are
        // cancelled.
        assertTrue(item.invulnerable && item.glowing && cancelled(new ItemDespawnEvent(item)) && cancelled(new EntityDamageEvent(item)));
        run("join B", "pickup B", "drop B");
        assertTrue(s.world.items.get(0).invulnerable);
        s.world.items.clear();
        config("enable-revival-heads", false, "join C", "die C");
        assertTrue(s.world.items.isEmpty());
    }

    @Test void revival() {
        // B places A's head at 5 64 0, and A rejoins revived at that block's centre, 5.5 64.0 0.5,
        // while the head block is used up.
        run("join A", "join B", "die A B", "pickup B", "place B 5 64 0", "join A", "look A");
        saw("[B] Revived A!", "sound BLOCK_BEACON_ACTIVATE", "[A] Revival Confirmed!", "[A] world 5.5 64.0 0.5, SURVIVAL, health 20.0");
        assertEquals(Material.AIR, block(5).getType());
        run("die A", "pickup B");
        // With A pardoned, placing the new head is refused as already alive and leaves no block.
        s.bans.pardon("A");
        run("place B 1 64 0");
        saw("already alive");
        assertEquals(Material.AIR, block(1).getType());
    }

    @Test void anchor() {
        run("join A", "join B", "die A B", "pickup B", "place B 5 64 0");
        var blocks = new ArrayList<>(List.of(block(5), block(6)));
        // Explosions remove the anchor block from their list and keep the other blocks.
        s.callEvent(new BlockExplodeEvent(blocks));
        assertEquals(List.of(block(6)), blocks);
        blocks.add(block(5));
        s.callEvent(new EntityExplodeEvent(blocks));
        assertEquals(List.of(block(6)), blocks);
        var anchor = List.of(block(5));
        // Pistons, fluid flow and breaking the block under the anchor are all cancelled.
        assertTrue(cancelled(new BlockPistonExtendEvent(anchor)) && cancelled(new BlockPistonRetractEvent(anchor)) && cancelled(new BlockFromToEvent(block(5))));
        assertTrue(cancelled(new BlockBreakEvent(new Block(s.world, 5, 63, 0), s.player("B"))));
        // Breaking the anchor itself bans A again and drops the head back as the only item.
        run("break B 5 64 0", "join A");
        saw("[B] Anchor removed. Banned again.", "join: Revival anchor broken.");
        assertEquals(Material.AIR, block(5).getType());
        assertEquals(1, s.world.items.size());
    }

    @Test void autoUnban() throws Exception {
        config("auto-unban-seconds", 7200, "join A", "die A", "join A");
        saw("Environment\n\nRevival in:\n2h 0m");
        s.plugin.getConfig().set("auto-unban-seconds", 1);
        // With the limit cut to one second, A's ban lapses on the next join, while C's staff ban
        // still holds.
        Thread.sleep(1000);
        s.bans.addBan("C", "staff", null, "Console");
        run("join A", "look A", "join C");
        saw("[A] world 0.0 64.0 0.0, SURVIVAL, health 20.0", "C could not join: staff");
    }

    @Test void restartKeepsData() throws Exception {
        auth("join A", "op A", "say A /reg x x", "move A 9 64 0", "say A /setlogin", "join B", "die B A", "pickup A", "place A 5 64 0");
        s.plugin.onDisable();
        // A second Server on the same folder reloads data.yml, so the password, the login spawn
        // and the anchor must have survived.
        start();
        auth("join A", "say A /l x", "join C", "look C");
        s.player("B"); // known to the server
        run("break A 5 64 0");
        saw("logged in!", "[C] world 9.0", "Banned again");
    }
}
