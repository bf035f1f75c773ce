/*
 * Turns each player death into a name ban and, when the config allows, drops a tagged head that
 * lifts the ban when placed and records that block as the victim's revival spot. With auth-system
 * on, players join into a limbo state (adventure mode, blindness, slowness, emptied inventory,
 * hidden from everyone) and leave it through /register or /login, which adds them to
 * loggedInPlayers. Most listeners then cancel actions for anyone outside that set. Limbo
 * inventories are held in savedInventory and savedArmor until login, quit or plugin disable.
 * DataManager keeps passwords, locations, the login spawn and revival blocks, and the listeners at
 * the end guard those blocks against explosions, pistons and fluids.
 */
package com.ellanex.permdeath;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Serves as the plugin main class, the event listener and the executor for register, login, logout
 * and setlogin, all wired up in onEnable.
 */
public final class PermDeath extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Created in onEnable before any executor or listener is registered, so handlers use it
     * without a null check.
     */
    private DataManager dataManager;
    /**
     * Key for the victim's UUID string in a head item's persistent data; onHeadPlace reads it to
     * know whom to revive, and onPlayerDropItem uses it to recognise heads.
     */
    private NamespacedKey headKey;
    /**
     * Byte marker on dropped head entities; when it is present, the despawn and damage listeners
     * cancel their events.
     */
    private NamespacedKey itemEntityKey;

    // Auth System Sets
    private final Set<UUID> loggedInPlayers = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Map<UUID, Location> originalLocations = new HashMap<>();

    // Hold items safely while logged out
    private final Map<UUID, ItemStack[]> savedInventory = new HashMap<>();
    /**
     * Kept in step with savedInventory: both are filled in saveAndClearInventory and emptied in
     * restoreInventory, but only savedInventory's keys are checked.
     */
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the getConfig lookups in the
        // handlers find their keys.
        saveDefaultConfig();
        dataManager = new DataManager(this);

        // The keys are namespaced by this plugin and persist with items and entities, so tags from
        // earlier sessions still match while the key strings stay the same.
        headKey = new NamespacedKey(this, "dead_player_uuid");
        itemEntityKey = new NamespacedKey(this, "revival_item_entity");

        // Register Auth Commands
        getCommand("register").setExecutor(this);
        getCommand("login").setExecutor(this);
        getCommand("logout").setExecutor(this);
        getCommand("setlogin").setExecutor(this);

        getServer().getPluginManager().registerEvents(this, this);

        // Enforce Hardcore on all worlds
        for (org.bukkit.World world : Bukkit.getWorlds()) {
            // Only worlds loaded at enable time are changed here.
            world.setHardcore(true);
            // Skips the respawn screen for a killed player before the kick that onPlayerDeath
            // schedules.
            world.setGameRule(org.bukkit.GameRule.DO_IMMEDIATE_RESPAWN, true);
        }

        getLogger().info("PermDeath enabled! Auth System: " + getConfig().getBoolean("auth-system"));
    }

    /**
     * Items of players still in limbo live only in these maps, so they are handed back before
     * shutdown.
     */
    @Override
    public void onDisable() {
        // Return items to online players that still have a saved inventory
        for (UUID uuid : new HashSet<>(savedInventory.keySet())) {
            // Iterates over a copy because restoreInventory removes entries from savedInventory
            // during the loop.
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) restoreInventory(p);
        }
    }

    // --- Command Executor for Auth ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get no reply; returning true keeps Bukkit from printing usage text.
        if (!(sender instanceof Player player)) return true;
        UUID uuid = player.getUniqueId();

        // Checked before the command name, so with auth off even /setlogin is refused.
        if (!getConfig().getBoolean("auth-system")) {
            player.sendMessage(ChatColor.RED + "Authentication is disabled in config.yml.");
            return true;
        }

        if (command.getName().equalsIgnoreCase("setlogin")) {
            if (!player.hasPermission("permdeath.admin")) {
                player.sendMessage(ChatColor.RED + "No permission.");
                return true;
            }
            // This spot is where processJoinLimbo teleports players who join or log out.
            dataManager.setLoginSpawn(player.getLocation());
            player.sendMessage(ChatColor.GREEN + "Login spawn set!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("register")) {
            // A registered player cannot replace their stored hash through /register.
            if (dataManager.isRegistered(uuid)) {
                player.sendMessage(ChatColor.RED + "Already registered! Use /login <password>");
                return true;
            }
            // Exactly two arguments are required, so a password containing spaces splits into
            // extra arguments and fails this check.
            if (args.length != 2) {
                player.sendMessage(ChatColor.YELLOW + "Usage: /register <password> <confirm>");
                return true;
            }
            if (!args[0].equals(args[1])) {
                player.sendMessage(ChatColor.RED + "Passwords do not match!");
                return true;
            }

            // Store a Guava SHA-256 hash of the password
            String hash = Hashing.sha256().hashString(args[0], StandardCharsets.UTF_8).toString();
            // Only the hex digest is stored; /login rehashes the typed text and compares the
            // strings.
            dataManager.setPassword(uuid, hash);

            // Registering also logs the player in at once, restoring items and visibility.
            performSyncLogin(player);
            player.sendMessage(ChatColor.GREEN + "Successfully registered!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("login")) {
            // Stops a second login from rerunning performSyncLogin, which would broadcast another
            // join message and repeat the revival or spawn step.
            if (loggedInPlayers.contains(uuid)) {
                player.sendMessage(ChatColor.RED + "Already logged in.");
                return true;
            }
            if (!dataManager.isRegistered(uuid)) {
                player.sendMessage(ChatColor.RED + "Not registered! Use /register <pass> <confirm>");
                return true;
            }
            if (args.length != 1) {
                player.sendMessage(ChatColor.YELLOW + "Usage: /login <password>");
                return true;
            }

            String savedHash = dataManager.getPassword(uuid);
            String inputHash = Hashing.sha256().hashString(args[0], StandardCharsets.UTF_8).toString();

            // The same password always gives the same 64-character SHA-256 hex string, so equals
            // succeeds; any other text gives a different digest.
            if (savedHash.equals(inputHash)) {
                performSyncLogin(player);
                player.sendMessage(ChatColor.GREEN + "Successfully logged in!");
            } else {
                // A failed attempt leaves the player in limbo to try again.
                player.sendMessage(ChatColor.RED + "Wrong password!");
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("logout")) {
            // Removed first so the freeze listeners apply at once.
            loggedInPlayers.remove(uuid);
            // The current spot is saved so the next login brings the player back here rather than
            // leaving them at the login spawn.
            dataManager.saveOriginalLocation(uuid, player.getLocation());
            processJoinLimbo(player); // Puts the player back into limbo
            player.sendMessage(ChatColor.YELLOW + "Logged out.");
            return true;
        }

        return false;
    }

    // --- Login/Join Logic ---

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // LOWEST priority makes this handler run before other plugins' join handlers see the
        // player.
        Player player = event.getPlayer();

        // If player is dead/respawning, force respawn and fix health immediately.
        if (player.isDead() || player.getHealth() <= 0) {
            // A player who left while dead is respawned and set to 20 health (ten hearts) first,
            // so the limbo effects and teleport apply to a living player.
            player.spigot().respawn();
            player.setHealth(20.0);
        }

        // If Auth System is OFF, behave like normal
        if (!getConfig().getBoolean("auth-system")) {
            // Even without auth, a pending revival teleport still runs on join.
            attemptRevivalOrSpawn(player);
            return;
        }

        // If Auth System is ON:
        event.setJoinMessage(null); // Suppress message initially

        // Cache original location (if not already saved from a previous crash/disconnect)
        if (dataManager.getOriginalLocation(player.getUniqueId()) == null) {
            // An existing entry, such as one saved by /logout, is kept so it is not replaced by a
            // position at the login spawn.
            dataManager.saveOriginalLocation(player.getUniqueId(), player.getLocation());
        }

        processJoinLimbo(player);
    }

    /**
     * Puts a player into the pre-login state; called on join and by /logout.
     */
    private void processJoinLimbo(Player player) {
        // Survival comes back in attemptRevivalOrSpawn, on revival or when the mode is still
        // adventure.
        player.setGameMode(GameMode.ADVENTURE);

        // Apply Limbo Effects
        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 255));
        // Integer.MAX_VALUE ticks with amplifier 255 keep both effects for the whole limbo;
        // performSyncLogin removes them explicitly.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, Integer.MAX_VALUE, 255));

        // Hide Items
        saveAndClearInventory(player);

        // Teleport to Login Spawn (if set)
        Location loginSpawn = dataManager.getLoginSpawn();
        // Without a login spawn the player stays where they joined, still held in place by onMove.
        if (loginSpawn != null) player.teleport(loginSpawn);

        // Vanish logic: hide this player and all other players from each other
        for (Player other : Bukkit.getOnlinePlayers()) {
            // Hiding goes both ways, so a player in limbo neither sees nor is seen by anyone else
            // online.
            if (other.getUniqueId().equals(player.getUniqueId())) continue;
            other.hidePlayer(this, player);
            player.hidePlayer(this, other);
        }

        if (dataManager.isRegistered(player.getUniqueId())) {
            player.sendMessage(ChatColor.GOLD + "Please log in: " + ChatColor.WHITE + "/login <password>");
        } else {
            player.sendMessage(ChatColor.GOLD + "Please register: " + ChatColor.WHITE + "/register <pass> <confirm>");
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // If Auth is ON, we do logout logic.
        if (getConfig().getBoolean("auth-system")) {
            // Restore their items before they leave (safety against loss)
            if (!loggedInPlayers.contains(uuid)) {
                // Only players who never logged in have their quit broadcast hidden, matching the
                // suppressed join message, and get their held items back.
                event.setQuitMessage(null);
                restoreInventory(event.getPlayer());
            }
            // Removing the UUID means the next join starts in limbo again.
            loggedInPlayers.remove(uuid);
        }
    }

    /**
     * Moves a player from limbo to logged in; shared by /register and /login.
     */
    private void performSyncLogin(Player player) {
        // Added first so the freeze listeners stop blocking this player right away.
        loggedInPlayers.add(player.getUniqueId());

        restoreInventory(player);

        // Announces the arrival that onPlayerJoin held back by setting the join message to null.
        Bukkit.broadcastMessage(ChatColor.YELLOW + player.getName() + " joined the game");
        player.removePotionEffect(PotionEffectType.BLINDNESS);
        player.removePotionEffect(PotionEffectType.SLOW);

        // Unhide everyone
        for (Player other : Bukkit.getOnlinePlayers()) {
            // Visibility is restored only between logged-in players; pairs where the other player
            // is still in limbo stay hidden both ways.
            if (other.getUniqueId().equals(player.getUniqueId())) continue;

            // If the other player is logged in, show them to this player
            if (loggedInPlayers.contains(other.getUniqueId())) {
                player.showPlayer(this, other);
                // Also show this player to them
                other.showPlayer(this, player);
            } else {
                // If they aren't logged in, keep hidden
                player.hidePlayer(this, other);
                other.hidePlayer(this, player);
            }
        }

        // The revival teleport or return to the pre-limbo spot comes last, after items and
        // visibility are back.
        attemptRevivalOrSpawn(player);
    }

    /**
     * A stored revival location takes priority over the saved original location.
     */
    private void attemptRevivalOrSpawn(Player player) {
        Location revivalLoc = dataManager.getRevivalLocation(player.getUniqueId());

        if (revivalLoc != null) {
            // Center the player on the block
            Location tpLoc = revivalLoc.clone();
            // Block locations have whole-number X and Z, so only then is 0.5 added; for example
            // (10, 64, -3) becomes (10.5, 64, -3.5), while a fractional location is used as is.
            if (tpLoc.getX() % 1 == 0 && tpLoc.getZ() % 1 == 0) {
                tpLoc.add(0.5, 0, 0.5);
            }
            // The player keeps their current facing instead of the block location's default
            // direction.
            tpLoc.setDirection(player.getLocation().getDirection());

            // The teleport and cleanup run one tick later, and the revival record remains in
            // DataManager until then.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                player.teleport(tpLoc);
                player.setGameMode(GameMode.SURVIVAL);
                resetPlayerStats(player);

                // Only remove the physical head block if the feature is enabled in Config
                if (getConfig().getBoolean("enable-revival-heads")) {
                    // Clears the placed head block at the revival spot.
                    revivalLoc.getBlock().setType(Material.AIR);
                }

                // Both records are cleared, so a later join neither revives again nor returns to
                // an old pre-login spot.
                dataManager.removeRevivalData(player.getUniqueId());
                dataManager.removeOriginalLocation(player.getUniqueId());

                // Clear client-side block ghosting
                player.sendBlockChange(revivalLoc, Material.AIR.createBlockData());

                player.playSound(tpLoc, Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                player.sendMessage(ChatColor.GREEN + "Revival Confirmed!");
            }, 1L);
        } else {
            // Normal Join (no revival) -> Restore original location if Auth is ON
            if (getConfig().getBoolean("auth-system")) {
                Location og = dataManager.getOriginalLocation(player.getUniqueId());
                if (og != null) {
                    // A saved spot within 2 blocks of the login spawn counts as already there; for
                    // example 1.5 blocks away is skipped, while 3 blocks away is teleported to.
                    Location loginSpawn = dataManager.getLoginSpawn();
                    // Don't teleport if the original location is close to the login spawn
                    if (loginSpawn == null || og.distance(loginSpawn) > 2.0) {
                        player.teleport(og);
                    }
                    // Removed even when no teleport happened, so the next limbo stores a fresh
                    // location.
                    dataManager.removeOriginalLocation(player.getUniqueId());
                }
                // Only adventure mode, as set by processJoinLimbo, is switched back; creative or
                // spectator players keep their mode.
                if (player.getGameMode() == GameMode.ADVENTURE) player.setGameMode(GameMode.SURVIVAL);
            }
        }
    }

    private void saveAndClearInventory(Player p) {
        UUID uuid = p.getUniqueId();
        // An existing entry is never overwritten, so entering limbo again while items are held
        // cannot replace them with the now-empty inventory.
        if (!savedInventory.containsKey(uuid)) {
            savedInventory.put(uuid, p.getInventory().getContents());
            savedArmor.put(uuid, p.getInventory().getArmorContents());
        }
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
    }

    /**
     * Does nothing for UUIDs without held items, so onDisable, onPlayerQuit and performSyncLogin
     * call it without checking first.
     */
    private void restoreInventory(Player p) {
        UUID uuid = p.getUniqueId();
        if (savedInventory.containsKey(uuid)) {
            p.getInventory().setContents(savedInventory.get(uuid));
            p.getInventory().setArmorContents(savedArmor.get(uuid));
            // Entries are dropped after restoring so a later limbo stores a fresh copy.
            savedInventory.remove(uuid);
            savedArmor.remove(uuid);
        }
    }

    // --- Freeze Interactions ---
    @EventHandler(priority = EventPriority.LOWEST)
    public void onMove(PlayerMoveEvent event) {
        if (!getConfig().getBoolean("auth-system")) return;
        if (!loggedInPlayers.contains(event.getPlayer().getUniqueId())) {
            // Only a change of block X or Z is undone, so looking around and vertical motion pass;
            // for example x from 10.2 to 10.9 stays in block 10, while 11.1 is reset.
            if (event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockZ() != event.getTo().getBlockZ()) {
                event.setTo(event.getFrom());
            }
        }
    }
    /**
     * Any damage to a player in limbo is cancelled, so they cannot die before logging in.
     */
    @EventHandler public void onDamage(EntityDamageEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (e.getEntity() instanceof Player && !loggedInPlayers.contains(e.getEntity().getUniqueId())) e.setCancelled(true); }
    /**
     * Async chat can fire off the main thread; loggedInPlayers is a concurrent key set, so this
     * lookup needs no lock.
     */
    @EventHandler public void onChat(AsyncPlayerChatEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) e.setCancelled(true); }
    /**
     * With auth on, these handlers cancel interaction, item drops, block breaking and placing, and
     * inventory clicks for anyone not in loggedInPlayers.
     */
    @EventHandler public void onInteract(PlayerInteractEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) e.setCancelled(true); }
    @EventHandler public void onDrop(PlayerDropItemEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) e.setCancelled(true); }
    @EventHandler public void onBreak(BlockBreakEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) e.setCancelled(true); }
    @EventHandler public void onPlace(BlockPlaceEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) e.setCancelled(true); }
    /**
     * Only human clickers that are players are checked.
     */
    @EventHandler public void onInventory(InventoryClickEvent e) { if (!getConfig().getBoolean("auth-system")) return; if (e.getWhoClicked() instanceof Player && !loggedInPlayers.contains(e.getWhoClicked().getUniqueId())) e.setCancelled(true); }
    @EventHandler public void onCommandPre(org.bukkit.event.player.PlayerCommandPreprocessEvent e) {
        if (!getConfig().getBoolean("auth-system")) return;
        if (!loggedInPlayers.contains(e.getPlayer().getUniqueId())) {
            // Lower-casing lets /LOGIN match as well.
            String msg = e.getMessage().toLowerCase();
            // Only the auth commands and their /l and /reg aliases are allowed
            String cmd = msg.split(" ")[0];
            // Only the first word is compared: "/login secret" gives "/login" and passes, while
            // "/logout" or a namespaced "/permdeath:login" is cancelled.
            if (!cmd.equals("/login") && !cmd.equals("/l") && !cmd.equals("/register") && !cmd.equals("/reg")) {
                e.setCancelled(true);
            }
        }
    }

    // --- Death & Head Logic ---
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Every death ends in a name ban with the configured message and a kick on the next tick.
        Player player = event.getEntity();

        // Play death sound
        if (getConfig().getBoolean("sound.enabled")) {
            try {
                String soundName = getConfig().getString("sound.name", "ENTITY_WITHER_SPAWN");
                // Sound.valueOf throws for a name that is not a Sound constant; the catch swallows
                // it so the ban still happens.
                player.getWorld().playSound(player.getLocation(), Sound.valueOf(soundName), 1.0f, 1.0f);
            } catch (Exception e) {
                // Silently fail if sound config is invalid, don't crash
            }
        }

        String killerName = getConfig().getString("fallback-killer-name", "The Environment");
        // A player killer's name replaces the configured fallback; any other cause of death keeps
        // the fallback.
        if (player.getKiller() != null) killerName = player.getKiller().getName();

        String rawMsg = getConfig().getString("ban-message", "&cYou have been killed by %killer%");
        rawMsg = rawMsg.replace("%killer%", killerName);
        // For example, with the default text and a killer named PlayerOne, "&cYou have been killed
        // by PlayerOne" becomes a red message.
        String finalMsg = ChatColor.translateAlternateColorCodes('&', rawMsg);

        // Called with a null location at death; onHeadPlace later stores the real block location.
        dataManager.saveRevivalData(player.getUniqueId(), null);

        if (getConfig().getBoolean("enable-revival-heads")) {
            dropRevivalHead(player.getLocation(), player);
        }

        // A null expiry makes the ban permanent, and the source "PermDeath" is what onPreLogin
        // checks before applying its unban timer.
        Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), finalMsg, null, "PermDeath");

        // The kick is scheduled for the next tick instead of running inside the death event.
        Bukkit.getScheduler().runTask(this, () -> player.kickPlayer(finalMsg));
    }

    /**
     * Builds a player head tagged with the victim's UUID and drops it at the given location.
     */
    private void dropRevivalHead(Location location, OfflinePlayer victim) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(victim);
            String headName = ChatColor.RED + victim.getName() + "'s Head";
            meta.setDisplayName(headName);
            // The UUID under headKey is what onHeadPlace reads, so renaming the item does not
            // change whom it revives.
            meta.getPersistentDataContainer().set(headKey, PersistentDataType.STRING, victim.getUniqueId().toString());
            skull.setItemMeta(meta);
        }
        Item itemEntity = location.getWorld().dropItemNaturally(location, skull);
        // Dropped heads get the entity marker so despawn and damage are cancelled.
        protectItemEntity(itemEntity);
    }

    /**
     * Invulnerability and the marker together keep the item from being destroyed; glow is optional
     * by config.
     */
    private void protectItemEntity(Item itemEntity) {
        itemEntity.getPersistentDataContainer().set(itemEntityKey, PersistentDataType.BYTE, (byte) 1);
        itemEntity.setInvulnerable(true);
        if (getConfig().getBoolean("head-glow")) itemEntity.setGlowing(true);
    }

    /**
     * Tagged head entities never despawn.
     */
    @EventHandler public void onItemDespawn(ItemDespawnEvent e) { if (e.getEntity().getPersistentDataContainer().has(itemEntityKey, PersistentDataType.BYTE)) e.setCancelled(true); }
    /**
     * The type check limits the data lookup to dropped items; players are handled by onDamage.
     */
    @EventHandler public void onItemDamage(EntityDamageEvent e) { if (e.getEntityType() == EntityType.DROPPED_ITEM && e.getEntity().getPersistentDataContainer().has(itemEntityKey, PersistentDataType.BYTE)) e.setCancelled(true); }
    /**
     * A head dropped from an inventory carries headKey on its stack but not the entity marker, so
     * the marker and invulnerability are applied again here.
     */
    @EventHandler public void onPlayerDropItem(PlayerDropItemEvent e) { if (e.getItemDrop().getItemStack().hasItemMeta() && e.getItemDrop().getItemStack().getItemMeta().getPersistentDataContainer().has(headKey, PersistentDataType.STRING)) protectItemEntity(e.getItemDrop()); }

    /**
     * Placing a tagged head lifts the victim's name ban and records the block as their revival
     * spot.
     */
    @EventHandler
    public void onHeadPlace(BlockPlaceEvent event) {
        // Skip players in limbo (not logged in)
        if (getConfig().getBoolean("auth-system") && !loggedInPlayers.contains(event.getPlayer().getUniqueId())) {
            return;
        }

        // If the feature is DISABLED, do absolutely nothing here.
        if (!getConfig().getBoolean("enable-revival-heads")) return;

        ItemStack item = event.getItemInHand();
        // Other blocks, untagged heads and heads without meta return here and place normally.
        if (item.getType() != Material.PLAYER_HEAD) return;
        if (item.getItemMeta() == null) return;
        String uuidString = item.getItemMeta().getPersistentDataContainer().get(headKey, PersistentDataType.STRING);
        if (uuidString == null) return;
        UUID bannedUUID = UUID.fromString(uuidString);
        OfflinePlayer bannedPlayer = Bukkit.getOfflinePlayer(bannedUUID);
        // The ban is looked up by the victim's current name; if there is no ban, the placement is
        // cancelled and the head stays in hand.
        if (!Bukkit.getBanList(BanList.Type.NAME).isBanned(bannedPlayer.getName())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + "This player is already alive.");
            return;
        }
        Bukkit.getBanList(BanList.Type.NAME).pardon(bannedPlayer.getName());
        // This location is the spot attemptRevivalOrSpawn later teleports the player to and
        // clears, and that the break, explosion, piston and fluid handlers protect.
        dataManager.saveRevivalData(bannedUUID, event.getBlock().getLocation());
        event.getPlayer().sendMessage(ChatColor.GREEN + "Revived " + bannedPlayer.getName() + "!");
        event.getPlayer().getWorld().playSound(event.getBlock().getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1f, 1f);
    }

    /**
     * Breaking a revival block bans its owner again; breaking the block directly under one is
     * refused.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Skip players in limbo (not logged in)
        if (getConfig().getBoolean("auth-system") && !loggedInPlayers.contains(event.getPlayer().getUniqueId())) {
            return;
        }

        Location loc = event.getBlock().getLocation();
        UUID ownerUUID = dataManager.getOwnerOfRevivalBlock(loc);
        if (ownerUUID != null) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(ownerUUID);
            String banMsg = ChatColor.RED + "Revival anchor broken.";
            Bukkit.getBanList(BanList.Type.NAME).addBan(target.getName(), banMsg, null, "PermDeath");
            // An owner who is online is kicked with the same message.
            if (target.isOnline()) target.getPlayer().kickPlayer(banMsg);
            // The record is cleared before the new head drops, so that head can start a fresh
            // revival.
            dataManager.removeRevivalData(ownerUUID);
            // Normal drops are turned off and the block cleared by hand, so only the tagged head
            // from dropRevivalHead comes out.
            event.setDropItems(false);
            event.getBlock().setType(Material.AIR);
            dropRevivalHead(loc, target);
            event.getPlayer().sendMessage(ChatColor.YELLOW + "Anchor removed. Banned again.");
        } else {
            // Cancelled when the block directly above is a recorded revival block.
            if (dataManager.isRevivalBlock(event.getBlock().getRelative(org.bukkit.block.BlockFace.UP).getLocation())) event.setCancelled(true);
        }
    }

    /**
     * Runs off the main thread before the player joins and decides whether a banned name may
     * connect.
     */
    @EventHandler
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (Bukkit.getBanList(BanList.Type.NAME).isBanned(event.getName())) {
            // The default of -1, or any value of 0 or below, turns the timer off.
            long autoUnbanSeconds = getConfig().getLong("auto-unban-seconds", -1);

            // Only bans with source PermDeath are timed; other bans fall through to the plain
            // reason below.
            if (autoUnbanSeconds > 0 && "PermDeath".equals(Bukkit.getBanList(BanList.Type.NAME).getBanEntry(event.getName()).getSource())) {
                long deathTime = dataManager.getDeathTime(event.getUniqueId());
                // Whole seconds since the stored death time, from integer division of
                // milliseconds.
                long diffSeconds = (System.currentTimeMillis() - deathTime) / 1000;

                // For example, with 3600 configured and 3700 seconds elapsed, the ban is lifted
                // and the login goes ahead.
                if (diffSeconds >= autoUnbanSeconds) {
                    // Unban silently during pre-login so they can join immediately
                    Bukkit.getBanList(BanList.Type.NAME).pardon(event.getName());
                    return;
                }

                // Calculate remaining time
                long remaining = autoUnbanSeconds - diffSeconds;
                // For example, 5430 seconds remaining gives 1 hour and (5430 % 3600) / 60 = 1830 /
                // 60 = 30 minutes, shown as "1h 30m"; leftover seconds are dropped.
                long hours = remaining / 3600;
                long minutes = (remaining % 3600) / 60;

                // Suffix with the remaining time; &e is Yellow, &f is White
                String timeMsg = String.format("\n\n&eRevival in:\n&f%dh %dm", hours, minutes);

                // Get original ban reason and append the timer
                String raw = Bukkit.getBanList(BanList.Type.NAME).getBanEntry(event.getName()).getReason() + timeMsg;
                // The stored reason and the timer suffix are colour-translated together, so the &
                // codes in the suffix take effect.
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', raw));
                return;
            }

            // Default behavior for permanent ban (or if auto-unban is disabled)
            String reason = Bukkit.getBanList(BanList.Type.NAME).getBanEntry(event.getName()).getReason();
            // Without the timer, the stored reason is shown without further colour translation.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, reason);
        }
    }

    /**
     * Each reset-on-join option is checked on its own, so any mix can be enabled; it is called
     * only from the revival path.
     */
    private void resetPlayerStats(Player player) {
        if (getConfig().getBoolean("reset-on-join.gamemode") && player.getGameMode() != GameMode.SURVIVAL) player.setGameMode(GameMode.SURVIVAL);
        // Heals to the player's max health attribute rather than a fixed 20, so changed max health
        // is respected.
        if (getConfig().getBoolean("reset-on-join.health")) player.setHealth(player.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH).getValue());
        // Sets 20 for both food and saturation.
        if (getConfig().getBoolean("reset-on-join.hunger")) { player.setFoodLevel(20); player.setSaturation(20f); }
        if (getConfig().getBoolean("reset-on-join.fire")) player.setFireTicks(0);
        if (getConfig().getBoolean("reset-on-join.effects")) {
            // Removes every active effect, including any effect left over from limbo.
            for (PotionEffect effect : player.getActivePotionEffects()) player.removePotionEffect(effect.getType());
        }
    }

    /**
     * Revival blocks are removed from the explosion's block list, so the blast still happens but
     * leaves them standing.
     */
    @EventHandler
    public void onEntityExplode(org.bukkit.event.entity.EntityExplodeEvent e) { e.blockList().removeIf(b -> dataManager.isRevivalBlock(b.getLocation())); }
    @EventHandler
    public void onBlockExplode(org.bukkit.event.block.BlockExplodeEvent e) { e.blockList().removeIf(b -> dataManager.isRevivalBlock(b.getLocation())); }
    /**
     * The whole piston push is cancelled if it would move any revival block; the retract handler
     * below works the same way.
     */
    @EventHandler public void onPistonExtend(org.bukkit.event.block.BlockPistonExtendEvent e) { for (Block b : e.getBlocks()) if (dataManager.isRevivalBlock(b.getLocation())) { e.setCancelled(true); return; } }
    @EventHandler public void onPistonRetract(org.bukkit.event.block.BlockPistonRetractEvent e) { for (Block b : e.getBlocks()) if (dataManager.isRevivalBlock(b.getLocation())) { e.setCancelled(true); return; } }
    /**
     * Fluid flowing into a revival block's position is cancelled.
     */
    @EventHandler public void onLiquidFlow(org.bukkit.event.block.BlockFromToEvent e) { if (dataManager.isRevivalBlock(e.getToBlock().getLocation())) e.setCancelled(true); }
}
