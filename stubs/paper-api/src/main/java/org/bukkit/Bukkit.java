// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * The owner argument is ignored here, whereas in Bukkit the inventory keeps it as its holder,
     * which getHolder returns.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(size, title);
    }

    public static PlayerProfile createProfile(UUID id) {
        return new PlayerProfile(id, null);
    }

    public static PlayerProfile createProfile(UUID id, String name) {
        return new PlayerProfile(id, name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
