// Minecraft server stand-in (README): loads the plugin, reads player actions.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private record Handler(EventPriority priority, Listener listener, Method method) {}
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;
    public final List<String> log = new ArrayList<>();
    public final World world = new World("world");
    public final Map<UUID, Player> players = new HashMap<>();
    public final BanList bans = new BanList();
    public final Map<String, Command> commands = new HashMap<>();
    public final JavaPlugin plugin;

    @SuppressWarnings("unchecked")
    public Server(File folder) throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.name = (String) yml.get("name");
        plugin.dataFolder = new File(folder, "plugins/" + plugin.name);
        ((Map<String, Map<String, List<String>>>) yml.get("commands")).forEach((name, spec) -> {
            Command command = new Command(name);
            commands.put(name, command);
            spec.getOrDefault("aliases", List.of()).forEach(alias -> commands.put(alias, command));
        });
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(server::run);
        server.plugin.onDisable();
    }

    public void print(String line) {
        log.add(line.replaceAll("\u00a7.", ""));
        System.out.println(log.get(log.size() - 1));
    }

    public Server getPluginManager() { return this; }
    /**
     * Ignores ignoreCancelled and the plugin argument, while Bukkit skips ignoreCancelled handlers
     * for events that are already cancelled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Handler(handler.priority(), listener, method));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Returns the event and rethrows handler errors; Bukkit returns nothing and logs those errors.
     */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            try {
                if (handler.method.getParameterTypes()[0].isInstance(event)) handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        return event;
    }

    public void runTask(JavaPlugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.put(task, tick + Math.max(1, delay)); }
    public void tick() {
        tick++;
        for (Runnable task : tasks.keySet().stream().filter(t -> tasks.get(t) <= tick).toList()) {
            tasks.remove(task);
            task.run();
        }
    }

    public Player player(String name) {
        return players.computeIfAbsent(UUID.nameUUIDFromBytes(name.getBytes()), id -> new Player(id, name, world.spawn));
    }

    /**
     * Each line holds an action, a player name and the rest; three integers in the rest name a
     * block.
     */
    public void run(String line) {
        String[] words = line.trim().split(" ", 3);
        String name = words[1], rest = words.length > 2 ? words[2] : "";
        Player player = player(name);
        if (!player.online && !words[0].matches("join|op|look")) {
            print(name + " is offline");
            return;
        }
        int[] xyz = Arrays.stream(rest.split(" ")).filter(w -> w.matches("-?\\d+")).mapToInt(Integer::parseInt).toArray();
        Block block = xyz.length == 3 ? new Block(world, xyz[0], xyz[1], xyz[2]) : null;
        List<ItemStack> items = Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList();
        ItemStack held = items.isEmpty() ? null : items.get(0);
        switch (words[0]) {
            case "join" -> {
                AsyncPlayerPreLoginEvent pre = callEvent(new AsyncPlayerPreLoginEvent(name, player.getUniqueId()));
                String refusal = pre.kickMessage != null ? pre.kickMessage : bans.isBanned(name) ? bans.getBanEntry(name).getReason() : null;
                player.online = refusal == null;
                String message = player.online ? callEvent(new PlayerJoinEvent(player, name + " joined the game")).joinMessage : name + " could not join: " + refusal;
                if (message != null) print(message);
            }
            case "quit" -> quit(name);
            case "say" -> {
                if (!rest.startsWith("/")) {
                    if (!callEvent(new AsyncPlayerChatEvent(player)).isCancelled()) print("<" + name + "> " + rest);
                } else if (!callEvent(new PlayerCommandPreprocessEvent(player, rest)).isCancelled()) {
                    String[] args = rest.substring(1).split(" ");
                    Command command = commands.get(args[0].toLowerCase());
                    // The executor's result is ignored, while Bukkit sends the command's usage
                    // when the result is false.
                    command.executor.onCommand(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                }
            }
            case "move" -> {
                Location from = player.getLocation();
                PlayerMoveEvent event = callEvent(new PlayerMoveEvent(player, from, new Location(world, xyz[0], xyz[1], xyz[2], from.getYaw(), from.getPitch())));
                if (!event.isCancelled()) player.teleport(event.getTo());
            }
            case "die" -> {
                // Only the event fires here, with no drops, death message or respawn as on a real
                // server.
                player.setHealth(0);
                player.killer = rest.isEmpty() ? null : player(rest);
                callEvent(new PlayerDeathEvent(player));
            }
            case "give" -> replace(player, null, new ItemStack(Material.valueOf(rest.toUpperCase())));
            case "pickup" -> {
                world.items.forEach(item -> replace(player, null, item.getItemStack()));
                world.items.clear();
            }
            case "drop" -> {
                Item item = new Item(player.getLocation(), held);
                if (held == null || callEvent(new PlayerDropItemEvent(player, item)).isCancelled()) break;
                world.items.add(item);
                replace(player, held, null);
            }
            case "place" -> {
                if (held == null || callEvent(new BlockPlaceEvent(block, held, player)).isCancelled()) break;
                block.setType(held.getType());
                replace(player, held, null);
            }
            case "break" -> {
                if (!callEvent(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR);
            }
            case "op" -> player.op = true;
            case "look" -> player.sendMessage(player.getLocation() + ", " + player.getGameMode() + ", health " + player.getHealth()
                    + ", effects " + player.getActivePotionEffects().stream().map(e -> e.getType()).toList()
                    + ", items " + items
                    + ", sees " + Bukkit.getOnlinePlayers().stream().filter(o -> o != player && !player.hidden.contains(o.getUniqueId())).map(Player::getName).toList());
        }
        // Each scripted line advances exactly one tick, so runTask work runs at its end; a real
        // server ticks on its own twenty times a second.
        tick();
    }

    public void quit(String name) {
        Player player = player(name);
        String message = callEvent(new PlayerQuitEvent(player, name + " left the game")).quitMessage;
        player.online = false;
        if (message != null) print(message);
    }

    // Puts stack where old is (null: the first empty slot)
    private static void replace(Player player, ItemStack old, ItemStack stack) {
        ItemStack[] items = player.getInventory().getContents();
        // With old as null, indexOf finds the first empty slot.
        items[Arrays.asList(items).indexOf(old)] = stack;
        player.getInventory().setContents(items);
    }
}
