// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit;

import com.destroystokyo.paper.profile.ProfileProperty;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: loads the plug-ins in plugins/, joins players and runs what they and the
 * console do on its server thread. main() is its console.
 */
@SuppressWarnings("unchecked")
public class Server {
    private final File folder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> operators = new HashSet<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    private boolean stopped;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** plugin.yml's default for the permission: "true", "false", "op" or "not op"; op when none is given. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    /** The player of that name, else the first whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        // Returns the first prefix match in the map's order. Bukkit's getPlayer instead picks,
        // among prefix matches, the name closest in length to the one given.
        return players.values().stream().filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    /**
     * Reads plugin.yml from the jar (or classes folder), creates the main class and hands it its
     * data folder plugins/<name>/ and its commands. The plug-in's own classes come from its jar
     * before the server's, so each server has its own copy of them.
     */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command.toLowerCase(), new PluginCommand(command, plugin)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((permission, values) -> permissionDefaults.put(permission, String.valueOf(values.getOrDefault("default", "op"))));
        plugins.add(plugin);
        return plugin;
    }

    /** Loads every jar in plugins/ and enables the plug-ins. */
    public void start() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) loadPlugin(jar);
        enablePlugins();
    }

    public void enablePlugins() {
        plugins.forEach(plugin -> sync(() -> plugin.setEnabled(true)));
    }

    /** Disables the plug-ins (onDisable runs) and stops the server thread. */
    public void stop() throws InterruptedException {
        if (stopped) return;
        stopped = true;
        plugins.forEach(plugin -> sync(() -> plugin.setEnabled(false)));
        scheduler.shutdown();
    }

    /** Runs the task on the server thread at the next tick and waits for it. */
    public <T> T sync(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        scheduler.runTask(null, () -> {
            try {
                result.complete(task.call());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    public void sync(Runnable task) {
        sync(() -> {
            task.run();
            return null;
        });
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public Player join(String name) {
        return sync(() -> {
            Player player = new Player(this, name);
            player.setOp(operators.contains(name.toLowerCase()));
            players.put(name.toLowerCase(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    public void quit(String name) {
        sync(() -> {
            Player player = online(name);
            player.closeInventory();
            pluginManager.callEvent(new PlayerQuitEvent(player));
            players.remove(name.toLowerCase());
            player.setOnline(false);
        });
    }

    public void setOp(String name, boolean op) {
        if (op) operators.add(name.toLowerCase());
        else operators.remove(name.toLowerCase());
        Player player = getPlayerExact(name);
        if (player != null) player.setOp(op);
    }

    /** A line from / on is a command the player types; anything else is chat, broadcast unless a listener cancels it. */
    public void chat(String name, String text) {
        Player player = online(name);
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        CompletableFuture.runAsync(() -> {
            if (!pluginManager.callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
                // Chat is always broadcast as "<name> text" to every online player, and only
                // cancellation is honoured. A Bukkit server instead uses the event's format,
                // message and recipients, which listeners may change.
                getOnlinePlayers().forEach(receiver -> receiver.sendMessage("<" + name + "> " + text));
            }
        }).join();
    }

    /** Hands a command line (without its /) to the plug-in command it names. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        sync(() -> {
            PluginCommand command = getPluginCommand(words[0]);
            if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
            else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        });
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || words.length < 2) return List.of();
        return sync(() -> command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    public void click(String name, int slot, boolean right) {
        click(name, slot, right ? ClickType.RIGHT : ClickType.LEFT);
    }

    /**
     * A click on a slot of the open inventory; a slot past it is in the player's own inventory. A
     * shift-click moves the item to the first empty slot of the other inventory, a double-click
     * takes every item of the cursor's kind out of both (the stand-in keeps no amounts).
     */
    public void click(String name, int slot, ClickType click) {
        sync(() -> {
            Player player = online(name);
            Inventory top = player.getOpenInventory();
            // Slots past the open inventory map straight to the player's inventory index, so 45
            // becomes 0 under a 45-slot menu. In the game, the raw slots after the top start at
            // main inventory slot 9 and end with the hotbar.
            Inventory inventory = top != null && slot < top.getSize() ? top : player.getInventory();
            int index = inventory == top ? slot : slot - (top == null ? 0 : top.getSize());
            if (pluginManager.callEvent(new InventoryClickEvent(player, inventory, index, click)).isCancelled()) return;
            ItemStack cursor = player.getItemOnCursor();
            Inventory other = inventory == top ? player.getInventory() : top;
            switch (click) {
                case DOUBLE_CLICK -> {
                    for (Inventory each : Arrays.asList(top, player.getInventory())) {
                        for (int i = 0; cursor != null && each != null && i < each.getSize(); i++) {
                            // Matching items are just deleted and the cursor stays as it was. In
                            // the game a double-click gathers them onto the cursor, up to a full
                            // stack.
                            if (each.getItem(i) != null && each.getItem(i).getType() == cursor.getType()) each.setItem(i, null);
                        }
                    }
                }
                case SHIFT_LEFT -> {
                    for (int i = 0; other != null && i < other.getSize(); i++) {
                        if (other.getItem(i) != null) continue;
                        other.setItem(i, inventory.getItem(index));
                        inventory.setItem(index, null);
                        break;
                    }
                }
                default -> {
                    // Any item already on the cursor is replaced and lost. In the game a click
                    // with an item on the cursor places it in the slot or swaps the two.
                    player.setItemOnCursor(inventory.getItem(index));
                    inventory.setItem(index, null);
                }
            }
        });
    }

    /** Drags the item on the cursor into a slot of the open inventory. */
    public void drag(String name, int slot) {
        sync(() -> {
            Player player = online(name);
            if (player.getOpenInventory() == null || pluginManager.callEvent(new InventoryDragEvent(player)).isCancelled()) return;
            // The whole cursor item goes into this one slot and replaces what is there. A real
            // drag spreads the cursor stack over every dragged slot.
            player.getOpenInventory().setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(null);
        });
    }

    public void close(String name) {
        sync(() -> online(name).closeInventory());
    }

    /** The skin the player wears (the account named in his textures) and his open inventory, slot by slot. */
    public String view(String name) {
        return sync(() -> {
            Player player = online(name);
            StringBuilder out = new StringBuilder("Skin: ");
            for (ProfileProperty property : player.getPlayerProfile().getProperties()) {
                if (!property.getName().equals("textures")) continue;
                String textures = new String(Base64.getDecoder().decode(property.getValue()), StandardCharsets.UTF_8);
                out.append(JsonParser.parseString(textures).getAsJsonObject().get("profileName").getAsString());
            }
            Inventory inventory = player.getOpenInventory();
            out.append("\nOpen: ").append(inventory == null ? "nothing" : plain(inventory.getTitle())).append('\n');
            for (int slot = 0; inventory != null && slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item == null) continue;
                out.append(slot).append(' ').append(item.getType()).append(" '").append(plain(item.getItemMeta().displayName())).append('\'');
                List<Component> lore = item.getItemMeta().lore();
                if (lore != null) lore.forEach(line -> out.append(" | ").append(plain(line)));
                out.append('\n');
            }
            return out.toString();
        });
    }

    private static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** One console line: a word below, or else a command as typed on a server console. */
    public void console(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "quit" -> quit(words[1]);
            case "chat" -> chat(words[1], words[2]);
            case "click" -> click(words[1], Integer.parseInt(words[2].split(" ")[0]), words[2].endsWith(" right") ? ClickType.RIGHT : words[2].endsWith(" shift") ? ClickType.SHIFT_LEFT : words[2].endsWith(" double") ? ClickType.DOUBLE_CLICK : ClickType.LEFT);
            case "drag" -> drag(words[1], Integer.parseInt(words[2]));
            case "close" -> close(words[1]);
            case "tab" -> System.out.println(tabComplete(online(words[1]), words[2]));
            case "view" -> System.out.print(view(words[1]));
            case "op", "deop" -> setOp(words[1], words[0].equals("op"));
            case "tick" -> scheduler.sprint(Long.parseLong(words[2]));
            case "" -> {
            }
            default -> dispatch(console, line);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        server.start();
        System.out.println("Done! Type stop to stop the server.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                server.console(line.stripLeading());
            } catch (RuntimeException e) {
                System.out.println("Error: " + (e.getCause() != null ? e.getCause() : e).getMessage());
            }
        }
        server.stop();
    }
}
