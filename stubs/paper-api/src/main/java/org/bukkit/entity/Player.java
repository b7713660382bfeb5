// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.entity;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A joined player: what he receives is kept and printed as "[name] text". */
public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Inventory inventory = new Inventory(36, Component.text("Inventory"));
    public final List<Component> messages = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private PlayerProfile profile;
    private Inventory openInventory;
    private ItemStack cursor;
    private boolean online = true;
    private boolean op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        // Offline-mode id: the same name gets the same id on every start.
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        profile = new PlayerProfile(uniqueId, name);
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return switch (server.getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Null when no menu is open in this stub; Paper gives a never-null InventoryView, the player's
     * own when nothing else is open.
     */
    @Override
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        if (closed == null) return;
        openInventory = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
    }

    public void updateInventory() {
        // The stand-in has no client to resend the inventory to; its state is already current.
    }

    /**
     * A fixed spot in this stub; Paper gives where the player really stands.
     */
    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    /**
     * Only records the sound here; location, volume and pitch are ignored, where Paper plays it to
     * the client.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public PlayerProfile getPlayerProfile() {
        return profile.copy();
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile.copy();
    }
}
