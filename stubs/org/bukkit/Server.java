// Stand-in for the Minecraft server (see README): loads the plugin of plugin.yml and holds its one world, the players,
// bans, scheduler and event dispatch; main() takes one player action a line from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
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
    public final List<String> log = new ArrayList<>();
    public final List<World> worlds = List.of(new World("world"));
    public final Map<UUID, Player> players = new HashMap<>();
    public final BanList bans = new BanList();
    public final Map<String, Command> commands = new HashMap<>();
    public final JavaPlugin plugin;
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
    private long tick;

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
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("Could not do '" + line + "': " + e);
            }
        }
        server.plugin.onDisable();
    }

    public void print(String line) {
        log.add(line.replaceAll("\u00a7.", ""));
        System.out.println(log.get(log.size() - 1));
    }

    public Server getPluginManager() { return this; }
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) handlers.add(new Handler(handler.priority(), listener, method));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Hands the event to each handler of its type in priority order, cancelled or not. */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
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
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes());
        return players.computeIfAbsent(uuid, id -> new Player(id, name, worlds.get(0).spawn));
    }

    /** Does one action of a player (see README), then ticks once. */
    public void run(String line) {
        String[] words = line.trim().split(" ", 3);
        Player player = player(words[1]);
        String name = words[1], rest = words.length > 2 ? words[2] : null;
        double[] xyz = words[0].matches("move|place|break") ? Arrays.stream(rest.split(" ")).mapToDouble(Double::parseDouble).toArray() : null;
        Block block = xyz == null ? null : new Block(player.getWorld(), (int) Math.floor(xyz[0]), (int) Math.floor(xyz[1]), (int) Math.floor(xyz[2]));
        ItemStack held = Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).findFirst().orElse(null);
        switch (words[0]) {
            case "join" -> {
                AsyncPlayerPreLoginEvent pre = callEvent(new AsyncPlayerPreLoginEvent(name, player.getUniqueId()));
                String refusal = pre.result != null ? pre.kickMessage : bans.isBanned(name) ? bans.getBanEntry(name).getReason() : null;
                if (refusal != null) {
                    print(name + " could not join: " + refusal);
                    break;
                }
                player.online = true;
                String message = callEvent(new PlayerJoinEvent(player, name + " joined the game")).joinMessage;
                if (message != null) print(message);
            }
            case "quit" -> quit(name);
            case "say" -> {
                if (!rest.startsWith("/")) {
                    if (!callEvent(new AsyncPlayerChatEvent(player)).isCancelled()) print("<" + name + "> " + rest);
                } else if (!callEvent(new PlayerCommandPreprocessEvent(player, rest)).isCancelled()) {
                    String[] args = rest.substring(1).split(" ");
                    Command command = commands.get(args[0].toLowerCase());
                    if (command == null) player.sendMessage("Unknown command.");
                    else command.executor.onCommand(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                }
            }
            case "move" -> {
                Location from = player.getLocation();
                PlayerMoveEvent event = callEvent(new PlayerMoveEvent(player, from, new Location(from.getWorld(), xyz[0], xyz[1], xyz[2], from.getYaw(), from.getPitch())));
                if (!event.isCancelled()) player.teleport(event.getTo());
            }
            case "die" -> {
                player.setHealth(0);
                player.killer = rest == null ? null : player(rest);
                callEvent(new PlayerDeathEvent(player));
            }
            case "give" -> replace(player, null, new ItemStack(Material.valueOf(rest.toUpperCase())));
            case "pickup" -> {
                player.getWorld().items.forEach(item -> replace(player, null, item.getItemStack()));
                player.getWorld().items.clear();
            }
            case "drop" -> {
                Item item = new Item(player.getLocation(), Objects.requireNonNull(held));
                if (callEvent(new PlayerDropItemEvent(player, item)).isCancelled()) break;
                replace(player, held, null);
                player.getWorld().items.add(item);
            }
            case "place" -> {
                if (callEvent(new BlockPlaceEvent(block, Objects.requireNonNull(held), player)).isCancelled()) break;
                block.setType(held.getType());
                replace(player, held, null);
            }
            case "break" -> {
                if (!callEvent(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR);
            }
            case "op" -> player.op = true;
            case "look" -> player.sendMessage(player.getLocation() + ", " + player.getGameMode() + ", health " + player.getHealth()
                    + ", effects " + player.getActivePotionEffects().stream().map(e -> e.getType()).toList()
                    + ", items " + Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList()
                    + ", sees " + Bukkit.getOnlinePlayers().stream().filter(o -> o != player && !player.hidden.contains(o.getUniqueId())).map(Player::getName).toList());
            default -> print("Unknown action: " + words[0]);
        }
        tick();
    }

    public void quit(String name) {
        Player player = player(name);
        String message = callEvent(new PlayerQuitEvent(player, name + " left the game")).quitMessage;
        player.online = false;
        if (message != null) print(message);
    }

    /** Puts stack in the slot that holds old, or in the first empty one when old is null. */
    private static void replace(Player player, ItemStack old, ItemStack stack) {
        ItemStack[] items = player.getInventory().getContents();
        items[Arrays.asList(items).indexOf(old)] = stack;
        player.getInventory().setContents(items);
    }
}
